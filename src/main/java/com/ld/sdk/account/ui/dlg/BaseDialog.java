/*
 * Builds a reusable confirm/cancel dialog from a layout looked up by name. The layout holds a
 * title, a description, a close icon and two buttons, and the dialog shows itself as soon as it is
 * constructed. Subclasses override cancelClick or confirmClick; the built-in listeners run that
 * hook and then dismiss. Every dismissal also asks UserAccountMgr to close the login activity.
 * Callers fill in text with setText and setDescText after construction, and onCreate sizes the
 * window from screen width, orientation and ScreenFitUtils.isFileExists.
 */
package com.ld.sdk.account.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ld.sdk.UserAccountMgr;
import com.ld.sdk.charge.util.ScreenFitUtils;
import com.ld.sdk.common.util.LdUtils;
import com.ld.sdk.common.util.ResIdManger;

public class BaseDialog extends Dialog {

    public TextView mDescTv;
    private TextView mTitleTv;
    private Button mDialogCancelButton;
    private Button mDialogConfirmButton;
    private ImageView mDialogCloseImg;

    /**
     * Shared by the close icon and the cancel button, so both paths run the same hook before
     * dismissing.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelClick();
            dismiss();
        }
    };

    /**
     * Empty by default; subclasses override it to act before the dialog closes through cancel or
     * the close icon.
     */
    public void cancelClick() {
    }

    /**
     * Once setConfirmClickListener replaces this listener, neither confirmClick nor the automatic
     * dismiss runs for the confirm button.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirmClick();
            dismiss();
        }
    };

    public void confirmClick() {
    }

    public BaseDialog(Context context) {
        super(context, ResIdManger.getResId(context, "style", "package_code_dialog_shadow"));
        // initView ends with show(), so constructing the dialog displays it, and onCreate runs
        // during that first show.
        initView(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismissal, including those triggered by the button listeners.
        UserAccountMgr.getInstance().closeLoginActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = this.getContext().getResources();
        if (getWindow() != null) {
            DisplayMetrics dm = resources.getDisplayMetrics();
            WindowManager.LayoutParams windowParams = getWindow().getAttributes();
            // Zero means the theme's width is kept. For example, a 1920-pixel landscape screen
            // with the file present gives 1920 * 0.275 = 528 pixels, and a 1080-pixel portrait
            // screen without it gives 1080 * 0.74 = 799.
            int width = 0;
            if (ScreenFitUtils.isFileExists()) {
                if (LdUtils.isLandscape(getContext())) {
                    width = (int) (dm.widthPixels * 0.275);
                } else {
                    width = (int) (dm.widthPixels * 0.65);
                }
            } else {
                // Without the file, landscape is the one case that keeps the default width.
                if (!LdUtils.isLandscape(getContext())) {
                    width = (int) (dm.widthPixels * 0.74);
                }
            }
            if (width != 0) {
                windowParams.width = width;
                getWindow().setAttributes(windowParams);
            }
        }
    }

    private void initView(Context context) {
        View dialogView = ResIdManger.getResLayout(context, "ld_base_dialog_layout");
        mTitleTv = (TextView) ResIdManger.getResViewId(context, "dialog_title_tv", dialogView);
        mDescTv = (TextView) ResIdManger.getResViewId(context, "dialog_desc_tv", dialogView);
        mDialogCloseImg = (ImageView) ResIdManger.getResViewId(context, "dialog_close_img", dialogView);
        mDialogConfirmButton = (Button) ResIdManger.getResViewId(context, "dialog_confirm_button", dialogView);
        mDialogCancelButton = (Button) ResIdManger.getResViewId(context, "dialog_cancel_button", dialogView);

        mDialogCloseImg.setOnClickListener(cancelClickListener);
        mDialogCancelButton.setOnClickListener(cancelClickListener);
        mDialogConfirmButton.setOnClickListener(confirmClickListener);
        setButtonTextStyle(mDialogCancelButton);
        setButtonTextStyle(mDialogConfirmButton);
        setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The dialog is already visible when the constructor returns, so the setters below change
        // a showing dialog.
        show();
    }

    /**
     * An empty cancelText or confirmText hides that button with GONE, and no call here makes it
     * visible again.
     */
    public void setText(String title, String confirmText, String cancelText) {
        mTitleTv.setText(title);
        mDialogCancelButton.setText(cancelText);
        mDialogConfirmButton.setText(confirmText);
        if (LdUtils.isEmptyString(cancelText)) {
            mDialogCancelButton.setVisibility(View.GONE);
        }
        if (LdUtils.isEmptyString(confirmText)) {
            mDialogConfirmButton.setVisibility(View.GONE);
        }
    }

    public void setDescText(String descText) {
        mDescTv.setText(descText);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        mDialogConfirmButton.setOnClickListener(listener);
    }

    private void setButtonTextStyle(Button button) {
        // Filling and stroking the glyphs with a thin stroke draws the button text slightly bolder
        // than normal.
        button.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);//描边加实心
        button.getPaint().setStrokeWidth(0.15f);//描边宽度
        button.getPaint().setAntiAlias(true); //设置是否抗锯齿，是否内边滤色
    }

    public void hideCloseImg() {
        mDialogCloseImg.setVisibility(View.GONE);
    }

    public void setDescCenter() {
        mDescTv.setGravity(Gravity.CENTER);
    }
}
