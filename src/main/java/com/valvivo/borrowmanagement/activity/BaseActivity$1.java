package com.valvivo.borrowmanagement.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener that only dismisses the dialog it belongs to.
 */
class BaseActivity$1 implements DialogInterface.OnClickListener{
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
