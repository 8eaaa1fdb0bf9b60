package com.garnolia.guijj;

import android.view.MenuItem;

class MenuClickListener implements MenuItem.OnMenuItemClickListener {

    final MainActivity activity;

    MenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Called when a menu item has been invoked. This is the first code that is executed; if it returns true, no other
     * callbacks will be executed.
     * 
     * @param item The menu item that was invoked.
     * @return Return true to consume this click and prevent others from executing.
     */
    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // Items are matched by identity against the fields set in onCreateOptionsMenu; a click
        // before the menu is built matches nothing and returns false.
        if (item == activity.settingsItem) {
            activity.webView.clearWebCache();
            return true;
        } else if (item == activity.checkUpdateItem) {
            // A manual check turns auto mode off, while MainHandler turns it on for the Wi-Fi
            // check after the first load.
            activity.helper.setAutoCheck(false);
            activity.helper.checkUpdate();
            return true;
        } else if (item == activity.exitItem) {
            activity.finish();
            return true;
        } else if (item == activity.refreshItem) {
            
            // After an error, refresh loads the remembered failed address once and clears the
            // flag; otherwise the cache is cleared and the current page reloaded.
            if (AppConfig.pendingUrlLoad){
                activity.webView.loadUrl(AppConfig.getHomeUrl());
                AppConfig.setPendingUrlLoad(false);
            }
            else{
                activity.webView.clearCacheAndReload();
            }
            return true;
        }
        return false;
    }

}
