package com.valvivo.borrowmanagement.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener that dismisses its dialog and does nothing more.
 */
class BaseActivity$4 implements DialogInterface.OnClickListener{
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
