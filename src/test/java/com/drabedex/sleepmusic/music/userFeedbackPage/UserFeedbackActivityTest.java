/*
 * Starts UserFeedbackActivity under Robolectric and checks two things: the fragment in feedback_fl
 * is FeedbackAPI's FeedbackFragment, and that fragment's own view is the container's first child.
 */
package com.drabedex.sleepmusic.music.userFeedbackPage;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.drabedex.sleepmusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The feedback screen shows the feedback SDK's page in feedback_fl. */
@RunWith(RobolectricTestRunner.class)
public class UserFeedbackActivityTest {

    @Test
    public void showsTheFeedbackPage() {
        // setup() takes the activity through create, start and resume, so the fragment it adds
        // during those steps can be looked up here.
        UserFeedbackActivity activity = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.feedback_fl);
        assertTrue(page instanceof FeedbackAPI.FeedbackFragment);
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.feedback_fl);
        // assertSame compares identity, so the first child must be the page's own view and not
        // just some view inside feedback_fl.
        assertSame(page.getView(), container.getChildAt(0));
    }
}
