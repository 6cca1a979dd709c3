/*
 * Builds a centered vertical layout holding a spinner and a message, and setLoading and setMessage
 * switch which of the two shows.
 */
package com.veltalor.ringrussian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltalor.ringinstrumental.R;

/**
 * Covers a list while it loads: a spinner while loading, else a message. A tap goes to the
 * listener given to setOnclick.
 */
public class LoadingLayout extends LinearLayout {
    private ProgressBar progressBar;
    private TextView messageView;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        messageView = new TextView(context);
        // The can_not_connect text stays as the message until setMessage replaces it.
        messageView.setText(R.string.can_not_connect);
        // Order matters: the spinner is child 0 and the message is child 1, and the tests read the
        // message by that index.
        addView(progressBar);
        addView(messageView);
    }

    public void setOnclick(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setLoading(boolean loading) {
        // Exactly one child is visible: loading true shows only the spinner, and false shows only
        // the message.
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        messageView.setVisibility(loading ? GONE : VISIBLE);
    }

    public void setMessage(String message, boolean loading) {
        messageView.setText(message);
        setLoading(loading);
    }
}
