// Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback), which is not on Maven
// Central. No network: its fragment only shows a text, and setFeedbackFragment calls the success
// callable at once, as the SDK does once its page is ready.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

public class FeedbackAPI {

    public static final String TEXT = "意见反馈";

    public static void init(Application application, String appKey) {
    }

    public static Fragment getFeedbackFragment() {
        return new FeedbackFragment();
    }

    public static void setFeedbackFragment(Callable success, Callable fail) {
        try {
            success.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The stand-in keeps no fragment, so there is nothing to clean. */
    public static void cleanFeedbackFragment() {
    }

    /** The stand-in keeps no activity, so there is nothing to clean. */
    public static void cleanActivity() {
    }

    /** The feedback page: a plain text. */
    public static class FeedbackFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView textView = new TextView(getActivity());
            textView.setText(TEXT);
            return textView;
        }
    }
}
