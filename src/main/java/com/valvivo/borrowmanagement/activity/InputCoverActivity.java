/*
 * Takes a cover photo with the system camera and uploads it. Each capture goes to a new JPEG named
 * by timestamp under an image folder on external storage. After the camera returns OK,
 * UploadPostService is started. Its progress arrives as events in onEventMainThread: 11 opens the
 * progress dialog, 13 updates it, and 21 shows the saved photo. photoPath is set before the camera
 * starts and is read later when the photo is displayed.
 */
package com.valvivo.borrowmanagement.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.borrowmanagement.AppContext;
import com.valvivo.borrowmanagement.R;
import com.valvivo.borrowmanagement.service.UploadPostService;
import com.valvivo.borrowmanagement.utils.EventMessage;
import com.valvivo.borrowmanagement.utils.ImageOptions;

import java.io.File;

public class InputCoverActivity extends BaseActivity {
	@ViewInject(R.id.btn1)
	Button captureButton;
	@ViewInject(R.id.img1)
	ImageView coverImage;

	/**
	 * Built once from the external storage root; imageDir below is a subfolder of it.
	 */
	private static final String appDir = Environment
			.getExternalStorageDirectory() + "/borrwmanagement/";
	private static final String imageDir = appDir + "image/";
	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cover_input);

		ViewUtils.inject(this);

		captureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent captureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				File imgFileDir = new File(imageDir);
				if (!imgFileDir.exists()) {
					// mkdirs also creates the parent app folder when it does not exist yet.
					imgFileDir.mkdirs();
				}

				File imgFile = new File(imageDir + System.currentTimeMillis()
						+ ".jpg");

				// The camera writes the full image to this file, so onActivityResult ignores the
				// returned intent data.
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(imgFile));

				photoPath = imgFile.getAbsolutePath();
				AppContext.versionName = photoPath;

				// Request code 1 is the one onActivityResult checks; a cancelled capture is
				// ignored there.
				startActivityForResult(captureIntent, 1);

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1 && resultCode == RESULT_OK) {
			// 处理拍照result
			Log.i("uri:", photoPath);
			Intent intent = new Intent(InputCoverActivity.this,
					UploadPostService.class);
			// The intent carries no extras.
			startService(intent);

		}
	}

	@Override
	public void onEventMainThread(EventMessage eventMessage) {
		switch (eventMessage.getWhat()) {

		case 11:
			showProgressDialog();
			break;
		case 13:
			int progress = (Integer) eventMessage.getData().get(
					"img_post_progress");
			setDialogProgress(progress);
			break;
		case 21:
			showToast("上传成功");
			dismissProgressDialog();
			// The file scheme prefix lets the image loader read the local photo that was just
			// uploaded.
			imageLoader.displayImage("file://" + photoPath,
					coverImage, ImageOptions.getOptions());
			break;
		}
	}

}
