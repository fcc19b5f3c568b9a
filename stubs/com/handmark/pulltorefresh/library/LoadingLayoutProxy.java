// Stand-in for PullToRefresh's loading-layout proxy: keeps the labels of the pull header (none is
// drawn).
package com.handmark.pulltorefresh.library;

public class LoadingLayoutProxy {
    private CharSequence lastUpdatedLabel;
    private CharSequence pullLabel;
    private CharSequence refreshingLabel;
    private CharSequence releaseLabel;

    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdatedLabel = label;
    }

    public void setPullLabel(CharSequence label) {
        pullLabel = label;
    }

    public void setRefreshingLabel(CharSequence label) {
        refreshingLabel = label;
    }

    public void setReleaseLabel(CharSequence label) {
        releaseLabel = label;
    }
}
