/*
 * Finger-drawing surface whose strokes go into an off-screen ARGB bitmap, created in
 * onSizeChanged, which onDraw copies to the screen. Consecutive move positions are joined with
 * 5-pixel lines. A -1 coordinate marks "no previous point" so a new stroke does not connect to the
 * last one. getBitmap captures the rendered view, background included.
 */
package net.talrarel.expresso.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleDrawingView extends View {

    /**
     * -1 means no previous point; reset on ACTION_UP.
     */
    int lastX = -1;
    int lastY = -1;
    Bitmap bitmap;
    Canvas canvas;
    Paint paint;


    public SimpleDrawingView(Context context) {
        super(context);
    }

    public SimpleDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Bitmap getBitmap() {
        this.setDrawingCacheEnabled(true);
        this.buildDrawingCache();
        // The copy is taken before the drawing cache is switched off, so the returned bitmap stays
        // valid.
        Bitmap bitmap = Bitmap.createBitmap(this.getDrawingCache());
        this.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public void onClear() {
        // CLEAR mode sets every pixel transparent, so the colour argument has no effect.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        // Each size change creates a new bitmap at the new size, discarding earlier strokes.
        canvas = new Canvas();
        canvas.drawColor(Color.BLUE);

        paint = new Paint();
        paint.setStrokeWidth(5f);

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction(); //버튼 이벤트
        int cx = (int) event.getX();
        int cy = (int) event.getY();

        switch (action) { //이벤트별 처리
            case MotionEvent.ACTION_DOWN:
                // Down only begins a gesture; the first MOVE records the start point and later
                // MOVEs draw from it.
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastX != -1) {
                    canvas.drawLine(lastX, lastY, cx, cy, paint);
                }
                lastX = cx;
                lastY = cy;
                break;
            case MotionEvent.ACTION_UP:
                lastX = -1;
                lastY = -1;
                break;
        }

        // Redrawn on every event so onDraw copies the updated bitmap. Returning true keeps MOVE
        // and UP events coming for the gesture.
        invalidate();
        return true;
    }

    /**
     * Affects only lines drawn afterwards; strokes already in the bitmap keep their colour.
     */
    public void setPaintColor(int color) {
        paint.setColor(color);
    }
}
