package com.evmeto.init.common.config;

/**
 * Marks config init classes, so a loaded class can be checked with instanceof before use.
 */
public interface IConfigInitTypeCheck {
}
