// CaptureActivity's own small camera driver: opens android.hardware.Camera, shows its preview and
// hands single preview frames to a Handler.
package com.valvivo.borrowmanagement.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Holds at most one open camera at a time; openDriver has to run before requestPreviewFrame,
 * because the frame request uses the camera that openDriver opened.
 */
public final class CameraManager {

    private Camera camera;

    public CameraManager(Context context) {
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        camera = Camera.open();
        // The scanner screen is held in portrait, so the preview is turned to match it.
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    public void closeDriver() {
        // The null check and the reset to null let closeDriver run twice, or before any open,
        // without touching a released camera.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Sends the next preview frame to the handler as a message: obj the NV21 bytes, arg1 and arg2
     * the preview width and height.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        // A one-shot callback delivers one frame and then clears itself, so each further frame
        // needs another call; CaptureActivityHandler asks again after every miss.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                Camera.Size size = cam.getParameters().getPreviewSize();
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
            }
        });
    }

    /**
     * The scan frame inside an area of the given size: a centred square, three quarters of the
     * shorter side.
     */
    public Rect getFramingRect(int width, int height) {
        // For a 1080 by 1920 area, side is 1080 * 3 / 4 = 810, left is (1080 - 810) / 2 = 135 and
        // top is (1920 - 810) / 2 = 555, which gives the rect 135,555 to 945,1365.
        int side = Math.min(width, height) * 3 / 4;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
