/*
 * Lets the user choose how many roses to send to another user, sends them through the server API
 * and opens a chat with that user on success; it also offers a chat-request path and a screen for
 * getting gold. The rose balance is cached in the "num_roses" preference and replaced with
 * whatever the server returns after each send or purchase. When the cached balance is too small, a
 * purchase panel with three in-app products slides in with a circular reveal. A purchase goes from
 * a product click to billingProcessor.purchase, then to onActivityResult and the billing handler's
 * onProductPurchased, which reports it to the server and consumes it once the server accepts.
 * onCreate creates the billing processor, which later callbacks use and onDestroy releases.
 */
package com.fenroza.app.features.rose;

import com.fenroza.app.ApiResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.BaseActivity2;
import com.fenroza.app.DownloadHelper;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.TypefaceHelper;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.chat.ChatActivity;
import com.fenroza.app.features.inapppurchase.ChatRequestScreen;
import com.fenroza.app.features.inapppurchase.addagold.GetAddaGoldActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.makefriends.status.video.R;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SendRosesActivity extends BaseActivity2 {

    /**
     * Extra keys written by start() and read back in onCreate; they are public static and not
     * final, so any class can reassign them.
     */
    public static String userIdKey = "user_id";
    public static String userNameKey = "user_name";
    public static String showInfoKey = "show_info";
    /**
     * Replaced in onCreate by the user id extra, and passed as the recipient to every API call.
     */
    String userId = "";
    @BindView(R.id.button_close)
    ImageView buttonClose;
    @BindView(R.id.textview_num_roses_left)
    TextView textViewNumRosesLeft;
    @BindView(R.id.textview_info_text)
    TextView textViewInfo;
    @BindView(R.id.textview_selected_num_roses)
    TextView textViewSelectedNumRoses;
    @BindView(R.id.textview_title)
    TextView textViewTitleText;
    @BindView(R.id.button_send_roses)
    TextView buttonSendRoses;
    @BindView(R.id.button_minus)
    ImageView buttonMinus;
    @BindView(R.id.button_plus)
    ImageView buttonPlus;
    @BindView(R.id.imageview_selected_roses)
    ImageView imageViewSelectedRoses;
    @BindView(R.id.purchase_view)
    ConstraintLayout purchaseView;
    @BindView(R.id.purchase_view_container)
    CardView purchaseViewContainer;
    @BindView(R.id.button_buy_more)
    TextView buttonBuyMore;
    @BindView(R.id.buy_product_3_container)
    RelativeLayout productThreeContainer;
    @BindView(R.id.buy_product_2_container)
    FrameLayout productTwoContainer;
    @BindView(R.id.buy_product_1_container)
    RelativeLayout productOneContainer;
    @BindView(R.id.price_product_1)
    TextView priceProduct1;
    @BindView(R.id.price_product_2)
    TextView priceProduct2;
    @BindView(R.id.price_product_3)
    TextView priceProduct3;
    @BindView(R.id.buy_product_1)
    FrameLayout buyProductOne;
    @BindView(R.id.buy_product_2)
    FrameLayout buyProductTwo;
    @BindView(R.id.buy_product_3)
    FrameLayout buyProductThree;
    @BindView(R.id.linearlayout_send_request_container)
    LinearLayout sendRequestContainer;
    @BindView(R.id.textview_send_sepuest_message)
    TextView textViewSendRequestMessage;
    @BindView(R.id.button_send_request)
    TextView buttonSendRequest;
    @BindView(R.id.textview_hint_message)
    TextView textviewHintMessage;
    @BindView(R.id.textview_or)
    TextView textviewOr;
    @BindView(R.id.button_get_adda_gold)
    LinearLayout getAddaGoldButton;
    private String userName = "";
    /**
     * True selects the chat-request layout, false the send-only layout; onCreate defaults it to
     * true when the extra is absent.
     */
    private boolean showInfo = true;
    /**
     * Rose count chosen with the plus and minus buttons; onMinusClicked keeps it at 1 or more, and
     * nothing caps it from above.
     */
    private int roseCount = 1;
    /**
     * A value of -1 means the caller passed no position; any other value is echoed back in the
     * result of a successful chat request.
     */
    private int selectedPosition = -1;
    /**
     * Stays null when the billing service is unavailable, because onCreate returns before creating
     * it; onActivityResult and onDestroy both check for null.
     */
    private BillingProcessor billingProcessor;
    private static final String unusedKey = null;

    /**
     * Static, so the value from the most recent onCreate is shared across instances; it is logged
     * after a successful send.
     */
    static String eventProperties = "";

    /**
     * String.valueOf turns a null userId into the text "null", so onCreate never reads a null id
     * from intents built here; the selected-position extra is not set, so onCreate falls back to
     * -1.
     */
    public static void start(Context context, String userId, String userName, boolean showInfo, String eventProperties) {
        Intent intent = new Intent(context, SendRosesActivity.class);
        intent.putExtra(userIdKey, String.valueOf(userId));
        intent.putExtra(userNameKey, userName);
        intent.putExtra(showInfoKey, showInfo);
        intent.putExtra("event_properties", eventProperties);
        context.startActivity(intent);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its font handling apply to the views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_rose);
        ButterKnife.bind(this);

        userId = getIntent().getStringExtra(userIdKey);
        userName = getIntent().getStringExtra(userNameKey);

        // finish() only asks for the activity to close, so the rest of onCreate still runs with
        // the empty id.
        if (userId.equals("")) {
            finish();
        }

        showInfo = getIntent().getBooleanExtra(showInfoKey, true);
        eventProperties = getIntent().getStringExtra("event_properties");
        // Read from an extra that start() never puts, so only callers that build their own intent
        // supply a position.
        selectedPosition = getIntent().getIntExtra("selected_object_position", -1);

        TypefaceHelper.applyFont(this, textViewNumRosesLeft, "LATO_BLACK");
        TypefaceHelper.applyFont(this, textViewInfo, "LATO_BLACK");
        TypefaceHelper.applyFont(this, textViewSelectedNumRoses, "LATO_BLACK");
        TypefaceHelper.applyFont(this, textViewTitleText, "LATO_BLACK");
        TypefaceHelper.applyFont(this, priceProduct1, "LATO_BLACK");
        TypefaceHelper.applyFont(this, priceProduct2, "LATO_BLACK");
        TypefaceHelper.applyFont(this, priceProduct3, "LATO_BLACK");

        // In request mode the info line is rendered from HTML and the request message names the
        // user; send-only mode hides the request container and relabels the send button.
        if (showInfo == true) {
            String infoText = getResources().getString(R.string.send_rose_info) + " " + userName;
            textViewInfo.setVisibility(View.VISIBLE);
            textViewInfo.setText(TextFormatter.fromHtml(infoText));

            String message = "..and wait until " + userName + " accepts your request";

            textViewSendRequestMessage.setText(message);
        } else {
            // show different info - let user send roses
            // or not send roses
            sendRequestContainer.setVisibility(View.GONE);
            String infoText = "Surprise " + userName + " by sending a few roses!";
            textViewInfo.setText(infoText);
            String hintMessage = "Sending more roses will impress " + userName + " even more!";

            textviewHintMessage.setText(hintMessage);

            buttonSendRoses.setText("SEND ROSES");
        }

        // Shows the cached balance, which is 0 when nothing has been stored yet; it is refreshed
        // after each server response that carries num_roses.
        int numRoses = AppPrefs.getPreferences().getInt("num_roses", 0);
        textViewNumRosesLeft.setText(String.valueOf(numRoses));

        textViewSelectedNumRoses.setText(String.valueOf(roseCount));

        buttonClose.setOnClickListener(v -> onCloseClicked(v));
        buttonSendRoses.setOnClickListener(v -> onSendRosesClicked(v));
        buttonBuyMore.setOnClickListener(v -> onBuyMoreClicked(v));
        buttonSendRequest.setOnClickListener(v -> onSendRequestClicked(v));
        buttonPlus.setOnClickListener(v -> onPlusClicked(v));
        buttonMinus.setOnClickListener(v -> onMinusClicked(v));

        // in app buttons
        View.OnClickListener buyOneListener =
                v -> onProductOneClicked(v);

        View.OnClickListener buyTwoListener =
                v -> onProductTwoClicked(v);

        View.OnClickListener buyThreeListener =
                v -> onProductThreeClicked(v);

        productOneContainer.setOnClickListener(buyOneListener);
        productTwoContainer.setOnClickListener(buyTwoListener);
        productThreeContainer.setOnClickListener(buyThreeListener);
        buyProductOne.setOnClickListener(buyOneListener);
        buyProductTwo.setOnClickListener(buyTwoListener);
        buyProductThree.setOnClickListener(buyThreeListener);

        ImageUtils.loadResourceInto(this, R.drawable.rose_selection_1, imageViewSelectedRoses);

        // The gold button and the "or" separator are made visible only for users who are not gold
        // users.
        if (!AppPrefs.isAddaGoldUser()) {
            // show get adda gold option
            getAddaGoldButton.setOnClickListener(v -> {
                openAddaGold();
            });

            textviewOr.setVisibility(View.VISIBLE);
            getAddaGoldButton.setVisibility(View.VISIBLE);
        }

        // Without the billing service the method returns early; the UI above stays active, but
        // billingProcessor is never created and prices are never loaded.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            FenrozaApp.showToast(this, getString(R.string.in_app_billing_error));
            return;
        }


        // in-app payment setup
        billingProcessor = new BillingProcessor(this, "YOUR_LICENSE_KEY", unusedKey, new BillingProcessor.IBillingHandler() {
            // Maps the product id to a rose count (option 1 gives 5, option 2 gives 25, option 3
            // gives 50, any other id gives 0) and sends it to the server with the order id,
            // product id and raw response data. The purchase is consumed only after the server
            // accepts it, so a rejected or failed call leaves the product owned.
            @Override
            public final void onProductPurchased(String productId, TransactionDetails details) {
                // we need to know how many roses!
                // thats based on the product Id
                int records = 0;
                switch (productId) {
                    case "adda_valentine_rose_option_1":
                        records = 5;
                        break;
                    case "adda_valentine_rose_option_2":
                        records = 25;
                        break;
                    case "adda_valentine_rose_option_3":
                        records = 50;
                        break;
                }

                // With no transaction details nothing is reported and the purchase stays
                // unconsumed.
                if (details != null) {
                    FenrozaApiClient.getApi().buyRoses(records, details.purchaseInfo.purchaseData.orderId, details.purchaseInfo.purchaseData.productId, details.purchaseInfo.responseData, new Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            ApiResponse result = (ApiResponse) o;

                            if (FenrozaApiClient.isPassResponse(result, response) == true) {
                                // The balance is updated only when the response includes
                                // num_roses; the purchase is still consumed and the panel hidden
                                // either way.
                                if (result.getAsJsonObject().has("num_roses")) {
                                    JsonObject json = result.getAsJsonObject();
                                    int numRoses = json.get("num_roses").getAsInt();
                                    AppPrefs.editor.putInt("num_roses", numRoses).commit();

                                    textViewNumRosesLeft.setText(String.valueOf(AppPrefs.getPreferences().getInt("num_roses", 0)));

                                }

                                // finally, consume the purchase
                                billingProcessor.consumePurchase(productId);
                                // Called after consumption is requested, so the panel closes only
                                // once the server has accepted the purchase.
                                hidePurchaseView();

                                FenrozaApp.showToast(SendRosesActivity.this, getResources().getString(R.string.buy_rose_api_success_response_text));
                            } else {
                                FenrozaApp.showToast(SendRosesActivity.this, getResources().getString(R.string.buy_rose_api_fail_response_text));
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            FenrozaApp.showToast(SendRosesActivity.this, getResources().getString(R.string.buy_rose_api_fail_response_text));
                        }
                    });
                }
            }

            // Runs once billing is connected and replays every product still owned, meaning bought
            // but never consumed, to the server with the same mapping as onProductPurchased. Each
            // product gets its own buyRoses call. After the loop, prices are loaded onto the
            // product buttons.
            @Override
            public final void onBillingInitialized() {
                // initialize the UI with values from the restored purchases
                List<String> products = billingProcessor.listOwnedProducts();

                // Each owned product is handled on its own, so two unconsumed purchases make two
                // separate server calls that may finish in any order.
                for (int i = 0; i < products.size(); i++) {

                    int records = 0;
                    // get the rose count based on the product Id
                    switch (products.get(i)) {
                        case "adda_valentine_rose_option_1":
                            records = 5;
                            break;
                        case "adda_valentine_rose_option_2":
                            records = 25;
                            break;
                        case "adda_valentine_rose_option_3":
                            records = 50;
                            break;
                    }

                    // Products without stored transaction details are skipped and stay owned.
                    TransactionDetails transactionDetails = billingProcessor.getPurchaseTransactionDetails(products.get(i));

                    if (transactionDetails != null) {
                        // The anonymous callback can only capture effectively final locals, so the
                        // loop index is copied to pick the product to consume later.
                        final int copyIndex = i;
                        FenrozaApiClient.getApi().buyRoses(records, transactionDetails.purchaseInfo.purchaseData.orderId, transactionDetails.purchaseInfo.purchaseData.productId, transactionDetails.purchaseInfo.responseData, new Callback() {
                            @Override
                            public void success(Object o, Response response) {
                                ApiResponse result = (ApiResponse) o;

                                // Failures here show no message; the product stays owned and is
                                // replayed the next time billing initializes.
                                if (FenrozaApiClient.isPassResponse(result, response) == true) {
                                    if (result.getAsJsonObject().has("num_roses")) {
                                        JsonObject json = result.getAsJsonObject();
                                        int numRoses = json.get("num_roses").getAsInt();
                                        AppPrefs.editor.putInt("num_roses", numRoses).commit();

                                        textViewNumRosesLeft.setText(String.valueOf(AppPrefs.getPreferences().getInt("num_roses", 0)));

                                    }

                                    // finally, consume the purchase
                                    billingProcessor.consumePurchase(products.get(copyIndex));
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                            }
                        });
                    }
                }
                // get the prices and show them on the buttons
                showPrices();
            }

            // Restored purchase history is ignored here; owned products are handled in
            // onBillingInitialized instead.
            @Override
            public final void onPurchaseHistoryRestored() {
            }

            // Billing errors are not handled, so a failed purchase leaves the panel open with no
            // message.
            @Override
            public final void onBillingError(int errorCode, Throwable error) {
            }
        });

        // Starts the connection to the billing service; the handler's onBillingInitialized runs
        // after it connects.
        billingProcessor.initialize();
    }

    /**
     * Fills the three price labels from the store listings. All three are set inside the check on
     * the first listing, so the labels change only when option 1's listing is found.
     */
    private void showPrices() {
        SkuDetails one = billingProcessor.getPurchaseListingDetails("adda_valentine_rose_option_1");
        SkuDetails two = billingProcessor.getPurchaseListingDetails("adda_valentine_rose_option_2");
        SkuDetails three = billingProcessor.getPurchaseListingDetails("adda_valentine_rose_option_3");

        if (one != null) {
            priceProduct1.setText(trimPrice(one.priceText));
            priceProduct2.setText(trimPrice(two.priceText));
            priceProduct3.setText(trimPrice(three.priceText));
        }
    }

    // drop whitespace and the decimal part of a formatted price
    private static String trimPrice(String price) {
        // Example: "$ 4.99" loses its space to become "$4.99", then is cut at the dot to "$4"; a
        // price with no dot, such as "1 200,00", becomes "1200,00" and is returned whole.
        String trimmed = price.replaceAll("\\s", "");
        int dot = trimmed.indexOf(".");
        return dot >= 0 ? trimmed.substring(0, dot) : trimmed;
    }

    @Override
    public void onDestroy() {
        // Released only after successful initialization; an exception from release is logged, and
        // super.onDestroy still runs.
        if (billingProcessor != null && billingProcessor.isInitialized()) {
            try {
                billingProcessor.release();
            } catch (Exception e) {
                Log.e("iabv3", "Error in release", e);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // inapp billing callback
        if (billingProcessor == null || !billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);

            // On RESULT_OK the returned intent's action decides the request mode: watchVideoAction
            // requests while ignoring the daily limit, and any other action requests with it.
            if (requestCode == 202) {
                if (resultCode == RESULT_OK) {
                    if (data.getAction().equals(ChatRequestScreen.watchVideoAction)) {
                        requestChat(true);
                    } else {
                        requestChat(false);
                    }
                }
            }

            // 6516 is the request code openAddaGold uses; on RESULT_OK the panel is hidden and the
            // balance label is refreshed from preferences.
            if (requestCode == 6516) {
                if (resultCode == RESULT_OK) {
                    hidePurchaseView();
                    int numRoses = AppPrefs.getPreferences().getInt("num_roses", 0);
                    textViewNumRosesLeft.setText(String.valueOf(numRoses));
                }
            }
        }
    }

    private void onCloseClicked(View v) {
        handleBack();
    }

    /**
     * The check uses the cached balance, not the server. For example, choosing 3 with a balance of
     * 2 opens the purchase panel and sends nothing.
     */
    private void onSendRosesClicked(View v) {
        int availableRoses = AppPrefs.getPreferences().getInt("num_roses", 0);

        if (roseCount > availableRoses) {
            // they don't have enough roses to send
            showPurchaseView();
            return;
        }

        ViewUtils.bounce(v);

        // On a passing response the returned balance is stored, the activity finishes, a chat with
        // the recipient opens and the event is logged; a failing response or network error only
        // shows a toast and leaves the screen open.
        FenrozaApiClient.getApi().sendRoses(roseCount, userId, new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse result = (ApiResponse) o;

                if (FenrozaApiClient.isPassResponse(result, response) == true) {
                    // call successful - sent the roses!
                    if (result.getAsJsonObject().has("num_roses") == true) {
                        // update prefs with new rose count
                        JsonObject json = result.getAsJsonObject();
                        int numRoses = json.get("num_roses").getAsInt();
                        AppPrefs.editor.putInt("num_roses", numRoses).commit();

                        textViewNumRosesLeft.setText(String.valueOf(AppPrefs.getPreferences().getInt("num_roses", 0)));
                    }

                    // finish activity
                    finish();

                    // open chat activity
                    Intent intent = new Intent(getBaseContext(), ChatActivity.class);
                    intent.putExtra("argUserID", userId);
                    startActivity(intent);

                    FenrozaApp.logEvent(eventProperties);
                } else {
                    FenrozaApp.showToast(SendRosesActivity.this, getResources().getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                FenrozaApp.showToast(SendRosesActivity.this, getResources().getString(R.string.something_went_wrong));
            }
        });
    }

    private void onBuyMoreClicked(View v) {
        showPurchaseView();
    }

    private void onSendRequestClicked(View v) {
        // Gold users send the request while ignoring the daily limit; other users send it with the
        // limit applied.
        if (AppPrefs.isAddaGoldUser() == true) {
            requestChat(true);
        } else {
            requestChat(false);
        }
    }


    /**
     * With an empty user id nothing is sent and the screen stays open.
     */
    private void requestChat(boolean ignoreDailyLimit) {
        if (!userId.equalsIgnoreCase("")) {
            // call api to send request
            sendFriendRequest(userId, ignoreDailyLimit);
        }
    }

    private void sendFriendRequest(String userId, boolean ignoreDailyRequestLimit) {
        // The ignore flag and its negation are passed as the two boolean arguments, so exactly one
        // of them is true in every call.
        FenrozaApiClient.getApi().requestAddaChat(userId, "", ignoreDailyRequestLimit, !ignoreDailyRequestLimit, new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse result = (ApiResponse) o;

                if (FenrozaApiClient.isPassResponse(result, response) == true) {
                    // The remaining-count toast appears only for non-gold users whose response
                    // includes the count; all others see a plain confirmation.
                    if (result.getAsJsonObject().has("remaining_chat_requests") && !AppPrefs.isAddaGoldUser()) {
                        int remaining = result.getAsJsonObject().get("remaining_chat_requests").getAsInt();

                        // let the user know of daily limit
                        FenrozaApp.showToast(SendRosesActivity.this, remaining + " free requests remaining for the day!");

                    } else {
                        FenrozaApp.showToast(SendRosesActivity.this, "Friend request sent!");
                    }

                    // The position goes back to the caller only when one was supplied; otherwise
                    // no result is set and the recipient's profile opens after finishing.
                    if (selectedPosition != -1) {
                        Intent i = new Intent();
                        i.putExtra("selected_object_position", selectedPosition);
                        setResult(RESULT_OK, i);
                    }

                    finish();

                    // view the guys profile in case you wish to
                    if (selectedPosition == -1) {
                        ProfileActivity.start(SendRosesActivity.this, userId);
                    }
                } else {
                    // A response whose error matches dailyLimitReachedAction opens the gold screen
                    // and keeps this activity open; the null check covers a missing body.
                    if (result != null && result.getAsJsonObject().has("error") && result.getAsJsonObject().getAsJsonPrimitive("error").getAsString().equals(ChatRequestScreen.dailyLimitReachedAction)) {
                        // friend request limit reached - show buy adda gold screen
                        openAddaGold();
                    } else {
                        // something else happened
                        setResult(RESULT_CANCELED);
                        // On other failures the result is cancelled and the activity closes; here
                        // the profile opens only when a position was supplied, the reverse of the
                        // success branch.
                        finish();

                        // view the guys profile incase you come back
                        if (selectedPosition != -1) {
                            ProfileActivity.start(SendRosesActivity.this, userId);
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                FenrozaApp.showToast(SendRosesActivity.this, "Something went wrong! Please try again.");
            }
        });
    }

    private void openAddaGold() {
        Intent i = new Intent(SendRosesActivity.this, GetAddaGoldActivity.class);
        // The request code must match the 6516 check in onActivityResult so the panel closes and
        // the balance refreshes when the gold screen returns OK.
        startActivityForResult(i, 6516);

    }

    /**
     * Starts the store purchase flow; its result comes back through onActivityResult to the
     * handler's onProductPurchased.
     */
    private void onProductOneClicked(View v) {

        ViewUtils.bounce(v);

        String productId = "adda_valentine_rose_option_1";
        billingProcessor.purchase(this, productId);
    }

    private void onProductTwoClicked(View v) {

        ViewUtils.bounce(v);
        String productId = "adda_valentine_rose_option_2";
        billingProcessor.purchase(this, productId);
    }

    private void onProductThreeClicked(View v) {

        ViewUtils.bounce(v);
        String productId = "adda_valentine_rose_option_3";
        billingProcessor.purchase(this, productId);
    }

    /**
     * Makes the panel visible and reveals it from the center of its container. Example: left 40,
     * right 680, top 200, bottom 1000 give cx 360 and cy 600; a width of 640 and height of 800
     * give max(360, 280) and max(600, 200), so the radius is hypot(360, 600), about 699.7, reached
     * over 300 ms.
     */
    private void showPurchaseView() {
        purchaseView.setVisibility(View.VISIBLE);

        // get the center for the clipping circle
        int cx = (purchaseViewContainer.getLeft() + purchaseViewContainer.getRight()) / 2;
        int cy = (purchaseViewContainer.getTop() + purchaseViewContainer.getBottom()) / 2;

        // get the final radius for the clipping circle
        float finalRadius = (float) Math.hypot(Math.max(cx, purchaseViewContainer.getWidth() - cx), Math.max(cy, purchaseViewContainer.getHeight() - cy));

        // create the animator for this view (the start radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(purchaseView, cx, cy, 0, finalRadius);

        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(300);
        anim.start();
    }

    private void onMinusClicked(View v) {
        DownloadHelper.vibrate(this);

        // Keeps the count at 1 or more: pressing minus at 1 gives 0, which is reset to 1.
        roseCount--;
        if (roseCount <= 0) {
            roseCount = 1;
        }

        textViewSelectedNumRoses.setText(String.valueOf(roseCount));

        showRoseImage(roseCount);
    }

    private void onPlusClicked(View v) {
        DownloadHelper.vibrate(this);

        // There is no upper limit; every count above 10 shows the same plus-10 image.
        roseCount++;

        textViewSelectedNumRoses.setText(String.valueOf(roseCount));

        showRoseImage(roseCount);
    }

    /**
     * Counts 1 through 10 each have their own drawable, and any other count falls to the plus-10
     * drawable; the buttons never produce a count below 1.
     */
    private void showRoseImage(int count) {
        int resId = R.drawable.rose_selection_1;

        switch (count) {
            case 1:
                resId = R.drawable.rose_selection_1;
                break;

            case 2:
                resId = R.drawable.rose_selection_2;
                break;

            case 3:
                resId = R.drawable.rose_selection_3;
                break;

            case 4:
                resId = R.drawable.rose_selection_4;
                break;

            case 5:
                resId = R.drawable.rose_selection_5;
                break;

            case 6:
                resId = R.drawable.rose_selection_6;
                break;

            case 7:
                resId = R.drawable.rose_selection_7;
                break;

            case 8:
                resId = R.drawable.rose_selection_8;
                break;

            case 9:
                resId = R.drawable.rose_selection_9;
                break;

            case 10:
                resId = R.drawable.rose_selection_10;
                break;

            default:
                resId = R.drawable.rose_selection_plus_10;
                break;
        }

        ImageUtils.loadResourceInto(this, resId, imageViewSelectedRoses);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Shared by the close button and the back key: the first press hides an open purchase panel,
     * and only a press with the panel hidden finishes the activity.
     */
    private void handleBack() {
        if (purchaseView.getVisibility() == View.VISIBLE) {
            // hide it
            hidePurchaseView();
        } else {
            finish();
        }
    }

    private void hidePurchaseView() {
        // The panel becomes GONE only when the animation ends, so during those 300 ms it still
        // counts as visible, and another back press starts another hide animation.
        if (purchaseView.getVisibility() == View.VISIBLE) {

            // get the center for the clipping circle
            int cx = (purchaseViewContainer.getLeft() + purchaseViewContainer.getRight()) / 2;
            int cy = (purchaseViewContainer.getTop() + purchaseViewContainer.getBottom()) / 2;

            // get the start radius for the clipping circle
            float finalRadius = (float) Math.hypot(Math.max(cx, purchaseViewContainer.getWidth() - cx), Math.max(cy, purchaseViewContainer.getHeight() - cy));

            // create the animator for this view (the end radius is zero)
            Animator anim = ViewAnimationUtils.createCircularReveal(purchaseView, cx, cy, finalRadius, 0);

            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(300);

            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    purchaseView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            anim.start();
        }
    }
}
