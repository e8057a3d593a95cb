/*
 * Connects GetAddaGoldActivity's view fields to the views of an inflated layout. The constructor
 * looks up each view by resource id in the source view and assigns it, cast to the declared class,
 * to the matching field on the activity. Each lookup passes a label naming the field it fills.
 * unbind reverses this by clearing the stored target and then setting each bound field back to
 * null. It may run only once per binding instance, and after it runs the activity's view fields
 * are null.
 */
package com.fenroza.app.features.inapppurchase.addagold;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenroza.app.ViewFinder;
import com.makefriends.status.video.R;

public class GetAddaGoldActivity_ViewBinding implements Unbinder {
    /**
     * Non-null between construction and unbind; null marks the bindings as cleared.
     */
    private GetAddaGoldActivity target;

    public GetAddaGoldActivity_ViewBinding(GetAddaGoldActivity target, View source) {
        this.target = target;

        // Ids and classes here must match both the layout and the activity's declared field types,
        // or the lookup or the cast cannot succeed.
        target.buttonClose = ViewFinder.findRequiredViewAsType(source, R.id.cross_icon, "field 'buttonClose'", ImageView.class);
        target.textViewTitleText = ViewFinder.findRequiredViewAsType(source, R.id.textview_title_text, "field 'textViewTitleText'", TextView.class);
        target.priceProduct1 = ViewFinder.findRequiredViewAsType(source, R.id.slot_1_price, "field 'priceProduct1'", TextView.class);
        target.priceProduct2 = ViewFinder.findRequiredViewAsType(source, R.id.slot_2_price, "field 'priceProduct2'", TextView.class);
        target.priceProduct3 = ViewFinder.findRequiredViewAsType(source, R.id.slot_3_price, "field 'priceProduct3'", TextView.class);
        target.textViewAddaCoins = ViewFinder.findRequiredViewAsType(source, R.id.textview_adda_coins, "field 'textViewAddaCoins'", TextView.class);
        target.productOneContainer = ViewFinder.findRequiredViewAsType(source, R.id.purchase_option_1_container, "field 'productOneContainer'", RelativeLayout.class);
        // Product two is bound through its parent id, purchase_option_2_parent, unlike the other
        // two product containers.
        target.productTwoContainer = ViewFinder.findRequiredViewAsType(source, R.id.purchase_option_2_parent, "field 'productTwoContainer'", FrameLayout.class);
        target.productThreeContainer = ViewFinder.findRequiredViewAsType(source, R.id.purchase_option_3_container, "field 'productThreeContainer'", RelativeLayout.class);
        target.buyProductOne = ViewFinder.findRequiredViewAsType(source, R.id.buy_product_one, "field 'buyProductOne'", FrameLayout.class);
        target.buyProductTwo = ViewFinder.findRequiredViewAsType(source, R.id.buy_product_two, "field 'buyProductTwo'", FrameLayout.class);
        target.buyProductThree = ViewFinder.findRequiredViewAsType(source, R.id.buy_product_three, "field 'buyProductThree'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        GetAddaGoldActivity target = this.target;
        // A second unbind throws, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields, so this binding no longer holds the activity
        // even though the field clearing follows.
        this.target = null;

        // After this, any use of the activity's view fields sees null.
        target.buttonClose = null;
        target.textViewTitleText = null;
        target.priceProduct1 = null;
        target.priceProduct2 = null;
        target.priceProduct3 = null;
        target.textViewAddaCoins = null;
        target.productOneContainer = null;
        target.productTwoContainer = null;
        target.productThreeContainer = null;
        target.buyProductOne = null;
        target.buyProductTwo = null;
        target.buyProductThree = null;
    }
}
