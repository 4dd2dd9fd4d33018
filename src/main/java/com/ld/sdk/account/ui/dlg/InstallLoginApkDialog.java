/*
 * Offers to download and install an app described by an LDQInfoResult, showing its name,
 * description and icon, and closes itself when one specific package is installed or replaced.
 * showDialog must be called after construction: it inflates the view, registers the package
 * receiver and shows the dialog. The install button first starts a download through DownloadMgr
 * and swaps itself for a progress bar. On completion the installer is launched and the dialog
 * dismissed. dismiss clears the download task, unregisters the receiver and closes the login
 * activity, so the receiver lives only as long as the dialog.
 */
package com.ld.sdk.account.ui.dlg;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ld.sdk.DownloadMgr;
import com.ld.sdk.UserAccountMgr;
import com.ld.sdk.account.api.UpdateDownloadListener;
import com.ld.sdk.account.api.result.LDQInfoResult;
import com.ld.sdk.account.ui.accountview.weight.LineTextProgressView;
import com.ld.sdk.common.util.FunnelUtils;
import com.ld.sdk.common.util.LdToastUitl;
import com.ld.sdk.common.util.LdUtils;
import com.ld.sdk.common.util.ResIdManger;
import com.squareup.picasso.Picasso;

/**
 * @Description: 显示下载apk弹窗
 */
public class InstallLoginApkDialog extends Dialog implements View.OnClickListener {

    /**
     * These fields are assigned in showDialog; before it runs, mContext is null and the view
     * fields are unset.
     */
    private String download_url;
    private ApkInstallBroadcast mApkInstallBroadcast;
    private Context mContext;
    private LineTextProgressView progressBar;
    private Button install_apk_btn;
    private String mDownloadPath;
    private View download_apk_progress_layout;

    public InstallLoginApkDialog(Context context) {
        super(context, ResIdManger.getResId(context, "style", "kkk_gift_dialog"));
    }

    public void showDialog(LDQInfoResult info) {
        mContext = getContext();
        download_url = info.download_url;
        // A funnel event is recorded each time the dialog is displayed.
        FunnelUtils.onFunnel(80012, "display");
        View installApkView = ResIdManger.getResLayout(mContext, "ld_dialog_install_apk_layout");
        ResIdManger.getResViewId(mContext, "ld_dialog_back", installApkView).setOnClickListener(this);
        ((TextView) ResIdManger.getResViewId(mContext, "title_tv", installApkView)).setText("安装" + info.app_name);
        ((TextView) ResIdManger.getResViewId(mContext, "app_name", installApkView)).setText(info.app_name);
        ((TextView) ResIdManger.getResViewId(mContext, "app_desc", installApkView)).setText(info.app_desc);
        ImageView iconImg = (ImageView) ResIdManger.getResViewId(mContext, "icon_img", installApkView);
        // Picasso loads the icon asynchronously into the view from the info.app_icon URL.
        Picasso.with(mContext).load(info.app_icon).into(iconImg);
        install_apk_btn = (Button) ResIdManger.getResViewId(mContext, "install_apk_btn", installApkView);
        install_apk_btn.setOnClickListener(this);
        TextView install_apk_desc = (TextView) ResIdManger.getResViewId(mContext, "install_apk_desc", installApkView);
        progressBar = (LineTextProgressView) ResIdManger.getResViewId(mContext, "progressbar", installApkView);
        download_apk_progress_layout = ResIdManger.getResViewId(mContext, "download_apk_progress_layout", installApkView);
        install_apk_desc.setText("需安装“" + info.app_name + "”才可使用该功能");
        // Registered before showing, so an install that finishes while the dialog is visible
        // dismisses it.
        registerReceiver();
        setContentView(installApkView);
        show();
    }

    private void registerReceiver() {
        mApkInstallBroadcast = new ApkInstallBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // From Android 14, receivers registered at runtime must state whether they are exported;
        // here it is exported so system package broadcasts are delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            mContext.registerReceiver(mApkInstallBroadcast, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mApkInstallBroadcast, filter);
        }
    }

    class ApkInstallBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED) ||
                        TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REPLACED)) {
                    if (intent.getData() == null) {
                        return;
                    }
                    // For package broadcasts the package name is the data URI's scheme-specific
                    // part (package:name gives name). The lookup throws NameNotFoundException if
                    // the package is gone by then; that case is caught below.
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(intent.getData().getSchemeSpecificPart(), 0);
                    // Installs of any other package are ignored.
                    if (packageInfo.packageName.equals("com.ld.phonestore")) {
                        dismiss();
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dismiss() {
        DownloadMgr.getInstance().clearTask();
        // The null checks let dismiss run even when showDialog was never called and no receiver
        // was registered.
        if (mContext != null && mApkInstallBroadcast != null) {
            mContext.unregisterReceiver(mApkInstallBroadcast);
        }
        UserAccountMgr.getInstance().closeLoginActivity();
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by resource name on each click and compared with the clicked view's id.
        if (v.getId() == ResIdManger.getResId(mContext, "id", "ld_dialog_back")) {
            DownloadMgr.getInstance().clearTask();
            dismiss();
        } else if (v.getId() == ResIdManger.getResId(mContext, "id", "install_apk_btn")) {
            // The tag is set by startInstallApk and marks mDownloadPath as a finished file, so a
            // later tap reinstalls without downloading again.
            if (install_apk_btn.getTag() != null && install_apk_btn.getTag().equals("download_complete")) {
                startInstallApk(mDownloadPath);
                FunnelUtils.onFunnel(80020, "click");
            } else {
                startDownloadApk();
            }
        }
    }

    private void startDownloadApk() {
        // INVISIBLE rather than GONE keeps the button's space, so the progress layout takes its
        // place without the dialog resizing.
        install_apk_btn.setVisibility(View.INVISIBLE);
        download_apk_progress_layout.setVisibility(View.VISIBLE);
        DownloadMgr.getInstance().onDownload(mContext, download_url, new UpdateDownloadListener() {
            @Override
            public void complete(String downloadPath) {
                // A null path counts as a failure: the user sees an error toast and the dialog
                // closes.
                if (downloadPath != null) {
                    mDownloadPath = downloadPath;
                    startInstallApk(mDownloadPath);
                    dismiss();
                } else {
                    LdToastUitl.ToastMessage(getContext(), "安装出错");
                    dismiss();
                }
            }

            @Override
            public void progress(int percent, long downloadedBytes, long totalBytes) {
                // The percent from DownloadMgr is passed to the progress view unchanged.
                progressBar.setCurrentNum(percent);
            }

            @Override
            public void error() {
                // The install button comes back so that the user can try again.
                install_apk_btn.setVisibility(View.VISIBLE);
                download_apk_progress_layout.setVisibility(View.INVISIBLE);
                LdToastUitl.ToastMessage(getContext(), "下载失败");
            }
        });
    }

    private void startInstallApk(String apkPath) {
        // Restores the button and tags it as complete before handing the file to
        // LdUtils.installApk.
        install_apk_btn.setVisibility(View.VISIBLE);
        install_apk_btn.setTag("download_complete");
        download_apk_progress_layout.setVisibility(View.INVISIBLE);
        LdUtils.installApk(getContext(), apkPath);
    }
}
