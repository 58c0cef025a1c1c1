/*
 * Parses one entry of the store's product list and throws JSONException unless productId, price,
 * title and description are all present. The price stays the store's display text, not a number.
 */
package com.tormetec.plugin.googleplay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store lists them. The game reads them through JNI.
 */
public class SkuDetails
{
	private String m_sku;
	private String m_price;
	private String m_title;
	private String m_description;

	public SkuDetails(String details) throws JSONException
	{
		JSONObject json = new JSONObject(details);
		m_sku = json.getString("productId");
		m_price = json.getString("price");
		m_title = json.getString("title");
		m_description = json.getString("description");
	}

	public String getSku()
	{
		return m_sku;
	}

	public String getPrice()
	{
		return m_price;
	}

	public String getTitle()
	{
		return m_title;
	}

	public String getDescription()
	{
		return m_description;
	}
}
