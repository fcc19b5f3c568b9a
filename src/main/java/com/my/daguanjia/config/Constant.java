package com.my.daguanjia.config;

/**
 * 服务器地址。Every URL stands on one base address, read from the system property
 * daguanjia.backend (default http://127.0.0.1:8080). An API constant X is
 * base/Api/<x in lower case>.php? followed by PARM, so a caller can append "&name=value".
 */
public class Constant {

	public static final String BASE = System.getProperty("daguanjia.backend", "http://127.0.0.1:8080");

	/** 公共参数, appended after a "?" (no leading '&') */
	public static final String PARM = "android=1";

	public static final String AD = api("ad");
	public static final String ANNOUNCEMENT_LIST = api("announcement_list");
	public static final String APP_VERSION = api("app_version");
	public static final String CAR_TYPE = api("car_type");
	public static final String CITY_LIST = api("city_list");
	public static final String COUPON_CONVERT = api("coupon_convert");
	public static final String COUPON_CONVERT_NEW = api("coupon_convert_new");
	public static final String CREDIT_CONVERT = api("credit_convert");
	public static final String FEEDBACK = api("feedback");
	public static final String INDEX_PROJECT = api("index_project");
	public static final String MOVER_NEARBY = api("mover_nearby");
	public static final String MOVER_NOW = api("mover_now");
	public static final String ORDER_CHARGE = api("order_charge");
	public static final String ORDER_REMOVER = api("order_remover");
	public static final String REGSITER = api("regsiter");
	public static final String REMOVER_COUNT = api("remover_count");
	public static final String REMOVER_NOSERVICE = api("remover_noservice");
	public static final String RESEND_VERIFY_CODE = api("resend_verify_code");
	public static final String SEND_VERIFY = api("send_verify");
	public static final String SERVICE_PHONE = api("service_phone");
	public static final String SHARE_TEXT = api("share_text");
	public static final String UPDATE = api("update");
	public static final String USER_CENTER = api("user_center");
	public static final String USER_CENTER_NEW = api("user_center_new");
	public static final String USER_COUPON_NEW = api("user_coupon_new");
	public static final String USER_CREDIT_NEW = api("user_credit_new");
	public static final String USER_LOGO = api("user_logo");
	public static final String USER_ORDER_NEW = api("user_order_new");
	public static final String USER_PASSPORT = api("user_passport");
	public static final String USER_REMOVER_ORDER = api("user_remover_order");

	/** 支付页面 (web page); PayWebViewActivity appends "?WIDout_trade_no=..." to it */
	public static final String PAY = BASE + "/Api/web/pay.php";

	private static String api(String name) {
		return BASE + "/Api/" + name + ".php?" + PARM;
	}

	/**
	 * The request URL of a constant. The constants are complete URLs with their query already
	 * started, so the URL goes out as it is.
	 */
	public static String updateConStant(String url) {
		return url;
	}
}
