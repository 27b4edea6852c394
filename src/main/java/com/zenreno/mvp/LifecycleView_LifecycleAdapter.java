/*
 * Forwards lifecycle events to a LifecycleView through the androidx GeneratedAdapter contract.
 * ON_START, ON_RESUME, ON_PAUSE, ON_STOP and ON_DESTROY each map to the matching onLife callback.
 * Every event reaches at most one callback. ON_CREATE, and any dispatch with onAny set, call
 * nothing.
 */
package com.zenreno.mvp;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class LifecycleView_LifecycleAdapter implements GeneratedAdapter {

    /**
     * The single view that receives every forwarded callback.
     */
    final LifecycleView mReceiver;

    LifecycleView_LifecycleAdapter(LifecycleView receiver) {
        this.mReceiver = receiver;
    }

    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The onAny pass has no handler here, so it returns before any event check.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            // When a logger is given, approveCall lets it skip a callback already made for this
            // event. With no logger, the callback always runs.
            if (!hasLogger || logger.approveCall("onLifeStart", 1)) {
                this.mReceiver.onLifeStart();
            }

            return;
        }

        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("onLifeResume", 1)) {
                this.mReceiver.onLifeResume();
            }

            return;
        }

        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onLifePause", 1)) {
                this.mReceiver.onLifePause();
            }

            return;
        }

        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onLifeStop", 1)) {
                this.mReceiver.onLifeStop();
            }

            return;
        }

        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onLifeDestroy", 1)) {
                this.mReceiver.onLifeDestroy();
            }

            return;
        }
    }

}
