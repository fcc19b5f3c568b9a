// Stand-in for SlidingMenu's SlidingMenu: a frame holding the behind (menu) view, laid over the
// content and hidden until showMenu or toggle; nothing slides, so the look settings are accepted
// and not used.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void showMenu() {
        setVisibility(VISIBLE);
    }

    public void showContent() {
        setVisibility(GONE);
    }

    public void toggle() {
        setVisibility(isMenuShowing() ? GONE : VISIBLE);
    }

    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setBehindOffsetRes(int resId) {
    }

    public void setFadeDegree(float degree) {
    }
}
