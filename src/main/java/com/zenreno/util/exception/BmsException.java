package com.zenreno.util.exception;

/**
 * The app's own exception, used to report BLE failures with a stack trace.
 */
public class BmsException extends Exception {

    /**
     * Carries only a message; no cause is chained.
     */
    public BmsException(String message) {
        super(message);
    }
}
