/*
 * Holds a payment reply's code, message and the Weixin payment request fields.
 */
package com.jalrelix.android.bean.wxin;

public class WeixinPayBean {
	
	public int code;
	
	public String msg;
	
	public PayWxMap data;
	
	   public class PayWxMap
	   {
		   public String appid, partnerid, prepayid, noncestr, timestamp, sign, out_trade_no;
	   }

}
