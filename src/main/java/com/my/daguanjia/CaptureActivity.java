package com.my.daguanjia;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.my.daguanjia.views.SubTitleBar;

import java.io.IOException;

/**
 * 二维码扫描: decodes each of the camera's preview frames (NV21's Y plane) with zxing until one holds
 * a code, and shows its text in ScanResultActivity ("RESULT").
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
		try {
			camera.setPreviewDisplay(((SurfaceView) findViewById(R.id.capture_preview)).getHolder());
		} catch (IOException e) {
			// no picture on the screen; the frames still come
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		camera.release();
		super.onPause();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
			camera.setPreviewCallback(null);
			Intent intent = new Intent(this, ScanResultActivity.class);
			intent.putExtra("RESULT", text);
			startActivity(intent);
			finish();
		} catch (ReaderException e) {
			// no code in this frame: the next one comes
		}
	}
}
