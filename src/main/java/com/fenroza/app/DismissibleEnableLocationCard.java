/*
 * A location prompt card that inflates its layout into itself and becomes the click listener for
 * its close and enable buttons. Each click is forwarded to the Callbacks given through
 * setCallBacks, and clicks that arrive before that call, or after setting null, are dropped.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.makefriends.status.video.R;

/**
 * Card with close and enable-location actions, both forwarded to Callbacks.
 */
public final class DismissibleEnableLocationCard extends FrameLayout implements View.OnClickListener {

    private Callbacks callbacks;

    public interface Callbacks {
        void onCloseClicked();

        void onEnableLocationClicked();
    }

    public DismissibleEnableLocationCard(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.enable_location_card, this);
        // Registering the card itself for both buttons is why onClick has to tell them apart by
        // view id.
        findViewById(R.id.action_close).setOnClickListener(this);
        findViewById(R.id.action_enable_location).setOnClickListener(this);
    }

    /**
     * Clicks on any other view that has this card as its listener match no case and are ignored.
     */
    @Override
    public void onClick(View v) {
        // With no callbacks set, both clicks do nothing. Here break and return end the method the
        // same way.
        switch (v.getId()) {
            case R.id.action_close:
                if (this.callbacks != null) {
                    this.callbacks.onCloseClicked();
                    break;
                }
                return;
            case R.id.action_enable_location:
                if (this.callbacks != null) {
                    this.callbacks.onEnableLocationClicked();
                    return;
                }
                break;

        }
    }

    /**
     * Replaces any earlier callbacks, and passing null stops forwarding.
     */
    public void setCallBacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
