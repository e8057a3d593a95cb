/*
 * Checks in-app billing against a stubbed billing service and the stub server. With no billing
 * service, the remove-ads purchase is refused with a toast. A subscription whose order the server
 * knows turns ads off, and a gold subscription whose order it does not know leaves the user
 * without gold. Before each test, setUp starts a fresh server, signs in a new user and resets the
 * billing manager's static state. playStoreWithSubscription must run before
 * AddaBillingManager.initBilling so that the bind finds the stub, and await polls while draining
 * the main looper so queued callbacks can run.
 */
package com.fenroza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)

public class PurchasesAndAdsTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        AppPrefs.init(app);
        AppPreferences.init(app);
        // A new user is made for each test, and the session opened for it becomes the app's
        // cookie, so requests go out as that user.
        JsonObject user = server.store.createUser("en");
        user.addProperty("gender", "female");
        AppPrefs.setCookie(server.store.openSession(user.get("id").getAsString()));
        // the billing manager keeps its processor in statics, which outlive an earlier test
        for (String name : new String[]{"billingProcessor", "billingReady"}) {
            // getDeclaredField finds the private statics by name, so renaming either field in
            // AddaBillingManager makes setUp throw NoSuchFieldException.
            java.lang.reflect.Field field = AddaBillingManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // The processor is cleared to null and the ready flag set to FALSE, so every test
            // starts with billing not set up; the receiver argument is null because the fields are
            // static.
            field.set(null, name.equals("billingReady") ? (Object) Boolean.FALSE : null);
        }
    }

    /**
     * Polls the condition up to 500 times, idling the main looper and sleeping 10 ms between
     * checks, so it waits about five seconds at most. When time runs out it returns without
     * failing, and the assertions that follow report the failure.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The Play store as this test sets it up: it holds the given subscription purchase. */
    private void playStoreWithSubscription(final String purchaseData) {
        // This one intent object is registered with both the package manager and the application
        // below, so the app's bind to the billing action on the store package resolves to the
        // stub.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        // Without this resolve entry the bind finds no service, which is the state the first test
        // relies on.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        IInAppBillingService.Stub store = new IInAppBillingService.Stub() {
            public int isBillingSupported(int v, String p, String t) { return 0; }
            public Bundle getSkuDetails(int v, String p, String t, Bundle b) { return new Bundle(); }
            public Bundle getBuyIntent(int v, String p, String s, String t, String d) { return new Bundle(); }
            // Only the subscription query returns the purchase, with one signature entry so the
            // data and signature lists stay the same length. Every other type gets empty lists.
            // RESPONSE_CODE 0 marks the call as successful.
            public Bundle getPurchases(int v, String p, String type, String token) {
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", 0);
                ArrayList<String> data = new ArrayList<>();
                ArrayList<String> signatures = new ArrayList<>();
                if ("subs".equals(type)) {
                    data.add(purchaseData);
                    signatures.add("");
                }
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return answer;
            }
            public int consumePurchase(int v, String p, String t) { return 0; }
            public int stub(int v, String p, String t) { return 0; }
            public Bundle getBuyIntentToReplaceSkus(int v, String p, java.util.List<String> o, String n, String t, String d) { return new Bundle(); }
            public Bundle getBuyIntentExtraParams(int v, String p, String s, String t, String d, Bundle b) { return new Bundle(); }
            public Bundle getPurchaseHistory(int v, String p, String t, String c, Bundle b) { return new Bundle(); }
            public int isBillingSupportedExtraParams(int v, String p, String t, Bundle b) { return 0; }
        };
        // Binding the intent hands back this stub as the service binder, so the app talks to it
        // in-process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), store);
    }

    @Test
    public void withoutThePlayStoreAdsStayOnAndRemoveAdsIsRefused() {
        // No resolve entry is registered in this test, so billing never becomes ready.
        AddaBillingManager.initBilling(app);
        assertFalse(AddaBillingManager.isBillingReady());
        assertFalse(AdsManager.isAdsDisabled());
        // The refusal is visible only as a toast carrying the billing error string.
        AddaBillingManager.purchaseRemoveAds(app);
        assertEquals(app.getString(com.makefriends.status.video.R.string.in_app_billing_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRemoveAdsSubscriptionIsVerifiedByTheServerAndTurnsAdsOff() throws Exception {
        // The server is told this order id belongs to remove_ads_1, which matches the orderId and
        // productId in the purchase JSON below; the gold test leaves this step out.
        server.people.playOrders.put("GPA.1001", "remove_ads_1");
        playStoreWithSubscription("{\"orderId\":\"GPA.1001\",\"packageName\":\"com.makefriends.status.video\","
                + "\"productId\":\"remove_ads_1\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"tok\"}");
        AddaBillingManager.initBilling(app);
        // The test waits on the stored order id, the last visible effect, rather than on billing
        // readiness alone.
        await(() -> "GPA.1001".equals(AppPrefs.getPreferences().getString("KEY_SUBSCRIPTION_ORDER_ID", "")));
        assertTrue(AddaBillingManager.isBillingReady());
        assertEquals("GPA.1001", AppPrefs.getPreferences().getString("KEY_SUBSCRIPTION_ORDER_ID", ""));
        assertTrue(AdsManager.isAdsDisabled());

        // with ads off the step after an interstitial runs at once
        final boolean[] finished = {false};
        // No wait follows this call: with ads disabled, the listener must get
        // onInterstitialFinished during showInterstitial itself.
        AdsManager.showInterstitial(new AdsManager.AdEventListener() {
            public void onBannerLoaded() { }
            public void onInterstitialShown() { }
            public void onInterstitialFinished() { finished[0] = true; }
            public void onAdFailed() { }
        });
        assertTrue(finished[0]);
    }

    @Test
    public void aGoldPurchaseThePlayStoreDoesNotVouchForIsRefused() throws Exception {
        // This order id is never put into server.people.playOrders, so the server has no record of
        // it.
        playStoreWithSubscription("{\"orderId\":\"GPA.FAKE\",\"packageName\":\"com.makefriends.status.video\","
                + "\"productId\":\"adda_gold_one\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"tok\"}");
        AddaBillingManager.initBilling(app);
        // The gold flag is read with a default of true. The second wait therefore ends only once
        // the flag has been written as false, not merely while the key is absent.
        await(AddaBillingManager::isBillingReady);
        await(() -> !AppPrefs.getPreferences().getBoolean("KEY_IS_ADDA_GOLD_USER", true));
        assertFalse(AppPrefs.getPreferences().getBoolean("KEY_IS_ADDA_GOLD_USER", true));
        // No gold order id is stored for the refused purchase.
        assertEquals("", AppPrefs.getPreferences().getString("KEY_GOLD_SUBSCRIPTION_ORDER_ID", ""));
    }
}
