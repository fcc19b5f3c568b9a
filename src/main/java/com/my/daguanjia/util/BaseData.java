package com.my.daguanjia.util;

/**
 * 全局数据
 */
public class BaseData {
	/** 定位得到的城市 */
	public static String nowCity;
	/** 分享文字和链接, null until Tools.getShareInfo() has them */
	public static String shareText;
	public static String shareUrl;
	/** 状态栏高度 */
	public static int titleHeight;
}
