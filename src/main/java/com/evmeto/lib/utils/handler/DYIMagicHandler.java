package com.evmeto.lib.utils.handler;

/**
 * Marks an object that owns a DYMagicHandler made by DYMagicHandlerFactory; the factory keeps one
 * handler per owner.
 */
public interface DYIMagicHandler {
}
