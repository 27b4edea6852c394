/*
 * Provides an indeterminate progress bar that can be built from code or from a layout.
 */
package com.zenreno.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinner shown while something loads.
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context) {
        // Delegates so that both constructors end up indeterminate.
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
