/*
 * Holds an order's contact as plain strings with getters and setters; unlike OrderData and
 * OrderDetail it is not Serializable, so it cannot be passed as a Serializable extra.
 */
package com.my.daguanjia.entity;

/**
 * 订单联系人: the contact details UserInfoFragment posts.
 */
public class OrderUser {
	private String order_num;
	private String user_name;
	private String user_sex;
	private String user_tel;
	/**
	 * urgent_tel is a second number kept apart from user_tel; neither its format nor its presence
	 * is checked here.
	 */
	private String urgent_tel;

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_sex() {
		return user_sex;
	}

	public void setUser_sex(String user_sex) {
		this.user_sex = user_sex;
	}

	public String getUser_tel() {
		return user_tel;
	}

	public void setUser_tel(String user_tel) {
		this.user_tel = user_tel;
	}

	public String getUrgent_tel() {
		return urgent_tel;
	}

	public void setUrgent_tel(String urgent_tel) {
		this.urgent_tel = urgent_tel;
	}
}
