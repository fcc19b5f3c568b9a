/*
 * Runs as a started, unbound service: onStartCommand reads the url extra, downloads it on a new
 * thread into a fixed file, and posts the result to the main thread, which either starts the
 * installer or shows a failure toast. Each start stops itself with its own startId, so a download
 * that finishes early does not stop the service while a later start is still running.
 */
package com.my.daguanjia.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.my.daguanjia.util.SDCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新: downloads the "url" extra into the app's folder on storage, then hands the file to the
 * package installer.
 */
public class UpdateService extends Service {
	/**
	 * Replaced on every start; a worker reads the field only when it finishes, so it may post
	 * through a newer Handler, which still runs on the main looper.
	 */
	private Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; returning null refuses any bind.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent or a missing url ends just this start and downloads nothing.
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// download blocks on the network and file, so it has to stay on this worker
				// thread.
				final File apk = download(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (apk != null) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							// Starting an activity from a service context requires NEW_TASK.
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(install);
						} else {
							Toast.makeText(UpdateService.this, "下载失败，请稍后再试!", Toast.LENGTH_SHORT).show();
						}
						stopSelf(startId);
					}
				});
			}
		}).start();
		return START_NOT_STICKY;
	}

	/** the downloaded file, or null when the download fails */
	private File download(String url) {
		// Every download writes to the same path, replacing the apk left by the previous one.
		File dir = new File(SDCard.getSDCardPath() + "/MEYEE/BJ/");
		File apk = new File(dir, "daguanjia.apk");
		HttpURLConnection con = null;
		try {
			dir.mkdirs();
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(30000);
			// A non-200 status returns null before the file is opened, so an existing apk is left
			// untouched.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return apk;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
