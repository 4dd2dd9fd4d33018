/*
 * Builds and immediately shows a modal form for a real name and an ID card number, submits it
 * through AccountApiImpl and reports the outcome to a VerifyIdCardListener. The constructor wires
 * the text watchers, the submit request, the close icon and a dismiss listener, and close() and
 * isShow() act on the dialog it created. The isResult flag links these paths: a server result sets
 * it before closing, so the dismiss listener reports code 3 only when the dialog ends without one.
 * Every dismissal also closes the login activity.
 */
package com.ld.sdk.account.ui.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ld.sdk.LdSdkManger;
import com.ld.sdk.UserAccountMgr;
import com.ld.sdk.account.AccountApiImpl;
import com.ld.sdk.account.api.VerifyIdCardListener;
import com.ld.sdk.account.entry.info.AccountInfo;
import com.ld.sdk.account.entry.info.Session;
import com.ld.sdk.account.listener.RequestListener;
import com.ld.sdk.account.ui.stackview.weight.MyEditText;
import com.ld.sdk.common.util.FocusHighlightHelper;
import com.ld.sdk.common.util.LdToastUitl;
import com.ld.sdk.common.util.LdUtils;
import com.ld.sdk.common.util.ResIdManger;

public class VerifyRealNameDialog {

    /**
     * Set only when the constructor passes its activity check. A forced dialog hides the close
     * icon, so it can end only with a server result or an external call to close().
     */
    private boolean isForce;

    public boolean isForce() {
        return isForce;
    }

    /**
     * Returns early and creates nothing when the activity is null or finishing; in that case
     * isShow() is false and close() does nothing. Otherwise LdSdkManger.closeDialog() runs before
     * the form is built.
     */
    public VerifyRealNameDialog(final Activity activity, final VerifyIdCardListener verifyCardListener, final boolean isForce) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        this.isForce = isForce;

        LdSdkManger.getInstance().closeDialog();

        LayoutInflater inflater = LayoutInflater.from(activity);
        final View dialogView = inflater.inflate(ResIdManger.getResId(activity, "layout", "ld_login_verify_id_card"), null);
        FocusHighlightHelper.disableDefaultFocusHighlight(dialogView);
        FocusHighlightHelper.keepTabFocusOnEditTexts(dialogView);
        FocusHighlightHelper.enableEditTextTabCycle(dialogView);

        final MyEditText verify_name = (MyEditText) ResIdManger.getResViewId(activity, "ld_login_account_verify_name", dialogView);
        final MyEditText verify_id_card = (MyEditText) ResIdManger.getResViewId(activity, "ld_login_account_verify_id_card", dialogView);
        final Button submit_verify_btn = (Button) ResIdManger.getResViewId(activity, "ld_login_account_verify_submit", dialogView);

        MyEditText.TextWatcherListener watcherListener = new MyEditText.TextWatcherListener() {
            @Override
            public void afterTextChanged(EditText et, String content, int pos) {
                // Submit is enabled only with a name of at least 2 characters and an ID of at
                // least 15. Until the first edit, the layout decides its state. A submit turns it
                // off until the server answers.
                submit_verify_btn.setEnabled(verify_name.getTextLength() >= 2 && verify_id_card.getTextLength() >= 15);
            }
        };
        verify_name.setTextWatcherListener(watcherListener);
        verify_id_card.setTextWatcherListener(watcherListener);

        submit_verify_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AccountInfo accountInfo = new AccountInfo();
                accountInfo.realName = verify_name.getTextContent();
                accountInfo.card = verify_id_card.getTextContent();
                submit_verify_btn.setText("验证中..");
                submit_verify_btn.setEnabled(false);
                // On success (code 1), the listener gets the date LdUtils derives from the card
                // number and the session's adult flag, which is false when there is no session.
                // Codes 2 and 4 pass the server message and close the dialog. Any other code only
                // shows the message as a toast and leaves the form open for another try. Each
                // closing branch sets isResult before close(), so the dismiss listener does not
                // also report a cancel.
                AccountApiImpl.getInstance().verifyIdCard(accountInfo, new RequestListener() {
                    @Override
                    public void callback(int resultCode, String message) {
                        if (resultCode == 1) {
                            submit_verify_btn.setText("成功");
                            String date = LdUtils.getIdCordDate(accountInfo.card);
                            Session session = AccountApiImpl.getInstance().getCurSession();
                            boolean adult = false;
                            if (session != null) {
                                adult = session.isAdult;
                            }
                            verifyCardListener.callback(resultCode, date, adult);
                            LdToastUitl.ToastMessage(activity, "实名认证成功");
                            isResult = true;
                            close();
                        } else if (resultCode == 2) {
                            verifyCardListener.callback(resultCode, message, false);
                            isResult = true;
                            close();
                        } else if (resultCode == 4) {
                            isResult = true;
                            verifyCardListener.callback(resultCode, message, false);
                            close();
                        } else {
                            LdToastUitl.ToastMessage(activity, message);
                        }
                        // Runs for every result code, so the button is reset even after the dialog
                        // has closed.
                        submit_verify_btn.setText("确定");
                        submit_verify_btn.setEnabled(true);
                    }
                });
            }
        });

        mVerifyIdCardDialog = new Dialog(activity, ResIdManger.getResId(activity, "style", "package_code_dialog_shadow"));
        mVerifyIdCardDialog.setCanceledOnTouchOutside(false);
        mVerifyIdCardDialog.setCancelable(false);
        // Back and Escape are consumed, so keys never dismiss the dialog. Apart from a result, the
        // only ways out are the close icon and close().
        mVerifyIdCardDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    return true;
                }
                return false;
            }
        });

        mVerifyIdCardDialog.setContentView(dialogView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FocusHighlightHelper.requestFirstEditTextFocus(dialogView);

        ImageView close_dialog_img = (ImageView) ResIdManger.getResViewId(activity, "close_dialog_img", dialogView);
        if (isForce) {
            close_dialog_img.setVisibility(View.GONE);
        } else {
            close_dialog_img.setVisibility(View.VISIBLE);
        }
        close_dialog_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Fires on every dismissal path. Code 3 with an empty message means the form closed
        // without a server result, for example through the close icon.
        mVerifyIdCardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isResult) {
                    verifyCardListener.callback(3, "", false);
                }
                UserAccountMgr.getInstance().closeLoginActivity();
            }
        });
        mVerifyIdCardDialog.show();
        FocusHighlightHelper.requestFirstEditTextFocus(dialogView);
    }

    private boolean isResult;
    private Dialog mVerifyIdCardDialog;

    /**
     * Dismisses only while the dialog is showing and swallows any error. It then clears the field,
     * so later calls and isShow() see no dialog.
     */
    public void close() {
        try {
            if (mVerifyIdCardDialog != null && mVerifyIdCardDialog.isShowing()) {
                mVerifyIdCardDialog.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mVerifyIdCardDialog = null;
    }

    public boolean isShow() {
        return mVerifyIdCardDialog != null && mVerifyIdCardDialog.isShowing();
    }

}
