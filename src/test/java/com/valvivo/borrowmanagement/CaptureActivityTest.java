/*
 * Opens the scan screen in its borrow-for-a-card mode for user 301 and gives it a preview surface.
 * It then pushes one synthetic camera frame holding a QR code through the camera's preview
 * callback. The test waits for the result dialog and checks the lending record the stub server
 * holds for user 301. Finally it tears the screen down to see the camera released.
 */
package com.valvivo.borrowmanagement;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valvivo.borrowmanagement.activity.CaptureActivity;
import com.valvivo.borrowmanagement.widget.ResultDialog;
import com.valvivo.borrowmanagement.zxing.camera.CameraManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.LibraryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older scanner's own camera pipeline decodes a preview frame and lends the book. */
public class CaptureActivityTest extends AppTestBase {

    @Test
    public void previewFrameWithCodeLendsTheBook() throws Exception {
        // Gives Robolectric's camera shadow a camera 0 to report before the screen looks for one.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        loginLibrarian();
        Intent intent = new Intent(app, CaptureActivity.class)
                .putExtra("intent_stype", "intent_from_borrowcardinfo_borrowbook")
                .putExtra("intent_param_userid", 301);
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        CaptureActivity activity = controller.get();
        // Robolectric creates no real surface, so the test calls the holder callback itself; the
        // camera read from CameraManager's private field next is expected to exist after this.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.preview_view)).getHolder());
        Camera camera = (Camera) field(CameraManager.class, "camera").get(activity.getCameraManager());

        // A QR code in the portrait scan square, turned back into the landscape NV21 frame.
        BitMatrix code = new QRCodeWriter().encode("9787000000035", BarcodeFormat.QR_CODE, 360, 360);
        // NV21 is a 640x480 luminance plane followed by a half-size chroma plane, 307200 + 153600
        // = 460800 bytes; 255 makes the luminance white, and only that plane is written below.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int x = 0; x < 360; x++) {
            for (int y = 0; y < 360; y++) {
                if (code.get(x, y)) {
                    // Module (x, y) lands on row 419 - x, column 140 + y, so the code fills rows
                    // 60 to 419 and columns 140 to 499; x = 0, y = 0 gives 419 * 640 + 140 =
                    // 268300.
                    frame[(479 - 60 - x) * 640 + 140 + y] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ResultDialog);
        assertEquals("借书成功", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_dialog_result_message)).getText().toString());
        LibraryServer.Record record = server.records(301).get(0);
        assertEquals("借书 9787000000035", record.operation + " " + record.ISBN);

        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }
}
