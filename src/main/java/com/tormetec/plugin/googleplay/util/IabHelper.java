/*
 * Drives in-app billing through a bound IInAppBillingService. startSetup binds the service and
 * stores it in m_service, and every later call reaches it through Service(), which throws
 * BILLING_UNAVAILABLE until the service has connected and again after a disconnect. Replies pass
 * through Check, which turns any nonzero RESPONSE_CODE into an IabException. Before a Purchase is
 * built, Verify checks each purchase's data against m_publicKey. A purchase is split over two
 * calls: launchPurchaseFlow stores a request code and listener, and handleActivityResult later
 * matches them and calls that listener once. queryInventory and consume call the service
 * synchronously and report failure by throwing, while the purchase flow reports through its
 * listener.
 */
package com.tormetec.plugin.googleplay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API version 3) for one app. Every purchase is
 * verified against the app's public key; one that fails is neither owned nor bought.
 */
public class IabHelper
{
	public interface OnIabSetupFinishedListener
	{
		public void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	// The store's response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// This helper's own failures
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	static final String TAG = "IabHelper";
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	private Context m_context = null;
	private String m_publicKey = null;
	private boolean m_debugLog = false;
	/**
	 * Volatile because the connection callbacks set it while queryInventory, which must run off
	 * the main thread, reads it through Service().
	 */
	private volatile IInAppBillingService m_service = null;

	/** The request code and listener of the purchase flow in progress, if any. */
	private int m_requestCode = 0;
	private OnIabPurchaseFinishedListener m_purchaseListener = null;

	public IabHelper(Context context, String base64PublicKey)
	{
		// Keeps the application context rather than the one passed in, and uses it for the package
		// name and for binding.
		m_context = context.getApplicationContext();
		m_publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable)
	{
		m_debugLog = enable;
	}

	/**
	 * Binds the store's billing service; the listener hears when it answers. Without a service to
	 * bind, it reports BILLING_UNAVAILABLE.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// One result object serves both cases: the bind failing below, and a connection whose
		// binder yields no service.
		final IabResult unavailable = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device");

		ServiceConnection connection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				// Stored before the support check, so Service() already works when the listener
				// hears success; a null binder gives a null service and the listener gets the
				// unavailable result.
				m_service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result = unavailable;
				try
				{
					if (m_service != null)
					{
						int response = m_service.isBillingSupported(API_VERSION, m_context.getPackageName(), ITEM_TYPE_INAPP);
						// A nonzero answer is passed on as the result's own code, so the listener
						// sees the store's reason and not a generic failure.
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful" : "Billing v3 not supported");
					}
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing");
				}
				Debug("Setup: " + result.getMessage());
				listener.onIabSetupFinished(result);
			}

			public void onServiceDisconnected(ComponentName name)
			{
				// After a disconnect, every call through Service() throws BILLING_UNAVAILABLE
				// until the service connects again.
				m_service = null;
			}
		};

		// Both the action and the package must match for the bind to find the store's service; a
		// test that registers a service for bindService has to use this same pair.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When nothing can be bound, the listener is called at once on the caller's thread and
		// onServiceConnected never runs.
		if (!m_context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
		{
			listener.onIabSetupFinished(unavailable);
		}
	}

	/**
	 * Lists the verified purchases, and with querySkuDetails the details of moreSkus. Blocks on the
	 * service: call it off the main thread.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException
	{
		Inventory inventory = new Inventory();
		try
		{
			// Check throws the store's nonzero code as an IabException, and that exception, like
			// Service()'s, passes straight out to the caller because only RemoteException and
			// JSONException are caught here.
			Bundle owned = Check(Service().getPurchases(API_VERSION, m_context.getPackageName(), ITEM_TYPE_INAPP, null));
			List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists run in parallel: entry i of the signatures belongs to entry i of the
			// data. A purchase that fails verification is logged and left out instead of failing
			// the whole query.
			for (int i = 0; i < data.size(); ++i)
			{
				// Purchase data that is not JSON with both productId and purchaseToken throws
				// JSONException, which ends the whole query as IABHELPER_BAD_RESPONSE.
				if (Verify(data.get(i), signatures.get(i)))
					inventory.AddPurchase(new Purchase(data.get(i), signatures.get(i)));
				else
					Log.w(TAG, "Purchase signature verification failed: " + data.get(i));
			}

			// Details are fetched only when asked for and there is at least one id; otherwise the
			// inventory holds purchases alone.
			if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty())
			{
				Bundle query = new Bundle();
				// putStringArrayList takes an ArrayList, so the caller's List is copied into one.
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
				Bundle details = Check(Service().getSkuDetails(API_VERSION, m_context.getPackageName(), ITEM_TYPE_INAPP, query));
				for (String json : details.getStringArrayList("DETAILS_LIST"))
					inventory.AddSkuDetails(new SkuDetails(json));
			}
		}
		catch (RemoteException e)
		{
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory");
		}
		catch (JSONException e)
		{
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory");
		}
		return inventory;
	}

	/**
	 * Starts the store's purchase screen under requestCode; the listener hears the outcome once
	 * the result reaches handleActivityResult. Call it on the main thread.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload)
	{
		try
		{
			// A failed getBuyIntent reaches the listener through the IabException catch, carrying
			// the store's code, and leaves any stored request code and listener as they were.
			Bundle buy = Check(Service().getBuyIntent(API_VERSION, m_context.getPackageName(), sku, ITEM_TYPE_INAPP, payload));
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			// Stored before the screen starts, so handleActivityResult can match the result that
			// comes back under requestCode.
			m_requestCode = requestCode;
			m_purchaseListener = listener;
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (IabException e)
		{
			listener.onIabPurchaseFinished(e.getResult(), null);
		}
		catch (RemoteException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
		catch (IntentSender.SendIntentException e)
		{
			// Cleared so that no later result under the same code is taken for this failed flow.
			m_purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent"), null);
		}
	}

	/**
	 * Ends the purchase flow in progress when the result carries its request code; returns false
	 * for any other result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Both must match. A result under another code, or one that arrives when no flow is open,
		// returns false and is left for other handlers.
		if (requestCode != m_requestCode || m_purchaseListener == null)
			return false;

		OnIabPurchaseFinishedListener listener = m_purchaseListener;
		// Cleared before the listener runs, so each flow ends only once and a repeated result
		// returns false.
		m_purchaseListener = null;

		IabResult result;
		Purchase purchase = null;
		// An absent Intent counts as IABHELPER_BAD_RESPONSE. For example, RESULT_OK with null data
		// gives -1002, which the else-if branch reports as a problem purchasing.
		int response = (data == null) ? IABHELPER_BAD_RESPONSE : Response(data.getExtras());
		// Three outcomes. A paid result with code 0 goes on to verification. Any nonzero code is
		// reported as a failure with that code. Code 0 with a non-OK result code, such as
		// RESULT_CANCELED, is reported as cancelled by the user (-1005).
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
		{
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try
			{
				// Missing purchase data or signature fails inside Verify, whose catch returns
				// false, so the result is IABHELPER_VERIFICATION_FAILED and nothing is thrown.
				if (Verify(purchaseData, signature))
				{
					purchase = new Purchase(purchaseData, signature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				}
				else
				{
					result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
				}
			}
			catch (JSONException e)
			{
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data");
			}
		}
		else if (response != BILLING_RESPONSE_RESULT_OK)
		{
			result = new IabResult(response, "Problem purchasing item");
		}
		else
		{
			result = new IabResult(IABHELPER_USER_CANCELLED, "User cancelled");
		}
		Debug("Purchase finished: " + result.getResponse() + " " + result.getMessage());
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consume(Purchase purchase) throws IabException
	{
		int response;
		try
		{
			// The purchase is identified by its token; a RemoteException or a nonzero answer is
			// thrown with the matching code.
			response = Service().consumePurchase(API_VERSION, m_context.getPackageName(), purchase.getToken());
		}
		catch (RemoteException e)
		{
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
		}
		if (response != BILLING_RESPONSE_RESULT_OK)
			throw new IabException(response, "Error consuming " + purchase.getSku());
	}

	private IInAppBillingService Service() throws IabException
	{
		if (m_service == null)
			throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not set up");
		return m_service;
	}

	/** The store's response code in a reply; a reply without one is a success. */
	private static int Response(Bundle bundle)
	{
		Object code = (bundle == null) ? null : bundle.get("RESPONSE_CODE");
		// Cast through Number so the code is read whether it is stored as an int or a long; for
		// example, a Long 7 gives 7.
		return (code == null) ? BILLING_RESPONSE_RESULT_OK : ((Number)code).intValue();
	}

	private static Bundle Check(Bundle reply) throws IabException
	{
		int response = Response(reply);
		if (response != BILLING_RESPONSE_RESULT_OK)
			throw new IabException(response, "Billing service answered " + response);
		return reply;
	}

	/** SHA1withRSA over the purchase data, with the base64 signature and X.509 public key. */
	private boolean Verify(String purchaseData, String signature)
	{
		try
		{
			// The key is decoded on every call. A bad key, bad Base64 or null input lands in the
			// catch and counts as a failed check, never as an exception to the caller.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(m_publicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(purchaseData.getBytes());
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			Log.w(TAG, "Verification failed: " + e);
			return false;
		}
	}

	private void Debug(String message)
	{
		if (m_debugLog)
			Log.d(TAG, message);
	}
}
