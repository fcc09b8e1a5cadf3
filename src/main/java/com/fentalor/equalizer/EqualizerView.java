/*
 * A Runnable that posts itself redraws the view every 150 ms with new random bar heights while
 * animating is true. stop() clears the flag and removes any pending post. Detaching from the
 * window calls stop, so no frames keep running for a view that is gone. onDraw splits the padded
 * width into five equal slots and fills the first, third and fifth from the bottom.
 */
package com.fentalor.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.seniormusic1100j330.R;

import java.util.Random;

/**
 * The now-playing mark of a song row: three bars that rise and fall between start() and stop().
 */
public class EqualizerView extends View {
    private static final int BAR_COUNT = 3;
    private static final long FRAME_MS = 150;

    private final Paint paint = new Paint();
    private final Random random = new Random();
    /** Bar heights as parts of the view's height. */
    private final float[] levels = {0.4f, 0.8f, 0.6f};
    private boolean animating = false;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < BAR_COUNT; i++) {
                // Each level falls between 0.2 and 1.0 of the height, so a bar never vanishes.
                levels[i] = 0.2f + random.nextFloat() * 0.8f;
            }
            invalidate();
            if (animating) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.orange));
    }

    public void start() {
        // The guard keeps a second start from posting a second frame loop, which would redraw
        // twice as often.
        if (!animating) {
            animating = true;
            post(frame);
        }
    }

    public void stop() {
        animating = false;
        removeCallbacks(frame);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int bottom = getHeight() - getPaddingBottom();
        int height = bottom - getPaddingTop();
        // Bars and the gaps between them are of one width.
        float barWidth = (float) (getWidth() - left - getPaddingRight()) / (BAR_COUNT * 2 - 1);
        for (int i = 0; i < BAR_COUNT; i++) {
            float x = left + i * 2 * barWidth;
            canvas.drawRect(x, bottom - height * levels[i], x + barWidth, bottom, paint);
        }
    }
}
