/*
 * Draws a white bubble filling the view's height: a rounded rectangle inset 20dp on each side,
 * with a 70dp-wide, 8dp-high curve at the middle of its bottom edge. onSizeChanged rebuilds the
 * outline from dp values converted by getPixel, and onDraw fills it, so the shape follows the
 * view's size.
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

import androidx.annotation.Nullable;

public class CameraTutorialCenterView extends LinearLayout
{

    Path mPath;
    Paint mPaint;

    public CameraTutorialCenterView(Context context) {
        super(context);
        init();
    }

    public CameraTutorialCenterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraTutorialCenterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CameraTutorialCenterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init()
    {
        mPath = new Path();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(Color.WHITE);

        // Any background, even a transparent one, lets this layout run onDraw, which a ViewGroup
        // without one skips.
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        int nTop = 0;
        int nHeight = getHeight();
        int nPadding = 0;
        int nPaddingRight = (int)getPixel(20);
        int nPaddingLeft = (int)getPixel(20);
        int nCornerRadius = (int)getPixel(20); // 20dp
        float nArrowHeight = getPixel(8); // 8dp
        // Width between the two 20dp side insets.
        int nInnerWidth = getWidth() - (int)getPixel(40);

        mPath.reset();

        // topleft corner
        mPath.moveTo(nPaddingLeft + nCornerRadius, nTop);

        // top-right corner
        mPath.lineTo(getWidth() - nPaddingRight - nCornerRadius, nTop);
        mPath.quadTo(getWidth() - nPaddingRight, nTop, getWidth() - nPaddingRight, nTop + nCornerRadius);

        // bottom-right corner
        mPath.lineTo(getWidth() - nPaddingRight, nHeight - nCornerRadius);
        mPath.quadTo(getWidth() - nPaddingRight, nHeight, getWidth() - nPaddingRight - nCornerRadius, nHeight);

        // bottom edge up to the arrow
        nPadding = (int)(nInnerWidth / 2 + nPaddingLeft + getPixel(35));
        // nPadding is the view's middle plus 35dp, since half the inner width plus the 20dp inset
        // is half the view width. Example at density 1 and width 360: inner width 320, so nPadding
        // is 160 + 20 + 35 = 215.
        mPath.lineTo(nPadding, nHeight);

        // centered arrow
        mPath.cubicTo(nPadding - getPixel(35) + getPixel(35) / 2, nHeight, nPadding - getPixel(35) + getPixel(35) / 2, nHeight - nArrowHeight, nPadding - getPixel(35), nHeight - nArrowHeight);
        // The two curves meet at the middle, 8dp above the bottom, and return to the edge 70dp
        // left of where they began: 215 to 180 to 145 in the example.
        mPath.cubicTo(nPadding - getPixel(70) + getPixel(35) / 2, nHeight - nArrowHeight, nPadding - getPixel(70) + getPixel(35) / 2, nHeight, nPadding - getPixel(70), nHeight);

        // bottom-left corner
        mPath.lineTo(nPaddingLeft + nCornerRadius, nHeight);
        mPath.quadTo(nPaddingLeft, nHeight, nPaddingLeft, nHeight - nCornerRadius);

        // top-left corner
        mPath.lineTo(nPaddingLeft, nTop + nCornerRadius);
        mPath.quadTo(nPaddingLeft, nTop, nPaddingLeft + nCornerRadius, nTop);

        mPath.close();
    }

    /**
     * Converts dp to pixels for this screen: 20dp at density 2.0 is 40 px.
     */
    float getPixel(float numDp)
    {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, numDp, getResources().getDisplayMetrics()
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(mPath, mPaint);
    }
}
