/*
 * Single callback MyEditText fires after each plus or minus press.
 */
package com.my.daguanjia.baseclass;

public interface ISetOnClick {
	//这个是加减按钮事件的接口
	public void onChange();
}
