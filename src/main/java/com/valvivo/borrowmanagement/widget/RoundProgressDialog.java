/*
 * Title-less dialog that only sets its content; callers reach the progress bar through
 * findViewById and update it themselves.
 */
package com.valvivo.borrowmanagement.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.valvivo.borrowmanagement.R;

/**
 * Upload progress dialog; its layout (dialog_round_progress) holds the RoundProgressBar
 * rpb_progress_loading that BaseActivity updates.
 */
public class RoundProgressDialog extends Dialog {

    public RoundProgressDialog(Context context) {
        super(context);
        // Requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_round_progress);
    }
}
