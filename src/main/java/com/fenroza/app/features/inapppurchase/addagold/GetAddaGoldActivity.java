/*
 * Offers three gold products for in-app purchase. onCreate shows the stored coin balance and
 * routes taps on each product's container and its buy button to one handler per product. When
 * billing is ready, it fills the three price labels from the store's SKU details. Each handler
 * hands a fixed product id to AddaBillingManager.purchaseProduct, whose completion callback sets
 * RESULT_OK and finishes, while onActivityResult lets the billing manager consume purchase results
 * first. Close and back finish without setting a result, so a caller that used
 * startActivityForResult sees RESULT_CANCELED.
 */
package com.fenroza.app.features.inapppurchase.addagold;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.anjlab.android.iab.v3.SkuDetails;
import com.fenroza.app.AddaBillingManager;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.BaseActivity2;
import com.fenroza.app.ViewUtils;
import com.makefriends.status.video.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GetAddaGoldActivity extends BaseActivity2 {

  public static String userIdKey = "user_id";
  public static String userNameKey = "user_name";

  @BindView(R.id.cross_icon)
  ImageView buttonClose;
  private String sourceTag = "";
  private String sourceName = "";
  @BindView(R.id.textview_title_text)
  TextView textViewTitleText;

  @BindView(R.id.slot_1_price)
  TextView priceProduct1;

  @BindView(R.id.slot_2_price)
  TextView priceProduct2;

  @BindView(R.id.slot_3_price)
  TextView priceProduct3;

  @BindView(R.id.textview_adda_coins)
  TextView textViewAddaCoins;

  @BindView(R.id.purchase_option_1_container)
  RelativeLayout productOneContainer;

  @BindView(R.id.purchase_option_2_parent)
  FrameLayout productTwoContainer;

  @BindView(R.id.purchase_option_3_container)
  RelativeLayout productThreeContainer;

  @BindView(R.id.buy_product_one)
  FrameLayout buyProductOne;

  @BindView(R.id.buy_product_two)
  FrameLayout buyProductTwo;

  @BindView(R.id.buy_product_three)
  FrameLayout buyProductThree;

  /**
   * Static, so the value read by the latest onCreate is shared by every instance of this screen.
   */
  private static String eventProperties = "";

  /**
   * Launches with no extras and not for a result, so no purchase outcome reaches the caller this
   * way, and eventProperties reads as null.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, GetAddaGoldActivity.class);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_get_adda_gold);
    ButterKnife.bind(this);

    eventProperties = getIntent().getStringExtra("event_properties");
    textViewAddaCoins.setText(String.valueOf(AppPrefs.getCurrentAddaCash()));

    buttonClose.setOnClickListener(v -> onCloseClicked(v));
    // Each listener is attached to both the product's container and its buy button, so a tap on
    // either starts the same purchase.
    View.OnClickListener productOneClickListener = v -> onProductOneClicked(v);
    View.OnClickListener productTwoClickListener = v -> onProductTwoClicked(v);
    View.OnClickListener productThreeClickListener = v -> onProductThreeClicked(v);

    productOneContainer.setOnClickListener(productOneClickListener);
    productTwoContainer.setOnClickListener(productTwoClickListener);
    productThreeContainer.setOnClickListener(productThreeClickListener);

    buyProductOne.setOnClickListener(productOneClickListener);
    buyProductTwo.setOnClickListener(productTwoClickListener);
    buyProductThree.setOnClickListener(productThreeClickListener);

    // Prices are filled only when billing is ready; otherwise the labels keep whatever text the
    // layout gives them.
    if (AddaBillingManager.isBillingReady()) {
      SkuDetails skuDetails1 = AddaBillingManager.getSkuDetails("adda_gold_one");
      SkuDetails skuDetails2 = AddaBillingManager.getSkuDetails("adda_gold_two");
      SkuDetails skuDetails3 = AddaBillingManager.getSkuDetails("adda_gold_three");
      // Only the first product's details are null-checked, and that check decides whether all
      // three labels are set.
      if (skuDetails1 != null) {
        // Removes all whitespace, then keeps everything before the first dot, so "$ 4.99" becomes
        // "$4.99" and then "$4".
        priceProduct1.setText(skuDetails1.priceText.replaceAll("\\s", "").substring(0, skuDetails1.priceText.replaceAll("\\s", "").indexOf(".")));
        priceProduct2.setText(skuDetails2.priceText.replaceAll("\\s", "").substring(0, skuDetails2.priceText.replaceAll("\\s", "").indexOf(".")));
        priceProduct3.setText(skuDetails3.priceText.replaceAll("\\s", "").substring(0, skuDetails3.priceText.replaceAll("\\s", "").indexOf(".")));
      }
    }

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The billing manager is offered the result first; the base class handles it only when the
    // manager returns false.
    if (!AddaBillingManager.handleActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  private void onCloseClicked(View view) {
    finish();
  }

  private void onProductOneClicked(View view) {
    ViewUtils.bounce(view);

    // Only a completed purchase runs onPurchaseComplete; this handler itself does not close the
    // screen.
    AddaBillingManager.purchaseProduct(this, "adda_gold_one", () -> onPurchaseComplete());
  }

  private void onProductTwoClicked(View view) {
    ViewUtils.bounce(view);

    AddaBillingManager.purchaseProduct(this, "adda_gold_two", () -> onPurchaseComplete());
  }

  private void onProductThreeClicked(View view) {
    ViewUtils.bounce(view);

    AddaBillingManager.purchaseProduct(this, "adda_gold_three", () -> onPurchaseComplete());
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  private void onPurchaseComplete() {
    // Callers that used startActivityForResult, such as PremiumGroupDialog with request code 6516,
    // receive RESULT_OK here.
    setResult(Activity.RESULT_OK);
    finish();
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wrapping the base context lets Calligraphy apply its fonts to views inflated by this
    // activity.
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

}
