/*
 * Wires the views of the send-roses screen into fields of SendRosesActivity and later clears them.
 * The constructor looks up each view in the given source view by resource id, casts it to the
 * declared widget type and stores it on the target. unbind then drops its reference to the target
 * and nulls every field the constructor filled. Construction must come before unbind, and unbind
 * can run only once, because a second call finds the stored target already null and throws.
 */
package com.fenroza.app.features.rose;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenroza.app.ViewFinder;
import com.makefriends.status.video.R;

public class SendRosesActivity_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind and null afterwards, which is how a repeated unbind
   * is detected.
   */
  private SendRosesActivity target;

  /**
   * Each lookup pairs a resource id with the field it fills and the widget class it is cast to,
   * and the quoted string names that field.
   */
  public SendRosesActivity_ViewBinding(SendRosesActivity target, View source) {
    this.target = target;

    // Ids and field names do not always match: buttonSendRoses is bound to textview_button_send
    // and buttonSendRequest to textview_request_to_chat, so trace views back to the layout by id
    // rather than by field name.
    target.textViewNumRosesLeft = ViewFinder.findRequiredViewAsType(source, R.id.textview_num_roses_left, "field 'textViewNumRosesLeft'", TextView.class);
    target.textViewSelectedNumRoses = ViewFinder.findRequiredViewAsType(source, R.id.textview_selected_num_rose, "field 'textViewSelectedNumRoses'", TextView.class);
    target.textViewInfo = ViewFinder.findRequiredViewAsType(source, R.id.textview_info, "field 'textViewInfo'", TextView.class);
    target.buttonSendRoses = ViewFinder.findRequiredViewAsType(source, R.id.textview_button_send, "field 'buttonSendRoses'", TextView.class);
    target.buttonSendRequest = ViewFinder.findRequiredViewAsType(source, R.id.textview_request_to_chat, "field 'buttonSendRequest'", TextView.class);
    target.buttonBuyMore = ViewFinder.findRequiredViewAsType(source, R.id.textview_buy_more, "field 'buttonBuyMore'", TextView.class);
    target.textviewHintMessage = ViewFinder.findRequiredViewAsType(source, R.id.textview_hint_message, "field 'textviewHintMessage'", TextView.class);
    target.textViewSendRequestMessage = ViewFinder.findRequiredViewAsType(source, R.id.textview_request_chat_description, "field 'textViewSendRequestMessage'", TextView.class);
    target.textViewTitleText = ViewFinder.findRequiredViewAsType(source, R.id.textview_title_text, "field 'textViewTitleText'", TextView.class);
    target.textviewOr = ViewFinder.findRequiredViewAsType(source, R.id.textview_or, "field 'textviewOr'", TextView.class);

    // The close, minus and plus controls are bound as ImageViews, so any listeners the activity
    // sets on them sit on images rather than Buttons.
    target.buttonClose = ViewFinder.findRequiredViewAsType(source, R.id.cross_icon, "field 'buttonClose'", ImageView.class);
    target.buttonMinus = ViewFinder.findRequiredViewAsType(source, R.id.imageview_minus, "field 'buttonMinus'", ImageView.class);
    target.buttonPlus = ViewFinder.findRequiredViewAsType(source, R.id.imageview_plus, "field 'buttonPlus'", ImageView.class);
    target.imageViewSelectedRoses = ViewFinder.findRequiredViewAsType(source, R.id.imageview_rose, "field 'imageViewSelectedRoses'", ImageView.class);

    // The outer CardView and the ConstraintLayout inside it are bound as two separate fields, so
    // either one can be shown, hidden or styled on its own.
    target.purchaseViewContainer = ViewFinder.findRequiredViewAsType(source, R.id.cardView_container, "field 'purchaseViewContainer'", CardView.class);
    target.purchaseView = ViewFinder.findRequiredViewAsType(source, R.id.container_purchase_view, "field 'purchaseView'", ConstraintLayout.class);

    target.sendRequestContainer = ViewFinder.findRequiredViewAsType(source, R.id.linearlayout_send_request, "field 'sendRequestContainer'", LinearLayout.class);
    target.getAddaGoldButton = ViewFinder.findRequiredViewAsType(source, R.id.linearlayout_get_adda_gold, "field 'getAddaGoldButton'", LinearLayout.class);

    target.priceProduct1 = ViewFinder.findRequiredViewAsType(source, R.id.slot_1_price, "field 'priceProduct1'", TextView.class);
    target.priceProduct2 = ViewFinder.findRequiredViewAsType(source, R.id.slot_2_price, "field 'priceProduct2'", TextView.class);
    target.priceProduct3 = ViewFinder.findRequiredViewAsType(source, R.id.slot_3_price, "field 'priceProduct3'", TextView.class);

    // The three product containers are not uniform: options one and three are RelativeLayouts with
    // ids ending in _container, while option two is a FrameLayout with an id ending in _parent.
    // Changing a container's type in the layout means changing the class passed here too.
    target.productOneContainer = ViewFinder.findRequiredViewAsType(source, R.id.purchase_option_1_container, "field 'productOneContainer'", RelativeLayout.class);
    target.productThreeContainer = ViewFinder.findRequiredViewAsType(source, R.id.purchase_option_3_container, "field 'productThreeContainer'", RelativeLayout.class);
    target.productTwoContainer = ViewFinder.findRequiredViewAsType(source, R.id.purchase_option_2_parent, "field 'productTwoContainer'", FrameLayout.class);

    // The three buy targets are FrameLayouts, not buttons, and each is bound apart from the
    // container that holds its price.
    target.buyProductOne = ViewFinder.findRequiredViewAsType(source, R.id.buy_product_one, "field 'buyProductOne'", FrameLayout.class);
    target.buyProductTwo = ViewFinder.findRequiredViewAsType(source, R.id.buy_product_two, "field 'buyProductTwo'", FrameLayout.class);
    target.buyProductThree = ViewFinder.findRequiredViewAsType(source, R.id.buy_product_three, "field 'buyProductThree'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // Takes a local copy of the target before clearing the field, so the views can still be nulled
    // after this binding stops referring to the activity.
    SendRosesActivity target = this.target;
    // A second unbind finds null here and throws IllegalStateException instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears exactly the fields the constructor set. A field added to the constructor needs a
    // matching line here, or it keeps holding its view after unbind.
    target.textViewNumRosesLeft = null;
    target.textViewSelectedNumRoses = null;
    target.textViewInfo = null;
    target.buttonSendRoses = null;
    target.buttonSendRequest = null;
    target.buttonBuyMore = null;
    target.textviewHintMessage = null;
    target.textViewSendRequestMessage = null;
    target.textViewTitleText = null;
    target.textviewOr = null;

    target.buttonClose = null;
    target.buttonMinus = null;
    target.buttonPlus = null;
    target.imageViewSelectedRoses = null;

    target.purchaseViewContainer = null;
    target.purchaseView = null;

    target.sendRequestContainer = null;
    target.getAddaGoldButton = null;

    target.priceProduct1 = null;
    target.priceProduct2 = null;
    target.priceProduct3 = null;

    target.productOneContainer = null;
    target.productThreeContainer = null;
    target.productTwoContainer = null;

    target.buyProductOne = null;
    target.buyProductTwo = null;
    target.buyProductThree = null;
  }
}
