package com.tormetec.plugin.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.tormetec.kitten.Game;
import com.tormetec.kitten.Kitten;
import com.tormetec.plugin.googleplay.util.IabResult;
import com.tormetec.plugin.googleplay.util.SkuDetails;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayStoreTest
{
	/** No key is made for the purchase check: this one verifies nothing. */
	static final String PUBLIC_KEY = "not-a-key";

	@Test
	public void initializeWithoutTheStoreAnswersBillingUnavailable() throws Exception
	{
		Robolectric.buildActivity(Kitten.class).setup();
		IabResult result = (IabResult) Game.Call(() -> GooglePlayStore.Initialize(PUBLIC_KEY));
		// No service is bound for the billing intent here, so initializing fails with response 3
		// rather than the 0 that Launch expects.
		assertEquals(3, result.getResponse());
	}

	@Test
	public void productsComeInInputOrderWithoutUnknownIds() throws Exception
	{
		InAppBillingService store = Launch();
		store.AddProduct("gems_100", "$0.99", "100 gems", "A pouch of gems");
		store.AddProduct("gems_500", "$3.99", "500 gems", "A chest of gems");

		Object[] products = Game.Call(() -> GooglePlayStore.QueryProducts(new String[] { "gems_500", "unknown", "gems_100" }));
		// Of the three ids, unknown has no catalogue entry and is dropped. The rest keep the order
		// they were asked in: gems_500 comes first and gems_100, at $0.99, comes second, even
		// though gems_100 was added to the catalogue first.
		assertEquals(2, products.length);
		assertEquals("gems_500", ((SkuDetails) products[0]).getSku());
		assertEquals("$0.99", ((SkuDetails) products[1]).getPrice());
	}

	@Test
	public void buyingEndsWithTheStoresUnpaidAnswer() throws Exception
	{
		Launch();
		Kitten kitten = (Kitten) Kitten.Instance();
		FutureTask<Object> buy = Game.Start(() -> GooglePlayStore.BuyProduct("gems_100", "payload"));
		// BuyProduct runs as its own task, and the test waits here until that task has started the
		// purchase screen through the activity.
		IntentSenderRequest flow = Game.AwaitIntentSender(kitten);
		// The result below is delivered under this same request code, so it is read from the
		// request rather than written out again.
		assertEquals(10500, flow.requestCode);

		// FLOW_RESULT carries RESULT_USER_CANCELED as its response code, so leaving the screen
		// unpaid must give that code and no token.
		shadowOf(kitten).callOnActivityResult(flow.requestCode, Activity.RESULT_CANCELED, InAppBillingService.FLOW_RESULT);
		PurchaseResult result = (PurchaseResult) Game.Finish(buy);
		assertEquals(InAppBillingService.RESULT_USER_CANCELED, result.response);
		assertNull(result.token);
	}

	@Test
	public void nothingIsOwnedOnTheUnpaidStoreNotEvenAnUnverifiablePurchase() throws Exception
	{
		InAppBillingService store = Launch();
		assertEquals(0, Game.Call(() -> GooglePlayStore.QueryOwnedPurchases()).length);

		// This purchase's signature cannot be verified with PUBLIC_KEY, so it still must not count
		// as owned.
		store.AddPurchase("{\"productId\":\"gems_100\",\"purchaseToken\":\"token-1\"}", "c2lnbmF0dXJl");
		assertEquals(0, Game.Call(() -> GooglePlayStore.QueryOwnedPurchases()).length);
		// QueryProductsAndConsume and ConsumeProduct follow the same rule: the unverified gems_100
		// is neither returned nor consumed, and consuming it reports CONSUME_ITEM_NOT_OWNED.
		assertEquals(0, Game.Call(() -> GooglePlayStore.QueryProductsAndConsume(new String[] { "gems_100" })).length);
		PurchaseResult consumed = (PurchaseResult) Game.Call(() -> GooglePlayStore.ConsumeProduct("gems_100"));
		assertEquals(GooglePlayStore.CONSUME_ITEM_NOT_OWNED, consumed.response);
	}

	/** Launches the app on a device with the store installed, and initializes the store. */
	private static InAppBillingService Launch() throws Exception
	{
		Robolectric.buildActivity(Kitten.class).setup();
		InAppBillingService store = new InAppBillingService(RuntimeEnvironment.getApplication());
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
		IabResult result = (IabResult) Game.Call(() -> GooglePlayStore.Initialize(PUBLIC_KEY));
		assertEquals(0, result.getResponse());
		return store;
	}
}
