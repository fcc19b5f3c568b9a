package com.my.daguanjia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.my.daguanjia.BJApp;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.entity.ScreenInfo;
import com.my.daguanjia.net.HttpCon;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 工具类
 */
public class Tools {
	/** 登录信息 are kept in these preferences */
	private static final String PREFS = "daguanjia";

	/** true when the string is not null and not empty */
	public static boolean isNotNull(String str) {
		return str != null && !str.equals("");
	}

	/**
	 * 验证返回的Json数据: the JSON object in a reply, without anything before its first '{' or
	 * after its last '}' (a BOM, say), or null when the reply holds no JSON object.
	 */
	public static String getValiateJson(String result) {
		if (result == null) {
			return null;
		}
		int begin = result.indexOf('{');
		int end = result.lastIndexOf('}');
		if (begin < 0 || end < begin) {
			return null;
		}
		String json = result.substring(begin, end + 1);
		try {
			new JSONObject(json);
			return json;
		} catch (Exception e) {
			return null;
		}
	}

	/** 金额 as shown: "￥" and the amount with two decimals */
	public static String getRMB(String price) {
		try {
			return "￥" + String.format(Locale.US, "%.2f", Double.parseDouble(price));
		} catch (Exception e) {
			return "￥" + (price == null ? "" : price);
		}
	}

	/** 距离 as shown: the km with two decimals */
	public static String getDis(double km) {
		return String.format(Locale.US, "%.2f", km);
	}

	/** the date of a time as yyyy-MM-dd */
	public static String formatDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
	}

	/** 明天的日期 (yyyy-MM-dd) */
	public static String getTomoData() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		return formatDate(c.getTimeInMillis());
	}

	public static String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 拨打电话: opens the dialer with the number */
	public static void call(Context context, String tel) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

	/** 保存登录信息: the phone number and the code or password that goes with it */
	public static void setUserInfo(Context context, String tel, String pwd) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("tel", tel).putString("pwd", pwd).commit();
	}

	/** 登录信息 {phone, code or password}, or null when nobody is logged in */
	public static String[] getUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String tel = sp.getString("tel", "");
		if (tel.equals("")) {
			return null;
		}
		return new String[] { tel, sp.getString("pwd", "") };
	}

	/** 判断用户是否登录 */
	public static boolean islogin(Context context) {
		return getUserInfo(context) != null;
	}

	/** whether the city was chosen on a first start */
	public static boolean getLoginCityStart(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("city_start", false);
	}

	public static void setLoginCityStart(Context context, boolean state) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("city_start", state).commit();
	}

	/** 获取分享内容: fills BaseData.shareText and shareUrl from SHARE_TEXT in the background */
	public static void getShareInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = getValiateJson(new HttpCon().getHttpPostReponse(
						Constant.updateConStant(Constant.SHARE_TEXT), new Parmas("username", BJApp.tel)));
				if (result != null) {
					try {
						JSONObject object = new JSONObject(result);
						if ("".equals(object.getString("errorcode"))) {
							BaseData.shareText = object.getString("text");
							BaseData.shareUrl = object.getString("url");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/** 屏幕信息: the screen's width in pixels */
	public static ScreenInfo getScreenInfo(Activity activity) {
		return new ScreenInfo(activity.getResources().getDisplayMetrics().widthPixels);
	}

	/** whether the help pages are still to be shown */
	public static void setHelpState(Context context, boolean state) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("help", state).commit();
	}
}
