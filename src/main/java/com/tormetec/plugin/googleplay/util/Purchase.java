/*
 * Parses the store's purchase JSON once, keeping productId as the sku and purchaseToken for
 * consume. If either key is missing it throws JSONException; the signature is kept as given.
 */
package com.tormetec.plugin.googleplay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned product, read from the store's purchase data.
 */
public class Purchase
{
	private String m_sku;
	private String m_token;
	private String m_signature;

	public Purchase(String purchaseData, String signature) throws JSONException
	{
		JSONObject json = new JSONObject(purchaseData);
		m_sku = json.getString("productId");
		m_token = json.getString("purchaseToken");
		m_signature = signature;
	}

	public String getSku()
	{
		return m_sku;
	}

	public String getToken()
	{
		return m_token;
	}

	public String getSignature()
	{
		return m_signature;
	}
}
