/*
 * Wraps an in-app billing helper in blocking calls. Initialize creates the helper, routes activity
 * results to it and waits for setup. The other methods query the inventory, launch a purchase or
 * consume owned items, then return plain PurchaseResult or SkuDetails arrays. Every method uses
 * the shared helper, so Initialize must run first. Asynchronous helper callbacks are joined
 * through a WaitableBool that the caller awaits.
 */
package com.tormetec.plugin.googleplay;

import android.content.Intent;
import android.util.Log;

import com.tormetec.core.ActivityResultListener;
import com.tormetec.core.TormetecActivity;
import com.tormetec.plugin.googleplay.util.IabException;
import com.tormetec.plugin.googleplay.util.IabHelper;
import com.tormetec.plugin.googleplay.util.IabResult;
import com.tormetec.plugin.googleplay.util.Inventory;
import com.tormetec.plugin.googleplay.util.Purchase;
import com.tormetec.plugin.googleplay.util.SkuDetails;
import com.tormetec.utils.LogManager;
import com.tormetec.utils.WaitableBool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GooglePlayStore
{
	static final int REQUEST_CODE_PURCHASE = 10500;

	/**
	 * Response code that ConsumeProduct returns when the inventory holds no purchase of the
	 * requested product.
	 */
	public static final int CONSUME_ITEM_NOT_OWNED = -1;

	static final String TAG = "GooglePlayStore";

	private static IabHelper m_helper = null;

	public static Object Initialize(String publicKey)
	{
		m_helper = new IabHelper(TormetecActivity.Instance(), publicKey);
		Log.i(TAG, "IabHelper created");
		Log.d(TAG, publicKey);

		// Forwards every activity result to the helper and returns whether the helper handled it.
		TormetecActivity.AddActivityResultListener(new ActivityResultListener()
		{
			public boolean OnActivityResult(int requestCode, int resultCode, Intent data)
			{
				return m_helper.handleActivityResult(requestCode, resultCode, data);
			}
		});

		// One-element holder that the anonymous setup listener can overwrite; the preset failure
		// result is replaced when setup reports back.
		final IabResult[] resultBuffer = {new IabResult(-2, "IabHelper.startSetup() failed")};
		final WaitableBool setupFinished = new WaitableBool();

		m_helper.enableDebugLogging(true);
		m_helper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				Log.d(TAG, "Setup finished: " + result.getMessage());
				resultBuffer[0] = result;
				setupFinished.SetTrue();
			}
		});

		Log.d(TAG, "Wait for IabHelper setup...");
		// Blocks the calling thread until the setup listener has stored its result and set the
		// flag.
		setupFinished.Await();

		return resultBuffer[0];
	}

	public static Object[] QueryProducts(String[] productIds)
	{
		List<String> pidList = new ArrayList<String>(Arrays.asList(productIds));

		Log.i(TAG, "QueryProducts() with product IDs:");
		for(String pid : productIds)
			Log.d(TAG, "> " + pid);

		List<SkuDetails> skus = new ArrayList<SkuDetails>();

		Inventory inventory;
		try
		{
			// Passing true asks for product details as well as purchases, limited to the given
			// IDs; a failed query returns an empty array.
			inventory = m_helper.queryInventory(true, pidList);
		}
		catch(IabException x)
		{
			Log.w(TAG, "queryInventory() failed: " + x.getMessage());
			return skus.toArray();
		}

		// Results follow the order of productIds and skip IDs with no details; an ID listed twice
		// appears twice.
		for(String pid : productIds)
		{
			SkuDetails sku = inventory.getSkuDetails(pid);
			if(sku != null)
				skus.add(sku);
		}

		return skus.toArray();
	}

	public static Object BuyProduct(final String productId, final String payload)
	{
		LogManager.LogInfo("productId: " + productId);

		final PurchaseResult[] result = {new PurchaseResult()};
		final WaitableBool finished = new WaitableBool();

		final IabHelper.OnIabPurchaseFinishedListener listener = new IabHelper.OnIabPurchaseFinishedListener()
		{
			public void onIabPurchaseFinished(IabResult iabRes, Purchase purchase)
			{
				Log.d(TAG, "onIabPurchaseFinished() - result: " + iabRes.getMessage());
				result[0].response = iabRes.getResponse();
				result[0].message = iabRes.getMessage();
				if(iabRes.isSuccess())
					result[0].token = purchase.getToken();
				finished.SetTrue();
			}
		};

		// Launches the purchase flow on the UI thread while this thread waits on finished. The
		// listener sets finished after copying the response, the message and, only on success, the
		// purchase token.
		TormetecActivity.Instance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_helper.launchPurchaseFlow(TormetecActivity.Instance(), productId, REQUEST_CODE_PURCHASE, listener, payload);
			}
		});

		finished.Await();

		LogManager.LogDebug("finished, message: " + result[0].message);

		return result[0];
	}

	public static Object[] QueryProductsAndConsume(String[] productIds)
	{
		Log.i(TAG, "QueryProductsAndConsume");

		Inventory inventory = null;
		try
		{
			// Queries owned purchases only, without product details.
			inventory = m_helper.queryInventory(false, null);
		}
		catch(IabException x)
		{
			Log.w(TAG, "queryInventory() failed: " + x.getMessage());
			return new Object[0];
		}

		List<String> owneds = inventory.getAllOwnedSkus();
		Log.d(TAG, "Owned Products: " + owneds.size());

		List<PurchaseResult> results = new ArrayList<PurchaseResult>();
		// Only requested products that are owned get consumed, and failed consumes are dropped, so
		// the array lists just the successful ones.
		for(String pid : productIds)
		{
			Purchase purchase = inventory.getPurchase(pid);
			if(purchase != null)
			{
				Log.d(TAG, "Resume purchase: " + pid);
				PurchaseResult result = ConsumePurchase(purchase);
				if(result.response == IabHelper.BILLING_RESPONSE_RESULT_OK)
					results.add(result);
			}
		}

		return results.toArray();
	}

	public static Object[] QueryOwnedPurchases()
	{
		Log.i(TAG, "QueryOwnedPurchases");

		Inventory inventory = null;
		try
		{
			inventory = m_helper.queryInventory(false, null);
		}
		catch(IabException x)
		{
			Log.w(TAG, "queryInventory() failed: " + x.getMessage());
			return new Object[0];
		}

		List<Purchase> owneds = inventory.getAllPurchases();
		List<PurchaseResult> results = new ArrayList<PurchaseResult>();
		// Reports every owned purchase as OK without consuming it.
		for(Purchase pur : owneds)
		{
			PurchaseResult result = new PurchaseResult();
			result.response = IabHelper.BILLING_RESPONSE_RESULT_OK;
			result.productId = pur.getSku();
			result.token = pur.getToken();
			result.signature = pur.getSignature();
			results.add(result);
		}

		return results.toArray();
	}

	public static Object ConsumeProduct(String productId)
	{
		Log.i(TAG, "ConsumeProduct( productId: " + productId + " )");

		List<String> pidList = new ArrayList<String>();
		pidList.add(productId);

		Inventory inventory;
		try
		{
			inventory = m_helper.queryInventory(false, pidList);
		}
		catch(IabException x)
		{
			Log.w(TAG, "queryInventory() failed: " + x.getMessage());
			return new PurchaseResult(x);
		}

		Purchase purchase = inventory.getPurchase(productId);
		// A product that is not owned is reported as CONSUME_ITEM_NOT_OWNED rather than as a
		// billing error.
		if(purchase == null)
			return new PurchaseResult(CONSUME_ITEM_NOT_OWNED, "in getPurchase() the " + productId + " not found");

		return ConsumePurchase(purchase);
	}

	private static PurchaseResult ConsumePurchase(Purchase purchase)
	{
		Log.i(TAG, "ConsumePurchase( productId: " + purchase.getSku() + " )");

		PurchaseResult result = new PurchaseResult();
		result.productId = purchase.getSku();
		try
		{
			m_helper.consume(purchase);

		}
		catch(IabException x)
		{
			Log.w(TAG, "consume() failed: " + x.getMessage());
			// The result built from the exception replaces the one above, so it carries no
			// productId.
			return new PurchaseResult(x);
		}

		result.response = IabHelper.BILLING_RESPONSE_RESULT_OK;
		result.token = purchase.getToken();
		result.signature = purchase.getSignature();
		return result;
	}

}
