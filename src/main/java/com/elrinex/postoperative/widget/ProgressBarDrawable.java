/*
 * Draws a loading spinner: eight dots spaced 45 degrees apart on a circle, each more opaque than
 * the last going clockwise. The shape keeps the size from onResize and draws with this drawable's
 * own paint.
 */
package com.elrinex.postoperative.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;

public class ProgressBarDrawable extends ShapeDrawable {
    private final Paint mPaint = new Paint();

    public ProgressBarDrawable(){
        setShape(new ProgressBarShape());
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(PostoperativeApplication.getColorRes(R.color.loading_dialog_cycle_color));
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        super.onDraw(shape, canvas, paint);
    }

    private class ProgressBarShape extends Shape {
        private float mWidth, mHeight;
        @Override
        public void draw(Canvas canvas, Paint paint) {
            // Inset by the 10 px dot radius so the dots stay inside the bounds. A width of 100
            // gives r = 40.
            float r = (mWidth - 20) / 2f;
            float centerX = mWidth / 2f;
            float centerY = mHeight / 2f;
            for (int i = 0; i < 360; i+= 45){
                float[] f = getXY(i, r, centerX, centerY);
                // For dots k = 0..7, alpha is (k + 1) * 32, from 32 to 256, capped so the last dot
                // is fully opaque at 255.
                mPaint.setAlpha((i / 45 + 1) * 32 >= 255 ? 255 : (i / 45 + 1) * 32);
                canvas.drawCircle(f[0], f[1], 10, mPaint);
            }
        }

        private float[] getXY(int degrees, float r, float centerX, float centerY){
            float[] f = new float[2];
            f[0] = (float) (r * Math.cos(degrees * Math.PI / 180) + centerX);
            f[1] = (float) (r * Math.sin(degrees * Math.PI / 180) + centerY);
            return f;
        }

        @Override
        protected void onResize(float width, float height) {
            // Height only places the centre. The radius comes from width alone.
            mHeight = height;
            mWidth = width;
        }
    }
}
