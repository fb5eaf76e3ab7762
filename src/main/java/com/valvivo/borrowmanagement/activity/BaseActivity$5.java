package com.valvivo.borrowmanagement.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener that only dismisses the clicked dialog on click.
 */
class BaseActivity$5 implements DialogInterface.OnClickListener{
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
