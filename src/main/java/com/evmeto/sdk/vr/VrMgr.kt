package com.evmeto.sdk.vr

/** Whether players show video through the VR view; PlayerView2 follows and updates it. */
var isVrMode: Boolean = false
