/*
 * Checks BillingManager and reads the result back through ProtectedStorage on the global
 * preferences file, the same place the app uses. setUp idles the main looper so the manager's
 * posted setup work has run before a test acts. The first test orders and restores with no payment
 * made. The second feeds purchase states straight into ResponseHandler.
 */
package com.pritator.lockWatchLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pritator.lockWatchLight.core.DefaultPreferencePreset;
import com.pritator.lockWatchLight.core.ProtectedStorage;
import com.pritator.lockWatchLight.core.SharedPreference;
import com.pritator.lockWatchLight.marketbilling.Consts;
import com.pritator.lockWatchLight.marketbilling.ResponseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
	private Context context;
	private BillingManager billing;

	@Before
	public void setUp() {
		new DefaultPreferencePreset();
		context = RuntimeEnvironment.getApplication();
		billing = new BillingManager(context);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean isFullVersion() {
		return new ProtectedStorage(context.getSharedPreferences(SharedPreference.getGlobalFile(),
				Context.MODE_PRIVATE)).isFullVersion();
	}

	@Test
	public void unpaidStoreCancelsOrderAndRestoresNothing() {
		assertTrue(billing.billingDoPurchase("wp_clock_2_full"));
		// Idling runs the posted response, so the toast exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.purchaseCanceled), ShadowToast.getTextOfLatestToast());
		assertFalse(isFullVersion());

		assertTrue(billing.billingRestoreTransactions());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(isFullVersion());
	}

	@Test
	public void purchaseStoresFullVersionAndRefundTakesItBack() {
		ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, "wp_clock_2_full", 1L, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(isFullVersion());

		// A later refund of the same product takes the full version back.
		ResponseHandler.purchaseResponse(Consts.PurchaseState.REFUNDED, "wp_clock_2_full", 2L, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(isFullVersion());
	}
}
