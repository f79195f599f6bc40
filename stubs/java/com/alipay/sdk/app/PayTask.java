// 替身：支付宝 SDK 的 PayTask。不接入真实支付，默认总是返回“用户取消”（6001）。
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	/** 在工作线程调用；只有测试调用 setPaid(true) 后才返回 9000 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		// Unlike Alipay's PayTask, nothing is paid; strings are fixed.
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}

	/**
	 * 仅供测试自己调用：设置后 pay 返回支付成功。应用代码、配置、日期或系统属性都不会调用它。
	 */
	public static void setPaid(boolean paid) {
		PayTask.paid = paid;
	}
}
