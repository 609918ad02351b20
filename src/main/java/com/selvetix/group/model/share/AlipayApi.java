/*
 * Wraps the Alipay SDK behind a lazily created singleton. The first generate call builds it. Later
 * calls with a non-null context replace the context and rebuild the share client, while generate()
 * keeps what exists. pay runs a blocking PayTask on the current activity through the background
 * dispatcher and hands the listener only the result status.
 */
package com.selvetix.group.model.share;

import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.IAPApi;
import com.selvetix.group.config.CorpEngine;
import com.selvetix.group.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.group.model.protocol.OnPayFinishListener;

public class AlipayApi {

	private static final String APPID = "YOUR_ALIPAY_APP_ID";

	private static AlipayApi instance;

	private Context mContext;

	private IAPApi mAlipayApi;

	private AlipayApi(Context context) {
		this.mContext = context;
		initSDK();
	}

	public static AlipayApi generate() {
		// On a first call this builds the instance with a null context.
		return generate(null);
	}

	public static AlipayApi generate(Context context) {
		if (instance == null)
			instance = new AlipayApi(context);
		else if (context != null) {
			instance.mContext = context;
			instance.initSDK();
		}
		return instance;
	}

	private void initSDK() {
		mAlipayApi = APAPIFactory.createZFBApi(mContext, APPID);
	}

	public boolean isInstalled() {
		return mAlipayApi.isZFBAppInstalled();
	}

	public void pay(final String payInfo, final OnPayFinishListener completion) {
		CorpTaskDispatcher.runBackGround(new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(CorpEngine.currentActivity());
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);
				PayResult payResult = new PayResult(result);
				// Only this status string reaches the listener; the rest of the parsed result is
				// dropped.
				String res = payResult.getResultStatus();

				if (completion != null)
					completion.finishWithResult(res);
			}
		});
	}
}
