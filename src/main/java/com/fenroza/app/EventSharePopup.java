/*
 * Shows a bottom popup that invites people to an event through one of several share targets. The
 * constructor inflates the layout, sizes the popup to the full screen width and the measured
 * layout height, and sends every button's click to onClick. A target button first shortens the
 * event link through the URL shortener API. The success callback then builds the share text and
 * starts the chosen share. The popup is dismissed as soon as the request is sent, before it
 * completes, so the callback relies on context and not on the popup. Subclasses implement
 * onDismissed, which runs whenever the popup closes.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.datamodel.Event;
import com.fenroza.app.features.posts.details.FenrozaShareActivity;
import com.makefriends.status.video.R;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class EventSharePopup implements View.OnClickListener {

    private Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private TextView headerView;

    private int popupWidth;
    private int popupHeight;
    private View anchorView;
    private int yOffset;

    private Event event;
    private String userId = AppPrefs.getUserInfoMap().get("id").toString();

    public EventSharePopup(View anchorView, Context context, Event event) {
        this.context = context;
        this.event = event;
        this.anchorView = anchorView;

        LayoutInflater layoutInflater = (LayoutInflater)
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.popup_share, null, false);

        popupWidth = Math.round(this.context.getResources().getDisplayMetrics().widthPixels);
        popupHeight = ViewUtils.measureHeight(contentView);
        // The navigation bar height, used by show() to lift the popup above the bar.
        yOffset = ViewUtils.getNavigationBarHeight(this.context);

        // Creating the PopupWindow
        popupWindow = new PopupWindow(contentView, popupWidth, popupHeight, true);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        // Together with the non-null background set next, this lets a tap outside the popup close
        // it, which also fires onDismissed.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismissed();
            }
        });

        headerView = (TextView) contentView.findViewById(R.id.share_popup_header_text);
        headerView.setText("Invite to this activity");

        contentView.findViewById(R.id.share_popup_fenroza).setOnClickListener(this);
        contentView.findViewById(R.id.share_popup_whatsapp).setOnClickListener(this);
        contentView.findViewById(R.id.share_popup_twitter).setOnClickListener(this);
        contentView.findViewById(R.id.share_popup_facebook).setOnClickListener(this);
        contentView.findViewById(R.id.share_popup_more).setOnClickListener(this);
        contentView.findViewById(R.id.share_popup_close).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // shareVia stays null for any unmatched view id, and then nothing happens. The close
        // button returns early after dismissing.
        String shareVia = null;
        switch (v.getId()) {
            case R.id.share_popup_close:
                popupWindow.dismiss();
                return;

            case R.id.share_popup_fenroza:
                shareVia = "FENROZA";
                break;

            case R.id.share_popup_whatsapp:
                shareVia = "WHATSAPP";
                break;

            case R.id.share_popup_twitter:
                shareVia = "TWITTER";
                break;

            case R.id.share_popup_facebook:
                shareVia = "FACEBOOK";
                break;

            case R.id.share_popup_more:
                shareVia = "MORE";
                break;
        }

        // A final copy, so the anonymous callback can capture the chosen target.
        final String shareVia1 = shareVia;
        if (shareVia != null) {
            // The long link is built from the event's uniqueUrl and id, and is sent to the
            // shortener under the "longUrl" key.
            String longUrl = "https://api.app.example/event/" + event.uniqueUrl + "?e_id=" + event.id;
            HashMap<String, Object> params = new HashMap<>();
            params.put("longUrl", longUrl);
            UrlShortenerClient.getUrlShortenerApi().shortenUrl(params, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse shortenerResponse, Response response) {
                    // The short link is read from the "id" field of the shortener's JSON reply.
                    String shortUrl = shortenerResponse.getAsJsonObject().get("id").getAsString();
                    String eventTitle = event.title;

                    // The event title is formatted into the string resource, followed by a newline
                    // and the short link.
                    String finalShareText = context.getString(R.string.p_share_event_text, eventTitle) + "\n" + shortUrl;

                    // The in-app target opens the share screen with the event id and invite-all
                    // flags. The built text is not passed on this path.
                    if ("FENROZA".equals(shareVia1)) {
                        Intent in = new Intent(context, FenrozaShareActivity.class);
                        in.putExtra(FenrozaShareActivity.EVENT_ID, event.id);
                        in.putExtra(FenrozaShareActivity.KEY_INVITE_OBJECT, FenrozaShareActivity.EVENT);
                        in.putExtra(FenrozaShareActivity.KEY_INVITE_PEOPLE, FenrozaShareActivity.INVITE_ALL);
                        context.startActivity(in);
                        return;
                    }

                    // WhatsApp receives only the final text, through ShareHelper.shareText.
                    if ("WHATSAPP".equals(shareVia1)) {
                        ShareHelper.shareText(context, finalShareText);
                        return;
                    }

                    if ("TWITTER".equals(shareVia1)) {
                        PackageManager pm = context.getPackageManager();
                        try {
                            Intent twIntent = new Intent(Intent.ACTION_SEND);
                            twIntent.setType("text/plain");
                            // Throws when the Twitter app is not installed
                            pm.getPackageInfo("com.twitter.android", PackageManager.GET_META_DATA);
                            twIntent.setPackage("com.twitter.android");
                            twIntent.putExtra(Intent.EXTRA_TEXT, finalShareText);
                            context.startActivity(Intent.createChooser(twIntent, "Share with"));
                        } catch (PackageManager.NameNotFoundException e) {
                            Toast.makeText(context, "Twitter is not Installed", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("MORE".equals(shareVia1)) {
                        // Facebook has no share action of its own
                        Intent txtIntent = new Intent();
                        txtIntent.setAction(Intent.ACTION_SEND);
                        txtIntent.putExtra(Intent.EXTRA_TEXT, finalShareText);
                        txtIntent.setType("text/plain");

                        ShareHelper.showShareChooser(context, txtIntent, context.getString(R.string
                                .fenroza_content_share_title));
                    }


                }

                @Override
                public void failure(RetrofitError error) {
                    // Runs after the popup is already dismissed, so the error is reported with a
                    // toast on the stored context.
                    Toast.makeText(context, "Could not share, please try again", Toast.LENGTH_SHORT).show();
                }
            });

            popupWindow.dismiss();

        }
    }


    public abstract void onDismissed();


    public void show() {
        // Anchored to the bottom, raised by the navigation bar height plus the anchor view's own
        // height.
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, yOffset + anchorView.getHeight());
    }
}
