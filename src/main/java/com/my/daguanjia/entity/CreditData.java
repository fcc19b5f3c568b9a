/*
 * Holds one points-history row as received: the action, the points before and after, the change,
 * and the time.
 */
package com.my.daguanjia.entity;

/**
 * 积分记录: one row of the points history (USER_CREDIT_NEW credit_list).
 */
public class CreditData {
	private String credit_action;
	private String now_credit;
	private String old_credit;
	/**
	 * Stored as its own value, not worked out from old_credit and now_credit.
	 */
	private String credit_change;
	/**
	 * A string as received; nothing here parses it.
	 */
	private String action_time;

	public String getCredit_action() {
		return credit_action;
	}

	public void setCredit_action(String credit_action) {
		this.credit_action = credit_action;
	}

	public String getNow_credit() {
		return now_credit;
	}

	public void setNow_credit(String now_credit) {
		this.now_credit = now_credit;
	}

	public String getOld_credit() {
		return old_credit;
	}

	public void setOld_credit(String old_credit) {
		this.old_credit = old_credit;
	}

	public String getCredit_change() {
		return credit_change;
	}

	public void setCredit_change(String credit_change) {
		this.credit_change = credit_change;
	}

	public String getAction_time() {
		return action_time;
	}

	public void setAction_time(String action_time) {
		this.action_time = action_time;
	}
}
