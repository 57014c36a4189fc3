/*
 * An immutable holder for the two nullable fields read from a session answer.
 */
package net.melsafen.amaroidsdk.dto;

/**
 * The server's answer to a new session: its id, or an error code (null or 0 when none).
 */
public class SonSession {
    private Integer errorCode;
    /**
     * Null when the answer has no id.
     */
    private Long id;

    public SonSession(Integer errorCode, Long id) {
        this.errorCode = errorCode;
        this.id = id;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public Long getId() {
        return id;
    }
}
