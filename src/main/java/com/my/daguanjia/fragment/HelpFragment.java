/*
 * Shows one image page: the drawable at position index in the res array passed as arguments, set
 * as the background of the page's image view. The root view consumes every touch so touches stay
 * on this page.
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

public class HelpFragment extends Fragment implements View.OnTouchListener {
	private static final String DATA_EXTRA = "extra_data";
	private View rootView;

	private ImageView imageView;

	private AsyncImageLoaderBase imageLoader;

	/**
	 * index selects one entry of res; both travel in the argument bundle.
	 */
	public static HelpFragment newInstance(int index,int[] res) {
		HelpFragment f = new HelpFragment();
		Bundle args = new Bundle();
		args.putInt(DATA_EXTRA, index);
		args.putIntArray("res", res);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new AsyncImageLoaderBase();
		// Without arguments the index is -1 and the array null, and then no image is set.
		this.index = getArguments()!=null?getArguments().getInt(DATA_EXTRA):-1;
		this.res = getArguments()!=null?getArguments().getIntArray("res"):null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.view_content, container, false);
		imageView = (ImageView) rootView.findViewById(R.id.vc_image);
		return rootView;
	}
	
	private int index = -1;
	private int[] res;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only a missing index or an empty or null array is filtered here, so callers must pass an
		// index below res.length.
		if (imageView != null && index!=-1 && res!=null && res.length>0) {
			imageView.setBackgroundResource(res[index]);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
