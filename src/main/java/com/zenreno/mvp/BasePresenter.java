package com.zenreno.mvp;

import android.os.Bundle;

/**
 * Presenter side of the MVP pair: init gets the view's arguments, start runs once the view is
 * ready, release ends its work.
 */
public interface BasePresenter {

    void init(Bundle data);

    void start();

    /**
     * BasePresenterImpl calls this when the view's lifecycle reaches destroy.
     */
    void release();
}
