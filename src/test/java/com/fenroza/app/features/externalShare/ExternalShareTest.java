package com.fenroza.app.features.externalShare;

import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.SessionState;
import com.fenroza.app.datamodel.User;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;


/** Sharing text from another app into one of the user's groups. */
@RunWith(RobolectricTestRunner.class)
public class ExternalShareTest {

    @Test
    public void sharedLinkIsPostedIntoTheChosenGroupButNotWithoutOne() throws Exception {
        final StubServer server = StubServer.start();
        JsonObject user = server.store.createUser("en");
        user.addProperty("gender", "female");
        String me = user.get("id").getAsString();
        AppPrefs.setCookie(server.store.openSession(me));
        AppPrefs.editor.putLong("id", Long.parseLong(me)).putBoolean("IsLoggedIn", true).commit();
        SessionState.currentUser = new User(user);
        // My two groups, made with the app's call.
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++) {
            int index = i;
            FenrozaApiClient.getApi().createMeetup("Group " + i, "", "7", "", "MEETUP", "", "18.5", "73.8", null, null, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse response, Response r) {
                    ids[index] = response.getAsJsonObject().get("meetup_id").getAsString();
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
            waitFor(() -> ids[index] != null);
        }
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ExternalShareActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://news.example/story");
        final ExternalShareActivity activity = Robolectric.buildActivity(ExternalShareActivity.class, share).setup().get();
        final RecyclerView groups = (RecyclerView) activity.findViewById(R.id.groups_list);
        waitFor(() -> groups.getAdapter().getItemCount() == 2);

        // Posting before a group is chosen asks for one.
        activity.findViewById(R.id.activity_create_post_button).performClick();
        assertEquals(activity.getString(R.string.select_group), ShadowToast.getTextOfLatestToast());
        assertTrue(server.chat.groupPosts.isEmpty());

        RecyclerView.ViewHolder holder = groups.getAdapter().createViewHolder(groups, groups.getAdapter().getItemViewType(1));
        groups.getAdapter().bindViewHolder(holder, 1);
        holder.itemView.performClick();
        activity.findViewById(R.id.activity_create_post_button).performClick();
        waitFor(() -> server.chat.groupPosts.size() == 1);
        JsonObject post = server.chat.groupPosts.get(0);
        assertEquals(ids[1], post.get("meetup_id").getAsString());
        assertEquals("link", post.get("type").getAsString());
        assertEquals("https://news.example/story", post.get("image").getAsString());
        assertEquals(activity.getString(R.string.external_share_posted_adda), ShadowToast.getTextOfLatestToast());
    }
}
