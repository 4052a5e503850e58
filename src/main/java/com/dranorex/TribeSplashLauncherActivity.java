/*
 * Runs TribeLauncherActivity's permission and launch flow under another activity class.
 */
package com.dranorex;

public class TribeSplashLauncherActivity extends TribeLauncherActivity {
}
