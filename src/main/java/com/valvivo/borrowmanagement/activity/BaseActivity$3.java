package com.valvivo.borrowmanagement.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener that only closes the dialog it belongs to.
 */
class BaseActivity$3 implements DialogInterface.OnClickListener{
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
