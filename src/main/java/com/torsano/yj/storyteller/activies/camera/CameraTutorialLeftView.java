/*
 * Draws a white rounded rectangle over a transparent background, inset 20dp on each side, with a
 * small dip rising 8dp into its bottom edge left of centre. The outline is rebuilt into one Path
 * whenever the view's size changes, and onDraw only paints that path. Every constructor calls
 * init, which must create the path and paint before the first size change resets the path.
 */
package com.torsano.yj.storyteller.activies.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

public class CameraTutorialLeftView extends LinearLayout {

    Path      mPath;
    Paint     mPaint;

    public CameraTutorialLeftView(Context context) {
        super(context);
        init();
    }

    public CameraTutorialLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public CameraTutorialLeftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CameraTutorialLeftView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mPath     = new Path();
        mPaint    = new Paint();

        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(Color.WHITE);
        // A background, even a transparent one, stops the layout from skipping its own drawing, so
        // onDraw is reached and paints the path.
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int viewWidth = getWidth() - (int)getPixel(40);
        float left = 0;
        float top = 0;
        int x = (int) left + (int) getPixel(20);
        int y = (int) top + (int)getPixel(0);
        int x2 = (int) left + getWidth() - (int) getPixel(20);
        int y2 = (int) top + getHeight();
        int round = (int) getPixel(20); // corner radius
        mPath.reset();

        // The outline runs clockwise from the top-left: across the top, down the right side and
        // leftward along the bottom through the dip. Each corner is a quadratic curve whose
        // control point is the sharp corner.
        mPath.moveTo(x + round, y);
        mPath.lineTo(x2 - round, y);
        mPath.quadTo(x2, y, x2, y + round);
        mPath.lineTo(x2, y2 - round);
        mPath.quadTo(x2, y2, x2 - round, y2);
        // bottom notch position
        int startX = (int) (viewWidth/2 + x - getPixel(79));
        // The dip is 50dp wide and ends at startX. For example, at density 1 and a 400px width,
        // viewWidth is 360 and startX is 180 + 20 - 79 = 121, so the dip spans 71 to 121px.
        mPath.lineTo(startX, y2);
        // Two cubic curves rise 8dp to a peak 25dp left of startX and fall back. Their control
        // points sit 12.5dp in from each end and level with it, so the dip meets the straight edge
        // without a kink.
        mPath.cubicTo(startX - getPixel(25) + getPixel(12.5f), y2, startX - getPixel(25) + getPixel(12.5f), y2 - getPixel(8), startX - getPixel(25), y2 - getPixel(8));
        mPath.cubicTo(startX - getPixel(50) + getPixel(12.5f), y2 - getPixel(8), startX - getPixel(50) + getPixel(12.5f), y2, startX - getPixel(50), y2);
        mPath.lineTo(x + round, y2);
        mPath.quadTo(x, y2, x, y2 - round);
        mPath.lineTo(x, y + round);
        mPath.quadTo(x, y, x + round, y);
        mPath.close();


    }

    /**
     * Converts dp to pixels with the display density; the float result is cast wherever whole
     * pixels are used.
     */
    float getPixel(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

}
