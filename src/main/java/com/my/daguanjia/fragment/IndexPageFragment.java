/*
 * Builds the home page once per fragment instance: a background image, an ad request and a button
 * that opens OrderRemoverActivity. The image is first drawn from the URL cached in
 * BJApp.IndexImageUrl, and LauncherAsync then asks the ad endpoint and redraws only when the first
 * listed URL differs, storing it back into that shared field. The button opens the order flow when
 * BJApp reports the city as supported, and otherwise shows a toast.
 */
package com.my.daguanjia.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.my.daguanjia.BJApp;
import com.my.daguanjia.OrderRemoverActivity;
import com.my.daguanjia.R;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.AsyncImageLoader;
import com.my.daguanjia.util.AsyncOnlyImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexPageFragment extends Fragment {
	private ImageButton nearView;
	private View mView;
	private ImageView image;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and its setup, including both requests, are made only on the first call; later
		// calls return the same view.
		if (mView == null) {
			init(inflater, container);
		}
		return mView;
	}
	
	private void init(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.fragment_index_page, container, false);
		image =(ImageView)mView.findViewById(R.id.imageBackground);
		nearView = (ImageButton)mView.findViewById(R.id.imageButton1);
		new LauncherAsyncInfo().execute();
		// The cached URL is shown right away so the page is not blank while the ad request runs.
		if(!BJApp.IndexImageUrl.equals("")){
			updateImageBackground(BJApp.IndexImageUrl);
		}
		new LauncherAsync().execute();
		nearView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(BJApp.isCitySupported()){
					startActivity(new Intent(getActivity(),OrderRemoverActivity.class));
					getActivity()
					.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}else{
					String msg="暂不支持当前城市，敬请期待。";
					// The default message is replaced by BJApp.cityTool whenever that text is not
					// empty.
					if(!BJApp.cityTool.equals("")){
						msg=BJApp.cityTool;
					}
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public void updateImageBackground(String imgurl){
		// A new loader is made for each call and draws into the shared image view.
		AsyncOnlyImageLoader asyncImageLoader = new AsyncOnlyImageLoader();
		asyncImageLoader.LoadImage(imgurl, image);
	}
	//加载图片
	class LauncherAsync extends AsyncTask<Void, Integer, String> {
		
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// The page kind goes in the URL query as type=index, and the body carries one
			// parameter with an empty name and value.
			return new HttpCon().getHttpPostReponse(
					Constant.updateConStant(Constant.AD)+"&type=index", new Parmas("", ""));
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null && !result.equals("")) {
					JSONObject object = new JSONObject(result);
					// The image changes only when error is empty and show is "1"; an empty urllist
					// makes getJSONObject(0) throw a JSONException, caught below.
					if ("".equals(object.getString("error"))) {
						if("1".equals(object.getString("show"))){
							String imgurl = object.getJSONArray("urllist").getJSONObject(0).getString("url");
							// The cached URL has already been drawn by init, so the image is
							// reloaded only when the server names a different one.
							if(!imgurl.equals(BJApp.IndexImageUrl)){
								BJApp.IndexImageUrl = imgurl;
								updateImageBackground(imgurl);
							}
						}
					} 
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	//启动时加载
	class LauncherAsyncInfo extends AsyncTask<Void, Integer, String> {
		private AsyncImageLoader asyImg = new AsyncImageLoader();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return new HttpCon().getHttpPostReponse(
					Constant.updateConStant(Constant.REMOVER_COUNT), new Parmas("", ""));
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null && !result.equals("")) {
					JSONObject object = new JSONObject(result);
					if ("".equals(object.getString("error"))) {
						object.getString("count_state");
						object.getString("count_text1");
						object.getString("count_text2");
						object.getString("count");
					} 
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
}
