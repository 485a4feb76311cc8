package com.velrotor.reader.base.exception;

/**
 * A server answered a request with an error status.
 */
public class HttpException extends Exception {
    private final int code;

    /**
     * Only the message becomes the exception's text. Log getCode() separately when the status
     * matters.
     */
    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    /** The HTTP status code, e.g. 404. */
    public int getCode() {
        return code;
    }
}
