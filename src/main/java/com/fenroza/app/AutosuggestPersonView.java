/*
 * One suggested-person row holding a name and a circular picture inflated from a layout. Taps on
 * the row and on the picture both go to onClick, which opens the account screen for the current
 * user or a profile screen for anyone else. userId must therefore be set, as
 * AutosuggestPeopleAdapter does on each bind, before a tap.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.features.account.AccountActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.makefriends.status.video.R;

public final class AutosuggestPersonView extends LinearLayout
        implements android.view.View.OnClickListener
{
    private Context context;
    /**
     * Package-visible so the adapter can rebind a recycled row; it changes between binds.
     */
    String userId;
    TextView userNameText;
    CircularImageView userPicture;

    public AutosuggestPersonView(Context context)
    {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.cardview_autosuggest_people, this);
        userNameText = (TextView)findViewById(R.id.user_name);
        userPicture = (CircularImageView)findViewById(R.id.user_picture);
        setOnClickListener(this);
        userPicture.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view)
    {
        view.getId();

        if(AppPrefs.isCurrentUserId(userId)){

            Intent intent = new Intent((context), AccountActivity.class);
            context.startActivity(intent);
            return;
        }
        //show user profile
        Intent intent = new Intent(context, ProfileActivity.class);
        // The profile screen gets the id under "argUserID"; the own-account branch passes no
        // extra.
        intent.putExtra("argUserID", userId);
        context.startActivity(intent);
    }
}
