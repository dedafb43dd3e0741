/*
 * Shows the feedback screen inside this activity. On creation it sets a title-less window and its
 * layout, begins a fragment transaction, and passes FeedbackAPI a Callable that puts the library's
 * feedback fragment into the feedback_fl container. On destroy it tells FeedbackAPI to clear its
 * fragment and activity.
 */
package com.drabedex.sleepmusic.music.userFeedbackPage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.drabedex.sleepmusic.AbsCommonActivity;
import com.drabedex.sleepmusic.R;

import java.util.concurrent.Callable;

public class UserFeedbackActivity extends AbsCommonActivity {
	@ Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_feedback_activity);
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		final Fragment feedbackFragment = FeedbackAPI.getFeedbackFragment();
		// The transaction is begun here, but the replace and commit run only if and when
		// FeedbackAPI calls this Callable.
		FeedbackAPI.setFeedbackFragment(new Callable() {
				@ Override
				public Object call() throws Exception {
					transaction.replace(R.id.feedback_fl, feedbackFragment);
					transaction.commit();
					return null;
				}
			}, null);
	}
	@ Override
	protected void onDestroy() {
		super.onDestroy();
		FeedbackAPI.cleanFeedbackFragment();
		FeedbackAPI.cleanActivity();
	}
}
