package com.evmeto.sdk.dot2;

import java.util.UUID;

/**
 * Keeps the session id stamped on every dot: a new session starts at launch and each time the
 * app comes back from the background.
 */
class SessionObserver implements AppStatusObserver {

    private volatile String sessionId = newId();
    private boolean inBackground;

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public void onAppLaunch() {
        sessionId = newId();
    }

    @Override
    public void onAppForeground() {
        if (inBackground) {
            sessionId = newId();
            inBackground = false;
        }
    }

    @Override
    public void onAppExit() {
        inBackground = true;
    }
}
