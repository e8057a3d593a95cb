/*
 * Tests the service that writes topics into the local topic database, and checks that the intro
 * screen queues that service as a job. The first test calls handleIntent with an action and a
 * topics_all list, then reads the rows back through the TopicDatabaseHelper singleton. Adding
 * inserts each id once, updating following changes only rows that already exist, and an unknown
 * action writes nothing.
 */
package com.fenroza.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.fenroza.app.TopicDatabaseHelper;
import com.fenroza.app.datamodel.Topic;
import com.fenroza.app.features.onboarding.FenrozaIntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopicsSyncServiceTest {

    /**
     * Sets the public fields directly; nothing reaches the database until the topic passes through
     * sync.
     */
    private static Topic topic(String id, String title, boolean following) {
        Topic topic = new Topic();
        topic.id = id;
        topic.title = title;
        topic.isFollowing = following;
        return topic;
    }

    private static void sync(String action, Topic... topics) {
        Intent intent = new Intent(action);
        intent.putParcelableArrayListExtra("topics_all", new ArrayList<>(java.util.Arrays.asList(topics)));
        Robolectric.setupService(TopicsSyncService.class).handleIntent(intent);
    }

    @Test
    public void addedTopicsAreStoredOnceAndFollowingIsUpdated() throws Exception {
        // The helper's singleton is cleared through reflection so the database opens under this
        // test's application instead of one kept from an earlier test.
        java.lang.reflect.Field instance = TopicDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        sync("action_add", topic("1", "Travel", true), topic("2", "Books", false), topic("3", "Music", false));
        // Re-adding topic 2 must not create a second row: the count stays 3 and only Travel is
        // followed.
        sync("action_add", topic("2", "Books", false));
        TopicDatabaseHelper db = TopicDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        List<Topic> all = db.getAllTopics();
        assertEquals(3, all.size());
        assertEquals("Travel", all.get(0).title);
        assertEquals(1, db.getFollowedTopics().size());

        // Topic 2 is renamed and followed, while topic 9 was never added and is skipped, leaving
        // two followed rows (Travel, then Books & Stories) and still three rows in all.
        sync("action_update_following", topic("2", "Books & Stories", true), topic("9", "Unknown", true));
        List<Topic> followed = db.getFollowedTopics();
        assertEquals(2, followed.size());
        assertEquals("Books & Stories", followed.get(1).title);
        assertEquals(3, db.getAllTopics().size());

        // any other action writes nothing
        sync("action_other", topic("4", "Cars", true));
        assertEquals(3, db.getAllTopics().size());
        // Row flags are untouched, so the third row, Music, stays unfollowed and Travel stays
        // followed.
        assertFalse(db.getAllTopics().get(2).isFollowing);
        assertTrue(db.getAllTopics().get(0).isFollowing);
    }

    @Test
    public void theIntroBeforeTheTopicsGridQueuesTheServersTopicsForStoring() {
        signIn("Meera", "female", true);
        Robolectric.buildActivity(FenrozaIntroActivity.class).setup();
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job is queued after the activity starts, so its presence is polled before its
        // service class is checked.
        waitFor(() -> jobs.getPendingJob(1011) != null);
        assertEquals(TopicsSyncService.class.getName(), jobs.getPendingJob(1011).getService().getClassName());
    }
}
