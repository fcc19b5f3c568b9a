/*
 * Turns typed addresses into map points one field at a time. Pressing OK queues each visible,
 * non-empty field, start before end. lookUpNext hands the front field to the geocoder, searching
 * in BJApp.city. Each forward result is then reverse-geocoded, and the first nearby place supplies
 * the city and address stored for that field. That callback calls lookUpNext again, so the chain
 * reaches done once the queue empties, or stops at notFound. The static requestCode is read and
 * cleared in onCreate, so a caller sets it just before starting the screen.
 */
package com.my.daguanjia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.my.daguanjia.fragment.OrderBaseInfoFragment;
import com.my.daguanjia.views.SubTitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 路线规划: the user types an address, the map search finds its point and city, and the screen
 * closes. Opened with requestCode 11 it picks the start, with 12 the end, into the route fields of
 * OrderBaseInfoFragment (the mileage too, once both points are there); the mode holds for that start
 * only. Started for a result it
 * picks both and answers 13 with "start", "end" and "dis" (km).
 */
public class BJRoutePlanActivity extends BackActivity {
	/**
	 * Set by the caller before the start. onCreate copies it and resets it to 0, and 0 matches
	 * neither 11 nor 12, so a later start that does not set it gets both fields.
	 */
	public static int requestCode;

	private EditText startEt;
	private EditText endEt;
	private GeoCoder geoCoder;
	/**
	 * True when started for a result (getCallingActivity is non-null); then modes 11 and 12 are
	 * ignored and neither field is hidden.
	 */
	private boolean forResult;
	/** the fields still to look up, start first, and the one being looked up */
	private List<EditText> pending = new ArrayList<EditText>();
	/**
	 * The field whose lookup is in flight; the reverse callback compares it with startEt to choose
	 * which side to fill.
	 */
	private EditText current;
	/**
	 * The point from the forward geocode, held until the reverse reply comes, because the stored
	 * point is this one and not the reverse result's.
	 */
	private LatLng currentPoint;

	/**
	 * start and end keep the typed text trimmed, the addresses come from the reverse-geocoded
	 * place, and city is overwritten by every lookup, so with both fields it ends as the end's
	 * city.
	 */
	private String start, startAddress, end, endAddress, city;
	/**
	 * Stay null for a side not looked up; done relies on that to leave that side of
	 * OrderBaseInfoFragment as it was.
	 */
	private LatLng startLatlng, endLatlng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_route_plan);
		forResult = getCallingActivity() != null;
		startEt = (EditText) findViewById(R.id.route_start);
		endEt = (EditText) findViewById(R.id.route_end);
		String title = "路线规划";
		int mode = requestCode; // the mode this start was opened with, once
		// Cleared at once, so a recreated activity reads 0 and this code hides neither field.
		requestCode = 0;
		// A hidden field is also never queued, since OK only queues visible fields.
		if (!forResult && mode == 11) {
			title = "选择起点";
			endEt.setVisibility(View.GONE);
		} else if (!forResult && mode == 12) {
			title = "选择终点";
			startEt.setVisibility(View.GONE);
		}
		new SubTitleBar().setTitleBarSytle(this, title, R.drawable.back_button_state,
				R.drawable.ic_like_btn, true, false, new SubTitleBar.ClickListener() {

					@Override
					public void clickRightButton() {
					}

					@Override
					public void clickLeftButton() {
						onBackPressed();
					}
				}, null);

		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// notFound clears the queue, so the chain stops and the screen stays open for
				// another try.
				if (result.error != SearchResult.ERRORNO.NO_ERROR) {
					notFound();
					return;
				}
				currentPoint = result.getLocation();
				// The forward result gives only a point; the reverse lookup supplies the city and
				// address.
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(currentPoint));
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// An empty place list counts as not found, which also keeps get(0) below from
				// failing.
				if (result.error != SearchResult.ERRORNO.NO_ERROR || result.getPoiList().isEmpty()) {
					notFound();
					return;
				}
				PoiInfo poi = result.getPoiList().get(0);
				city = poi.city;
				// Any field other than startEt is taken as the end; there are only the two.
				if (current == startEt) {
					start = current.getText().toString().trim();
					startAddress = poi.address;
					startLatlng = currentPoint;
				} else {
					end = current.getText().toString().trim();
					endAddress = poi.address;
					endLatlng = currentPoint;
				}
				// Continues with the next queued field, or finishes when none is left.
				lookUpNext();
			}
		});

		Button ok = (Button) findViewById(R.id.route_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press rebuilds the queue from scratch, so every visible field is looked up
				// again.
				pending.clear();
				for (EditText et : new EditText[] { startEt, endEt }) {
					if (et.getVisibility() == View.VISIBLE) {
						// A blank or whitespace-only field shows its hint as a toast and returns
						// before lookUpNext, so nothing is looked up even if the other field was
						// filled.
						if (et.getText().toString().trim().equals("")) {
							Toast.makeText(BJRoutePlanActivity.this, et.getHint(), Toast.LENGTH_SHORT).show();
							return;
						}
						pending.add(et);
					}
				}
				lookUpNext();
			}
		});
	}

	private void lookUpNext() {
		if (pending.isEmpty()) {
			done();
			return;
		}
		// remove(0) takes the start before the end, the order they were added.
		current = pending.remove(0);
		// The search is bounded by the app-wide BJApp.city, while the city stored afterwards comes
		// from the reverse result.
		geoCoder.geocode(new GeoCodeOption().city(BJApp.city).address(current.getText().toString().trim()));
	}

	private void notFound() {
		// Points found earlier in this chain stay in the fields, but the next OK press looks up
		// every visible field again.
		pending.clear();
		Toast.makeText(this, "没有找到“" + current.getText().toString().trim() + "”，请换个地址试试",
				Toast.LENGTH_SHORT).show();
	}

	/** the distance in km between two points, as text */
	private static String km(LatLng a, LatLng b) {
		// DistanceUtil gives metres, so 12345.6 m / 1000 = 12.3456 formats as "12.3"; Locale.US
		// keeps the decimal point a dot whatever the device locale.
		return String.format(Locale.US, "%.1f", DistanceUtil.getDistance(a, b) / 1000);
	}

	private void done() {
		if (forResult) {
			Intent data = new Intent();
			data.putExtra("start", start);
			data.putExtra("end", end);
			// In result mode both fields had to be filled and found before done runs, so both
			// points are set here.
			data.putExtra("dis", km(startLatlng, endLatlng));
			setResult(13, data);
		} else {
			// Only the sides looked up this time are written; in mode 11 the fragment's end is
			// left as it was.
			if (startLatlng != null) {
				OrderBaseInfoFragment.start = start;
				OrderBaseInfoFragment.startAddress = startAddress;
				OrderBaseInfoFragment.startLatlng = startLatlng;
				// Longitude first, e.g. a point at lat 39.9, lng 116.4 becomes "116.4,39.9".
				OrderBaseInfoFragment.startPoin = startLatlng.longitude + "," + startLatlng.latitude;
			}
			if (endLatlng != null) {
				OrderBaseInfoFragment.end = end;
				OrderBaseInfoFragment.endAddress = endAddress;
				OrderBaseInfoFragment.endLatlng = endLatlng;
				OrderBaseInfoFragment.endPoin = endLatlng.longitude + "," + endLatlng.latitude;
			}
			// Written whichever side was picked, so it holds the city of the last place found.
			OrderBaseInfoFragment.City = city;
			// Uses the fragment's own points, so a start picked in one visit and an end in another
			// still yield a mileage once both are known.
			if (OrderBaseInfoFragment.startLatlng != null && OrderBaseInfoFragment.endLatlng != null) {
				OrderBaseInfoFragment.mileage = km(OrderBaseInfoFragment.startLatlng, OrderBaseInfoFragment.endLatlng);
			}
		}
		// Closes with the same slide-right animation as BackActivity's back key.
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
