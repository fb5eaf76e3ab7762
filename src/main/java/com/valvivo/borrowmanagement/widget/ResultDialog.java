/*
 * Title-less dialog whose icon and message are fixed in the constructor.
 */
package com.valvivo.borrowmanagement.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.borrowmanagement.R;

/**
 * Result dialog (layout dialog_result): an icon, the message and a "确定" button that dismisses
 * it. Types: 1 lent, 2 return result, 3 failure, 4 recorded; 3 shows the failure icon, the others
 * the success icon. The callback runs whenever the dialog is dismissed.
 */
public class ResultDialog extends Dialog {

    public interface DialogCallback {
        void onDialogDismissed();
    }

    /**
     * May be null. It can be set or replaced at any point before dismissal, because it is read
     * only when the dialog closes.
     */
    private DialogCallback dialogCallback;

    public ResultDialog(Context context, int type, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_result);
        ((ImageView) findViewById(R.id.iv_dialog_result_icon)).setImageResource(
                type == 3 ? R.drawable.result_fail : R.drawable.result_success);
        ((TextView) findViewById(R.id.tv_dialog_result_message)).setText(message);
        findViewById(R.id.btn_dialog_result_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Closing by the button, the back key or cancel all passes through here, so the callback
        // runs once per close.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogCallback != null) {
                    dialogCallback.onDialogDismissed();
                }
            }
        });
    }

    public void setDialogCallback(DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    public void showDialog() {
        show();
    }
}
