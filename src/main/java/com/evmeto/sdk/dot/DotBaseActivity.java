package com.evmeto.sdk.dot;

import android.support.v7.app.AppCompatActivity;

public abstract class DotBaseActivity extends AppCompatActivity {
    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart, so each return to this activity reports the page again.
        PointManager.getInstance().onPageStart(getPageName());
    }

    /**
     * you need to override this mehthod in your subclass to provide page name
     * @return pageName
     */
    protected String getPageName() {
        return "";
    }
}
