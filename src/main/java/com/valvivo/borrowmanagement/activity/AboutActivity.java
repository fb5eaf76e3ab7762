/*
 * Runs the about screen: it shows the app version, and its single annotated click handler dials a
 * support line after confirmation, opens the feedback screen, saves the QR image to external
 * storage, or asks before going to the login screen. Views are injected by xUtils in onCreate
 * before any are read. Saving goes through saveBitmap, which writes under a storage root fixed
 * when the class loads and then asks the media scanner to index the new file.
 */
package com.valvivo.borrowmanagement.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.borrowmanagement.AppContext;
import com.valvivo.borrowmanagement.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AboutActivity extends BaseActivity {

    @ViewInject(R.id.version_num)
    TextView versionText;

    @ViewInject(R.id.img_qr)
    ImageView qrImage;

    /**
     * Shared by the feedback and logout branches; it only holds the last intent started from this
     * screen.
     */
    private Intent nextIntent;

    @OnClick({R.id.public_header_left_btn_info, R.id.customer_service,
            R.id.class_item, R.id.btn_save_qr, R.id.btn_activity_logout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.public_header_left_btn_info:
                finish();
                break;
            case R.id.customer_service:
                // The call starts only after the positive button is tapped; ACTION_CALL places the
                // call directly instead of opening the dialer, which Android allows only with the
                // call-phone permission.
                new AlertDialog.Builder(this)
                        .setPositiveButton("拨打",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Intent phoneIntent = new Intent(
                                                "android.intent.action.CALL", Uri
                                                .parse("tel:4001234567"));
                                        startActivity(phoneIntent);
                                    }
                                }).setNegativeButton("取消", null)
                        .setMessage("拨打客服热线4001234567？").show();
                break;
            case R.id.class_item:
                nextIntent = new Intent(AboutActivity.this, AdviceActivity.class);
                startActivity(nextIntent);
                break;
            case R.id.btn_save_qr:
                // The drawing cache is on just long enough to capture the view; createBitmap
                // copies it because turning the cache off destroys the cached bitmap, so the copy
                // is what gets saved.
                qrImage.setDrawingCacheEnabled(true);
                Bitmap qrBitmap = Bitmap.createBitmap(qrImage.getDrawingCache());
                qrImage.setDrawingCacheEnabled(false);
                // A failed write is reported with a toast; the media scan and success toast inside
                // saveBitmap run only when nothing threw.
                try {
                    saveBitmap(qrBitmap,"borrowmanagement_qr.png", "/borrowmanagement");
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast("保存失败");
                }
                break;
            case R.id.btn_activity_logout:
                // The dialog is not cancelable, so back or an outside tap cannot close it and only
                // a button does; confirming starts the login screen without finishing this one.
                new AlertDialog.Builder(AboutActivity.this)
                        .setTitle("退出")
                        .setMessage("确定要退出登陆吗?")
                        .setCancelable(false)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                        nextIntent = new Intent(
                                                AboutActivity.this,
                                                LoginActivity.class);
                                        startActivity(nextIntent);
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                    }
                                }).show();
                break;

            default:
                break;
        }
    }

    /**
     * Evaluated once when the class loads: the external storage path when its state is mounted,
     * otherwise the fixed path /mnt/sdcard.
     */
    private static final String sdcardRoot = Environment
            .getExternalStorageState().equalsIgnoreCase(
                    Environment.MEDIA_MOUNTED) ? Environment
            .getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";

    /**
     * Creates the folder and file when missing, then overwrites the file because FileOutputStream
     * truncates it. For example path /borrowmanagement with the name from onClick gives
     * sdcardRoot/borrowmanagement/borrowmanagement_qr.png. An IOException from creating or writing
     * reaches the caller, and the finally block still closes the stream.
     */
    private void saveBitmap(Bitmap b,String filename, String path) throws IOException {
        String dirPath = sdcardRoot + path;
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        File iconFile = new File(dirPath, filename);
        if (!iconFile.exists()) {
            iconFile.createNewFile();
        }
        BufferedOutputStream out = new BufferedOutputStream(
                new FileOutputStream(iconFile));
        // Writes PNG data, as the file name of the only caller says.
        try {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }

        // 保存图片后发送广播通知更新数据库

        Uri uri = Uri.fromFile(iconFile);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        showToast("已保存到："+dirPath);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_main1);
        // Must run after setContentView and before versionText is used, since the annotated fields
        // stay null until injected.
        ViewUtils.inject(this);
        versionText.setText(AppContext.getInstance().getVersionName());
    }
}
