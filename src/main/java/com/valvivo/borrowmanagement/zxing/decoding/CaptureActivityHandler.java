// CaptureActivity's decode loop: takes one preview frame at a time, decodes it with zxing core on a
// worker thread and hands a hit to the activity; a miss asks for the next frame.
package com.valvivo.borrowmanagement.zxing.decoding;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.valvivo.borrowmanagement.activity.CaptureActivity;
import com.valvivo.borrowmanagement.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Lives on the main looper and owns a worker thread: camera frames go to decodeHandler, decode
 * posts SUCCEEDED or FAILED back here, and only FAILED asks for another frame, so a hit ends the
 * loop.
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * decodeHandler handles DECODE on the worker thread; SUCCEEDED and FAILED come back to this
     * handler on the main thread.
     */
    private static final int DECODE = 1;
    private static final int SUCCEEDED = 2;
    private static final int FAILED = 3;

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    /**
     * Used only from the decode thread, and reset after every frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> formats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        cameraManager = activity.getCameraManager();

        // A null list falls back to the ten formats below; a list that is given is used as it is.
        if (formats == null) {
            formats = new Vector<BarcodeFormat>();
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.UPC_E);
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.CODE_93);
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.ITF);
            formats.add(BarcodeFormat.CODABAR);
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // Without a character set the hint is left out, and zxing picks the encoding itself.
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            }
        };

        // Asks for the first frame; after this, frames are requested only from handleMessage after
        // a miss.
        cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        activity.drawViewfinder();
    }

    /** Runs on the decode thread. */
    private void decode(byte[] data, int width, int height) {
        // The preview frame is landscape while the screen is portrait: its luminance is turned a
        // quarter clockwise so that the frame reads the way the user sees it.
        byte[] rotated = new byte[width * height];
        // Copies only the first width * height bytes, the Y plane of NV21, because luminance is
        // all the decoder needs. For a 4 by 3 frame, the pixel at x 0, y 0 lands at 0 * 3 + 3 - 1
        // - 0 = 2, the top right of an image that is 3 wide and 4 tall.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        // Width and height are swapped because the rotated image is height wide and width tall: a
        // 1920 by 1080 preview gives a 1080 by 1920 image and an 810-pixel square at 135, 555.
        Rect rect = cameraManager.getFramingRect(height, width);
        // The crop is applied inside the source, so only the framing square is binarized; the last
        // argument leaves the image unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width,
                rect.left, rect.top, rect.width(), rect.height(), false);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Reset in finally so that the reader's state is cleared after hits and misses alike.
            reader.reset();
        }
        if (result != null) {
            // Posted to this handler, so handleDecode runs on the main thread.
            obtainMessage(SUCCEEDED, result).sendToTarget();
        } else {
            sendEmptyMessage(FAILED);
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == SUCCEEDED) {
            activity.handleDecode((Result) message.obj, null);
        } else if (message.what == FAILED) {
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /** Stops the decode thread and drops the results it has not delivered yet. */
    public void quitSynchronously() {
        // Quitting and then joining waits for the decode thread to end, so it posts nothing after
        // the removals below; if the wait is interrupted, the interrupt flag is set again.
        decodeThread.quit();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(SUCCEEDED);
        removeMessages(FAILED);
    }
}
