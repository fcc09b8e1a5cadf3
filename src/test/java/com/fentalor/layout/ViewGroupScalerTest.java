/*
 * Checks under Robolectric that scaling a layout tree does not stop at a child it has no rule for.
 * A plain View divider comes first, and the TextView after it must still have its 100-pixel width
 * changed.
 */
package com.fentalor.layout;

import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.TestState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewGroupScalerTest {
    @Test
    public void aViewOfAnUnlistedClassIsPassedOverAndTheRestIsScaled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestState.startUp(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        root.addView(new View(activity), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));// 구분선
        TextView text = new TextView(activity);
        root.addView(text, new LinearLayout.LayoutParams(100, 40));

        new ViewGroupScaler(root, activity, activity);
        // Only the move away from 100 is asserted, not the new value, so the check holds whatever
        // scale factor the startup state gives.
        assertNotEquals(100, text.getLayoutParams().width);
    }
}
