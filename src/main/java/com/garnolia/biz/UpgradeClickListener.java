/*
 * Positive-button listener for the upgrade dialog; a click starts the download through
 * UpdateChecker.startDownload.
 */
package com.garnolia.biz;

import android.content.DialogInterface;

class UpgradeClickListener
    implements DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialog, int which)
    {
        checker.startDownload();
    }

    UpgradeClickListener(UpdateChecker checker)
    {
        super();
        this.checker = checker;
    }

    final UpdateChecker checker;
}
