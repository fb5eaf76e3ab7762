package com.valvivo.borrowmanagement.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener that simply dismisses its own dialog when clicked.
 */
class BaseActivity$2 implements DialogInterface.OnClickListener{
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
