package com.my.daguanjia;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.my.daguanjia.views.SubTitleBar;

import camera.Camera;

/**
 * 二维码扫描: decodes the camera's preview frame with zxing and shows the text in
 * ScanResultActivity ("RESULT").
 */
public class CaptureActivity extends BackActivity implements Camera.PreviewCallback {
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		new SubTitleBar().setTitleBarSytle(this, "二维码扫描", R.drawable.back_button_state, R.drawable.ic_like_btn,
				true, false, new SubTitleBar.ClickListener() {

					@Override
					public void clickRightButton() {
					}

					@Override
					public void clickLeftButton() {
						finish();
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}
				}, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.requestPreviewFrame(this);
	}

	@Override
	protected void onPause() {
		camera.release();
		super.onPause();
	}

	@Override
	public void onPreviewFrame(byte[] data, int width, int height) {
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)))).getText();
			Intent intent = new Intent(this, ScanResultActivity.class);
			intent.putExtra("RESULT", text);
			startActivity(intent);
			finish();
		} catch (ReaderException e) {
			// no code in this frame
		}
	}
}
