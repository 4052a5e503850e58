package com.evmeto.sdk.dot;

/**
 * Page-dot bookkeeping: remembers which page the user is on, so dots can be tagged with it.
 * Activities report their page name when they start; fragments and dialogs report a page id when
 * they become visible. Nothing is sent anywhere.
 */
public final class PointManager {

    /**
     * Name of the page the user is on now, "" before any page started.
     */
    private String currentPageName = "";

    /**
     * Page the user was on before currentPageName.
     */
    private String lastPageName = "";

    /**
     * Id of the visible fragment or dialog page.
     */
    private String pageId = "";

    private PointManager() {
    }

    private static class LazyHolder {
        private static final PointManager instance = new PointManager();
    }

    public static PointManager getInstance() {
        return LazyHolder.instance;
    }

    /**
     * Records entering a page. The page left becomes the last page; starting the same page again
     * (e.g. returning to it) leaves the last page as it was.
     */
    public synchronized void onPageStart(String pageName) {
        String name = pageName == null ? "" : pageName;
        if (!name.equals(currentPageName)) {
            lastPageName = currentPageName;
            currentPageName = name;
        }
    }

    /**
     * Records the id of the page that just became visible; null counts as "".
     */
    public synchronized void setPageId(String pageId) {
        this.pageId = pageId == null ? "" : pageId;
    }

    /**
     * The name of the page the user is on, sent with H5 page urls as "stn".
     */
    public synchronized String getStn() {
        return currentPageName;
    }
}
