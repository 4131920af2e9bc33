/*
 * Wraps the market billing service so the premium unlock can be bought or restored, and turns
 * purchase state callbacks into a stored full-version flag. The constructor runs initBilling. That
 * creates a Handler, an inner observer and a BillingService tied to the context, registers the
 * observer with ResponseHandler and asks whether billing is supported. The observer's callbacks
 * set billingSupported and write the flag into the global preference file, so billingDoPurchase
 * can only succeed after onBillingSupported has reported true. shutdown reverses the registration
 * and releases the service.
 */
package com.pritator.lockWatchLight;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.pritator.lockWatchLight.core.ProtectedStorage;
import com.pritator.lockWatchLight.core.SharedPreference;
import com.pritator.lockWatchLight.marketbilling.BillingService;
import com.pritator.lockWatchLight.marketbilling.Consts;
import com.pritator.lockWatchLight.marketbilling.PurchaseObserver;
import com.pritator.lockWatchLight.marketbilling.ResponseHandler;

/**
 * Manages "In-App-Billing" and initiates unlocking of "Premium" features.
 */
public class BillingManager
{

    private static final String TAG = BillingManager.class.getName();

    /**
     * Created once in initBilling. billingRestoreTransactions and shutdown use it without a null
     * check, so they rely on initBilling having run, which the constructor ensures.
     */
    private BillingService mBillingService;
    /**
     * new Handler() binds to the Looper of the thread that runs initBilling, so the manager must
     * be built on a thread that has one. The observer receives it for delivering callbacks.
     */
    private Handler mHandler;
    private WpClockPurchaseObserver mWpClockPurchaseObserver;
    /**
     * Stays false until the observer's onBillingSupported callback sets it, so a purchase
     * requested before that callback is refused with a toast.
     */
    private boolean billingSupported;
    /**
     * Guards initBilling so repeated calls create no second service and register no second
     * observer. shutdown does not reset it, so calling initBilling on the same instance after
     * shutdown does nothing.
     */
    private boolean initialized = false;
    private final Context context;

    public BillingManager(Context context)
    {
        this.context = context;
        initBilling();
    }

    /**
     * Returns false without contacting the service while billing is unsupported or not yet
     * confirmed. Otherwise it returns what requestPurchase reports, and the purchase outcome
     * arrives later through onPurchaseStateChange.
     */
    public boolean billingDoPurchase(String item)
    {
        Log.x(3);
        Log.d(TAG, "billingDoPurchase() item: " + item);
        if (!billingSupported)
        {
            Log.x(2);
            Toast.makeText(context, context.getString(R.string.billingNotSupported),
                    Toast.LENGTH_LONG).show();
            return false;
        } else
        {
            return mBillingService.requestPurchase(item, null);
        }
    }

    public boolean billingRestoreTransactions()
    {
        Log.d(TAG, "billingRestoreTransactions() ");
        return mBillingService.restoreTransactions();
    }

    public void initBilling()
    {
        Log.d(TAG, "init()");
        if (!initialized)
        {
            Log.d(TAG, "initializing ..");
            initialized = true;

            mHandler = new Handler();
            mWpClockPurchaseObserver = new WpClockPurchaseObserver(mHandler);
            mBillingService = new BillingService();
            mBillingService.setContext(context);
            ResponseHandler.register(mWpClockPurchaseObserver);
            // The return value here only decides which message is logged. billingSupported is set
            // by the observer callback instead.
            if (!mBillingService.checkBillingSupported())
            {
                Log.d(TAG, "Billing is not supported!");
                Log.x(2);
            } else
            {
                Log.d(TAG, "Billing is supported!");
            }
        }
    }

    public void shutdown()
    {
        // Reverses the ResponseHandler registration made in initBilling, then unbinds the service.
        ResponseHandler.unregister(mWpClockPurchaseObserver);
        mBillingService.unbind();
    }

    /**
     * Inner class, so its callbacks can write the enclosing manager's billingSupported and use its
     * context for toasts and preferences.
     */
    private class WpClockPurchaseObserver extends PurchaseObserver
    {
        public WpClockPurchaseObserver(Handler handler)
        {
            super(BillingManager.this.context, handler);
        }

        @Override
        public void onBillingSupported(boolean supported)
        {
            Log.d(TAG, String.format("Billing supported: %b", supported));
            billingSupported = supported;
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload)
        {
            Log.d(TAG, "onPurchaseStateChange() itemId: " + itemId + ", purchaseState: " + purchaseState);
            // PURCHASED stores the full-version flag (1L) in the global preference file; any other
            // state clears it.
            if (purchaseState == Consts.PurchaseState.PURCHASED)
            {
                Log.i(TAG, "Unlocking all features ..");
                Log.x(4);
                Toast.makeText(BillingManager.this.context, BillingManager.this.context.getString(R.string.purchaseOK),
                        Toast.LENGTH_LONG).show();
                // A new ProtectedStorage is wrapped around the global preference file for each
                // write.
                new ProtectedStorage(BillingManager.this.context.getSharedPreferences(
                        SharedPreference.getGlobalFile(), Context.MODE_PRIVATE)).setFullVersionsPurchased(1L);
            } else
            {
                // CANCELED and REFUNDED each show a toast. Any other state shows none.
                if (purchaseState == Consts.PurchaseState.CANCELED)
                {
                    Toast.makeText(BillingManager.this.context,
                            BillingManager.this.context.getString(R.string.purchaseCanceled),
                            Toast.LENGTH_LONG).show();
                } else
                    if (purchaseState == Consts.PurchaseState.REFUNDED)
                    {
                        Toast.makeText(BillingManager.this.context,
                                BillingManager.this.context.getString(R.string.purchaseRefunded),
                                Toast.LENGTH_LONG).show();
                    }

                Log.i(TAG, "Locking all features ..");
                new ProtectedStorage(BillingManager.this.context.getSharedPreferences(
                        SharedPreference.getGlobalFile(), Context.MODE_PRIVATE)).setFullVersionsPurchased(0L);
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode)
        {
            Log.d(TAG, "onRequestPurchaseResponse() request: " + request.mProductId
                    + ", response: " + responseCode);
            // All three branches only log. Unlocking is driven by onPurchaseStateChange, not by
            // this response.
            if (responseCode == Consts.ResponseCode.RESULT_OK)
            {
                Log.d(TAG, "purchase was successfully sent to server");
            } else
                if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED)
                {
                    Log.d(TAG, "user canceled purchase");
                } else
                {
                    Log.x(5);
                    Log.d(TAG, "purchase failed");
                }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode)
        {
            Log.d(TAG, "onRestoreTransactionsResponse() response: " + responseCode);
            // Only logs the outcome. The full-version flag is not touched here.
            if (responseCode == Consts.ResponseCode.RESULT_OK)
            {
                Log.x(6);
                Log.d(TAG, "completed RestoreTransactions request");
            } else
            {
                Log.x(7);
                Log.d(TAG, "RestoreTransactions error: " + responseCode);
            }

        }
    }
}
