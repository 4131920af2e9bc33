/*
 * Stand-in for the store's in-app billing (not rebuilt): the constants BillingManager reads.
 */
package com.pritator.lockWatchLight.marketbilling;

public class Consts {
	/**
	 * What became of one purchase.
	 */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED
	}

	/**
	 * How the billing service answered a request.
	 */
	public enum ResponseCode {
		/**
		 * The billing sample also has codes such as RESULT_SERVICE_UNAVAILABLE, which are absent
		 * here.
		 */
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_ERROR
	}
}
