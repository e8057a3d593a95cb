package com.fenroza.app;

import com.google.gson.JsonObject;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class AddaBillingManager {

    private static BillingProcessor billingProcessor;

    private static boolean billingReady = false;

    private static PurchaseListener purchaseListener;

    public static void initBilling(final Context context) {
        if (BillingProcessor.a(context)) {
            billingProcessor = new BillingProcessor(context, "YOUR_GOOGLE_PLAY_LICENSE_KEY", "YOUR_MERCHANT_ID", new BillingProcessor.BillingHandler() {
                @Override
                public final void a(String productId, TransactionDetails details) {
                    if (productId.equals("remove_ads_1")) {
                        FenrozaApp.showMessage(context, "Please reopen app to experience ad-free Adda");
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
                public final void a() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public final void run() {
                            FenrozaApp.showToast(context, context.getString(R.string.something_went_wrong));
                        }
                    });

                }

                @Override
                public final void b() {
                    billingReady = true;
                    billingProcessor.d();
                    List<String> listOfOwnedProducts = billingProcessor.d.d();
                    final boolean isPurchasedRemoveAds;

                    if (listOfOwnedProducts.contains("remove_ads_1")) {
                        isPurchasedRemoveAds = true;
                        AppPreferences.editor.putBoolean("KEY_ADS_ENABLED", false).commit();
                    } else {
                        isPurchasedRemoveAds = false;
                        AppPreferences.editor.putBoolean("KEY_ADS_ENABLED", true).commit();
                    }

                    if (listOfOwnedProducts.contains("adda_gold_one") ||
                            listOfOwnedProducts.contains("adda_gold_two") ||
                            listOfOwnedProducts.contains("adda_gold_three")) {
                        AppPreferences.editor.putBoolean("KEY_IS_ADDA_GOLD_USER", true).commit();
                        AppPreferences.editor.putBoolean("KEY_ADS_ENABLED", false).commit();
                    } else {
                        if (AppPreferences.isAddaGoldUser()) {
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

                    TransactionDetails removeAdsDetails = billingProcessor.c("remove_ads_1");
                    if (removeAdsDetails != null) {
                        String serverPurchaseId = AppPreferences.getPreferences().getString("KEY_SUBSCRIPTION_ORDER_ID", "");
                        if (! TextUtils.equals(serverPurchaseId, removeAdsDetails.e.c.a)) {
                            verifySubscription(removeAdsDetails);
                        }
                    }

                    TransactionDetails goldOneDetails = billingProcessor.c("adda_gold_one");
                    if (goldOneDetails != null) {
                        String serverPurchaseId = AppPreferences.getPreferences().getString("KEY_GOLD_SUBSCRIPTION_ORDER_ID", "");
                        if (! TextUtils.equals(serverPurchaseId, goldOneDetails.e.c.a)) {
                            verifyGoldSubscription(context, goldOneDetails);
                        }
                    }
                    TransactionDetails goldTwoDetails = billingProcessor.c("adda_gold_two");
                    if (goldTwoDetails != null) {
                        String serverPurchaseId = AppPreferences.getPreferences().getString("KEY_GOLD_SUBSCRIPTION_ORDER_ID", "");
                        if (! TextUtils.equals(serverPurchaseId, goldTwoDetails.e.c.a)) {
                            verifyGoldSubscription(context, goldTwoDetails);
                        }
                    }
                    TransactionDetails goldThreeDetails = billingProcessor.c("adda_gold_three");
                    if (goldThreeDetails != null) {
                        String serverPurchaseId = AppPreferences.getPreferences().getString("KEY_GOLD_SUBSCRIPTION_ORDER_ID", "");
                        if (! TextUtils.equals(serverPurchaseId, goldThreeDetails.e.c.a)) {
                            verifyGoldSubscription(context, goldThreeDetails);
                        }
                    }
                }
            });

            billingProcessor.b();
        }

    }

    private static void verifyGoldSubscription(final Context context, final TransactionDetails details) {
        FenrozaApiClient.getApi().subscribeAddaGold(details.e.c.a, details.e.c.c, details.e.a, new Callback<ApiResponse>() {
            @Override
            public final void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    AppPreferences.editor.putString("KEY_GOLD_SUBSCRIPTION_ORDER_ID", details.e.c.a).commit();
                    AppPreferences.editor.putBoolean("KEY_IS_ADDA_GOLD_USER", true).commit();
                    AppPreferences.editor.putBoolean("KEY_ADS_ENABLED", false).commit();
                    JsonObject responseObject = apiResponse.asObject();
                    int rosesRemaining = 0;
                    if (responseObject.b("num_roses")) {
                        rosesRemaining = responseObject.c("num_roses").asInt();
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

    private static void verifySubscription(final TransactionDetails details) {
        FenrozaApiClient.getApi().subscribeRemoveAds(details.e.c.a, details.e.c.c, details.e.a, new Callback<ApiResponse>() {
            @Override
            public final void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    AppPreferences.editor.putString("KEY_SUBSCRIPTION_ORDER_ID", details.e.c.a).commit();
                    AppPreferences.editor.putBoolean("KEY_ADS_ENABLED", false).commit();
                }
            }

            @Override
            public final void failure(RetrofitError retrofitError) {
            }
        });
    }

    public static void purchaseRemoveAds(Context context) {
        if (!BillingProcessor.a(context)) {
            FenrozaApp.showToast(context, context.getString(R.string.in_app_billing_error));
            return;
        }
        if (billingProcessor == null || !billingProcessor.c()) {
            return;
        }
        billingProcessor.b((Activity) context, "remove_ads_1");
    }

    public static void purchaseProduct(Context context, String productId, PurchaseListener listener) {
        purchaseListener = listener;
        if (!BillingProcessor.a(context)) {
            FenrozaApp.showToast(context, context.getString(R.string.in_app_billing_error));
            return;
        }
        if (billingProcessor == null || !billingProcessor.c()) {
            return;
        }
        billingProcessor.b((Activity) context, productId);
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingProcessor != null) {
            return billingProcessor.a(requestCode, resultCode, data);
        }
        return false;
    }

    public static SkuDetails getSkuDetails(String productId) {
        return billingProcessor.c(productId, "subs");
    }

    public static boolean isBillingReady() {
        return billingReady;
    }

    public static String getPriceWholePart(String sku) {
        if (!billingReady) return "";
        SkuDetails details = getSkuDetails(sku);

        if (details != null) {
            String price = details.o.replaceAll("\\s", "");
            int dotIndex = price.indexOf(".");
            return dotIndex >= 0 ? price.substring(0, dotIndex) : price;
        }

        return  "";
    }


    public interface PurchaseListener {
        void onProductPurchased();
    }

}
