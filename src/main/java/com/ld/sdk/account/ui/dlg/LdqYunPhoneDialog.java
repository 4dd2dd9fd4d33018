/*
 * Builds entirely in code a non-cancelable dialog that recommends a cloud-hosting feature, with a
 * title, a message, and cancel and confirm buttons; it shows itself when constructed. Confirm
 * opens the store app's game page when LdUtils reports an installed version. Otherwise it installs
 * an APK already downloaded or starts a PRDownloader download. While downloading, cancel is
 * hidden, confirm shows a percentage, and failures are retried after a delay up to a limit before
 * the buttons are restored. isDownloading, errorCount and mDownloadPath carry this state across
 * taps and download callbacks.
 */
package com.ld.sdk.account.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ld.sdk.UserAccountMgr;
import com.ld.sdk.account.AccountApiImpl;
import com.ld.sdk.common.downloader.OnDownloadListener;
import com.ld.sdk.common.downloader.OnProgressListener;
import com.ld.sdk.common.downloader.PRDownloader;
import com.ld.sdk.common.downloader.Progress;
import com.ld.sdk.common.util.LdUtils;

public class LdqYunPhoneDialog extends Dialog {

    /**
     * Set when a download completes; from then on, taps install from this path instead of
     * downloading again.
     */
    private String mDownloadPath;
    private boolean isDownloading = false;
    private Button mCancelButton;
    private Button mConfirmButton;
    /**
     * Counts retries scheduled after download errors. It is never reset, so the limit covers the
     * dialog's whole life.
     */
    private int errorCount = 0;

    public LdqYunPhoneDialog(Context context) {
        super(context);
        // initView calls show(), so the window attributes in onCreate are applied during that
        // first show.
        initView(context);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Uses the sizes held by UserAccountMgr, and treats width greater than height as
            // landscape. Example: 2400x1080 gives 2400 * 0.36 = 864 pixels, and 1080x2400 gives
            // 1080 * 0.80 = 864.
            int screenWidth = UserAccountMgr.getInstance().getWidthPixels();
            int screenHeight = UserAccountMgr.getInstance().getHeightPixels();

            // 处理横竖屏的情况
            if (screenWidth > screenHeight) {
                // 横屏
                params.width = (int) (screenWidth * 0.36);  // 屏幕宽度 36%
            } else {
                // 竖屏
                params.width = (int) (screenWidth * 0.80); // 屏幕宽度 80%
            }
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0.6f; // 设置背景变暗程度
            window.setAttributes(params);
            // The transparent window background lets the layout's rounded drawable show as the
            // dialog's shape.
            window.setBackgroundDrawableResource(android.R.color.transparent); // 透明背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 启用背景变暗
        }
    }
    private void initView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        // 设置布局参数
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layout.setLayoutParams(layoutParams);
        int padding = LdUtils.dip2px(context, 20);
        layout.setPadding(padding, padding, padding, padding);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(LdUtils.dip2px(context, 12));
        background.setColor(Color.parseColor("#ffffff"));
        // The stroke width of 4 is in raw pixels, not dp, and matches the fill colour.
        background.setStroke(4, Color.parseColor("#ffffff"));
        layout.setBackground(background);

        // 标题
        TextView titleTv = new TextView(context);
        titleTv.setTextColor(Color.parseColor("#333333"));
        titleTv.setTypeface(null, Typeface.BOLD);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setText("云托管推荐");
        layout.addView(titleTv);

        // 描述
        int padding2 = LdUtils.dip2px(context, 16);
        TextView messageTv = new TextView(context);
        messageTv.setTextColor(Color.parseColor("#666666"));
        messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        messageTv.setText("检测到你有长时间游戏挂机的习惯，推荐你使用雷电圈云托管功能，7*24小时在线挂机，收益加倍！");
        messageTv.setPadding(0, padding2, 0, padding2);
        layout.addView(messageTv);

        // 按钮布局
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        // 取消按钮
        mCancelButton = new Button(context);
        mCancelButton.setText("取消");
        // Cancel is the only way out, because back presses and outside touches are disabled below.
        mCancelButton.setOnClickListener(v -> dismiss());

        // 立即使用按钮
        mConfirmButton = new Button(context);
        mConfirmButton.setText("立即使用");
        mConfirmButton.setOnClickListener(v -> checkAppInstall(context));

        buttonLayout.addView(mCancelButton);
        buttonLayout.addView(mConfirmButton);

        layout.addView(buttonLayout);

        // setButton picks the style from the margin: 15dp gives a white outlined cancel button,
        // and 0 gives the solid yellow confirm button. Both buttons are already in buttonLayout,
        // so getLayoutParams returns LinearLayout params.
        setButton(mCancelButton, "#999999", 15);
        setButton(mConfirmButton, "#000000", 0);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // The no-title feature must be requested before setContentView; requesting it after
        // content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        show();
    }

    private void checkAppInstall(Context context) {
        try {
            long versionCode = LdUtils.getLDQVersion(context);
            // A version code of 0 is treated as the app not being installed.
            if (versionCode != 0) {
                //进入应用详情页
                LdUtils.jumpLdqGameDetailsPage(context, AccountApiImpl.getInstance().getLdStoreGameId());
            } else {
                if (mDownloadPath != null && !mDownloadPath.isEmpty()) {
                    LdUtils.installApk(getContext(), mDownloadPath);
                } else {
                    // Prevents a second download while one is running or a retry is pending.
                    if (!isDownloading) {
                        onDownload();
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, including from the page jump or the install, resets the buttons to
            // their idle state.
            e.printStackTrace();
            setJumpText();
        }
    }

    private void onDownload() {
        isDownloading = true;
        mCancelButton.setVisibility(View.GONE);
        // Adds 20dp side margins to confirm, which now fills the row alone, and shows the loading
        // label.
        setDownloadButtonStatus(20);
        String url = "https://dist.download.example/ldq/ldstore.apk?channelId=14600&subChannelId=14674&gameId=" + AccountApiImpl.getInstance().getLdStoreGameId();
        String downloadPath = LdUtils.getDiskCachePath(getContext());
        // The file is saved as ldq_apk.apk in the disk cache directory; mDownloadPath is later
        // built from the same two parts.
        PRDownloader.download(url, downloadPath, "ldq_apk.apk")
                .build().setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Example: 3,000,000 of 12,000,000 bytes gives 25. A total of zero or less
                        // shows 0 and avoids dividing by zero.
                        int totalPercent = progress.totalBytes > 0 ? (int) ((double) progress.currentBytes / progress.totalBytes * 100) : 0;
                        mConfirmButton.setText("雷电圈云托管加载中..." + totalPercent + "%");

                    }
                }).start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Restores the buttons before launching the installer, so a later tap
                        // reinstalls from mDownloadPath.
                        setJumpText();
                        mDownloadPath = downloadPath + "/ldq_apk.apk";
                        LdUtils.installApk(getContext(), mDownloadPath);
                    }

                    @Override
                    public void onError(com.ld.sdk.common.downloader.Error error) {
                        // isDownloading stays set while a retry waits, so a tap starts no second
                        // download; setJumpText clears it when the retries are spent.
                        if (errorCount >= 2){
                            setJumpText();
                            return;
                        }
                        // The Runnable is posted on the button's view and runs 2000 ms later on
                        // the UI thread.
                        mConfirmButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onDownload();
                                errorCount++;
                            }
                        },2000);
                    }
                });
    }

    private void setJumpText() {
        // Undoes onDownload's button changes: margins back to 0, original label, cancel visible,
        // and the download flag cleared.
        isDownloading = false;
        mConfirmButton.setText("立即使用");
        setDownloadButtonStatus(0);
        mCancelButton.setVisibility(View.VISIBLE);
    }

    private void setDownloadButtonStatus(int dp) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mConfirmButton.getLayoutParams();
        layoutParams.rightMargin = LdUtils.dip2px(getContext(), dp);
        layoutParams.leftMargin = LdUtils.dip2px(getContext(), dp);
        mConfirmButton.setLayoutParams(layoutParams);
        // A zero margin leaves the text alone so the caller can set its own label.
        if (dp != 0) {
            mConfirmButton.setText("雷电圈云托管加载中...");
        }
    }

    private void setButton(Button button, String textColor, int rightMarginDp) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Typeface.create with a numeric weight needs API 28; older versions keep the default
            // weight.
            button.setTypeface(Typeface.create(button.getTypeface(), 500, false));
        }
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        button.setTextColor(Color.parseColor(textColor));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
        // Zero width with weight 1 splits the row evenly between the visible buttons, or gives all
        // of it to the one left.
        layoutParams.width = 0;
        layoutParams.weight = 1;
        layoutParams.height = LdUtils.dip2px(getContext(), 40);
        layoutParams.rightMargin = LdUtils.dip2px(getContext(), rightMarginDp);
        button.setLayoutParams(layoutParams);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(LdUtils.dip2px(getContext(), 8));
        if (rightMarginDp != 0) {
            background.setColor(Color.parseColor("#ffffff"));
            background.setStroke(LdUtils.dip2px(getContext(), 1), Color.parseColor("#4D999999"));
        } else {
            background.setColor(Color.parseColor("#FFD521"));
        }
        button.setBackground(background);
    }
}
