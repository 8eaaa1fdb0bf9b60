/*
 * Negative-button listener for MainHandler's redownload dialog; its onClick is empty, so pressing
 * the button only closes the dialog and starts no download.
 */
package com.garnolia.guijj;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener{

    final MainHandler handler;
    
    CancelClickListener(MainHandler handler){
        this.handler = handler;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 取消时不做任何处理
    }

}
