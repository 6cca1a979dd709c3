// Stand-in for the RingProgressBar library (not served): a ring whose arc shows progress of max.
package io.netopen.hotbitmapgg.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RingProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;

    /**
     * Unlike the library's view, this reads none of its XML attributes: ring colours and width
     * stay fixed here.
     */
    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF ring = new RectF(3, 3, getWidth() - 3, getHeight() - 3);
        paint.setColor(0xFFBDBDBD);
        canvas.drawOval(ring, paint);
        paint.setColor(0xFFFF6F00);
        canvas.drawArc(ring, -90, max > 0 ? 360f * progress / max : 0, false, paint);
    }
}
