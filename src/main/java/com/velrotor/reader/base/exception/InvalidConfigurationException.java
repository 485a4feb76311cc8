package com.velrotor.reader.base.exception;

/**
 * The app's configuration misses or contradicts something a feature needs.
 */
public class InvalidConfigurationException extends RuntimeException {
    /**
     * Unchecked, so it passes through callers that don't declare it and ends the calling
     * operation.
     */
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
