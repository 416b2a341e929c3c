/*
 * Fixed app id, merchant id and API key strings for the wx payment package.
 */
package com.cn.altara.pay.wx;

public class Constants {

	public static final String APP_ID = "YOUR_WX_APP_ID";
	public static final String MCH_ID = "YOUR_MCH_ID";
	
	/** API密钥 */
	public static final String API_KEY = "YOUR_API_KEY";
	
}
