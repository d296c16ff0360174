/*
 * Unchecked exception, so callers need not declare it; each constructor forwards its message and
 * cause unchanged to RuntimeException.
 */
package com.soldelor.sdk.tcpconnection;

public class SoldeLorException extends RuntimeException {
    public SoldeLorException() {
        super();
    }

    public SoldeLorException(String message) {
        super(message);
    }

    public SoldeLorException(String message, Throwable cause) {
        super(message, cause);
    }
}
