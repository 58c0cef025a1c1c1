/*
 * Stand-in for the store's in-app billing service, as a device with the store installed binds it.
 * It answers unpaid: product details come from a catalogue its caller sets, nothing is owned unless
 * a test's own call adds a purchase, and the buy flow ends without payment (FLOW_RESULT is what the
 * store's purchase screen hands back).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends IInAppBillingService.Stub {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	/** The purchase screen's answer when the user leaves it without paying. */
	public static final Intent FLOW_RESULT = new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);

	private final Context m_context;
	private final Map<String, String> m_catalogue = new LinkedHashMap<String, String>();
	/** Owned purchases by token: the product id, the purchase data and its signature. */
	private final Map<String, String[]> m_owned = new LinkedHashMap<String, String[]>();

	public InAppBillingService(Context context) {
		m_context = context;
	}

	public void AddProduct(String sku, String price, String title, String description) throws JSONException {
		m_catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
				.put("title", title).put("description", description).toString());
	}

	public void AddPurchase(String purchaseData, String signature) throws JSONException {
		JSONObject purchase = new JSONObject(purchaseData);
		m_owned.put(purchase.getString("purchaseToken"), new String[] { purchase.getString("productId"), purchaseData, signature });
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Only API version 3 with type inapp is supported; the real store also accepts
		// subscriptions, which here get 3.
		return apiVersion == 3 && type.equals("inapp") ? RESULT_OK : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (m_catalogue.containsKey(sku)) {
				details.add(m_catalogue.get(sku));
			}
		}
		Bundle bundle = Response(RESULT_OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = Response(RESULT_OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_context, 0, new Intent("com.android.vending.billing.PURCHASE"), 0));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : m_owned.values()) {
			items.add(purchase[0]);
			data.add(purchase[1]);
			signatures.add(purchase[2]);
		}
		Bundle bundle = Response(RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return m_owned.remove(purchaseToken) == null ? RESULT_ITEM_NOT_OWNED : RESULT_OK;
	}

	private static Bundle Response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
