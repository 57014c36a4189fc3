/*
 * An immutable holder for a submission answer's error code, which is null when the answer has
 * none.
 */
package net.melsafen.amaroidsdk.dto;

/**
 * The server's answer to a submission: 0 on success, 100 or 101 when the session is no longer
 * valid.
 */
public class SonSuccess {
    private Integer errorCode;

    public SonSuccess(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public Integer getErrorCode() {
        return errorCode;
    }
}
