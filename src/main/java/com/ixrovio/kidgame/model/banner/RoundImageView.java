/*
 * Image view that clips whatever it draws to a rectangle with 10 dp rounded corners. The radius is
 * turned into pixels once, at construction. Each onDraw builds a rounded path from the view's
 * current size and clips the canvas to it before the image draws.
 */
package com.ixrovio.kidgame.model.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RoundImageView extends AppCompatImageView {
    private float[] rids;
    private float mRadus;


    public RoundImageView(Context context) {
        super(context);
        getRadus(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRadus(context);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getRadus(context);
    }


    //dp to px
    private void getRadus(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 3 this gives 30 px.
        mRadus = 10 * density;
        // Eight values give the x and y radius for each of the four corners, all equal here.
        rids = new float[]{mRadus, mRadus, mRadus, mRadus, mRadus, mRadus, mRadus, mRadus};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        int w = getWidth();
        int h = getHeight();
        path.addRoundRect(new RectF(0, 0, w, h), rids, Path.Direction.CW);
        // Clipping has to come before super.onDraw; done after, the image would already be drawn
        // with square corners.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
