/*
 * Declares callbacks for the five lifecycle events from start to destroy; once an implementer is
 * added as an observer of a Lifecycle, each method runs when that Lifecycle reaches the event
 * named in its annotation.
 */
package com.zenreno.mvp;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Lifecycle events of the view, delivered through LifecycleView_LifecycleAdapter.
 */
public interface LifecycleView extends LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onLifeStart();

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onLifeResume();

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onLifePause();

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onLifeStop();

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onLifeDestroy();
}
