/*
 * Holds one order's full detail: state, type and appraisal texts, contact and route texts, price
 * lines with totals, coupon, final price, progress steps and three phone numbers. The nested
 * Price_info and Running give the two lists' elements. Every value is a string, and unlike
 * FinalOrder none of these types is Serializable, so they cannot be put in an Intent as they are.
 */
package com.my.daguanjia.entity;

import java.util.List;

/**
 * 订单详情 (USER_REMOVER_ORDER type=more): the order's texts, its price lines and its progress log.
 */
public class MyOrderDetail {
	private String order_state_text;
	private String appraise;
	private String appraise_text;
	private String order_type_text;
	private String linkman;
	private String begin_info;
	private String end_info;
	/**
	 * Price lines are kept in the order given; nothing here sorts or sums them.
	 */
	private List<Price_info> price_info_list;
	private String total_price_info;
	private String remover_activity_info;
	/**
	 * The coupon is kept as a string next to final_price; nothing here subtracts it.
	 */
	private String coupon_num;
	private String final_price;
	/**
	 * Progress steps in the order given; each step's time is a string and is not parsed or sorted
	 * here.
	 */
	private List<Running> running_list;
	/**
	 * The service line, the mover and the mover's contact each get their own number, so a dialer
	 * must pick one of the three.
	 */
	private String service_tel;
	private String remover_tel;
	private String remover_linkman_tel;

	/** 价格明细: one price line. */
	public static class Price_info {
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

	/** 订单进度: one step of the progress log. */
	public static class Running {
		private String time;
		private String text;

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/**
	 * All fields have plain get and set pairs with the underscored names kept as they stand.
	 */
	public String getOrder_state_text() {
		return order_state_text;
	}

	public void setOrder_state_text(String order_state_text) {
		this.order_state_text = order_state_text;
	}

	public String getAppraise() {
		return appraise;
	}

	public void setAppraise(String appraise) {
		this.appraise = appraise;
	}

	public String getAppraise_text() {
		return appraise_text;
	}

	public void setAppraise_text(String appraise_text) {
		this.appraise_text = appraise_text;
	}

	public String getOrder_type_text() {
		return order_type_text;
	}

	public void setOrder_type_text(String order_type_text) {
		this.order_type_text = order_type_text;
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

	public List<Price_info> getPrice_info_list() {
		return price_info_list;
	}

	public void setPrice_info_list(List<Price_info> price_info_list) {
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

	public String getCoupon_num() {
		return coupon_num;
	}

	public void setCoupon_num(String coupon_num) {
		this.coupon_num = coupon_num;
	}

	public String getFinal_price() {
		return final_price;
	}

	public void setFinal_price(String final_price) {
		this.final_price = final_price;
	}

	public List<Running> getRunning_list() {
		return running_list;
	}

	public void setRunning_list(List<Running> running_list) {
		this.running_list = running_list;
	}

	public String getService_tel() {
		return service_tel;
	}

	public void setService_tel(String service_tel) {
		this.service_tel = service_tel;
	}

	public String getRemover_tel() {
		return remover_tel;
	}

	public void setRemover_tel(String remover_tel) {
		this.remover_tel = remover_tel;
	}

	public String getRemover_linkman_tel() {
		return remover_linkman_tel;
	}

	public void setRemover_linkman_tel(String remover_linkman_tel) {
		this.remover_linkman_tel = remover_linkman_tel;
	}
}
