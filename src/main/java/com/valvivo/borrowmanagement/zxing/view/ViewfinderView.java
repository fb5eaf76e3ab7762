// CaptureActivity's viewfinder: dims the preview around the scan frame and draws the frame's border.
package com.valvivo.borrowmanagement.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.valvivo.borrowmanagement.zxing.camera.CameraManager;

public final class ViewfinderView extends View {

    private final Paint paint = new Paint();
    /**
     * Must be set before the first draw, because onDraw asks it for the frame.
     */
    private CameraManager cameraManager;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void drawViewfinder() {
        // Only schedules a redraw; onDraw does the work.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        Rect frame = cameraManager.getFramingRect(width, height);

        paint.setStyle(Paint.Style.FILL);
        // An alpha of 0x60 over black gives a translucent dim.
        paint.setColor(0x60000000);
        // Four bands cover everything outside the frame without overlap: full-width strips above
        // and below, and side strips only between top and bottom, so no area is dimmed twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        // The border is stroked on the frame's own edges, with half of the 2-pixel stroke on each
        // side.
        canvas.drawRect(frame, paint);
    }
}
