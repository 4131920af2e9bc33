/*
 * Stand-in for the store's in-app billing (not rebuilt). It answers as a store does for a user
 * who has paid nothing: billing is supported, a purchase request ends canceled, a restore finds
 * no purchase.
 */
package com.pritator.lockWatchLight.marketbilling;

import android.content.Context;

public class BillingService {

	/**
	 * One purchase request, named by its product.
	 */
	public class RequestPurchase {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	/**
	 * One request to restore the purchases made before.
	 */
	public class RestoreTransactions {
	}

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean checkBillingSupported() {
		ResponseHandler.billingSupported(true);
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		RequestPurchase request = new RequestPurchase(productId);
		ResponseHandler.requestPurchaseResponse(request, Consts.ResponseCode.RESULT_USER_CANCELED);
		ResponseHandler.purchaseResponse(Consts.PurchaseState.CANCELED, productId,
				System.currentTimeMillis(), developerPayload);
		return true;
	}

	public boolean restoreTransactions() {
		ResponseHandler.restoreTransactionsResponse(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
		return true;
	}

	/**
	 * Here unbind only drops the context, as nothing was bound; the store's own BillingService
	 * unbinds from the store's billing service.
	 */
	public void unbind() {
		context = null;
	}
}
