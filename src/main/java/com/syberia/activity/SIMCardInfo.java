/*
 * Wraps the system telephony service, which is fetched once in the constructor, to report the
 * network operator's name.
 */
package com.syberia.activity;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM 卡信息
 */
public class SIMCardInfo {
	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	// 运营商名称
	public String getProvidersName() {
		// Gives the name of the network the phone is registered on, which can differ from the SIM
		// issuer.
		return telephonyManager.getNetworkOperatorName();
	}
}
