/*
 * Covers a page with one of three states from an inflated layout: a spinner with an optional
 * message, a result message that may be clickable, or an empty state with the loading block
 * hidden. Every show method first makes the whole view visible and then sets the children that
 * state relies on, so the states can follow one another in any order. dis() hides the whole view.
 */
package com.zenreno.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenreno.R;
import com.zenreno.util.Helper;

public class PageLoadView extends LinearLayout {

    LoadingView mProgressView;
    TextView mTextView;
    LinearLayout mLoadLayout;

    public PageLoadView(Context context) {
        this(context, null);
    }

    public PageLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.view_page_load, this, true);
        mLoadLayout = findViewById(R.id.load_head);
        mProgressView = findViewById(R.id.progress);
        mTextView = findViewById(R.id.progress_line_text);
        setVisibility(GONE);
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String msg) {
        setVisibility(VISIBLE);
        mLoadLayout.setVisibility(VISIBLE);
        mProgressView.setVisibility(VISIBLE);

        mTextView.setText(Helper.getSafeStringOrEmpty(msg));
        // A null or empty message hides the text, so only the spinner shows.
        mTextView.setVisibility(TextUtils.isEmpty(msg) ? GONE : VISIBLE);
        // Clears any click handler left over from showResult.
        mTextView.setOnClickListener(null);
    }

    public void showResult(String msg) {
        showResult(msg, null);
    }

    public void showResult(String msg, View.OnClickListener clickListener) {
        setVisibility(VISIBLE);
        mLoadLayout.setVisibility(VISIBLE);
        mProgressView.setVisibility(GONE);
        mTextView.setVisibility(VISIBLE);
        mTextView.setText(Helper.getSafeStringOrEmpty(msg));
        mTextView.setOnClickListener(clickListener);
    }

    public void showEmptyView() {
        setVisibility(VISIBLE);
        mLoadLayout.setVisibility(GONE);
    }

    public void dis() {
        setVisibility(GONE);
    }
}
