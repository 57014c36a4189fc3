// Replacement for Fetch2's Error (Fetch2 is not served): why a request could not be enqueued.
package com.tonyodev.fetch2;

/**
 * Fetch2's Error has many more values; only this one exists here.
 */
public enum Error {
    FILE_NOT_CREATED
}
