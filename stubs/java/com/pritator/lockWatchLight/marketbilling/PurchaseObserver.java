/*
 * Stand-in for the store's in-app billing (not rebuilt): the observer that gets the billing
 * answers, each run through the Handler it was built with.
 */
package com.pritator.lockWatchLight.marketbilling;

import android.content.Context;
import android.os.Handler;

public abstract class PurchaseObserver {
	private final Handler handler;

	/**
	 * The context is ignored here; the sample's observer keeps its activity to open the store's
	 * buy page.
	 */
	public PurchaseObserver(Context context, Handler handler) {
		this.handler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	void post(Runnable answer) {
		handler.post(answer);
	}
}
