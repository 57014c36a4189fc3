// Replacement for Fetch2's Status (Fetch2 is not served): the states of a download with their values.
package com.tonyodev.fetch2;

public enum Status {
    /**
     * Lacks Fetch2's NONE, CANCELLED and ADDED states; the values kept match the library's.
     */
    QUEUED(1), DOWNLOADING(2), PAUSED(3), COMPLETED(4), FAILED(6), REMOVED(7), DELETED(8);

    private final int value;

    Status(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
