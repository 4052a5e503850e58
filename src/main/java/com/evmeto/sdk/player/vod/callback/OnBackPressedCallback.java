/*
 * Callback for a back press; the presenter returns true only when it consumed it.
 */
package com.evmeto.sdk.player.vod.callback;

public interface OnBackPressedCallback {

    boolean onBackPressed();

}
