package com.ixtafen.event.exception;

/**
 * Thrown when the analytics setup is incomplete (for example a missing app key).
 */
public class EwAnalyticsException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public EwAnalyticsException(String message) {
        super(message);
    }
}
