/*
 * Contract for showing a verification screen through a given FragmentManager, chosen by a semantic
 * string.
 */
package com.evmeto.module.base;

import android.support.v4.app.FragmentManager;

public interface ITaskVerificationFragment {
    void showVerification(FragmentManager fragmentManager, String semantic);
}
