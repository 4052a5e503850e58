/*
 * Empty abstract type with no members of its own.
 */
package com.evmeto.sdk.bridge;

public abstract class BridgeHandler {
}
