/*
 * Holds a priced order for display: number, user and contact, start and end texts, a list of price
 * lines, summary texts and two prices. The nested PriceInfo gives the list's elements. Both types
 * are Serializable, so the whole order can be passed in an Intent.
 */
package com.my.daguanjia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情: the ORDER_REMOVER step-5 reply of the first wizard (fastjson), shown by
 * OrderDetailFragment; total_price is the price after a coupon.
 */
public class FinalOrder implements Serializable {
	/**
	 * Fixed at 1 so serialized copies stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String errorcode;
	private String order_num;
	private String username;
	private String linkman;
	private String begin_info;
	private String end_info;
	/**
	 * Its elements must be Serializable too for the order to serialize, which is why PriceInfo
	 * implements it.
	 */
	private List<PriceInfo> price_info_list;
	private String total_price_info;
	private String remover_activity_info;
	/**
	 * final_price has both accessors, while total_price has only a setter, so no getter here
	 * returns it.
	 */
	private String final_price;
	private String total_price;

	public String getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getBegin_info() {
		return begin_info;
	}

	public void setBegin_info(String begin_info) {
		this.begin_info = begin_info;
	}

	public String getEnd_info() {
		return end_info;
	}

	public void setEnd_info(String end_info) {
		this.end_info = end_info;
	}

	public List<PriceInfo> getPrice_info_list() {
		return price_info_list;
	}

	public void setPrice_info_list(List<PriceInfo> price_info_list) {
		this.price_info_list = price_info_list;
	}

	public String getTotal_price_info() {
		return total_price_info;
	}

	public void setTotal_price_info(String total_price_info) {
		this.total_price_info = total_price_info;
	}

	public String getRemover_activity_info() {
		return remover_activity_info;
	}

	public void setRemover_activity_info(String remover_activity_info) {
		this.remover_activity_info = remover_activity_info;
	}

	public String getFinal_price() {
		return final_price;
	}

	public void setFinal_price(String final_price) {
		this.final_price = final_price;
	}

	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}

	/** 价格明细: one of price_info_list. */
	public static class PriceInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String title;
		private String price_info;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPrice_info() {
			return price_info;
		}

		public void setPrice_info(String price_info) {
			this.price_info = price_info;
		}
	}
}
