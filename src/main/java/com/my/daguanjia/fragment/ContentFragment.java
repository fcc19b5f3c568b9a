/*
 * Shows one image of a set as a page, taking its position from the arguments and the image list
 * from a static field shared by every instance, so the list given to the latest newInstance call
 * serves all pages. The image is loaded in onActivityCreated once the view exists, clicks are
 * forwarded to a static listener, and touches on the root view are consumed.
 */
package com.my.daguanjia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.my.daguanjia.R;
import com.my.daguanjia.cache.AsyncImageLoaderBase;

import java.util.List;

public class ContentFragment extends Fragment implements View.OnTouchListener {

	private static final String DATA_EXTRA = "extra_data";

	private int index = -1; // 默认值为-1

	/**
	 * Static, so a later newInstance with another list replaces the list seen by pages already
	 * created.
	 */
	private static List<String> imageInfos;

	private View rootView;

	private ImageView imageView;

	private AsyncImageLoaderBase imageLoader;
	
	/**
	 * Shared by all pages and checked for null before each click.
	 */
	public static ClickImageListener mListener;

	public static ContentFragment newInstance(int position, List<String> imageInfos) {
		ContentFragment f = new ContentFragment();
		ContentFragment.imageInfos = imageInfos;
		Bundle args = new Bundle();
		args.putInt(DATA_EXTRA, position);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new AsyncImageLoaderBase();
		index = getArguments() != null ? getArguments().getInt(DATA_EXTRA)
				: -1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.view_content, container, false);
		imageView = (ImageView) rootView.findViewById(R.id.vc_image);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.clicked();
				}
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Nothing is loaded when the position is missing or the list is empty; a position beyond
		// the list size throws in get.
		if (imageView != null && index != -1 && imageInfos != null && imageInfos.size() > 0) {
			String imageUrl = imageInfos.get(index);
			imageLoader.loadBgBitmap(imageView,getActivity() , 
					imageUrl.contains("http://") || imageUrl.contains("https://")?imageUrl:"http://"+imageUrl,
					R.drawable.ad_default);
		}
	}

	public static void setClickImageListener(ClickImageListener listener) {
		mListener = listener;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returning true consumes touches the image does not handle, so they do not reach views
		// behind the page.
		return true;
	}

	public interface ClickImageListener {
		public void clicked();
	}
}
