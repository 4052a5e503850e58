/*
 * Declares an empty marker interface, with no methods, that ImageDetailView implements.
 */
package com.evmeto.tribe.module.details.view.widget;

public interface IImageVideoDetail {
}
