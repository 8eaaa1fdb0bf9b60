/*
 * Dialog button listener whose click handler is empty, so pressing the button just lets the dialog
 * dismiss.
 */
package com.garnolia.biz;

import android.content.DialogInterface;

class CancelClickListener
    implements DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialog, int which)
    {
    }

    CancelClickListener(UpdateChecker checker)
    {
        super();
        this.checker = checker;
    }

    final UpdateChecker checker;
}
