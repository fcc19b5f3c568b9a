package com.my.daguanjia.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.my.daguanjia.entity.ImageData;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.SDCard;
import com.my.daguanjia.util.Tools;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads an advertisement image: it fetches a response from the given URL, parses the image
 * URLs out of it, downloads the first one and saves it as a JPEG at quality 100 in a file named ad
 * under the SD-card directory. getLoadAd expects a JSON object whose urllist field holds an array
 * of objects, each with a url field.
 */
public class DownLoadImage {
	public void downLoadAd(String adurl){
		String url;
		HttpCon httpCon = new HttpCon();
		String urlReponse = httpCon.getUrlReponse(adurl);
		List<ImageData> loadAd = getLoadAd(urlReponse);
		// An empty list, from an empty response or unparsable JSON, skips the download.
		if(loadAd.size() > 0){
			url = loadAd.get(0).getUrl();
			URL picUrl;
			try {
				picUrl = new URL(url);
				InputStream in = picUrl.openStream();
				Bitmap btp = BitmapFactory
				.decodeStream(in);
				in.close();
				if (btp != null) {
					FileOutputStream out = new FileOutputStream(
							SDCard.getSDCardPath()
									+ "/MEYEE/BJ/"
									+ "ad");
					btp.compress(Bitmap.CompressFormat.JPEG,
							100,
							out);
					out.close();
				}

				// Only the saved file is kept, so the bitmap is recycled right after writing.
				if (btp != null && !btp.isRecycled()) {
					btp.recycle();
				}
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			}
		}
	}
	public List<ImageData> getLoadAd(String str){
		List<ImageData> urllist = new ArrayList<ImageData>();
		JSONObject json;
		JSONArray jsonArray;
		boolean json_notnull = Tools.isNotNull(str);
		if (json_notnull) {
			// On a JSONException the entries added before the error are still returned.
			try {
				json = new JSONObject(str);
				jsonArray = new JSONArray(json.getString("urllist"));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject ad=jsonArray.getJSONObject(i);
					ImageData image = new ImageData();
					image.setUrl(ad.getString("url"));
					urllist.add(image);
				}
			} catch (JSONException e) {
			}
		}
		return urllist;
	}

}
