package com.my.daguanjia.entity;

/**
 * 车辆信息: the ORDER_REMOVER step-3 reply of the first wizard (CarInfoFragment), with its car
 * types (cartype[]).
 */
public class CarInfo {
	private String order_num;
	private String intro;
	private String noservice_intro;

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getNoservice_intro() {
		return noservice_intro;
	}

	public void setNoservice_intro(String noservice_intro) {
		this.noservice_intro = noservice_intro;
	}

	/** 车型: one of cartype[] (fastjson). */
	public static class CarType {
		private String name;
		private String intro;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIntro() {
			return intro;
		}

		public void setIntro(String intro) {
			this.intro = intro;
		}
	}
}
