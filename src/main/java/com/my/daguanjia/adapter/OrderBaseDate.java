/*
 * Holds one order's data as a plain object with a getter and setter per field, plus a list of
 * SelectCarInfo. Every value, including prices, counts and times, is kept as a String, so nothing
 * here parses, validates or converts. Callers decide what the strings mean and must turn numbers
 * into numeric types themselves. The class has no logic beyond storing and returning what was set.
 */
package com.my.daguanjia.adapter;

import java.util.ArrayList;

/**
 * There is only the default constructor, so every field starts as null and stays null until its
 * setter runs. Getters never substitute a default. equals and hashCode are not overridden, so two
 * instances holding the same values still compare unequal.
 */
public class OrderBaseDate {
	private String username;
	private String order_time;
	private String order_num;
	private String order_state;
	private String order_state_intro;
	private String client_name;
	private String client_tel;
	private String paytype;
	private String remover_date;
	private String remover_state;
	/**
	 * Counts and prices such as worker_count and worker_price are strings, so a value like "3"
	 * must be parsed by the reader. Nothing here checks that it is numeric or non-negative.
	 */
	private String worker_count;
	private String worker_price;
	private String worker_tel;
	private String coupon_price;
	private String coupon;
	/**
	 * Unlike the other fields, carPlate is in camel case, and its accessors are getCarPlate and
	 * setCarPlate.
	 */
	private String carPlate;

	/**
	 * Nothing computes final_price from total_price and discount. Each is stored on its own, so
	 * changing discount leaves final_price as it was.
	 */
	private String total_price;// 总价
	private String discount;// 折扣率
	private String final_price;// 最终实际价格
	private String final_price_intro;// 实际价格说明

	private String service_tel;// 客服电话

	/**
	 * estimate_price is not derived from mileage_price or time_price either. No sum is formed
	 * here, so all of them must be set separately.
	 */
	private String estimate_price;// 预估价格
	private String estimate_price_intro;// 预估价格说明

	private String begin_address;// 起始地点
	private String end_address;// 结束地点
	private String mileage_info;// 预估公里
	private String mileage_price;// 预估公里支出

	private String time_price;
	private String time_price_intro;

	/**
	 * The four time fields are free strings, and nothing enforces that a begin time comes before
	 * its finish time.
	 */
	private String in_begin_time;// 搬入时间
	private String in_finish_time;// 搬入完成时间
	private String out_begin_time;// 卸货时间
	private String out_finish_time;// 卸货完成时间
	private String augment_order_num;// 追加订单号
	private String refund_state;

	// 车型列表
	private ArrayList<SelectCarInfo> carInfoList;

	/**
	 * order_state and order_state_intro are set independently, so updating the state does not
	 * refresh its intro text.
	 */
	public String getOrder_state() {
		return order_state;
	}

	public void setOrder_state(String order_state) {
		this.order_state = order_state;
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

	public String getTotal_price() {
		return total_price;
	}

	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getFinal_price() {
		return final_price;
	}

	public void setFinal_price(String final_price) {
		this.final_price = final_price;
	}

	public String getFinal_price_intro() {
		return final_price_intro;
	}

	public void setFinal_price_intro(String final_price_intro) {
		this.final_price_intro = final_price_intro;
	}

	public String getRemover_date() {
		return remover_date;
	}

	public void setRemover_date(String remover_date) {
		this.remover_date = remover_date;
	}

	public String getClient_name() {
		return client_name;
	}

	public void setClient_name(String client_name) {
		this.client_name = client_name;
	}

	public String getClient_tel() {
		return client_tel;
	}

	public void setClient_tel(String client_tel) {
		this.client_tel = client_tel;
	}

	public String getBegin_address() {
		return begin_address;
	}

	public void setBegin_address(String begin_address) {
		this.begin_address = begin_address;
	}

	public String getEnd_address() {
		return end_address;
	}

	public void setEnd_address(String end_address) {
		this.end_address = end_address;
	}

	public String getMileage_info() {
		return mileage_info;
	}

	public void setMileage_info(String mileage_info) {
		this.mileage_info = mileage_info;
	}

	public String getMileage_price() {
		return mileage_price;
	}

	public void setMileage_price(String mileage_price) {
		this.mileage_price = mileage_price;
	}

	public String getCoupon_price() {
		return coupon_price;
	}

	public void setCoupon_price(String coupon_price) {
		this.coupon_price = coupon_price;
	}

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	/**
	 * Returns the stored list itself rather than a copy, or null if none was set. Changes the
	 * caller makes to it show up in this object.
	 */
	public ArrayList<SelectCarInfo> getCarInfoList() {
		return carInfoList;
	}

	/**
	 * Keeps the reference passed in, so later changes to that list are seen here. Passing null
	 * clears it.
	 */
	public void setCarInfoList(ArrayList<SelectCarInfo> carInfoList) {
		this.carInfoList = carInfoList;
	}

	public String getTime_price() {
		return time_price;
	}

	public void setTime_price(String time_price) {
		this.time_price = time_price;
	}

	public String getTime_price_intro() {
		return time_price_intro;
	}

	public void setTime_price_intro(String time_price_intro) {
		this.time_price_intro = time_price_intro;
	}

	public String getRefund_state() {
		return refund_state;
	}

	public void setRefund_state(String refund_state) {
		this.refund_state = refund_state;
	}

	public String getRemover_state() {
		return remover_state;
	}

	public void setRemover_state(String remover_state) {
		this.remover_state = remover_state;
	}

	public String getWorker_count() {
		return worker_count;
	}

	public void setWorker_count(String worker_count) {
		this.worker_count = worker_count;
	}

	public String getWorker_price() {
		return worker_price;
	}

	public void setWorker_price(String worker_price) {
		this.worker_price = worker_price;
	}

	public String getIn_begin_time() {
		return in_begin_time;
	}

	public void setIn_begin_time(String in_begin_time) {
		this.in_begin_time = in_begin_time;
	}

	public String getIn_finish_time() {
		return in_finish_time;
	}

	public void setIn_finish_time(String in_finish_time) {
		this.in_finish_time = in_finish_time;
	}

	public String getOut_begin_time() {
		return out_begin_time;
	}

	public void setOut_begin_time(String out_begin_time) {
		this.out_begin_time = out_begin_time;
	}

	public String getOut_finish_time() {
		return out_finish_time;
	}

	public void setOut_finish_time(String out_finish_time) {
		this.out_finish_time = out_finish_time;
	}

	public String getAugment_order_num() {
		return augment_order_num;
	}

	public void setAugment_order_num(String augment_order_num) {
		this.augment_order_num = augment_order_num;
	}

	public String getEstimate_price() {
		return estimate_price;
	}

	public void setEstimate_price(String estimate_price) {
		this.estimate_price = estimate_price;
	}

	public String getEstimate_price_intro() {
		return estimate_price_intro;
	}

	public void setEstimate_price_intro(String estimate_price_intro) {
		this.estimate_price_intro = estimate_price_intro;
	}

	public String getOrder_state_intro() {
		return order_state_intro;
	}

	public void setOrder_state_intro(String order_state_intro) {
		this.order_state_intro = order_state_intro;
	}

	public String getWorker_tel() {
		return worker_tel;
	}

	public void setWorker_tel(String worker_tel) {
		this.worker_tel = worker_tel;
	}

	public String getService_tel() {
		return service_tel;
	}

	public void setService_tel(String service_tel) {
		this.service_tel = service_tel;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public String getCarPlate() {
		return carPlate;
	}

	public void setCarPlate(String carPlate) {
		this.carPlate = carPlate;
	}
	
}
