/*
 * Declares one check for whether some initialization has finished.
 */
package com.evmeto.module.base.config;

public interface IDotInit {

    boolean isInitialized();

}
