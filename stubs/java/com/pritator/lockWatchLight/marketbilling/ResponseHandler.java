/*
 * Stand-in for the store's in-app billing (not rebuilt): hands the billing answers to the
 * registered observer. purchaseResponse is the store's side of a purchase; only a test calls it.
 */
package com.pritator.lockWatchLight.marketbilling;

public class ResponseHandler {
	private static PurchaseObserver observer;

	public static synchronized void register(PurchaseObserver purchaseObserver) {
		observer = purchaseObserver;
	}

	public static synchronized void unregister(PurchaseObserver purchaseObserver) {
		if (observer == purchaseObserver) {
			observer = null;
		}
	}

	static synchronized void billingSupported(final boolean supported) {
		if (observer != null) {
			final PurchaseObserver o = observer;
			o.post(new Runnable() {
				public void run() {
					o.onBillingSupported(supported);
				}
			});
		}
	}

	static synchronized void requestPurchaseResponse(final BillingService.RequestPurchase request,
			final Consts.ResponseCode responseCode) {
		if (observer != null) {
			final PurchaseObserver o = observer;
			o.post(new Runnable() {
				public void run() {
					o.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	static synchronized void restoreTransactionsResponse(final BillingService.RestoreTransactions request,
			final Consts.ResponseCode responseCode) {
		if (observer != null) {
			final PurchaseObserver o = observer;
			o.post(new Runnable() {
				public void run() {
					o.onRestoreTransactionsResponse(request, responseCode);
				}
			});
		}
	}

	public static synchronized void purchaseResponse(final Consts.PurchaseState purchaseState,
			final String itemId, final long purchaseTime, final String developerPayload) {
		if (observer != null) {
			final PurchaseObserver o = observer;
			o.post(new Runnable() {
				public void run() {
					// Quantity is always 1 here and nothing is recorded; the sample's handler also
					// adds the purchase to its local database before telling the observer.
					o.onPurchaseStateChange(purchaseState, itemId, 1, purchaseTime, developerPayload);
				}
			});
		}
	}
}
