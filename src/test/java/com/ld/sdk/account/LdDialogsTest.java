/*
 * Robolectric tests that drive the SDK's account dialogs through their views and check what they
 * show, what they report and what they start. Each test builds a fresh Activity in setUp. Helpers
 * find views by resource name through ResIdManger, find buttons by their text in the latest shown
 * dialog, and read popup reports back from log lines. Network flows run against local servers: a
 * JDK HttpServer serves the APK download and AccountServer answers real-name checks. waitFor keeps
 * advancing the main looper while background work finishes.
 */
package com.ld.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ld.sdk.account.api.result.LDQInfoResult;
import com.ld.sdk.account.api.result.MsgDataBean;
import com.ld.sdk.account.ui.accountview.weight.ViewPager;
import com.ld.sdk.account.ui.dlg.BaseDialog;
import com.ld.sdk.account.ui.dlg.InstallLoginApkDialog;
import com.ld.sdk.account.ui.dlg.LdqYunPhoneDialog;
import com.ld.sdk.account.ui.dlg.MsgDialog;
import com.ld.sdk.account.ui.dlg.VerifyRealNameDialog;
import com.ld.sdk.common.util.ResIdManger;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class LdDialogsTest {
    private Activity act;
    /**
     * Collects each real-name callback as "code,message,adult" in call order. JUnit makes a new
     * test instance per method, so every test starts with an empty list.
     */
    private final List<String> got = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start, resume and visible, so dialogs built
        // on it have a window to show in.
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void baseDialogHidesEmptyButtonAndConfirms() {
        // One-element array, so the anonymous subclass can record the call.
        boolean[] confirmed = {false};
        BaseDialog d = new BaseDialog(act) {
            @Override
            public void confirmClick() {
                confirmed[0] = true;
            }
        };
        // An empty cancel label is passed. The test expects that button to be GONE, and a confirm
        // click to both call confirmClick and dismiss the dialog.
        d.setText("标题", "好", "");
        assertEquals(View.GONE, d.findViewById(id("dialog_cancel_button")).getVisibility());
        d.findViewById(id("dialog_confirm_button")).performClick();
        assertTrue(confirmed[0]);
        assertFalse(d.isShowing());
    }

    @Test
    public void installApkDialogDownloadsWithProgressThenInstalls() throws Exception {
        // Body of 300 000 zero bytes; the saved file must end up exactly this long.
        byte[] apk = new byte[300_000];
        int[] calls = {0};
        // Port 0 lets the OS pick a free port; it is read back below to build the download URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/ldq.apk", ex -> {
            // The first request gets status 500 and every later one gets 200; the body is sent in
            // both cases.
            ex.sendResponseHeaders(calls[0]++ == 0 ? 500 : 200, apk.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(apk);
            }
        });
        http.start();
        LDQInfoResult info = new LDQInfoResult();
        info.app_name = "应用商店";
        info.download_url = "http://127.0.0.1:" + http.getAddress().getPort() + "/ldq.apk";
        InstallLoginApkDialog d = new InstallLoginApkDialog(act);
        d.showDialog(info);
        // The title is 安装 followed by app_name.
        assertEquals("安装应用商店", ((TextView) d.findViewById(id("title_tv"))).getText().toString());
        ProgressBar bar = d.findViewById(id("progressbar"));
        View button = d.findViewById(id("install_apk_btn"));
        button.performClick();
        waitFor(() -> button.getVisibility() == View.VISIBLE); // the first try fails: tap again
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        button.performClick();
        // A finished download followed by the install start closes the dialog.
        waitFor(() -> !d.isShowing());
        http.stop(0);
        // The bar ends at 100, and ld_download.apk in the cache dir holds all 300 000 bytes.
        assertEquals(100, bar.getProgress());
        assertEquals(apk.length, new File(act.getCacheDir(), "ld_download.apk").length());
        // The install is started as an ACTION_VIEW intent with the APK MIME type.
        Intent install = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void ldqDialogJumpsToInstalledStore() throws Exception {
        // The test expects this property value back as the gameId extra of the jump intent.
        System.setProperty("ld.store.game.id", "777");
        // Registers a fake installed store package with a launcher activity, so the package
        // manager resolves the store's launch intent to Main.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.ld.phonestore";
        store.versionCode = 5;
        ShadowPackageManager pm = shadowOf(act.getPackageManager());
        pm.installPackage(store);
        ComponentName main = new ComponentName(store.packageName, "Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        // The constructor shows the dialog by itself; button() then finds it as the latest shown
        // dialog.
        new LdqYunPhoneDialog(act);
        button("立即使用").performClick();
        Intent jump = shadowOf(act).getNextStartedActivity();
        assertEquals(main, jump.getComponent());
        assertEquals("777", jump.getStringExtra("gameId"));
    }

    @Test
    public void ldqDialogDownloadsWithoutStoreAndGivesUpAfterSecondRetry() throws Exception {
        // No store package is installed this time, so confirm starts a download instead of a jump.
        new LdqYunPhoneDialog(act);
        Button cancel = button("取消");
        Button confirm = button("立即使用");
        confirm.performClick();
        // While loading, cancel is hidden and the confirm label reads 加载中.
        assertEquals(View.GONE, cancel.getVisibility());
        assertTrue(confirm.getText().toString().contains("加载中"));
        // the download fails (the store address, under .example, never resolves); each retry waits 2 s
        int retries = 0;
        // Each round runs the due main-looper tasks. When a delayed task is queued (a non-zero
        // next task time), the round skips 2 s of looper time and counts one retry. The 10 ms
        // sleep gives the background download time to fail. The loop stops once cancel is visible
        // again, or after 2000 rounds.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2000 && cancel.getVisibility() != View.VISIBLE; i++) {
            looper.idle();
            if (!looper.getNextScheduledTaskTime().isZero()) {
                looper.idleFor(Duration.ofSeconds(2));
                retries++;
            }
            Thread.sleep(10);
        }
        // After two retries the dialog gives up and restores both buttons.
        assertEquals(2, retries);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals("立即使用", confirm.getText().toString());
    }

    @Test
    public void msgDialogTextTabsSwitchContentAndReportIds() {
        // Two type-1 text messages, ids 11 and 12, with third argument 1; the first tab starts
        // selected.
        MsgDialog d = new MsgDialog(act, Arrays.asList(bean(11, "甲"), bean(12, "乙")), 1);
        LinearLayout titles = d.findViewById(id("msg_title_layout"));
        FrameLayout content = d.findViewById(id("msg_content_layout"));
        // The bean content is <b>甲内容</b> but the shown text is 甲内容, so the content is rendered as
        // HTML rather than as raw text.
        assertEquals("甲内容", contentText(content).getText().toString());
        // Runs the pending layout pass, so tab sizes are real before the bounds check.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < titles.getChildCount(); i++) {
            View tab = titles.getChildAt(i);
            // Each tab must have a non-zero size and lie wholly inside the title strip.
            assertTrue("tab " + i, tab.getWidth() > 0 && tab.getHeight() > 0
                    && tab.getRight() <= titles.getWidth() && tab.getBottom() <= titles.getHeight());
        }
        titles.getChildAt(1).performClick();
        assertEquals("乙内容", contentText(content).getText().toString());
        assertEquals(View.INVISIBLE, ((FrameLayout) titles.getChildAt(0)).getChildAt(1).getVisibility());
        d.findViewById(id("msg_close_img")).performClick();
        assertFalse(d.isShowing());
        String reports = reports();
        // Opening logs one delivery event with msg_id 0, msg_type 0, an empty action and both ids.
        // Showing the second tab logs a browse for 12. Closing logs a cancel click for the message
        // on screen, 12.
        assertTrue(reports, reports.contains("\"event\":\"sdk_popup_delivery\",\"msg_id\":0,\"msg_type\":0,\"action\":\"\",\"msg_ids\":[11,12]"));
        assertTrue(reports, reports.contains("\"event\":\"sdk_popup_browse\",\"msg_id\":12"));
        assertTrue(reports, reports.contains("\"event\":\"sdk_popup_click\",\"msg_id\":12,\"msg_type\":1,\"action\":\"cancel\""));
    }

    @Test
    public void msgDialogImagePagesMoveIndicatorAndType3HasNoClose() {
        List<MsgDataBean> pages = Arrays.asList(bean(21, "甲"), bean(22, "乙"));
        for (MsgDataBean page : pages) {
            page.content = "http://127.0.0.1:9/" + page.id + ".png";
        }
        MsgDialog d = new MsgDialog(act, pages, 2);
        LinearLayout dots = d.findViewById(id("msg_image_indicator"));
        // Colour of the dot for the current page, taken as the selected colour.
        int selected = color(dots.getChildAt(0));
        ((ViewPager) d.findViewById(id("msg_image_viewpager"))).setCurrentItem(1);
        // After moving to page 1, the selected colour moves to the second dot and the first dot
        // changes colour.
        assertEquals(selected, color(dots.getChildAt(1)));
        assertNotEquals(selected, color(dots.getChildAt(0)));
        assertTrue(reports().contains("\"event\":\"sdk_popup_browse\",\"msg_id\":22"));
        assertEquals(View.VISIBLE, d.findViewById(id("msg_close_img")).getVisibility());
        // A dialog built with third argument 3 hides its close image.
        MsgDialog locked = new MsgDialog(act, Arrays.asList(bean(31, "丙")), 3);
        assertEquals(View.GONE, locked.findViewById(id("msg_close_img")).getVisibility());
    }

    @Test
    public void msgDialogHiddenByJumpShowsAgainOnReopenBroadcast() {
        MsgDataBean ad = bean(41, "甲");
        // jumpType 6 with a URL: clicking the content should open the URL and hide the dialog.
        ad.jumpType = 6;
        ad.jumpContent = "http://127.0.0.1/ad";
        MsgDialog d = new MsgDialog(act, Arrays.asList(ad, bean(42, "乙")), 1);
        contentText(d.findViewById(id("msg_content_layout"))).performClick();
        assertFalse(d.isShowing());
        // While the dialog is hidden, the activity window is made untouchable.
        assertNotEquals(0, act.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(ad.jumpContent, shadowOf(act).getNextStartedActivity().getDataString());
        assertTrue(reports().contains("\"event\":\"sdk_popup_click\",\"msg_id\":41,\"msg_type\":1,\"action\":\"confirm\""));
        // A package-scoped broadcast with this action brings the dialog back; idle() delivers it
        // on the main looper.
        act.sendBroadcast(new Intent("reopen_dialog_broadcast").setPackage(act.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(d.isShowing());
        // Reopening clears FLAG_NOT_TOUCHABLE again.
        assertEquals(0, act.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void verifyRealNameEnablesSubmitAt2And15AndReportsBirthDateAndAdult() throws Exception {
        // Local stub account server; the test points the ld.account.host property at it.
        AccountServer server = new AccountServer();
        System.setProperty("ld.account.host", server.host());
        VerifyRealNameDialog d = verifyDialog(false);
        // Views are looked up on the latest shown Dialog, the one that opening this dialog put on
        // screen.
        Dialog dlg = ShadowDialog.getLatestDialog();
        View submit = dlg.findViewById(id("ld_login_account_verify_submit"));
        // The test expects submit to stay off for a 1-character name with 15 card characters and
        // for a 2-character name with 14. It expects submit on for 2 with 15.
        type(dlg, "张", card("19900307").substring(0, 15));
        assertFalse(submit.isEnabled());
        type(dlg, "张三", card("19900307").substring(0, 14));
        assertFalse(submit.isEnabled());
        type(dlg, "张三", card("19900307").substring(0, 15));
        assertTrue(submit.isEnabled());
        // Full 18-character card, 110105199003071239 (see card for the check character).
        type(dlg, "张三", card("19900307"));
        submit(dlg);
        // Success gives code 1, with the birth date as the message and adult true.
        assertEquals("[1,19900307,true]", got.toString());
        assertFalse(d.isShow());
        // the same number under another name: 4 closes it
        d = verifyDialog(false);
        type(ShadowDialog.getLatestDialog(), "李四", card("19900307"));
        submit(ShadowDialog.getLatestDialog());
        server.stop();
        assertEquals("4,该身份证号已用其他姓名认证,false", got.get(1));
        assertFalse(d.isShow());
    }

    @Test
    public void verifyRealNameRefusalClosesOtherCodeKeepsOpenCloseReports3() throws Exception {
        AccountServer server = new AccountServer();
        System.setProperty("ld.account.host", server.host());
        VerifyRealNameDialog d = verifyDialog(true);
        // 19900230 names 30 February. The expected answer is code 2 with 身份证号无效, and even the
        // force dialog closes.
        type(ShadowDialog.getLatestDialog(), "张三", card("19900230"));
        submit(ShadowDialog.getLatestDialog());
        assertEquals("[2,身份证号无效,false]", got.toString());
        assertFalse(d.isShow());
        // With the server stopped, the next submit fails on the network.
        server.stop();
        d = verifyDialog(false);
        Dialog dlg = ShadowDialog.getLatestDialog();
        type(dlg, "张三", card("19900307"));
        submit(dlg);
        // A network failure calls no callback, so got still holds only the first entry. The dialog
        // stays open, submit is enabled again and a toast tells the user.
        assertEquals(1, got.size());
        assertTrue(d.isShow());
        assertTrue(dlg.findViewById(id("ld_login_account_verify_submit")).isEnabled());
        assertEquals("网络异常, 请稍后重试", ShadowToast.getTextOfLatestToast());
        dlg.findViewById(id("close_dialog_img")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing through the close image reports code 3 with an empty message and adult false.
        assertEquals("3,,false", got.get(1));
        assertFalse(d.isShow());
    }

    private VerifyRealNameDialog verifyDialog(boolean force) {
        // The callback joins code, message and adult with commas and appends the result to got.
        return new VerifyRealNameDialog(act, (code, message, adult) -> got.add(code + "," + message + "," + adult), force);
    }

    /**
     * Replaces the text of the name and card fields in the given dialog.
     */
    private void type(Dialog dlg, String name, String card) {
        ((EditText) dlg.findViewById(id("ld_login_account_verify_name"))).setText(name);
        ((EditText) dlg.findViewById(id("ld_login_account_verify_id_card"))).setText(card);
    }

    /**
     * Clicks submit and waits until the label returns to 确定, which marks the request as finished.
     */
    private void submit(Dialog dlg) throws Exception {
        Button submit = dlg.findViewById(id("ld_login_account_verify_submit"));
        submit.performClick();
        assertFalse(submit.isEnabled()); // no second request until the server answers
        waitFor(() -> submit.getText().toString().equals("确定"));
    }

    /** an ID number born on the given date, with its mod-11 check character */
    private static String card(String birth) {
        // Fixed 6-digit prefix, 8-digit birth date and 3-digit sequence: the 17 digits that get
        // weighted.
        String s = "110105" + birth + "123";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Digit i has weight 2^(17-i) mod 11, giving 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10,
            // 5, 8, 4, 2; 1 << 17 still fits in an int.
            sum += (s.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        // sum % 11 picks the check character. For birth 19900307 the sum is 190, and 190 % 11 = 3;
        // index 3 is '9', so the card is 110105199003071239.
        return s + "10X98765432".charAt(sum % 11);
    }

    /**
     * A type-1 message whose content is the title plus 内容 wrapped in bold HTML.
     */
    private static MsgDataBean bean(int id, String title) {
        MsgDataBean b = new MsgDataBean();
        b.id = id;
        b.type = 1;
        b.title = title;
        b.content = "<b>" + title + "内容</b>";
        return b;
    }

    private static TextView contentText(FrameLayout content) {
        // The content area's first child is a ScrollView whose first child is the text view; the
        // casts throw if the layout differs.
        return (TextView) ((ScrollView) content.getChildAt(0)).getChildAt(0);
    }

    private static int color(View dot) {
        // Fill colour of a dot's GradientDrawable, used to tell the selected dot from the others.
        return ((GradientDrawable) ((ImageView) dot).getDrawable()).getColor().getDefaultColor();
    }

    private int id(String name) {
        return ResIdManger.getResId(act, "id", name);
    }

    private Button button(String text) {
        // Searches the latest shown dialog's whole view tree, so buttons are found by text without
        // knowing their ids.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search for a Button whose text equals the given text exactly. It returns the
     * first match in child order, or null when nothing matches.
     */
    private static Button find(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
            return (Button) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = find(((ViewGroup) v).getChildAt(i), text);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /**
     * Joins every LdReport log message, one per line, so assertions can search for JSON fragments
     * across all reports of the test.
     */
    private static String reports() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LdReport")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /**
     * Up to 300 rounds: each advances main-looper time by 100 ms and sleeps 10 ms of real time for
     * background threads. The condition is asserted at the end, so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
