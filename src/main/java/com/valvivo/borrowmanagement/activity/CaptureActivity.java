/*
 * Camera barcode-scanning screen that runs in one of three modes, chosen by the "intent_stype"
 * extra: borrowing a book, returning a book, or looking up a borrowing card. onResume creates a
 * CameraManager and opens the camera once the preview surface exists, either at once or later in
 * surfaceCreated. It then starts a CaptureActivityHandler, whose decode results come back through
 * handleDecode. handleDecode beeps and vibrates, then sends the scanned text to borrowBook, to
 * returnBook, or to BorrowCardInfoActivity. The isProcessing flag is shared by the request
 * methods, showResultDialog and onKeyDown, and it holds off the Back key while a request is
 * outstanding. Dismissing the result dialog closes the screen, and onPause tears down the handler
 * and camera so that each resume rebuilds them.
 */
package com.valvivo.borrowmanagement.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.valvivo.borrowmanagement.AppContext;
import com.valvivo.borrowmanagement.R;
import com.valvivo.borrowmanagement.api.ActionCallback;
import com.valvivo.borrowmanagement.api.BorrowApi;
import com.valvivo.borrowmanagement.bean.Account;
import com.valvivo.borrowmanagement.utils.AccountUtil;
import com.valvivo.borrowmanagement.utils.AppLog;
import com.valvivo.borrowmanagement.widget.ResultDialog;
import com.valvivo.borrowmanagement.zxing.camera.CameraManager;
import com.valvivo.borrowmanagement.zxing.decoding.CaptureActivityHandler;
import com.valvivo.borrowmanagement.zxing.decoding.InactivityTimer;
import com.valvivo.borrowmanagement.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * Implements the surface callback so the camera opens only on a real preview surface, and the
 * dialog callback so that closing a ResultDialog finishes the activity.
 */
public class CaptureActivity extends BaseActivity implements Callback,ResultDialog.DialogCallback{

    /**
     * Null whenever no decode session is running; initCamera creates it and onPause quits it and
     * sets it back to null.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Records whether the preview surface currently exists, so onResume can open the camera
     * directly instead of waiting for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Reset to null on every resume and handed to the CaptureActivityHandler constructor together
     * with characterSet.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    /**
     * Stays null when the beep is disabled or the sound asset fails to load; playBeepAndVibrate
     * checks for that.
     */
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private SurfaceView surfaceView;
    private FrameLayout headerLayout;
    private TextView titleText;
    private TextView leftText;
    private LinearLayout returnBookLayout;
    private TextView handInputButton;
    private View middleLine;
    private TextView damageButton;
    private ProgressDialog progressDialog;
    CameraManager cameraManager;

    /**
     * The "" and 0 defaults are overwritten in onCreate, and getStringExtra returns null for a
     * missing extra, which is why the string fields are null-checked before use.
     */
    private String intentType="";
    private int userId = 0;
    private String isbn = "";
    private String bookName = "";
    private int bookId = 0;

    private Account account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scanning_barcode);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The extras are read before initViews because the layout branches on intentType and the
        // click listeners forward userId, isbn, bookName and bookId.
        intentType = getIntent().getStringExtra("intent_stype");
        userId = getIntent().getIntExtra("intent_param_userid", 0);
        isbn = getIntent().getStringExtra("intent_param_isbn");
        bookName = getIntent().getStringExtra("intent_param_bookname");
        bookId = getIntent().getIntExtra("intent_param_id",0);

        initViews();
        hasSurface = false;
        // Shut down in onDestroy and notified on each successful decode.
        inactivityTimer = new InactivityTimer(this);
    }

    private void initViews(){

        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        headerLayout = (FrameLayout) findViewById(R.id.layout_header_fl);
        titleText = (TextView) findViewById(R.id.public_header_title);
        leftText = (TextView) findViewById(R.id.public_header_left_tv);
        returnBookLayout = (LinearLayout) findViewById(R.id.return_book_ll);
        handInputButton = (TextView) findViewById(R.id.btn_handinput);
        middleLine = findViewById(R.id.middle_line);
        damageButton = (TextView) findViewById(R.id.btn_damage);

        leftText.setText(getString(R.string.capture_btn_cancel));
        leftText.setVisibility(View.VISIBLE);
        // The header's left text serves as a cancel button that just closes the scanner.
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerLayout.setBackgroundResource(R.color.capture_header_background);

        // Borrow mode shows the bottom bar with only the hand-input button. Return mode also shows
        // the damage button and divider. Card mode hides the bar. Any other or missing type keeps
        // the layout defaults.
        if(intentType!=null && intentType.equals("intent_from_borrowcardinfo_borrowbook")){
            titleText.setText("扫描条码借书");
            returnBookLayout.setVisibility(View.VISIBLE);
            damageButton.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);
            damageButton.setText("手动输入");
            handInputButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hand input replaces the scanner: the same mode, user and book id go to
                    // HandInputActivity, and this screen finishes.
                    Intent intent = new Intent(CaptureActivity.this, HandInputActivity.class);
                    intent.putExtra("intent_stype", "intent_from_borrowcardinfo_borrowbook");
                    intent.putExtra("intent_param_userid", userId);
                    intent.putExtra("intent_param_id",bookId);
                    startActivity(intent);
                    finish();
                }
            });

        }else if(intentType!=null && intentType.equals("intent_from_borrowcardinfo_returnbook")){
            titleText.setText("扫描条码还书");
            returnBookLayout.setVisibility(View.VISIBLE);
            damageButton.setVisibility(View.VISIBLE);
            middleLine.setVisibility(View.VISIBLE);
            damageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Damage reporting receives all four book and user extras, because
                    // DamageOrLoseActivity submits with them and rejects a zero user id or an
                    // empty ISBN.
                    Intent intent = new Intent(CaptureActivity.this,DamageOrLoseActivity.class);
                    intent.putExtra("intent_param_userid", userId);
                    intent.putExtra("intent_param_isbn", isbn);
                    intent.putExtra("intent_param_bookname", bookName);
                    intent.putExtra("intent_param_id",bookId);
                    startActivity(intent);
                    finish();
                }
            });
            handInputButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In return mode the expected ISBN is forwarded so the hand-input screen can
                    // check against the same book.
                    Intent intent = new Intent(CaptureActivity.this,HandInputActivity.class);
                    intent.putExtra("intent_stype","intent_from_borrowcardinfo_returnbook");
                    intent.putExtra("intent_param_userid", userId);
                    intent.putExtra("intent_param_isbn",isbn);
                    startActivity(intent);
                    finish();
                }
            });
        }else if(intentType!=null && intentType.equals("intent_from_borrowbook_activity")){
            titleText.setText("扫一扫借阅卡");
            returnBookLayout.setVisibility(View.GONE);
        }

        // Read once here; borrowBook and returnBook take the kid and admin user id from it for
        // every request.
        account = AccountUtil.getAccount();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Locks the scanner to portrait, requesting it only when another orientation is set.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A new CameraManager is built on every resume because onPause closes the previous driver,
        // and the viewfinder must get the current instance.
        cameraManager = new CameraManager(getApplication());
        viewfinderView.setCameraManager(cameraManager);

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface survived a pause, the camera opens now. Otherwise the callback is
        // registered and surfaceCreated opens it once the surface exists.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        // The beep plays only in normal ringer mode, so silent and vibrate modes get vibration
        // alone.
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Builds the player only on the first resume with beep enabled, since initBeepSound skips
        // the work when mediaPlayer already exists.
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode handler is stopped before the camera driver is closed, and it is nulled so
        // that the next initCamera creates a fresh one.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        cameraManager.closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        // The beep player lives from the first resume until destruction, so it is released only
        // here.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // Any failure to open the camera is swallowed and returns early, leaving handler null, so
        // no decoding starts and the screen shows no frames.
        try {
            cameraManager.openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // The handler is created at most once per camera session; onPause is what clears it.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated surfaceCreated from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that the next onResume waits for a new surface instead of opening the camera
        // on a destroyed one.
        hasSurface = false;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * 扫描完成回调
     */
    public void handleDecode(Result obj, Bitmap barcode) {
        // Runs once per successful decode: notifies the inactivity timer, gives feedback, then
        // checks the network before any text is used.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        AppLog.log("CaptureActivity","scan complete, handleDecode:obj.getBarcodeFormat : "+obj.getBarcodeFormat().toString()+":obj : "+obj.getText()+"result : ");
        // When offline, no request is sent: a toast is shown and the scanner closes.
        if(AppContext.getInstance().isNetworkConnected()){
            // In card mode the text must be exactly 4 characters: "0123" opens
            // BorrowCardInfoActivity with intent_param_card_num "0123", while "12345" shows the
            // retry toast. Both paths finish the scanner. If intentType matches none of the three
            // modes, the screen stays open and nothing is sent.
            if(obj.getText()!=null){
                if(intentType!=null && intentType.equals("intent_from_borrowcardinfo_borrowbook")){
                    //借书
                    borrowBook(obj.getText());

                }else if(intentType!=null && intentType.equals("intent_from_borrowcardinfo_returnbook")){
                    //还书
                    returnBook(obj.getText());
                }else if(intentType!=null && intentType.equals("intent_from_borrowbook_activity")){
                    //扫一扫借阅卡
                    if(obj.getText().length()==4){
                        Intent intent = new Intent(CaptureActivity.this,BorrowCardInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("intent_param_card_num",obj.getText());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        if(progressDialog !=null){
                            progressDialog.dismiss();
                        }
                        finish();
                    }else{
                        if(progressDialog !=null){
                            progressDialog.dismiss();
                        }
                        showToast("扫描信息错误, 请再试一次");
                        finish();
                    }
                }
            }else{
                //扫描失败
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                showToast("扫描失败");
                finish();
            }
        }else{
            showToast("网络异常");
            finish();
        }
    }

    //借书
    private void borrowBook(String isbnNumber){

        // The non-cancelable progress dialog is created and shown only when none exists yet, so it
        // stays up until the response callback dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("请稍候，正在读取信息...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        // While true, onKeyDown ignores Back, so the screen cannot close under a pending request.
        isProcessing = true;
        AppLog.log("CaptureActivity", "borrowBooks interface params : kid = " + account.getKid() + "adminid = " + account.getUserid() + "userid = " + userId + "ISBN 32345678 = " + isbnNumber);
        // Sends the account kid, the admin's user id, the card holder's userId and the scanned
        // text as the ISBN.
        BorrowApi.getInstance().borrowBooks(account.getKid(), account.getUserid(), userId, isbnNumber, new ActionCallback() {
            @Override
            public void onResult(int code, String msg, Object obj) {
                AppLog.log("CaptureActivity", "into onAppRequest");
                // Code 0 gives a type 1 success dialog, unless isProcessing was already cleared by
                // an earlier result dialog, in which case the screen just finishes. Any other code
                // shows the server's msg in a type 3 dialog.
                if (code == 0) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if(isProcessing){
                        showResultDialog(1, "借书成功");
                    }else{
                        finish();
                    }
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showResultDialog(3, msg);
                }
            }
        });
    }

    //还书
    private void returnBook(String isbnNumber){

        // Uses the same one-time progress dialog and Back-key lock as borrowBook.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("请稍候，正在读取信息...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        isProcessing = true;

        // The scanned code must equal the ISBN passed in the extras. For example, if the extra was
        // "A1" and "A1" is scanned, the request is sent with bookId. If "B2" is scanned, no
        // request goes out and a type 3 "wrong book" dialog appears.
        if (isbnNumber!=null && isbnNumber.equals(isbn)) {
            AppLog.log("CaptureActivity", "borrowBooks interface params : kid = " + account.getKid() + "adminid = " + account.getUserid() + "userid = " + userId + "ISBN 32345678 = " + isbnNumber+"ID="+bookId);
            AppLog.log("CaptureActivity", "kid:" + account.getKid() + " adminid:" + account.getUserid()+"ID="+bookId+"userid = " + userId);
            BorrowApi.getInstance().returnBooks(account.getKid(), account.getUserid(), userId, isbnNumber, bookId, new ActionCallback() {
                @Override
                public void onResult(int code, String msg, Object obj) {
                    // Success and failure both use a type 2 dialog; only the message differs, the
                    // fixed success text or the server's msg.
                    if (code == 0) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if(isProcessing){
                            showResultDialog(2, "还书成功");
                        }else{
                            finish();
                        }
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if(isProcessing){
                            showResultDialog(2,msg );
                        }else{
                            finish();
                        }
                    }
                }
            });
        } else {
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
            if(isProcessing){
                showResultDialog(3,"这本书不是你要还的书");
            }else{
                finish();
            }
        }
    }

    //借阅结果
    private void showResultDialog(int type,String message){
        // The type goes to ResultDialog unchanged. In this file 1 means borrow success, 2 means a
        // return result and 3 means an error. Registering this activity as the callback makes
        // dismissal finish the screen.
        ResultDialog dialog = new ResultDialog(this,type,message);
        dialog.setDialogCallback(this);
        dialog.showDialog();
        // Clearing the flag here re-enables the Back key, and it makes later request callbacks
        // finish instead of stacking another dialog.
        isProcessing = false;
    }

    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // Volume keys are pointed at the music stream so they adjust the same stream the beep
            // plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(completionListener);
            try {
                // The asset is played through its file descriptor plus start offset and length,
                // and the descriptor is closed right after setDataSource.
                AssetFileDescriptor file = getAssets().openFd("qrbeep.ogg");
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                // Left and right volume are both set to 0.1 of full.
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On a load failure the player is released and nulled, so scans go on with
                // vibration only.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Vibration length in milliseconds for each successful scan.
     */
    private static final long VIBRATE_DURATION = 200L;

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Rewinds the beep after each playback so the next start plays it from the beginning.
     */
    private final OnCompletionListener completionListener = new OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Shared by borrowBook and returnBook, which set it, showResultDialog, which clears it, and
     * onKeyDown, which reads it.
     */
    private boolean isProcessing = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as handled and closes the screen only when no request is in progress;
        // other keys, such as volume, go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            AppLog.log("CaptureActivity","isrunning : "+isProcessing);
            if(!isProcessing){
                finish();
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDialogDismissed() {
        finish();
    }
}
