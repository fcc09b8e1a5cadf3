/*
 * Rescales an inflated Android view tree in place so that layout sizes, margins, paddings and text
 * sizes fit the current screen and the stored app scale preference. A constructor reads the
 * preference into appScalePercent, sets screenScale from the display metrics, and then walks the
 * tree from a root LinearLayout. Each container's children are classified by resolveWidgetType
 * into an integer code and dispatched to a per-type handler. Containers recurse into their
 * children and then scale their own params and padding. Leaf handlers rewrite params through
 * scaleLinearParams or scaleFrameParams, padding through scaleInt, and text through scaleFloat,
 * and all of these read the shared scale fields. Every value is overwritten in place, so
 * computeScreenScale must run before the walk and a given tree must be walked only once.
 */
package com.fentalor.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.fentalor.equalizer.EqualizerView;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PrefsHelper;

/**
 * Walks a view tree from a LinearLayout root and rescales sizes, margins, paddings and text sizes
 * in place, choosing a handler by each view's exact class name.
 */
public class ViewGroupScaler {
    /**
     * Set by computeScreenScale. It stays at 0 until that call.
     */
    private float screenScale = 0.0f;
    /**
     * Stored as a percent, so 100 multiplies sizes by exactly 1. Both scaleInt and scaleFloat
     * divide it by 100 again. The three-argument constructor overwrites it from the preference,
     * and the four-argument one leaves it at 100.
     */
    private float appScalePercent = 100.0f;
    /**
     * Read only on the useDesignWidth path, where a value is multiplied by 100 and then divided by
     * this field. At 100 the two cancel, so 20 px stays 20 before the percent is applied, and at
     * 50 it would double to 40.
     */
    private float designWidth = 100.0f;
    /**
     * When true, scaling divides by designWidth and ignores screenScale.
     */
    private boolean useDesignWidth = false;
    /**
     * When true, scaleTextView takes its size from computeFontSize instead of scaling the current
     * text size. EditText, Button, CheckBox and CheckedTextView do not check this field.
     */
    private boolean fixedFontSize = false;
    /**
     * A widget type code that scaleProgressBar compares against 208.
     */
    private int skipWidgetType = 0;
    /**
     * Read by computeFontSize to look up preferences. It is assigned only in the four-argument
     * constructor.
     */
    private Context context = null;

    /**
     * Creating the object performs the scaling: the whole walk runs inside the constructor, and no
     * reference to the tree is kept afterwards.
     */
    public ViewGroupScaler(LinearLayout rootView, Context context, Activity activity) {
        // The app scale preference defaults to 3. Its factor is kept as a percent, so a factor of
        // 1.1 gives 110.
        int scaleType = PrefsHelper.getInt(context, "SETTING_APP_SCALE", 3);
        // Must be set before scaleLinearLayout below, because every scaleInt and scaleFloat call
        // in the walk multiplies by this percent.
        this.appScalePercent = LayoutScaler.getScaleFactor(scaleType) * 100.0f;
        // Must run before scaleLinearLayout: until it does, screenScale is 0, so every positive
        // size in the screen-scale branch would be clamped to 1 pixel.
        computeScreenScale(activity);
        // The root is handled like any nested LinearLayout: first its children, then its own
        // params, and then its padding unless it is tagged "exception".
        scaleLinearLayout(rootView);
    }

    /**
     * This constructor leaves appScalePercent at 100, so only the screen scale applies. It also
     * stores skipWidgetType, which scaleProgressBar checks.
     */
    public ViewGroupScaler(LinearLayout rootView, Context context, Activity activity, int skipWidgetType) {
        // Stored before the walk because computeFontSize, which can be reached from scaleTextView
        // during the walk, reads preferences through this context.
        this.context = context;
        // Stored before the walk so that scaleProgressBar sees it. Passing 208 leaves every
        // ProgressBar in the tree untouched, and other values change nothing in this class.
        this.skipWidgetType = skipWidgetType;
        // Same ordering rule as the other constructor: screenScale must be non-zero before any
        // size is scaled, or positive sizes collapse to 1.
        computeScreenScale(activity);
        // Uses the unchanged appScalePercent of 100, so for example a 40 px width at screenScale
        // 1.5 becomes 60 px.
        scaleLinearLayout(rootView);
    }

    /**
     * Builds a size from the font-size preference, ignoring the view's current size. The
     * preference default of 5 adds nothing; each step above or below 5 moves the base of 64 by 2,
     * so 7 gives 68. The base is multiplied by the app scale factor and passed to
     * LayoutScaler.scale, and the (int) cast drops any fraction.
     */
    private float computeFontSize() {
        // Below the default the base shrinks. A preference of 3 gives (3 - 5) * 2 = -4, so the
        // base becomes 60.
        int fontRatio = (PrefsHelper.getInt(this.context, "SETTING_FONT_SIZE", 5) - 5) * 2;
        // The app scale is read again from preferences rather than taken from appScalePercent, so
        // this size follows the stored setting even when the four-argument constructor left
        // appScalePercent at 100.
        int scaleType = PrefsHelper.getInt(this.context, "SETTING_APP_SCALE", 3);
        // The multiplication and division by 100 cancel. For example, a base of 68 with a factor
        // of 1.1 passes 74.8 to LayoutScaler.scale, and the whole-number part of that method's
        // result is returned.
        return (int) LayoutScaler.scale((64 + fontRatio) * (LayoutScaler.getScaleFactor(scaleType) * 100.0f) / 100.0f);
    }

    /**
     * Zero and negative values return 0. Any positive value is clamped to at least 1. For example,
     * 20 px at screenScale 1.5 and appScalePercent 100 gives 30 px. With useDesignWidth and the
     * default designWidth of 100, only the percent applies.
     */
    private float scaleFloat(float value) {
        // Starting at 0 is what makes zero and negative inputs return 0, because neither branch
        // below runs for them.
        float result = 0.0f;
        if (value > 0.0f) {
            if (this.useDesignWidth) {
                // Worked example: 20 px with designWidth 100 and appScalePercent 110 gives 20 *
                // 100 / 100 * 110 / 100 = 22. screenScale is not read here.
                result = value * 100.0f / this.designWidth * this.appScalePercent / 100.0f;
            } else {
                // If screenScale is still 0, this product is 0 and the clamp below turns every
                // positive input into 1.
                result = this.screenScale * value * this.appScalePercent / 100.0f;
            }
            // The clamp stops a small positive size from vanishing. For example, 1 px at
            // screenScale 0.5 gives 0.5, which is raised to 1.
            if (result < 1.0f) {
                result = 1.0f;
            }
        }
        return result;
    }

    /**
     * Same formula as scaleFloat, rounded to the nearest pixel. For example, 10 px at screenScale
     * 0.75 and 100 percent gives 7.5, which rounds to 8. Zero and negative inputs return 0, and a
     * positive input never drops below 1.
     */
    private int scaleInt(int value) {
        // Zero and negative inputs skip both branches and return this 0, so MATCH_PARENT or
        // WRAP_CONTENT would become 0 if passed here. The params scalers guard against that.
        int result = 0;
        if (value > 0) {
            if (this.useDesignWidth) {
                result = Math.round(value * 100.0f / this.designWidth * this.appScalePercent / 100.0f);
            } else {
                // Math.round on a float rounds halves up. For example, 3 px at screenScale 0.5
                // gives 1.5, which becomes 2.
                result = Math.round(value * this.screenScale * this.appScalePercent / 100.0f);
            }
            // Only results below 0.5 round to 0. For example, 1 px at screenScale 0.4 gives 0.4,
            // which rounds to 0 and is then raised to 1.
            if (result < 1) {
                result = 1;
            }
        }
        return result;
    }

    // Maps a view's class name to an internal widget type code; unknown classes keep the given default.
    private int resolveWidgetType(String widgetName, int widgetType) {
        // The string compared is the output of Class.toString(), which is "class " followed by the
        // fully qualified name. The match is exact, so a subclass of a listed widget falls to the
        // default.
        if (widgetName.equals("class android.widget.LinearLayout")) {
            widgetType = 101;
        } else if (widgetName.equals("class android.widget.FrameLayout")) {
            widgetType = 102;
        } else if (widgetName.equals("class android.support.design.widget.TabLayout")) {
            widgetType = 110;
        } else if (widgetName.equals("class android.widget.TextView")) {
            widgetType = 201;
        } else if (widgetName.equals("class android.support.v7.widget.AppCompatTextView")) {
            // The AppCompat variant shares code 201, so both run scaleTextView. The cast to
            // TextView there succeeds because AppCompatTextView extends TextView.
            widgetType = 201;
        } else if (widgetName.equals("class android.widget.EditText")) {
            widgetType = 202;
        } else if (widgetName.equals("class android.support.v7.widget.AppCompatEditText")) {
            // AppCompatEditText shares 202, so it gets the same forced-normal typeface as a plain
            // EditText.
            widgetType = 202;
        } else if (widgetName.equals("class android.widget.Button")) {
            widgetType = 203;
        } else if (widgetName.equals("class android.support.v7.widget.AppCompatButton")) {
            // AppCompatButton shares 203 and therefore keeps its bold or italic style through
            // scaleButton's style-preserving swap.
            widgetType = 203;
        } else if (widgetName.equals("class android.widget.ImageButton")) {
            widgetType = 204;
        } else if (widgetName.equals("class android.support.v7.widget.AppCompatImageButton")) {
            widgetType = 204;
        } else if (widgetName.equals("class android.widget.ImageView")) {
            widgetType = 205;
        } else if (widgetName.equals("class android.support.v7.widget.AppCompatImageView")) {
            widgetType = 205;
        } else if (widgetName.equals("class android.webkit.WebView")) {
            widgetType = 206;
        } else if (widgetName.equals("class android.widget.VideoView")) {
            widgetType = 207;
        } else if (widgetName.equals("class com.fentalor.anytalk.CustomVideoView")) {
            // This class gets its own code, 220, instead of the video view's 207. That routes it
            // to ignoreCustomVideoView, which leaves it unscaled.
            widgetType = 220;
        } else if (widgetName.equals("class android.widget.ProgressBar")) {
            // Code 208 is also the value that scaleProgressBar compares skipWidgetType with, so a
            // caller passes this same number to skip progress bars.
            widgetType = 208;
        } else if (widgetName.equals("class android.widget.ListView")) {
            widgetType = 209;
        } else if (widgetName.equals("class android.widget.CheckedTextView")) {
            widgetType = 210;
        } else if (widgetName.equals("class android.widget.CheckBox")) {
            widgetType = 211;
        } else if (widgetName.equals("class android.widget.ViewFlipper")) {
            widgetType = 212;
        } else if (widgetName.equals("class android.support.v4.view.ViewPager")) {
            widgetType = 213;
        } else if (widgetName.equals("class android.widget.ScrollView")) {
            widgetType = 214;
        } else if (widgetName.equals("class com.fentalor.widget.YJScrollView")) {
            // Shares 214 with ScrollView, so it is walked by scaleScrollView, which casts it to
            // ScrollView.
            widgetType = 214;
        } else if (widgetName.equals("class android.widget.SeekBar")) {
            widgetType = 215;
        } else if (widgetName.equals("class android.support.v7.widget.AppCompatSeekBar")) {
            widgetType = 215;
        } else if (widgetName.equals("class com.fentalor.fullscreen.MediaSeekBar")) {
            // Shares 215, so it goes to scaleSeekBar, which casts it to SeekBar and scales only
            // its box and padding.
            widgetType = 215;
        } else if (widgetName.equals("class android.widget.SlidingDrawer")) {
            widgetType = 216;
        } else if (widgetName.equals("class android.widget.Switch")) {
            widgetType = 217;
        } else if (widgetName.equals("class android.widget.Spinner")) {
            // Spinners use 241, outside the 2xx sequence. The dispatch switches need only the
            // value to match their case label.
            widgetType = 241;
        } else if (widgetName.equals("class android.support.v7.widget.AppCompatSpinner")) {
            widgetType = 241;
        } else if (widgetName.equals("class android.widget.GridView")) {
            widgetType = 218;
        } else if (widgetName.equals("class android.support.v4.widget.DrawerLayout")) {
            widgetType = 231;
        } else if (widgetName.equals("class com.fentalor.equalizer.EqualizerView")) {
            // EqualizerView is the only class given 302. Every dispatch switch except
            // scaleScrollView's has a case for it.
            widgetType = 302;
        } else {
            // An unmatched class is logged at error level under the tag "widget" with its class
            // string, and it keeps the caller's default. Every caller here passes 101, so the view
            // goes to scaleLinearLayout.
            Log.e("widget", widgetName);
        }
        // Always returns either a listed code or the caller's default, never an out-of-range
        // value.
        return widgetType;
    }

    /**
     * Changes the given params in place and returns the same object, so the caller can hand it
     * back to setLayoutParams and the change takes effect.
     */
    private FrameLayout.LayoutParams scaleFrameParams(FrameLayout.LayoutParams lp) {
        // Only values above 1 are scaled. This leaves MATCH_PARENT (-1), WRAP_CONTENT (-2), 0 (as
        // used with weights) and 1 unchanged, because scaleInt would turn the negatives into 0.
        if (lp.width > 1) {
            // Worked example: a fixed width of 200 px at screenScale 1.5 and 100 percent becomes
            // 300 px.
            lp.width = scaleInt(lp.width);
        }
        if (lp.height > 1) {
            lp.height = scaleInt(lp.height);
        }
        // Margins of 0 or below stay as they are. Any positive margin becomes at least 1 after
        // scaling.
        if (lp.leftMargin > 0) {
            // Math.round(0.5f) is 1, so even without the clamp a 1 px margin at screenScale 0.5
            // would stay 1.
            lp.leftMargin = scaleInt(lp.leftMargin);
        }
        if (lp.topMargin > 0) {
            lp.topMargin = scaleInt(lp.topMargin);
        }
        if (lp.rightMargin > 0) {
            lp.rightMargin = scaleInt(lp.rightMargin);
        }
        if (lp.bottomMargin > 0) {
            lp.bottomMargin = scaleInt(lp.bottomMargin);
        }
        // The caller passes this same object to setLayoutParams, which makes the view request a
        // new layout with the scaled values.
        return lp;
    }

    /**
     * Same rules as scaleFrameParams, applied to LinearLayout params.
     */
    private LinearLayout.LayoutParams scaleLinearParams(LinearLayout.LayoutParams lp) {
        // As in scaleFrameParams, MATCH_PARENT, WRAP_CONTENT and a 0 used with a weight pass
        // through unchanged. The weight is never read or changed, so weighted space keeps its
        // ratios.
        if (lp.width > 1) {
            lp.width = scaleInt(lp.width);
        }
        if (lp.height > 1) {
            lp.height = scaleInt(lp.height);
        }
        // The gravity and weight fields of these params are left alone, and only the four margins
        // change.
        if (lp.leftMargin > 0) {
            lp.leftMargin = scaleInt(lp.leftMargin);
        }
        if (lp.topMargin > 0) {
            lp.topMargin = scaleInt(lp.topMargin);
        }
        if (lp.rightMargin > 0) {
            lp.rightMargin = scaleInt(lp.rightMargin);
        }
        if (lp.bottomMargin > 0) {
            lp.bottomMargin = scaleInt(lp.bottomMargin);
        }
        // Returns the same object it received, not a copy.
        return lp;
    }

    /**
     * The reference is 720 px on the short side when AppGlobals.isWideScreen() is true, and 1280
     * px on the long side otherwise. For example, a 1080x1920 portrait screen gives 1920/1280 =
     * 1.5, or 1080/720 = 1.5 on the wide-screen path.
     */
    private void computeScreenScale(Activity act) {
        // Filled by getMetrics with the default display's size in pixels. Only widthPixels and
        // heightPixels are used.
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Equal width and height take the landscape branch.
        if (dm.widthPixels < dm.heightPixels) {
            // Portrait on a wide-screen device: the short side, the width, is compared with 720.
            // For example, 1200 px wide gives 1.667.
            if (AppGlobals.isWideScreen()) {
                this.screenScale = dm.widthPixels / 720.0f;
            } else {
                // Portrait otherwise: the long side, the height, is compared with 1280, so a
                // 720x1280 screen gives exactly 1.0.
                this.screenScale = dm.heightPixels / 1280.0f;
            }
        } else if (AppGlobals.isWideScreen()) {
            // Landscape on a wide-screen device: the short side is now the height. For example, a
            // 1920x1080 screen gives 1080 / 720 = 1.5.
            this.screenScale = dm.heightPixels / 720.0f;
        } else {
            // Landscape otherwise: the long side is the width. For example, 2560 px gives 2.0, and
            // a square 1000x1000 screen also lands here, giving 0.78125.
            this.screenScale = dm.widthPixels / 1280.0f;
        }
    }

    /**
     * Scales the children first, then this layout's own params, then its padding. Every value is
     * changed in place, so running this twice on the same tree scales everything twice.
     */
    private void scaleLinearLayout(View v) {
        // An unlisted class that is no LinearLayout (a plain divider view, a RelativeLayout) is
        // left as it is.
        if (!(v instanceof LinearLayout)) {
            // Returning early also skips the params and padding steps, so such a view and all of
            // its descendants keep their sizes.
            return;
        }
        // The instanceof check above guarantees this cast succeeds, so unlisted classes that
        // default to 101 never reach it unless they are LinearLayouts.
        LinearLayout ll = (LinearLayout) v;
        // With splitting off, a multi-touch gesture is not split across sibling children.
        ll.setMotionEventSplittingEnabled(false);
        // The child count is read once. The loop only scales children and never adds or removes
        // any.
        int widgetCnt = ll.getChildCount();
        for (int i = 0; i < widgetCnt; i++) {
            // Children are taken by index in drawing order. Each one is classified by its exact
            // runtime class, not by the declared type in the layout file.
            View cv = ll.getChildAt(i);
            // Callers pass 101 as the default, so any class not listed in resolveWidgetType goes
            // to scaleLinearLayout, which scales it only if it is a LinearLayout.
            switch (resolveWidgetType(cv.getClass().toString(), 101)) {
                // Every code that resolveWidgetType can return has a case in this switch, so no
                // direct child is skipped because of a missing case.
                case 101:
                    scaleLinearLayout(cv);
                    break;
                case 102:
                    scaleFrameLayout(cv);
                    break;
                case 110:
                    scaleTabLayout(cv);
                    break;
                case 201:
                    scaleTextView(cv);
                    break;
                case 202:
                    scaleEditText(cv);
                    break;
                case 203:
                    scaleButton(cv);
                    break;
                case 204:
                    scaleImageButton(cv);
                    break;
                case 205:
                    scaleImageView(cv);
                    break;
                case 206:
                    scaleWebView(cv);
                    break;
                case 207:
                    scaleVideoView(cv);
                    break;
                case 208:
                    scaleProgressBar(cv);
                    break;
                case 209:
                    scaleListView(cv);
                    break;
                case 210:
                    scaleCheckedTextView(cv);
                    break;
                case 211:
                    scaleCheckBox(cv);
                    break;
                case 212:
                    scaleViewFlipper(cv);
                    break;
                case 213:
                    scaleViewPager(cv);
                    break;
                case 214:
                    scaleScrollView(cv);
                    break;
                case 215:
                    scaleSeekBar(cv);
                    break;
                case 216:
                    scaleSlidingDrawer(cv);
                    break;
                case 217:
                    scaleSwitch(cv);
                    break;
                case 218:
                    scaleGridView(cv);
                    break;
                // This case calls a method with an empty body, so the view keeps its sizes and
                // anything inside it is never walked.
                case 220:
                    ignoreCustomVideoView(cv);
                    break;
                // A DrawerLayout's children get DrawerLayout params, whose class string matches
                // neither comparison in the child handlers, so their widths and margins stay as
                // they are while their padding is still scaled.
                case 231:
                    scaleDrawerLayout(cv);
                    break;
                case 241:
                    scaleSpinner(cv);
                    break;
                case 302:
                    scaleEqualizerView(cv);
                    break;
            }
        }
        // Matches the exact params class name. Params of any other class, including subclasses of
        // these two, are left unscaled. The same check is repeated in every scale method below.
        if (ll.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            // The view's params belong to its parent, so which branch runs depends on whether the
            // parent is a LinearLayout or a FrameLayout, not on this view.
            ll.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) ll.getLayoutParams()));
        } else if (ll.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            // A root whose params are of any other class, for example the window's own params,
            // reaches neither branch and keeps its box while its padding is still scaled.
            ll.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) ll.getLayoutParams()));
        }
        // Layouts tagged "exception" keep their original padding
        if (ll.getTag() == null || !ll.getTag().toString().equals("exception")) {
            // Padding goes through scaleInt, so zero padding stays 0 and, for example, 16 px at
            // screenScale 1.5 becomes 24.
            ll.setPadding(scaleInt(ll.getPaddingLeft()), scaleInt(ll.getPaddingTop()), scaleInt(ll.getPaddingRight()), scaleInt(ll.getPaddingBottom()));
        }
    }

    /**
     * Walks a FrameLayout's children with the same dispatch as scaleLinearLayout, then scales its
     * own params and padding. resolveWidgetType gives 102 only for the exact FrameLayout class, so
     * the cast below succeeds.
     */
    private void scaleFrameLayout(View v) {
        FrameLayout fl = (FrameLayout) v;
        // As in the other containers, motion events are kept on one child rather than split across
        // overlapping children.
        fl.setMotionEventSplittingEnabled(false);
        // The child count is read once, before any child changes. Scaling never adds or removes
        // children, so the count stays valid through the loop.
        int widgetCnt = fl.getChildCount();
        for (int i = 0; i < widgetCnt; i++) {
            View cv = fl.getChildAt(i);
            // Classification is the same as in scaleLinearLayout, so nesting a LinearLayout inside
            // a FrameLayout recurses back through case 101.
            switch (resolveWidgetType(cv.getClass().toString(), 101)) {
                case 101:
                    scaleLinearLayout(cv);
                    break;
                case 102:
                    scaleFrameLayout(cv);
                    break;
                case 110:
                    scaleTabLayout(cv);
                    break;
                case 201:
                    scaleTextView(cv);
                    break;
                case 202:
                    scaleEditText(cv);
                    break;
                case 203:
                    scaleButton(cv);
                    break;
                case 204:
                    scaleImageButton(cv);
                    break;
                case 205:
                    scaleImageView(cv);
                    break;
                case 206:
                    scaleWebView(cv);
                    break;
                case 207:
                    scaleVideoView(cv);
                    break;
                case 208:
                    scaleProgressBar(cv);
                    break;
                case 209:
                    scaleListView(cv);
                    break;
                case 210:
                    scaleCheckedTextView(cv);
                    break;
                case 211:
                    scaleCheckBox(cv);
                    break;
                case 212:
                    scaleViewFlipper(cv);
                    break;
                case 213:
                    scaleViewPager(cv);
                    break;
                case 214:
                    scaleScrollView(cv);
                    break;
                case 215:
                    scaleSeekBar(cv);
                    break;
                case 216:
                    scaleSlidingDrawer(cv);
                    break;
                case 217:
                    scaleSwitch(cv);
                    break;
                case 218:
                    scaleGridView(cv);
                    break;
                case 220:
                    ignoreCustomVideoView(cv);
                    break;
                case 231:
                    scaleDrawerLayout(cv);
                    break;
                case 241:
                    scaleSpinner(cv);
                    break;
                case 302:
                    scaleEqualizerView(cv);
                    break;
            }
        }
        // The same exact-class check as in scaleLinearLayout applies: only plain LinearLayout or
        // FrameLayout params of the parent are scaled.
        if (fl.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            fl.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) fl.getLayoutParams()));
        } else if (fl.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            fl.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) fl.getLayoutParams()));
        }
        // Unlike scaleLinearLayout, padding here is always scaled and there is no "exception" tag
        // check.
        fl.setPadding(scaleInt(fl.getPaddingLeft()), scaleInt(fl.getPaddingTop()), scaleInt(fl.getPaddingRight()), scaleInt(fl.getPaddingBottom()));
    }

    /**
     * Walks its children with the same dispatch as scaleLinearLayout, then scales its own params
     * and padding.
     */
    private void scaleSlidingDrawer(View v) {
        // Only the exact SlidingDrawer class reaches this method through code 216, so the cast
        // succeeds.
        SlidingDrawer sd = (SlidingDrawer) v;
        sd.setMotionEventSplittingEnabled(false);
        int widgetCnt = sd.getChildCount();
        for (int i = 0; i < widgetCnt; i++) {
            View cv = sd.getChildAt(i);
            // The drawer's handle and content views are both walked, and each one's sizes are
            // scaled by its own handler.
            switch (resolveWidgetType(cv.getClass().toString(), 101)) {
                case 101:
                    scaleLinearLayout(cv);
                    break;
                case 102:
                    scaleFrameLayout(cv);
                    break;
                case 110:
                    scaleTabLayout(cv);
                    break;
                case 201:
                    scaleTextView(cv);
                    break;
                case 202:
                    scaleEditText(cv);
                    break;
                case 203:
                    scaleButton(cv);
                    break;
                case 204:
                    scaleImageButton(cv);
                    break;
                case 205:
                    scaleImageView(cv);
                    break;
                case 206:
                    scaleWebView(cv);
                    break;
                case 207:
                    scaleVideoView(cv);
                    break;
                case 208:
                    scaleProgressBar(cv);
                    break;
                case 209:
                    scaleListView(cv);
                    break;
                case 210:
                    scaleCheckedTextView(cv);
                    break;
                case 211:
                    scaleCheckBox(cv);
                    break;
                case 212:
                    scaleViewFlipper(cv);
                    break;
                case 213:
                    scaleViewPager(cv);
                    break;
                case 214:
                    scaleScrollView(cv);
                    break;
                case 215:
                    scaleSeekBar(cv);
                    break;
                case 216:
                    // A SlidingDrawer nested inside another one recurses through this case.
                    scaleSlidingDrawer(cv);
                    break;
                case 217:
                    scaleSwitch(cv);
                    break;
                case 218:
                    scaleGridView(cv);
                    break;
                case 220:
                    ignoreCustomVideoView(cv);
                    break;
                case 231:
                    scaleDrawerLayout(cv);
                    break;
                case 241:
                    scaleSpinner(cv);
                    break;
                case 302:
                    scaleEqualizerView(cv);
                    break;
            }
        }
        if (sd.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            sd.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) sd.getLayoutParams()));
        } else if (sd.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            sd.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) sd.getLayoutParams()));
        }
        // Padding is always scaled here, with no "exception" tag check.
        sd.setPadding(scaleInt(sd.getPaddingLeft()), scaleInt(sd.getPaddingTop()), scaleInt(sd.getPaddingRight()), scaleInt(sd.getPaddingBottom()));
    }

    /**
     * Same walk as scaleSlidingDrawer. Nested DrawerLayouts recurse through case 231.
     */
    private void scaleDrawerLayout(View v) {
        // Reached only through code 231, which is assigned to the exact support DrawerLayout
        // class.
        DrawerLayout sd = (DrawerLayout) v;
        sd.setMotionEventSplittingEnabled(false);
        int widgetCnt = sd.getChildCount();
        for (int i = 0; i < widgetCnt; i++) {
            View cv = sd.getChildAt(i);
            // Children use the same classification as the other containers. A child LinearLayout
            // is walked fully, even though its own params, being DrawerLayout params, are left
            // unscaled.
            switch (resolveWidgetType(cv.getClass().toString(), 101)) {
                case 101:
                    scaleLinearLayout(cv);
                    break;
                case 102:
                    scaleFrameLayout(cv);
                    break;
                case 110:
                    scaleTabLayout(cv);
                    break;
                case 201:
                    scaleTextView(cv);
                    break;
                case 202:
                    scaleEditText(cv);
                    break;
                case 203:
                    scaleButton(cv);
                    break;
                case 204:
                    scaleImageButton(cv);
                    break;
                case 205:
                    scaleImageView(cv);
                    break;
                case 206:
                    scaleWebView(cv);
                    break;
                case 207:
                    scaleVideoView(cv);
                    break;
                case 208:
                    scaleProgressBar(cv);
                    break;
                case 209:
                    scaleListView(cv);
                    break;
                case 210:
                    scaleCheckedTextView(cv);
                    break;
                case 211:
                    scaleCheckBox(cv);
                    break;
                case 212:
                    scaleViewFlipper(cv);
                    break;
                case 213:
                    scaleViewPager(cv);
                    break;
                case 214:
                    scaleScrollView(cv);
                    break;
                case 215:
                    scaleSeekBar(cv);
                    break;
                case 216:
                    scaleSlidingDrawer(cv);
                    break;
                case 217:
                    scaleSwitch(cv);
                    break;
                case 218:
                    scaleGridView(cv);
                    break;
                case 220:
                    ignoreCustomVideoView(cv);
                    break;
                case 231:
                    scaleDrawerLayout(cv);
                    break;
                case 241:
                    scaleSpinner(cv);
                    break;
                case 302:
                    scaleEqualizerView(cv);
                    break;
            }
        }
        // These params belong to the DrawerLayout's parent, so a DrawerLayout placed directly in a
        // LinearLayout or a FrameLayout gets its box scaled.
        if (sd.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            sd.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) sd.getLayoutParams()));
        } else if (sd.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            sd.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) sd.getLayoutParams()));
        }
        sd.setPadding(scaleInt(sd.getPaddingLeft()), scaleInt(sd.getPaddingTop()), scaleInt(sd.getPaddingRight()), scaleInt(sd.getPaddingBottom()));
    }

    /**
     * Only the TabLayout's own params and padding are scaled. Its tabs are not walked.
     */
    private void scaleTabLayout(View v) {
        // The tabs' views and text are not reached, so only this container's box and padding
        // change.
        TabLayout tb = (TabLayout) v;
        if (tb.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            tb.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) tb.getLayoutParams()));
        } else if (tb.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            tb.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) tb.getLayoutParams()));
        }
        // Zero padding stays 0, and any positive padding is scaled and never drops below 1 px.
        tb.setPadding(scaleInt(tb.getPaddingLeft()), scaleInt(tb.getPaddingTop()), scaleInt(tb.getPaddingRight()), scaleInt(tb.getPaddingBottom()));
    }

    /**
     * Scales a TextView's params and padding, swaps in AppGlobals.typeface while keeping the
     * current style, and then sets its text size in pixels. The typeface swap comes before the
     * size change, and neither step depends on the other.
     */
    private void scaleTextView(View v) {
        TextView tv = (TextView) v;
        if (tv.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            tv.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) tv.getLayoutParams()));
        } else if (tv.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            tv.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) tv.getLayoutParams()));
        }
        // Each side is scaled on its own, so uneven padding such as 4, 8, 4, 0 keeps its
        // proportions and its zero side.
        tv.setPadding(scaleInt(tv.getPaddingLeft()), scaleInt(tv.getPaddingTop()), scaleInt(tv.getPaddingRight()), scaleInt(tv.getPaddingBottom()));
        // Keeps the view's bold and italic style while swapping in AppGlobals.typeface. A null
        // typeface counts as normal.
        if (tv.getTypeface() == null || !tv.getTypeface().isBold() || !tv.getTypeface().isItalic()) {
            // Reached when the current face is not both bold and italic. This test then separates
            // bold faces from the rest.
            if (tv.getTypeface() == null || !tv.getTypeface().isBold()) {
                // Within the not-bold case, the italic flag decides between ITALIC and NORMAL. A
                // null typeface lands on NORMAL.
                if (tv.getTypeface() == null || !tv.getTypeface().isItalic()) {
                    tv.setTypeface(AppGlobals.typeface, Typeface.NORMAL);
                } else {
                    tv.setTypeface(AppGlobals.typeface, Typeface.ITALIC);
                }
            } else {
                // Trace: a bold-only face passes the outer test because it is not italic, fails
                // the bold test above, and ends here with BOLD.
                tv.setTypeface(AppGlobals.typeface, Typeface.BOLD);
            }
        } else {
            // Only a face that is both bold and italic fails the outer test, so it keeps
            // BOLD_ITALIC.
            tv.setTypeface(AppGlobals.typeface, Typeface.BOLD_ITALIC);
        }
        // When set, the size comes from the preferences rather than from scaling the current text
        // size.
        if (this.fixedFontSize) {
            // The computed size is set as pixels. Because computeFontSize does not read the view,
            // every TextView gets the same size on this path.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, computeFontSize());
        } else {
            // getTextSize returns pixels, so the scaled value is set back as pixels and the density
            // is not applied a second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFloat(tv.getTextSize()));
        }
    }

    /**
     * Scales a CheckedTextView's params and its text size, then swaps in AppGlobals.typeface with
     * the normal style. Its padding and check mark drawable keep their sizes.
     */
    private void scaleCheckedTextView(View v) {
        CheckedTextView tv = (CheckedTextView) v;
        if (tv.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            tv.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) tv.getLayoutParams()));
        } else if (tv.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            tv.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) tv.getLayoutParams()));
        }
        // Unlike TextView, this method leaves padding alone and forces the normal style, so a bold
        // or italic CheckedTextView loses that style.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFloat(tv.getTextSize()));
        // This runs after the text size change and does not affect it.
        tv.setTypeface(AppGlobals.typeface, Typeface.NORMAL);
    }

    /**
     * Scales an EditText's params, padding and text size, then applies AppGlobals.typeface.
     */
    private void scaleEditText(View v) {
        EditText et = (EditText) v;
        if (et.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            et.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) et.getLayoutParams()));
        } else if (et.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            et.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) et.getLayoutParams()));
        }
        et.setPadding(scaleInt(et.getPaddingLeft()), scaleInt(et.getPaddingTop()), scaleInt(et.getPaddingRight()), scaleInt(et.getPaddingBottom()));
        // The current pixel size is scaled and set back in pixels. For example, 28 px at
        // screenScale 1.5 becomes 42 px.
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFloat(et.getTextSize()));
        // The style is forced to normal here, so any bold or italic set in the layout is lost.
        et.setTypeface(AppGlobals.typeface, Typeface.NORMAL);
    }

    /**
     * Scales a CheckBox's params, padding and label text. The check box button drawable is not
     * resized.
     */
    private void scaleCheckBox(View v) {
        CheckBox cb = (CheckBox) v;
        if (cb.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            cb.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) cb.getLayoutParams()));
        } else if (cb.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            cb.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) cb.getLayoutParams()));
        }
        cb.setPadding(scaleInt(cb.getPaddingLeft()), scaleInt(cb.getPaddingTop()), scaleInt(cb.getPaddingRight()), scaleInt(cb.getPaddingBottom()));
        // A text size of 0 would stay 0 through scaleFloat, and any positive size never falls
        // below 1 px.
        cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFloat(cb.getTextSize()));
        // As with EditText, the style is forced to normal.
        cb.setTypeface(AppGlobals.typeface, Typeface.NORMAL);
    }

    /**
     * Scales a Button's params, padding and text, keeping its bold or italic style like
     * scaleTextView does.
     */
    private void scaleButton(View v) {
        Button bt = (Button) v;
        if (bt.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            bt.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) bt.getLayoutParams()));
        } else if (bt.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            bt.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) bt.getLayoutParams()));
        }
        // Larger padding also enlarges the button's touch area, together with any fixed width or
        // height scaled above.
        bt.setPadding(scaleInt(bt.getPaddingLeft()), scaleInt(bt.getPaddingTop()), scaleInt(bt.getPaddingRight()), scaleInt(bt.getPaddingBottom()));
        // Same style-preserving swap as in scaleTextView. The text size is then always scaled from
        // its current pixel size, because there is no fixed-size path here.
        if (bt.getTypeface() == null || !bt.getTypeface().isBold() || !bt.getTypeface().isItalic()) {
            if (bt.getTypeface() == null || !bt.getTypeface().isBold()) {
                if (bt.getTypeface() == null || !bt.getTypeface().isItalic()) {
                    bt.setTypeface(AppGlobals.typeface, Typeface.NORMAL);
                } else {
                    bt.setTypeface(AppGlobals.typeface, Typeface.ITALIC);
                }
            } else {
                bt.setTypeface(AppGlobals.typeface, Typeface.BOLD);
            }
        } else {
            bt.setTypeface(AppGlobals.typeface, Typeface.BOLD_ITALIC);
        }
        // scaleFloat does not round, so 30 px at screenScale 0.75 sets 22.5 px.
        bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFloat(bt.getTextSize()));
    }

    /**
     * Scales only the box, margins and padding. The image itself is laid out by the view within
     * the new bounds.
     */
    private void scaleImageButton(View v) {
        // Reached only through code 204, which covers ImageButton and AppCompatImageButton.
        ImageButton gb = (ImageButton) v;
        if (gb.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            gb.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) gb.getLayoutParams()));
        } else if (gb.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            gb.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) gb.getLayoutParams()));
        }
        // Padding shrinks or grows the area left for the image inside the scaled box.
        gb.setPadding(scaleInt(gb.getPaddingLeft()), scaleInt(gb.getPaddingTop()), scaleInt(gb.getPaddingRight()), scaleInt(gb.getPaddingBottom()));
    }

    /**
     * Only the bar's box and padding are scaled. The thumb and track drawables keep their own
     * sizes.
     */
    private void scaleSeekBar(View v) {
        // Reached for SeekBar, AppCompatSeekBar and MediaSeekBar through code 215. Each of them
        // must be a SeekBar for this cast to succeed.
        SeekBar sb = (SeekBar) v;
        if (sb.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            sb.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) sb.getLayoutParams()));
        } else if (sb.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            sb.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) sb.getLayoutParams()));
        }
        // The thumb offset is not adjusted, so only the space around the track changes.
        sb.setPadding(scaleInt(sb.getPaddingLeft()), scaleInt(sb.getPaddingTop()), scaleInt(sb.getPaddingRight()), scaleInt(sb.getPaddingBottom()));
    }

    /**
     * Scales an ImageView's box and padding. The drawable and its scale type are left unchanged
     * and decide how the image fills the new bounds.
     */
    private void scaleImageView(View v) {
        ImageView gb = (ImageView) v;
        if (gb.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            gb.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) gb.getLayoutParams()));
        } else if (gb.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            gb.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) gb.getLayoutParams()));
        }
        // A WRAP_CONTENT ImageView keeps following its drawable size, because the params scaler
        // leaves -2 unchanged and only the padding grows.
        gb.setPadding(scaleInt(gb.getPaddingLeft()), scaleInt(gb.getPaddingTop()), scaleInt(gb.getPaddingRight()), scaleInt(gb.getPaddingBottom()));
    }

    /**
     * The switch's text size and track are left as they are.
     */
    private void scaleSwitch(View v) {
        // The switch's thumb and text keep their sizes. Only the params and padding are changed.
        Switch gb = (Switch) v;
        if (gb.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            gb.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) gb.getLayoutParams()));
        } else if (gb.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            gb.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) gb.getLayoutParams()));
        }
        gb.setPadding(scaleInt(gb.getPaddingLeft()), scaleInt(gb.getPaddingTop()), scaleInt(gb.getPaddingRight()), scaleInt(gb.getPaddingBottom()));
    }

    /**
     * Only the spinner's box and padding change. Its dropdown items are not scaled.
     */
    private void scaleSpinner(View v) {
        // Reached through code 241, which covers Spinner and AppCompatSpinner.
        Spinner gb = (Spinner) v;
        if (gb.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            gb.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) gb.getLayoutParams()));
        } else if (gb.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            gb.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) gb.getLayoutParams()));
        }
        // Padding of the closed spinner is scaled. The popup or dropdown is created later and is
        // not affected.
        gb.setPadding(scaleInt(gb.getPaddingLeft()), scaleInt(gb.getPaddingTop()), scaleInt(gb.getPaddingRight()), scaleInt(gb.getPaddingBottom()));
    }

    /**
     * Treated like any other leaf view: params and padding only.
     */
    private void scaleEqualizerView(View v) {
        // The equalizer's internal drawing keeps its own sizes and draws within whatever box
        // results.
        EqualizerView eqv = (EqualizerView) v;
        if (eqv.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            eqv.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) eqv.getLayoutParams()));
        } else if (eqv.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            eqv.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) eqv.getLayoutParams()));
        }
        eqv.setPadding(scaleInt(eqv.getPaddingLeft()), scaleInt(eqv.getPaddingTop()), scaleInt(eqv.getPaddingRight()), scaleInt(eqv.getPaddingBottom()));
    }

    /**
     * Scales the view's box and padding only. Page content is unaffected.
     */
    private void scaleWebView(View v) {
        // Reached only through code 206, which is assigned to the exact WebView class.
        WebView wv = (WebView) v;
        if (wv.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            wv.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) wv.getLayoutParams()));
        } else if (wv.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            wv.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) wv.getLayoutParams()));
        }
        // Padding insets the page area inside the view. Page zoom and text size inside the web
        // content are not changed.
        wv.setPadding(scaleInt(wv.getPaddingLeft()), scaleInt(wv.getPaddingTop()), scaleInt(wv.getPaddingRight()), scaleInt(wv.getPaddingBottom()));
    }

    /**
     * The box is scaled. Video is drawn within whatever bounds result.
     */
    private void scaleVideoView(View v) {
        // Only the exact VideoView class reaches this method. CustomVideoView goes to the empty
        // handler instead.
        VideoView vv = (VideoView) v;
        if (vv.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            vv.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) vv.getLayoutParams()));
        } else if (vv.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            vv.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) vv.getLayoutParams()));
        }
        // A video view with MATCH_PARENT sides keeps filling its parent, because only fixed sizes
        // above 1 px are scaled.
        vv.setPadding(scaleInt(vv.getPaddingLeft()), scaleInt(vv.getPaddingTop()), scaleInt(vv.getPaddingRight()), scaleInt(vv.getPaddingBottom()));
    }

    // Custom video views are left unscaled
    private void ignoreCustomVideoView(View v) {
    }

    /**
     * Unlike the other containers, this does not turn off motion-event splitting. It also has no
     * cases for TabLayout, Switch, GridView, DrawerLayout, Spinner or EqualizerView, so those
     * children are left unscaled here.
     */
    private void scaleScrollView(View v) {
        // Reached for ScrollView and YJScrollView through code 214.
        ScrollView sv = (ScrollView) v;
        // A ScrollView holds at most one direct child, so this loop runs at most once.
        int widgetCnt = sv.getChildCount();
        for (int i = 0; i < widgetCnt; i++) {
            View cv = sv.getChildAt(i);
            // A child LinearLayout is walked fully through case 101, so a scrolling page built
            // from nested LinearLayouts is scaled all the way down.
            switch (resolveWidgetType(cv.getClass().toString(), 101)) {
                case 101:
                    scaleLinearLayout(cv);
                    break;
                case 102:
                    scaleFrameLayout(cv);
                    break;
                case 201:
                    scaleTextView(cv);
                    break;
                case 202:
                    scaleEditText(cv);
                    break;
                case 203:
                    scaleButton(cv);
                    break;
                case 204:
                    scaleImageButton(cv);
                    break;
                case 205:
                    scaleImageView(cv);
                    break;
                case 206:
                    scaleWebView(cv);
                    break;
                case 207:
                    scaleVideoView(cv);
                    break;
                case 208:
                    scaleProgressBar(cv);
                    break;
                case 209:
                    scaleListView(cv);
                    break;
                case 210:
                    scaleCheckedTextView(cv);
                    break;
                case 211:
                    scaleCheckBox(cv);
                    break;
                case 212:
                    scaleViewFlipper(cv);
                    break;
                case 213:
                    scaleViewPager(cv);
                    break;
                case 214:
                    scaleScrollView(cv);
                    break;
                case 215:
                    scaleSeekBar(cv);
                    break;
                case 216:
                    scaleSlidingDrawer(cv);
                    break;
            }
        }
        // The ScrollView's own box is scaled after its content, as in the other containers.
        if (sv.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            sv.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) sv.getLayoutParams()));
        } else if (sv.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            sv.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) sv.getLayoutParams()));
        }
        sv.setPadding(scaleInt(sv.getPaddingLeft()), scaleInt(sv.getPaddingTop()), scaleInt(sv.getPaddingRight()), scaleInt(sv.getPaddingBottom()));
    }

    /**
     * Scales a ProgressBar's params and padding unless skipWidgetType is 208. The check happens
     * here rather than in the dispatch, so every container routes progress bars the same way.
     */
    private void scaleProgressBar(View v) {
        // Progress bars are left as they are when the caller asked to skip type 208
        if (this.skipWidgetType != 208) {
            // The cast happens only after the skip check, so a skipped bar is never cast.
            ProgressBar pb = (ProgressBar) v;
            if (pb.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
                pb.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) pb.getLayoutParams()));
            } else if (pb.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
                pb.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) pb.getLayoutParams()));
            }
            // The bar's drawables keep their sizes. Only the space around them and the box change.
            pb.setPadding(scaleInt(pb.getPaddingLeft()), scaleInt(pb.getPaddingTop()), scaleInt(pb.getPaddingRight()), scaleInt(pb.getPaddingBottom()));
        }
    }

    /**
     * Only the ListView's own box and padding are scaled. Rows are created later by its adapter
     * and are not touched here.
     */
    private void scaleListView(View v) {
        // Reached only through code 209, which is assigned to the exact ListView class.
        ListView lv = (ListView) v;
        if (lv.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            lv.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) lv.getLayoutParams()));
        } else if (lv.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            lv.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) lv.getLayoutParams()));
        }
        // The scaled padding insets the area in which rows are laid out, even though the rows
        // themselves keep their sizes.
        lv.setPadding(scaleInt(lv.getPaddingLeft()), scaleInt(lv.getPaddingTop()), scaleInt(lv.getPaddingRight()), scaleInt(lv.getPaddingBottom()));
    }

    /**
     * The flipper's children are not walked, so views inside it keep their sizes.
     */
    private void scaleViewFlipper(View v) {
        // Reached only through code 212, which is assigned to the exact ViewFlipper class.
        ViewFlipper vf = (ViewFlipper) v;
        if (vf.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            vf.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) vf.getLayoutParams()));
        } else if (vf.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            vf.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) vf.getLayoutParams()));
        }
        // The flipper's own padding is scaled, and its box changes only when it has fixed sizes
        // above 1 px.
        vf.setPadding(scaleInt(vf.getPaddingLeft()), scaleInt(vf.getPaddingTop()), scaleInt(vf.getPaddingRight()), scaleInt(vf.getPaddingBottom()));
    }

    /**
     * The pager's pages are not walked here.
     */
    private void scaleViewPager(View v) {
        // Reached through code 213, which is assigned to the exact support ViewPager class.
        ViewPager vp = (ViewPager) v;
        if (vp.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            vp.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) vp.getLayoutParams()));
        } else if (vp.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            vp.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) vp.getLayoutParams()));
        }
        // Padding is scaled here, but page content views keep their original sizes.
        vp.setPadding(scaleInt(vp.getPaddingLeft()), scaleInt(vp.getPaddingTop()), scaleInt(vp.getPaddingRight()), scaleInt(vp.getPaddingBottom()));
    }

    /**
     * Grid cells come from the adapter and are not scaled here.
     */
    private void scaleGridView(View v) {
        // Reached only through code 218, which is assigned to the exact GridView class.
        GridView gb = (GridView) v;
        if (gb.getLayoutParams().getClass().toString().equals("class android.widget.LinearLayout$LayoutParams")) {
            gb.setLayoutParams(scaleLinearParams((android.widget.LinearLayout.LayoutParams) gb.getLayoutParams()));
        } else if (gb.getLayoutParams().getClass().toString().equals("class android.widget.FrameLayout$LayoutParams")) {
            gb.setLayoutParams(scaleFrameParams((android.widget.FrameLayout.LayoutParams) gb.getLayoutParams()));
        }
        // Column width and spacing are not changed, so a fixed-width grid keeps its column sizes
        // inside the rescaled box.
        gb.setPadding(scaleInt(gb.getPaddingLeft()), scaleInt(gb.getPaddingTop()), scaleInt(gb.getPaddingRight()), scaleInt(gb.getPaddingBottom()));
    }
}
