/*
 * Stand-in for Google Play's in-app billing v3 service (the store), which can't be had here. It
 * lists every requested product with its id as title and no price, and sells nothing: buy and
 * consume answer BILLING_UNAVAILABLE. Only a test that sets paid gets a buy intent and a consume.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInBillingService extends IInAppBillingService.Stub {
	private static final int OK = 0;
	private static final int BILLING_UNAVAILABLE = 3;

	public static boolean paid;

	private final Context context;
	public volatile String consumedToken;

	public StandInBillingService(Context context) {
		this.context = context;
	}

	/**
	 * apiVersion, packageName and type are ignored here, while the store checks them and answers
	 * an error code instead of details for an unsupported version or type.
	 */
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				details.add(new JSONObject().put("productId", id).put("title", id).put("price", "").toString());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		if (!paid) {
			result.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
			return result;
		}
		result.putInt("RESPONSE_CODE", OK);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
				new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
		return result;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		if (!paid) {
			return BILLING_UNAVAILABLE;
		}
		consumedToken = purchaseToken;
		return OK;
	}
}
