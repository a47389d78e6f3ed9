/*
 * An exception carrying an HTTP status and a longer description; the message is a short summary.
 */
package com.network.error;

public class ApiError extends Exception {

    private final int code;
    private final String description;

    /** code is the HTTP status, 0 when there was none. */
    public ApiError(int code, String message, String description) {
        super(message);
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    /**
     * The detail that error dialogs show, e.g. the error body or the exception message.
     */
    public String getDescription() {
        return description;
    }
}
