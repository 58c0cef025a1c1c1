/*
 * Two maps keyed by product id. They are filled only through the package-private Add methods, and
 * read through getters that return null for an unknown id.
 */
package com.tormetec.plugin.googleplay.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The products and verified purchases that IabHelper.queryInventory found, by product id.
 */
public class Inventory
{
	private Map<String, SkuDetails> m_skus = new HashMap<String, SkuDetails>();
	/**
	 * Keeps insertion order, so both list getters follow the order in which the store returned the
	 * purchases; a second purchase with the same id replaces the first.
	 */
	private Map<String, Purchase> m_purchases = new LinkedHashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku)
	{
		return m_skus.get(sku);
	}

	public Purchase getPurchase(String sku)
	{
		return m_purchases.get(sku);
	}

	public List<String> getAllOwnedSkus()
	{
		// Returns a new list, so changing it leaves the inventory unchanged.
		return new ArrayList<String>(m_purchases.keySet());
	}

	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<Purchase>(m_purchases.values());
	}

	void AddSkuDetails(SkuDetails details)
	{
		m_skus.put(details.getSku(), details);
	}

	void AddPurchase(Purchase purchase)
	{
		m_purchases.put(purchase.getSku(), purchase);
	}
}
