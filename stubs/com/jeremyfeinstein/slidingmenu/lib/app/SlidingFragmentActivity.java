// Stand-in for SlidingMenu's SlidingFragmentActivity (the ActionBarSherlock build): a
// SherlockFragmentActivity whose behind view sits in a SlidingMenu added to its content, so
// findViewById reaches it.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.ViewGroup.LayoutParams;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
    private SlidingMenu menu;

    public void setBehindContentView(int layoutResId) {
        getSlidingMenu().removeAllViews();
        getLayoutInflater().inflate(layoutResId, menu, true);
    }

    public SlidingMenu getSlidingMenu() {
        if (menu == null) {
            menu = new SlidingMenu(this);
            addContentView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return menu;
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }
}
