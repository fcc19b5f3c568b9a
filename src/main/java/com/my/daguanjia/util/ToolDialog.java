/*
 * Shows a server-chosen image in a transparent, full-width dialog that closes on any tap.
 * Builder.create() inflates the layout and keeps the dialog and its ImageView in Builder fields.
 * LauncherAsync, an inner class of that Builder, requests the ad data in the background, then
 * loads the first image into the ImageView and shows the dialog. create() must therefore run
 * before the task reaches onPostExecute, or dialog and imgview are still null.
 */
package com.my.daguanjia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.my.daguanjia.R;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolDialog extends AlertDialog{

	protected ToolDialog(Context context) {
		super(context);
	}
	
    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener positiveButtonClickListener,
                negativeButtonClickListener;
        private View contentView;
        /**
         * Set by create(); LauncherAsync shows it when the response allows.
         */
        CustomDialog dialog;
		/**
		 * Found in the inflated layout by create(); the fetched image is loaded into it.
		 */
		private ImageView imgview;
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View v) {
            contentView = v;
            return this;
        }

        /**
         * Create the custom dialog
         */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new CustomDialog(context, R.style.tooltipdialog);
			View layout = inflater.inflate(R.layout.tool_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Fully transparent, so the layout draws no background of its own.
			layout.setBackgroundColor(Color.argb(0, 0, 0, 0));
			imgview = (ImageView) layout.findViewById(R.id.imageView1);
			// A tap anywhere on the layout closes the dialog.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			 dialog.setContentView(layout);
			return dialog;
		}
		
		class LauncherAsync extends AsyncTask<Void, Integer, String>{
			private AsyncImageLoader asyImg = new AsyncImageLoader();
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				// Adds the order type to the ad endpoint; the request body is one Parmas built
				// from two empty strings.
				String url = Constant.updateConStant(Constant.AD) + "&type=order";
				HttpCon requestHttpCon = new HttpCon();
		        // Runs off the main thread; the response string goes to onPostExecute, which runs
		        // on the main thread.
		        return requestHttpCon.getHttpPostReponse(url, new Parmas("", ""));
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// The dialog appears only for a non-empty response whose "error" is an empty
					// string and whose "show" is "1". Only the first urllist entry is used.
					// Malformed JSON, a missing key or an empty urllist is caught and logged, and
					// then nothing is shown.
					if (result != null && !result.equals("")) {
						JSONObject json = new JSONObject(result);
						if ("".equals(json.getString("error"))) {
							String show = json.getString("show");
							if ("1".equals(show)) {
								JSONArray array = json.getJSONArray("urllist");
								JSONObject object = array.getJSONObject(0);
								String imgurl = object.getString("url");
								asyImg.LoadImage(imgurl, imgview);
								dialog.show();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}
			
		}
		
		
    }

}
