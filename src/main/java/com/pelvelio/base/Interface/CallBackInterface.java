/*
 * Callback contract: execute and executeEnd each receive a CallBackParam, and setCriteria hands
 * named values to the implementation.
 */
package com.pelvelio.base.Interface;

import com.pelvelio.db.CallBackParam;

public interface CallBackInterface {
	
	/****************************************
	 * 回调方法接口<br />
	 * 
	 **********************************/	
	public void execute(CallBackParam callBackBean);
	
	public void setCriteria(String cirName,Object cirValue);
		
	public void executeEnd(CallBackParam callBackBean);
}
