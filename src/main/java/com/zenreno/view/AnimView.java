package com.zenreno.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a view so that ObjectAnimator can animate its layout width, in pixels.
 */
public class AnimView {
    private View mTarget;

    public AnimView(View target) {
        mTarget = target;
    }

    public int getWidth() {
        // This is the layout width, which can be MATCH_PARENT (−1) or WRAP_CONTENT (−2), not the
        // measured width.
        return mTarget.getLayoutParams().width;
    }

    public void setWidth(int width) {
        ViewGroup.LayoutParams params = mTarget.getLayoutParams();
        params.width = width;
        mTarget.setLayoutParams(params);
    }
}
