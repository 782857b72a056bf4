// A stand-in for Alipay's PayTask (Alipay's SDK, a billing service, is not rebuilt here): it pays
// nothing and answers unpaid, in the result format of Alipay's answer, unless a test's own call
// to answerPaid sets it to answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid;

	public PayTask(Activity activity) {
	}

	/** For tests only. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	/**
	 * Returns at once; Alipay's pay blocks until the user finishes.
	 */
	public String pay(String orderInfo) {
		return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
				: "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
