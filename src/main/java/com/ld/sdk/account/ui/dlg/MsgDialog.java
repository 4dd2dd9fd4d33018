/*
 * Shows one or more messages from a list in a full-screen dialog, either as titled text tabs or as
 * a swipeable image pager, and reports delivery, browse, click and cancel events for them. The
 * constructor picks the layout from the message type, sizes the centre panel and shows the dialog,
 * which triggers onCreate to stretch the window. mCurrentIndex names the message on screen and is
 * shared by the tab selector, the pager listener and the report methods. With more than one
 * message, tapping one whose jump type is 6 or 7 hides the dialog and blocks input to the activity
 * window; a broadcast later restores that window and shows the dialog again, and dismiss tears
 * down the receiver and the view lists.
 */
package com.ld.sdk.account.ui.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ld.sdk.UserAccountMgr;
import com.ld.sdk.account.adapter.ImagePagerAdapter;
import com.ld.sdk.account.api.result.MsgDataBean;
import com.ld.sdk.account.ui.accountview.weight.HtmlTextView;
import com.ld.sdk.account.ui.accountview.weight.ViewPager;
import com.ld.sdk.common.util.FocusHighlightHelper;
import com.ld.sdk.common.util.LdUtils;
import com.ld.sdk.common.util.ResIdManger;
import com.ld.sdk.report.DataReportMgr;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MsgDialog extends Dialog {
    /**
     * One ScrollView per message, in list order, filled only by the text layout; selectedTitle
     * attaches the entry at mCurrentIndex to mMsgContentLayout.
     */
    private List<View> mMsgContentView = new ArrayList<>();

    private LinearLayout mMsgTitleLayout;
    private FrameLayout mMsgContentLayout;
    private LinearLayout mMsgImageIndicator;
    /**
     * Position of the message on screen. selectedTitle or the pager's page listener sets it, and
     * reportCancel, reportBrowse and the pager click handler read it.
     */
    private int mCurrentIndex = 0;
    /**
     * Ids already reported as browsed, so each message is reported at most once per dialog;
     * dismiss clears it and sets it to null.
     */
    private List<Integer> mMsgIdList = new ArrayList<>();

    /**
     * Runs on the first show(), which the constructor calls. It sizes the window to the screen
     * size held by UserAccountMgr, then overrides width and height with MATCH_PARENT and adds the
     * fullscreen and no-limits flags so the dialog can cover the full screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(UserAccountMgr.getInstance().getWidthPixels(), UserAccountMgr.getInstance().getHeightPixels());
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    private List<MsgDataBean> msgDataBeans;
    private Activity mActivity;

    /**
     * Builds and shows the dialog at once, so callers need not call show(). For the image types
     * the list must be non-empty, because reportBrowse reads index 0 outside any catch.
     */
    public MsgDialog(Activity act, List<MsgDataBean> msgDataList, int messageType) {
        super(act, ResIdManger.getResId(act, "style", "ld_transparent_dialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // type 3 cannot be closed by the user
        if (messageType == 3) {
            isCanCloseDialog = false;
        } else {
            isCanCloseDialog = true;
        }

        msgDataBeans = msgDataList;
        mActivity = act;

        // The reopen receiver is needed only when several messages exist, because only then can
        // onClickAd hide the dialog instead of dismissing it.
        if (msgDataBeans.size() > 1) {
            registerReceiver();
        }

        reportDelivery();

        int heightPixels = UserAccountMgr.getInstance().getHeightPixels();
        int widthPixels = UserAccountMgr.getInstance().getWidthPixels();
        isLandscape = widthPixels > heightPixels;
        // Centre panel size is 70% by 88% of the screen in landscape and 88% by 70% in portrait,
        // truncated to int. For example, 1920x1080 gives 1344x950 and 1080x1920 gives 950x1344.
        int maxWidth = (int) (isLandscape ? widthPixels * 0.7 : widthPixels * 0.88);
        int maxHeight = (int) (isLandscape ? heightPixels * 0.88 : heightPixels * 0.70);

        View view;
        // types 2 and 3 show images, others show text
        if (messageType != 2 && messageType != 3) {
            view = ResIdManger.getResLayout(act, "ld_msg_text_layout");
            createTextView(act, view);
        } else {
            view = ResIdManger.getResLayout(act, "ld_msg_img_layout");
            createImageView(act, view, maxWidth, maxHeight);
        }
        FocusHighlightHelper.disableDefaultFocusHighlight(view);

        FrameLayout msgCenterLayout = (FrameLayout) ResIdManger.getResViewId(act, "msg_center_layout", view);
        // msg_center_layout must sit in a RelativeLayout in both layouts, or this cast fails.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) msgCenterLayout.getLayoutParams();
        params.width = maxWidth;
        params.height = maxHeight;
        msgCenterLayout.setLayoutParams(params);

        setContentView(view);
        // Back presses and outside taps never cancel on their own. The key listener below is the
        // only back-key path, and it dismisses only closable dialogs.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        show();

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && isCanCloseDialog) {
                    dismiss();
                }
                // Returning false leaves the key unconsumed, but because the dialog is not
                // cancelable, the default back handling does not close it.
                return false;
            }
        });
    }

    private boolean isCanCloseDialog;

    /**
     * Besides closing the window, cancels Picasso loads tagged with this dialog and closes the
     * login activity through UserAccountMgr. It also drops the view references and unregisters the
     * reopen receiver, so a later broadcast cannot show the dialog again.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        Picasso.with(getContext()).cancelTag(this);

        UserAccountMgr.getInstance().closeLoginActivity();

        mMsgContentView.clear();
        mMsgContentLayout = null;
        mMsgTitleLayout = null;

        if (mReOpenDialogBroadcast != null) {
            getContext().unregisterReceiver(mReOpenDialogBroadcast);
            mReOpenDialogBroadcast = null;
        }

        mMsgIdList.clear();
        mMsgIdList = null;
    }

    /**
     * Sends one delivery event that carries every message id in list order, with zero id and type
     * and an empty action.
     */
    private void reportDelivery() {
        JSONArray msgids = new JSONArray();
        for (MsgDataBean d : msgDataBeans) {
            msgids.put(d.id);
        }
        DataReportMgr.getInstance().msgReport("sdk_popup_delivery", 0, 0, "", msgids);
    }

    /**
     * Reports a cancel for the message at mCurrentIndex, which is the one on screen when the close
     * image is tapped.
     */
    private void reportCancel() {
        MsgDataBean bean = msgDataBeans.get(mCurrentIndex);
        DataReportMgr.getInstance().msgReport("sdk_popup_click", bean.id, bean.type, "cancel");
    }

    private void reportBrowse() {
        MsgDataBean bean = msgDataBeans.get(mCurrentIndex);
        // Example: viewing pages 0, 1 and then 0 again sends two browse events, one for the id at
        // 0 and one for the id at 1.
        if (!mMsgIdList.contains(bean.id)) {
            DataReportMgr.getInstance().msgReport("sdk_popup_browse", bean.id, bean.type, "");
            mMsgIdList.add(bean.id);
        }
    }

    private boolean isLandscape;

    /**
     * Fills the image pager with one page per message. The adapter's click handler opens the
     * message at mCurrentIndex, so the page listener must keep that index current.
     */
    private void createImageView(final Context ctx, View view, int maxWidth, int maxHeight) {

        ViewPager viewPager = (ViewPager) ResIdManger.getResViewId(ctx, "msg_image_viewpager", view);
        viewPager.setAdapter(new ImagePagerAdapter(ctx, msgDataBeans, maxWidth, maxHeight, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgDataBean msgDataBean = msgDataBeans.get(mCurrentIndex);
                onClickAd(msgDataBean);
            }
        }));

        // The first page is on screen before any page-change event fires, so it is reported here.
        reportBrowse();

        // Dots are built only for several messages. Each is a 6dp square with 5dp on both sides,
        // and the first is drawn as selected to match the initial page. Otherwise
        // mMsgImageIndicator stays null, which onPageSelected checks.
        if (msgDataBeans.size() > 1) {
            mMsgImageIndicator = (LinearLayout) ResIdManger.getResViewId(ctx, "msg_image_indicator", view);
            for (int i = 0; i < msgDataBeans.size(); i++) {
                ImageView indicator = new ImageView(ctx);
                indicator.setImageResource(i == 0 ? ResIdManger.getResDrawable(ctx, "ld_viewpager_indicator_selected") : ResIdManger.getResDrawable(ctx, "ld_viewpager_indicator_select"));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LdUtils.dip2px(ctx, 6), LdUtils.dip2px(ctx, 6));
                lp.setMargins(LdUtils.dip2px(ctx, 5), 0, LdUtils.dip2px(ctx, 5), 0);
                indicator.setLayoutParams(lp);
                mMsgImageIndicator.addView(indicator);
            }
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Updates the shared index before reporting, so that reportBrowse and later clicks
                // see the new page. It then redraws every dot, highlighting only the selected
                // position.
                mCurrentIndex = position;
                reportBrowse();
                if (mMsgImageIndicator != null) {
                    for (int i = 0; i < mMsgImageIndicator.getChildCount(); i++) {
                        ImageView image = (ImageView) mMsgImageIndicator.getChildAt(i);
                        if (i == position) {
                            image.setImageResource(ResIdManger.getResDrawable(ctx, "ld_viewpager_indicator_selected"));
                        } else {
                            image.setImageResource(ResIdManger.getResDrawable(ctx, "ld_viewpager_indicator_select"));
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        if (isCanCloseDialog) {
            ImageView closeImage = (ImageView) ResIdManger.getResViewId(ctx, "msg_close_img", view);
            closeImage.setVisibility(View.VISIBLE);
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportCancel();
                    dismiss();
                }
            });

            // In landscape the close icon is moved 80dp in from the right edge.
            if (isLandscape) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) closeImage.getLayoutParams();
                params.rightMargin = LdUtils.dip2px(ctx, 80);
                closeImage.setLayoutParams(params);
            }
        }
    }

    /**
     * Text layout: the close icon is shown and wired only when the dialog is closable, and then
     * the title tabs and content views are built.
     */
    private void createTextView(final Context act, View view) {
        mMsgTitleLayout = (LinearLayout) ResIdManger.getResViewId(act, "msg_title_layout", view);
        mMsgContentLayout = (FrameLayout) ResIdManger.getResViewId(act, "msg_content_layout", view);
        if (isCanCloseDialog) {
            ImageView closeImage = (ImageView) ResIdManger.getResViewId(act, "msg_close_img", view);
            closeImage.setVisibility(View.VISIBLE);
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportCancel();
                    dismiss();
                }
            });
        }
        addMsgDataView(act);
    }

    /**
     * For each message, adds a title tab tagged with its index and a ScrollView that wraps an
     * HtmlTextView of its content. Tapping a tab selects it by that tag, and tapping the content
     * opens the message. The method ends by selecting tab 0.
     */
    private void addMsgDataView(final Context act) {
        // 创建多条公告数据
        for (int i = 0; i < msgDataBeans.size(); i++) {
            final MsgDataBean msgDataBean = msgDataBeans.get(i);

            final View msgTitle = ResIdManger.getResLayout(act, "ld_msg_text_left_layout");
            TextView msgTitleName = (TextView) ResIdManger.getResViewId(act, "msg_title_text", msgTitle);
            msgTitleName.setText(msgDataBean.title);
            msgTitle.setTag(i);
            msgTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTitle((Integer) msgTitle.getTag());
                }
            });
            mMsgTitleLayout.addView(msgTitle);

            ScrollView contentScrollView = new ScrollView(act);

            HtmlTextView contentTextView = new HtmlTextView(act);
            contentTextView.setTextColor(Color.parseColor("#333333"));
            // Padding is in raw pixels, while the margins below are converted from dp.
            contentTextView.setPadding(20, 20, 20, 0);
            contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResIdManger.getResDimen(act, "ld_sp_13"));
            contentTextView.setBackgroundResource(ResIdManger.getResDrawable(act, "ld_dialog_base_bg"));
            contentTextView.setHtmlText(msgDataBean.content);

            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.leftMargin = LdUtils.dip2px(act, 10);
            params1.rightMargin = LdUtils.dip2px(act, 10);
            params1.bottomMargin = LdUtils.dip2px(act, 10);
            contentTextView.setLayoutParams(params1);

            contentScrollView.addView(contentTextView);
            mMsgContentView.add(contentScrollView);

            contentTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickAd(msgDataBean);
                }
            });
        }
        selectedTitle(0);
    }

    /**
     * Click handler for both layouts. Non-closable dialogs ignore clicks. Otherwise a confirm
     * event is sent, and a single message then dismisses the dialog. With several messages, jump
     * types 6 and 7 make the activity window non-focusable and non-touchable and hide the dialog
     * without dismissing it, so its state survives for ReOpenDialogBroadcast; other jump types
     * leave it showing. The jump itself runs last in every non-ignored case.
     */
    private void onClickAd(MsgDataBean msgDataBean) {
        if (!isCanCloseDialog) {
            return;
        }
        DataReportMgr.getInstance().msgReport("sdk_popup_click", msgDataBean.id, msgDataBean.type, "confirm");
        if (msgDataBeans.size() == 1) {
            dismiss();
        } else {
            if (msgDataBean.jumpType == 6 || msgDataBean.jumpType == 7) {
                try {
                    WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
                    params.flags = params.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                    mActivity.getWindow().setAttributes(params);
                    hide();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        LdUtils.msgJump(getContext(), msgDataBean.jumpType, msgDataBean.jumpContent);
    }

    /**
     * Highlights the tab at position and shows its content. Each title child must be a FrameLayout
     * with the title text at index 0 and the underline at index 1. Any failure, such as an
     * out-of-range position, is printed and swallowed.
     */
    private void selectedTitle(int position) {
        try {
            mCurrentIndex = position;
            for (int i = 0; i < mMsgTitleLayout.getChildCount(); i++) {
                FrameLayout titleChild = (FrameLayout) mMsgTitleLayout.getChildAt(i);
                TextView titleName = (TextView) titleChild.getChildAt(0);
                View lineView = titleChild.getChildAt(1);
                if (i == mCurrentIndex) {
                    titleName.setTypeface(null, Typeface.BOLD);
                    titleName.setTextColor(Color.parseColor("#333333"));
                    lineView.setVisibility(View.VISIBLE);
                } else {
                    titleName.setTypeface(null, Typeface.NORMAL);
                    titleName.setTextColor(Color.parseColor("#858585"));
                    lineView.setVisibility(View.INVISIBLE);
                }
            }
            // Only one content view is attached at a time. The previous one is detached but kept
            // in mMsgContentView.
            mMsgContentLayout.removeAllViews();
            mMsgContentLayout.addView(mMsgContentView.get(mCurrentIndex));
            reportBrowse();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private ReOpenDialogBroadcast mReOpenDialogBroadcast;

    private void registerReceiver() {
        if (mReOpenDialogBroadcast == null) {
            mReOpenDialogBroadcast = new ReOpenDialogBroadcast();
            IntentFilter filter = new IntentFilter();
            filter.addAction("reopen_dialog_broadcast");
            // From Android 14 (API 34), a runtime receiver must state whether it is exported;
            // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. The null check above
            // keeps the receiver from being registered twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                getContext().registerReceiver(mReOpenDialogBroadcast, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(mReOpenDialogBroadcast, filter);
            }
        }
    }

    /**
     * Undoes what onClickAd did for jump types 6 and 7. It clears the non-focusable and
     * non-touchable flags on the activity window and shows the dialog again, unless the activity
     * is null or finishing.
     */
    public class ReOpenDialogBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (mActivity == null) {
                    return;
                }
                if (mActivity.isFinishing()) {
                    return;
                }
                WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
                params.flags = params.flags & ~(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                mActivity.getWindow().setAttributes(params);
                show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
