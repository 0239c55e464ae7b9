/*
 * Click listener whose onClick does nothing, so any effect of the tap comes only from the dialog's
 * own button handling.
 */
package com.zaldenex.data;

import android.content.DialogInterface;

import com.zaldenex.upgrade.XSJUpgradeManager;

public class NoOpClickListener implements DialogInterface.OnClickListener{

    final XSJUpgradeManager manager;

    public NoOpClickListener(XSJUpgradeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //do nothing
    }
}
