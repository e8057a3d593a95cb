/*
 * Wraps one shared in-app billing processor held in static fields, so the whole app uses a single
 * billing connection. initBilling must run first. It creates the processor. Once the library
 * reports that it is initialized, it matches owned subscriptions against the local preference
 * flags that turn ads off and mark gold membership. It also sends for server verification any
 * owned order whose id differs from the one last stored. Purchases started by purchaseRemoveAds or
 * purchaseProduct return through handleActivityResult into the same handler, which verifies them
 * with the server again.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class AddaBillingManager {

    /**
     * Created only by initBilling, and only when the billing service is available; otherwise it
     * stays null, so the public methods check for null, isInitialized or billingReady before using
     * it.
     */
    private static BillingProcessor billingProcessor;

    /**
     * Set to true in onBillingInitialized and never reset; getPriceWholePart returns an empty
     * string until then.
     */
    private static boolean billingReady = false;

    /**
     * The last listener passed to purchaseProduct, notified only after the server accepts a gold
     * purchase; being static, each later call replaces it.
     */
    private static PurchaseListener purchaseListener;

    /**
     * Does nothing when the billing service is unavailable, which leaves billingProcessor null and
     * billingReady false.
     */
    public static void initBilling(final Context context) {
        if (BillingProcessor.isIabServiceAvailable(context)) {
            billingProcessor = new BillingProcessor(context, "YOUR_GOOGLE_PLAY_LICENSE_KEY", "YOUR_MERCHANT_ID", new BillingProcessor.IBillingHandler() {
                @Override
                public final void onProductPurchased(String productId, TransactionDetails details) {
                    // The ads flag is cleared locally before the server answers, and a rejected
                    // verifySubscription does not set it back.
                    if (productId.equals("remove_ads_1")) {
                        FenrozaApp.showToast(context, "Please reopen app to experience ad-free Adda");
                        AppPreferences.editor.putBoolean("KEY_ADS_ENABLED", false).commit();
                        if (details != null) {
                            verifySubscription(details);
                        }
                    } else if (productId.equals("adda_gold_one") || productId.equals("adda_gold_two") || productId.equals("adda_gold_three")) {
                        if (details != null) {
                            verifyGoldSubscription(context, details);
                        }
                    }
                }

                @Override
                public final void onPurchaseHistoryRestored() {
                }

                @Override
                public final void onBillingError(int errorCode, Throwable error) {
                    // Posting to the main looper makes the toast run on the UI thread, whichever
                    // thread reports the error.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public final void run() {
                            FenrozaApp.showToast(context, context.getString(R.string.something_went_wrong));
                        }
                    });

                }

                @Override
                public final void onBillingInitialized() {
                    billingReady = true;
                    // Owned purchases are refreshed from the store before they are listed, so the
                    // list reflects the account and not only the cached state.
                    billingProcessor.loadOwnedPurchasesFromGoogle();
                    List<String> listOfOwnedProducts = billingProcessor.listOwnedSubscriptions();
                    final boolean isPurchasedRemoveAds;

                    // The ads flag is rewritten on every start from ownership: true unless
                    // remove_ads_1 is owned, and the gold check below may clear it again.
                    if (listOfOwnedProducts.contains("remove_ads_1")) {
                        isPurchasedRemoveAds = true;
                        AppPreferences.editor.putBoolean("KEY_ADS_ENABLED", false).commit();
                    } else {
                        isPurchasedRemoveAds = false;
                        AppPreferences.editor.putBoolean("KEY_ADS_ENABLED", true).commit();
                    }

                    // Owning any gold tier turns ads off even when remove_ads_1 is not owned,
                    // overriding the value just written.
                    if (listOfOwnedProducts.contains("adda_gold_one") ||
                            listOfOwnedProducts.contains("adda_gold_two") ||
                            listOfOwnedProducts.contains("adda_gold_three")) {
                        AppPreferences.editor.putBoolean("KEY_IS_ADDA_GOLD_USER", true).commit();
                        AppPreferences.editor.putBoolean("KEY_ADS_ENABLED", false).commit();
                    } else {
                        // The local gold flag is set but no gold tier is owned, so the server is
                        // told to unsubscribe. Only on success is the flag cleared, and ads come
                        // back only if remove_ads_1 was not owned, which is why
                        // isPurchasedRemoveAds is final and captured here. On failure the flag
                        // stays set, so the call repeats at the next initialization.
                        if (AppPrefs.isAddaGoldUser()) {
                            FenrozaApiClient.getApi().unsubscribeAddaGold(new Callback()
            {
                @Override
                public final void success(Object o, Response response) {
                    AppPreferences.editor.putBoolean("KEY_IS_ADDA_GOLD_USER", false).commit();
                    if (!isPurchasedRemoveAds) {
                        AppPreferences.editor.putBoolean("KEY_ADS_ENABLED", true).commit();
                    }
                }

                @Override
                public final void failure(RetrofitError retrofitError) {
                }
            });
                        }
                    }

                    // Verifies again only when the store's order id differs from the one saved
                    // after the last successful server check, so an accepted order is not resent
                    // on every start.
                    TransactionDetails removeAdsDetails = billingProcessor.getSubscriptionTransactionDetails("remove_ads_1");
                    if (removeAdsDetails != null) {
                        String serverPurchaseId = AppPreferences.getPreferences().getString("KEY_SUBSCRIPTION_ORDER_ID", "");
                        if (! TextUtils.equals(serverPurchaseId, removeAdsDetails.purchaseInfo.purchaseData.orderId)) {
                            verifySubscription(removeAdsDetails);
                        }
                    }

                    // All three gold tiers compare against the single stored
                    // KEY_GOLD_SUBSCRIPTION_ORDER_ID with the same compare-then-verify step.
                    TransactionDetails goldOneDetails = billingProcessor.getSubscriptionTransactionDetails("adda_gold_one");
                    if (goldOneDetails != null) {
                        String serverPurchaseId = AppPreferences.getPreferences().getString("KEY_GOLD_SUBSCRIPTION_ORDER_ID", "");
                        if (! TextUtils.equals(serverPurchaseId, goldOneDetails.purchaseInfo.purchaseData.orderId)) {
                            verifyGoldSubscription(context, goldOneDetails);
                        }
                    }
                    TransactionDetails goldTwoDetails = billingProcessor.getSubscriptionTransactionDetails("adda_gold_two");
                    if (goldTwoDetails != null) {
                        String serverPurchaseId = AppPreferences.getPreferences().getString("KEY_GOLD_SUBSCRIPTION_ORDER_ID", "");
                        if (! TextUtils.equals(serverPurchaseId, goldTwoDetails.purchaseInfo.purchaseData.orderId)) {
                            verifyGoldSubscription(context, goldTwoDetails);
                        }
                    }
                    TransactionDetails goldThreeDetails = billingProcessor.getSubscriptionTransactionDetails("adda_gold_three");
                    if (goldThreeDetails != null) {
                        String serverPurchaseId = AppPreferences.getPreferences().getString("KEY_GOLD_SUBSCRIPTION_ORDER_ID", "");
                        if (! TextUtils.equals(serverPurchaseId, goldThreeDetails.purchaseInfo.purchaseData.orderId)) {
                            verifyGoldSubscription(context, goldThreeDetails);
                        }
                    }
                }
            });

            // None of the handler callbacks above run until initialize is called.
            billingProcessor.initialize();
        }

    }

    /**
     * Sends the order id, product id and raw response data to the server. On a pass response it
     * stores the order id so later starts skip this check, marks the user gold, turns ads off,
     * stores num_roses, then notifies purchaseListener if one is set. A non-pass response clears
     * the gold flag; a network failure changes nothing.
     */
    private static void verifyGoldSubscription(final Context context, final TransactionDetails details) {
        FenrozaApiClient.getApi().subscribeAddaGold(details.purchaseInfo.purchaseData.orderId, details.purchaseInfo.purchaseData.productId, details.purchaseInfo.responseData, new Callback<ApiResponse>() {
            @Override
            public final void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    AppPreferences.editor.putString("KEY_GOLD_SUBSCRIPTION_ORDER_ID", details.purchaseInfo.purchaseData.orderId).commit();
                    AppPreferences.editor.putBoolean("KEY_IS_ADDA_GOLD_USER", true).commit();
                    AppPreferences.editor.putBoolean("KEY_ADS_ENABLED", false).commit();
                    JsonObject responseObject = apiResponse.getAsJsonObject();
                    // Example: a response with "num_roses": 12 stores 12, while one without the
                    // key stores 0 and overwrites any earlier count.
                    int rosesRemaining = 0;
                    if (responseObject.has("num_roses")) {
                        rosesRemaining = responseObject.get("num_roses").getAsInt();
                    }
                    AppPreferences.editor.putInt("num_roses", rosesRemaining).commit();
                    FenrozaApp.showToast(context, "Subscribed to Adda Gold :D");
                    if (purchaseListener != null) {
                        purchaseListener.onProductPurchased();
                    }
                } else {
                    AppPreferences.editor.putBoolean("KEY_IS_ADDA_GOLD_USER", false).commit();
                }
            }

            @Override
            public final void failure(RetrofitError retrofitError) {
            }
        });
    }

    /**
     * The same server check for the remove-ads subscription: on a pass response it stores the
     * order id and keeps ads off, and any other outcome leaves all flags as they were.
     */
    private static void verifySubscription(final TransactionDetails details) {
        FenrozaApiClient.getApi().subscribeRemoveAds(details.purchaseInfo.purchaseData.orderId, details.purchaseInfo.purchaseData.productId, details.purchaseInfo.responseData, new Callback<ApiResponse>() {
            @Override
            public final void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    AppPreferences.editor.putString("KEY_SUBSCRIPTION_ORDER_ID", details.purchaseInfo.purchaseData.orderId).commit();
                    AppPreferences.editor.putBoolean("KEY_ADS_ENABLED", false).commit();
                }
            }

            @Override
            public final void failure(RetrofitError retrofitError) {
            }
        });
    }

    /**
     * The context is cast to Activity to launch the purchase flow. If billing has not finished
     * initializing, the call returns with no feedback.
     */
    public static void purchaseRemoveAds(Context context) {
        if (!BillingProcessor.isIabServiceAvailable(context)) {
            FenrozaApp.showToast(context, context.getString(R.string.in_app_billing_error));
            return;
        }
        if (billingProcessor == null || !billingProcessor.isInitialized()) {
            return;
        }
        billingProcessor.subscribe((Activity) context, "remove_ads_1");
    }

    public static void purchaseProduct(Context context, String productId, PurchaseListener listener) {
        // The listener is stored before any check, so it is replaced even when the purchase cannot
        // start.
        purchaseListener = listener;
        if (!BillingProcessor.isIabServiceAvailable(context)) {
            FenrozaApp.showToast(context, context.getString(R.string.in_app_billing_error));
            return;
        }
        if (billingProcessor == null || !billingProcessor.isInitialized()) {
            return;
        }
        billingProcessor.subscribe((Activity) context, productId);
    }

    /**
     * Returns true when the billing processor consumed the result, and false when there is no
     * processor, so the caller handles the result itself.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingProcessor != null) {
            return billingProcessor.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * Expects initBilling to have created the processor; getPriceWholePart checks billingReady
     * before calling this.
     */
    public static SkuDetails getSkuDetails(String productId) {
        return billingProcessor.getSubscriptionListingDetails(productId);
    }

    public static boolean isBillingReady() {
        return billingReady;
    }

    /**
     * Removes all whitespace from the price text and cuts everything from the first dot. For
     * example, "$ 1.99" becomes "$1", while "1,99 €" has no dot and comes back as "1,99€". It
     * returns an empty string before billing is ready or when the sku has no details.
     */
    public static String getPriceWholePart(String sku) {
        if (!billingReady) return "";
        SkuDetails details = getSkuDetails(sku);

        if (details != null) {
            String price = details.priceText.replaceAll("\\s", "");
            int dotIndex = price.indexOf(".");
            return dotIndex >= 0 ? price.substring(0, dotIndex) : price;
        }

        return  "";
    }


    /**
     * Callback for the screen that started purchaseProduct.
     */
    public interface PurchaseListener {
        void onProductPurchased();
    }

}
