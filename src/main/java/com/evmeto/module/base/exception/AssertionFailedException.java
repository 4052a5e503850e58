/*
 * Checked exception that only carries a message for a failed assertion.
 */
package com.evmeto.module.base.exception;

public class AssertionFailedException extends Exception {

    public AssertionFailedException(String detailMessage) {
        super(detailMessage);
    }

}
