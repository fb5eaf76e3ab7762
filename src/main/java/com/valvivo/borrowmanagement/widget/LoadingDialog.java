/*
 * Title-less dialog whose message can be changed while it is showing.
 */
package com.valvivo.borrowmanagement.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.valvivo.borrowmanagement.R;

/**
 * The app's loading dialog: a spinner and one line of text (layout dialog_loading).
 */
public class LoadingDialog extends Dialog {

    private TextView loadingText;

    public LoadingDialog(Context context, String text) {
        super(context);
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        loadingText = (TextView) findViewById(R.id.tv_dialog_loading_text);
        loadingText.setText(text);
    }

    /**
     * Works on a dialog that is already showing; like any view update, call it on the main thread.
     */
    public void setLoadingText(String text) {
        loadingText.setText(text);
    }
}
