/*
 * Empty event class with no fields; only its type carries meaning.
 */
package com.evmeto.api.h5.event;

public class CloseHalfWebViewEvent {
}
