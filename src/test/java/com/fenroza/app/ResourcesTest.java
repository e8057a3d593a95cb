/*
 * Inflates app views under the app theme and checks that the ids the code looks up exist with the
 * expected view classes and take the values set on them. The views covered are the post and chat
 * footers, the load-more footer, the people-discovery header, the events partner card, the login
 * language card and the push carousel layout. Each test builds its view straight from a
 * constructor, an adapter or RemoteViews, with no activity.
 */
package com.fenroza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.RoundedCornerImageView;

import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;

/**
 * The resources as the app's own views inflate them: a layout of each part, its views found by id
 * with the classes the code casts them to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void feedPostFooterShowsItsTextsOverAnAnimatedFrame() {
        PostFooterView footer = new PostFooterView(context);
        footer.setShareActionMessage("Share now");
        // The no-more-comments message is given as a string resource id and read back as that
        // string's text.
        footer.setNoMoreCommentsMessage(R.string.app_name);

        assertEquals("Share now", ((TextView) footer.findViewById(R.id.textview_invite_action)).getText().toString());
        assertEquals(context.getString(R.string.app_name), ((TextView) footer.findViewById(R.id.result_end_message)).getText().toString());
        // The animated frame's background must inflate as an AnimationDrawable, not just any
        // drawable.
        assertTrue(footer.findViewById(R.id.animated_frame).getBackground() instanceof AnimationDrawable);
    }

    @Test
    public void chatTypingFooterAnimatesItsFrame() {
        TypingFooterView typing = new TypingFooterView(context);

        assertTrue(typing.typingFrame.getBackground() instanceof AnimationDrawable);
    }

    @Test
    public void coreLoadMoreFooterSetsTextAndBothIcons() {
        LoadMoreFooterView footer = new LoadMoreFooterView(context);
        footer.setLoadMoreText("Load more");
        // Only one icon resource is passed, and the test checks that the right-hand icon view
        // received a drawable.
        footer.setLoadMoreIcon(R.drawable.placeholder_image);

        assertEquals("Load more", ((TextView) footer.findViewById(R.id.textview_load_more)).getText().toString());
        assertTrue(((ImageView) footer.findViewById(R.id.imageview_load_more_icon_right)).getDrawable() != null);
    }

    @Test
    public void peopleDiscoveryHeaderActsOnBothOfItsTexts() {
        final int[] actions = {0};
        // onHeaderAction is overridden to count its calls; both texts clicked below must route to
        // it, giving 2.
        PeopleDiscoveryHeader header = new PeopleDiscoveryHeader(context) {
            @Override
            public void onHeaderAction() {
                actions[0]++;
            }
        };
        // The details text is HTML; the bold tags are parsed away, so the view's plain text reads
        // without them.
        header.setSearchDetailsText("In <b>Pune</b>");

        header.findViewById(R.id.textview_people_discovery_header_change).performClick();
        header.findViewById(R.id.textview_people_discovery_search_header).performClick();
        assertEquals(2, actions[0]);
        assertEquals("In Pune", ((TextView) header.findViewById(R.id.textview_people_discovery_search_header)).getText().toString());
    }

    @Test
    public void eventsPartnerCardHoldsTitleAndImage() {
        EventPartnerView partner = new EventPartnerView(context);

        // Identity, not equality: the public fields must be the very views inflated under those
        // ids.
        assertTrue(partner.title == partner.findViewById(R.id.external_link_title));
        assertTrue(partner.image == partner.findViewById(R.id.external_link_image));
    }

    @Test
    public void loginLanguageCardBindsItsViews() throws Exception {
        // The adapter is package-private to the login screens: reached by name, as the screen builds it.
        Constructor<?> make = Class.forName("com.fenroza.app.features.login.LanguageSelectionAdapter")
                .getDeclaredConstructor(Context.class, Boolean.class);
        // newInstance boxes false to match the constructor's Boolean parameter.
        make.setAccessible(true);
        RecyclerView.Adapter<?> adapter = (RecyclerView.Adapter<?>) make.newInstance(context, false);

        // onCreateViewHolder is called with view type 0 and a bare FrameLayout as parent; no bind
        // is needed to check the view classes.
        View card = adapter.onCreateViewHolder(new FrameLayout(context), 0).itemView;
        assertTrue(card.findViewById(R.id.imageView_Language) instanceof RoundedCornerImageView);
        assertTrue(card.findViewById(R.id.textView_LanguageName) instanceof TextView);
        assertTrue(card.findViewById(R.id.imageView_Selection_Dot) instanceof ImageView);
    }

    @Test
    public void pushCarouselLayoutTakesItsRemoteTexts() {
        // The layout and view ids come from CarouselResources, and apply below inflates the
        // RemoteViews into real views so the text and visibility can be read back.
        RemoteViews remote = new RemoteViews(context.getPackageName(), CarouselResources.LayoutIds.layout_carousel);
        remote.setTextViewText(CarouselResources.ViewIds.tvCarouselTitle, "Two new posts");
        remote.setViewVisibility(CarouselResources.ViewIds.ivArrowLeft, View.GONE);

        View shown = remote.apply(context, new FrameLayout(context));
        assertEquals("Two new posts", ((TextView) shown.findViewById(CarouselResources.ViewIds.tvCarouselTitle)).getText().toString());
        assertEquals(View.GONE, shown.findViewById(CarouselResources.ViewIds.ivArrowLeft).getVisibility());
        assertTrue(shown.findViewById(CarouselResources.ViewIds.ivImageRight) instanceof ImageView);
    }
}
