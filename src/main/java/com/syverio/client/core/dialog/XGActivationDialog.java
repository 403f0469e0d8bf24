/*
 * Shows the activation-code prompt that opens when the server returns 4000. One layout holds two
 * panels: an input panel with a submit button, and an error panel with back and exit buttons.
 * Submitting a non-empty code calls XGActivationCode.verifyXGActivationCode. On failure the dialog
 * switches to the error panel showing the message; on success it closes and reports success
 * through the listener stored by the pending request. Back returns to the input panel; exit closes
 * and reports failure. The layout and view ids are looked up by name through RUtil.
 */
package com.syverio.client.core.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syverio.client.api.utils.StringUtil;
import com.syverio.client.core.activationcode.XGActivationCode;
import com.syverio.client.core.activationcode.XGVerifyActivationCodeListener;
import com.syverio.client.core.utils.RUtil;

/**
 * 激活码对话框
 */

public class XGActivationDialog extends BaseDialog implements View.OnClickListener{

    private RelativeLayout rl_input, rl_error_tips;
    private EditText et_activation_input;
    private Button bt_active, bt_back, bt_exit;
    private TextView tv_error_msg;

    private String authInfo;

    /**
     * setDialogView runs before authInfo is assigned; that works because authInfo is only read on
     * a click, after construction.
     */
    public XGActivationDialog(Context context, String authInfo) {
        setDialogView(context, RUtil.getLayout(context, "syverio_activation_code_dialog"));
        this.authInfo = authInfo;
    }

    private void showVerifyActivationCodeFailMsg(String errorMsg) {
        tv_error_msg.setText(errorMsg);
        rl_input.setVisibility(View.GONE);
        rl_error_tips.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == bt_active.getId()) {
            String text = et_activation_input.getText().toString();
            // Empty input only shows a toast and sends no request.
            if (StringUtil.isEmpty(text)) {
                Toast.makeText(context, "请先输入激活码", Toast.LENGTH_LONG).show();
                return;
            }

            // Verify callbacks come from the HTTP callback, so the fail path posts its panel
            // switch to the UI thread.
            XGActivationCode.getInstance().verifyXGActivationCode(context, authInfo, text, new XGVerifyActivationCodeListener() {
                @Override
                public void verifyActivationCodeFail(final String errorMsg) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showVerifyActivationCodeFailMsg(errorMsg);
                        }
                    });
                }

                @Override
                public void verifyActivationCodeSuccess() {
                    // Closes the dialog and reports success directly from the HTTP callback,
                    // without posting to the UI thread as the fail path does.
                    close();
                    XGActivationCode.getXgActivationCodeListener().ActivatedSuccess();
                }
            });
        }
        else if (id == bt_back.getId()) {
            rl_input.setVisibility(View.VISIBLE);
            rl_error_tips.setVisibility(View.GONE);
        }
        else if (id == bt_exit.getId()) {
            close();
            // Exit counts as a failed activation and passes an empty message.
            XGActivationCode.getXgActivationCodeListener().ActivatedFail("");
        }
    }

    @Override
    protected void setDialogView(Context context, int layoutId) {
        // The parent creates contentView and mDialog, which the lookups below need; it also calls
        // the setWidthHeight override defined below.
        super.setDialogView(context, layoutId);
        rl_input = (RelativeLayout) contentView.findViewById(RUtil.getId(context, "rl_input"));
        et_activation_input = (EditText) contentView.findViewById(RUtil.getId(context, "et_activation_input"));
        bt_active = (Button) contentView.findViewById(RUtil.getId(context, "bt_active"));

        rl_error_tips = (RelativeLayout) contentView.findViewById(RUtil.getId(context, "rl_error_tips"));
        tv_error_msg = (TextView) contentView.findViewById(RUtil.getId(context, "tv_error_msg"));
        bt_back = (Button) contentView.findViewById(RUtil.getId(context, "bt_back"));
        bt_exit = (Button) contentView.findViewById(RUtil.getId(context, "bt_exit"));

        bt_active.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        bt_exit.setOnClickListener(this);
    }

    @Override
    protected void setWidthHeight(Context context) {
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Replaces the base sizing, so this dialog wraps its content in both orientations instead
        // of taking a fixed 480dp width in landscape.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }
}
