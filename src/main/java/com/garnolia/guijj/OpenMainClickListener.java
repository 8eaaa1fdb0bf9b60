/*
 * Click handler for the enter button of the welcome pager: it starts MainActivity and finishes
 * WelcomeActivity, so pressing back on the main screen does not return to the welcome pages.
 */
package com.garnolia.guijj;

import android.content.Intent;
import android.view.View;

class OpenMainClickListener implements View.OnClickListener {
    final WelcomeActivity activity;

    OpenMainClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
