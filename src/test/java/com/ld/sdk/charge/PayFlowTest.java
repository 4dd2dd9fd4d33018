/*
 * Robolectric tests that run PayApiImpl.pay end to end against a local PayServer stub and record
 * each outcome through the callback. pay() resets the PayNetApi singleton, clears result and
 * starts a payment. The callback writes "0:" plus the paid value, "1:" plus a failure message, or
 * "2" for a cancel, and await spins the main looper until that string appears. The WeChat flow is
 * completed by feeding PayResp objects to WXPayEntryActivity. The QR and polling checks read
 * private SDK state and the main message queue through reflection.
 */
package com.ld.sdk.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ld.sdk.charge.api.IPayResultCallBack;
import com.ld.sdk.charge.entry.ChargeInfo;
import com.ld.sdk.charge.http.PayNetApi;
import com.ld.sdk.charge.http.RequestInterceptor;
import com.ld.sdk.charge.http.bean.ApiResponse;
import com.ld.sdk.charge.http.bean.ChargePlaceAnOrderBean;
import com.renrador.xbxxz.ewan.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    /**
     * Static, so one stub is started once and shared by every test in the class; the tests compare
     * request counts with earlier counts, not with absolute numbers.
     */
    private static PayServer server;
    private Activity activity;
    /**
     * volatile because the callback may write it on another thread while the test thread polls it.
     */
    private volatile String result;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            // Port 0 lets the stub take a free port; its address is read back through server.url.
            server = new PayServer(0);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void alipayWaySignsRequestsAndReachesCaller() throws Exception {
        pay(info("2", 600));
        await(() -> result != null);
        // No Alipay server is reachable here: the SDK answers 4000/5000, a failure.
        assertTrue(result, result.startsWith("1:") && !result.contains("数据解析错误"));
        assertEquals("1001", server.headers.get("/order/create").getFirst("app_id"));
        assertEquals(32, server.headers.get("/order/thirdParty").getFirst("sign").length());
        // A body the signer can't read goes without sign headers.
        new OkHttpClient.Builder().addInterceptor(new RequestInterceptor()).build().newCall(new Request.Builder()
                .url(server.url + "order/query").post(RequestBody.create(MediaType.parse("text/plain"), "a/b")).build()).execute().close();
        // A text/plain body "a/b" passes through RequestInterceptor without a sign header, while
        // the order requests above got one.
        assertNull(server.headers.get("/order/query").getFirst("sign"));
    }

    @Test
    public void wechatAnswerReachesCallerAndOrderStatusMapsAsPolled() throws Exception {
        pay(info("1", 600)); // no WeChat on the device: the request is refused
        await(() -> result != null);
        assertEquals("1:调起微信失败", result);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Fake WeChat package, signed with the signature constant read from the open SDK by
        // reflection and carrying the pay entry meta-data. With it installed, the next payments
        // get past the refusal seen above.
        wx.signatures = new Signature[]{new Signature((String) get(null, Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
        shadowOf(activity.getPackageManager()).installPackage(wx);
        startWx();
        // errCode -2 ends as payCancel, shown as "2"; -1 ends as a failure carrying errStr.
        assertEquals("2", wxAnswer(-2, null));
        startWx();
        assertEquals("1:签名错误", wxAnswer(-1, "签名错误"));
        // For errCode 0 the SDK polls /order/query. Each row is a stub orderStatus and the
        // expected result, where "0:" means paySuccess with the order id appended.
        String[][] cases = {{"SUCCESS", "0:"}, {"FINISH", "0:"}, {"PAY_LESS_MONEY", "1:支付金额不足"},
                {"FAIL", "1:支付失败"}, {"CLOSE", "1:订单已关闭，请重新下单"}};
        for (String[] c : cases) {
            ChargeInfo info = startWx();
            wxAnswer(0, null);
            int polls = count("/order/query");
            await(() -> count("/order/query") >= polls + 2); // unpaid: polls go on
            assertNull(result);
            // Changing the stub order's status ends the polling with the mapped result.
            server.orders.get(info.orderId).addProperty("orderStatus", c[0]);
            await(() -> result != null);
            // A success must carry info.orderId as read after the payment.
            assertEquals(c[1].equals("0:") ? "0:" + info.orderId : c[1], result);
        }
    }

    @Test
    public void qrWayShowsCodeOfUrlRefreshesWithOneLoopAndClosesAsFailure() throws Exception {
        ChargeInfo info = info("4", 600);
        pay(info);
        // Waits until the QR dialog is showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Root of the dialog content: child 0 is the QR image, child 1 refreshes it, and child 2
        // closes the dialog.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ImageView image = (ImageView) root.getChildAt(0);
        String first = decode(image);
        // The code encodes a URL of the form server.url + qr/ + order code + /.
        assertTrue(first, first.startsWith(server.url + "qr/" + info.orderCode + "/"));
        root.getChildAt(1).performClick();
        // The refresh is done once the decoded text changes; the prefix stays the same.
        await(() -> !decode(image).equals(first));
        assertTrue(decode(image).startsWith(server.url + "qr/" + info.orderCode + "/"));
        // Waits up to 3 s of real time for a poll to be queued, then 200 ms more, so any second
        // loop started by the refresh would be queued as well.
        for (long end = System.currentTimeMillis() + 3000; pendingPolls() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10); // an in-flight query posts the next poll
        }
        Thread.sleep(200);
        // Exactly one queued poll: refreshing keeps a single polling loop.
        assertEquals(1, pendingPolls());
        server.orders.get(info.orderId).addProperty("orderStatus", "SUCCESS");
        await(() -> result != null);
        assertEquals("0:" + info.orderId, result);
        // Success also closes the QR dialog.
        assertFalse(dialog.isShowing());

        ChargeInfo closed = info("4", 600);
        pay(closed);
        await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog second = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
        // Clicking child 2 closes the dialog, and the payment ends as payFail with 取消支付.
        await(() -> result != null);
        assertEquals("1:取消支付", result);
        assertFalse(second.isShowing());
        server.orders.get(closed.orderId).addProperty("orderStatus", "SUCCESS"); // paid after the close
        // Runs 1 s of looper time after the order turns paid. The result stays a cancel, so no
        // poll outlives the closed dialog.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals("1:取消支付", result);
    }

    @Test
    public void createOrderFailuresGiveCode1AndConnectionFailureRetriesOnce() throws Exception {
        // Amount 0 fails at order creation with 订单参数错误.
        pay(info("2", 0));
        await(() -> result != null);
        assertEquals("1:订单参数错误", result);

        int port;
        // Opens and closes a server socket to get a port with nothing listening on it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        ChargeInfo info = info("2", 600);
        info.payHost = "http://127.0.0.1:" + port + "/";
        pay(info);
        await(() -> result != null);
        // With nothing listening, pay fails with 网络错误.
        assertEquals("1:网络错误", result);

        pay(info);
        Thread.sleep(300); // first attempt refused, retry waits 500 ms
        // The stub starts on that port before the retry fires, so the retry reaches it.
        PayServer late = new PayServer(port);
        try {
            await(() -> result != null);
            // The first attempt never reached this server, so exactly one /order/create arrives
            // here, and the flow goes on to thirdParty.
            assertEquals(1, Collections.frequency(late.paths, "/order/create"));
            assertTrue(late.paths.contains("/order/thirdParty"));
        } finally {
            late.stop();
        }
    }

    @Test
    public void chargePlaceAnOrderReturnsServerAnswer() throws Exception {
        pay(info("2", 0)); // PayNetApi is built from the ChargeInfo of the payment started last
        await(() -> result != null);
        ChargeInfo info = info("2", 600);
        AtomicReference<ApiResponse<ChargePlaceAnOrderBean>> answer = new AtomicReference<>();
        // Calls chargePlaceAnOrder directly on that instance with a fresh ChargeInfo; answer::set
        // stores the response.
        PayNetApi.getInstance().chargePlaceAnOrder(info, answer::set);
        await(() -> answer.get() != null);
        ChargePlaceAnOrderBean bean = answer.get().data;
        assertEquals("g1", bean.gameOrderId);
        assertEquals(600, bean.amount);
        // The stub stored the order under the id it returned, together with the game order id from
        // info.
        assertEquals("g1", server.orders.get(bean.orderId).get("gameOrderId").getAsString());
    }

    /**
     * Fixed payment request for the given way and amount, with payHost pointing at the shared
     * stub; tests change fields before paying.
     */
    private ChargeInfo info(String way, int amount) {
        ChargeInfo info = new ChargeInfo();
        info.payHost = server.url;
        info.payWay = way;
        info.gameId = "1001";
        info.appSecret = "secret";
        info.channel = "ld";
        info.sunChannel = "1";
        info.deviceId = "dev1";
        info.uid = "u1";
        info.orderId = "g1";
        info.amount = amount;
        info.productName = "钻石";
        return info;
    }

    private void pay(ChargeInfo info) throws Exception {
        // Clears the PayNetApi singleton, so no instance built for an earlier payHost carries over
        // into this payment.
        resetApi();
        // Cleared so that await waits for this payment's own callback.
        result = null;
        PayApiImpl.getInstance().pay(activity, info, new IPayResultCallBack() {
            public void paySuccess(String r) {
                result = "0:" + r;
            }

            public void payFail(String message) {
                result = "1:" + message;
            }

            public void payCancel() {
                result = "2";
            }
        });
    }

    /**
     * Sets the private static mInstance field to null through reflection.
     */
    private static void resetApi() throws Exception {
        Field f = PayNetApi.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Starts a WeChat payment and returns once its thirdParty request has reached the stub and the
     * looper has run, with no callback yet.
     */
    private ChargeInfo startWx() throws Exception {
        ChargeInfo info = info("1", 600);
        int sent = count("/order/thirdParty");
        pay(info);
        await(() -> count("/order/thirdParty") > sent);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result); // WeChat request sent, no answer yet
        return info;
    }

    /**
     * Plays WeChat's reply: a PayResp with the given code and text is handed to
     * WXPayEntryActivity.onResp, which must finish the activity. After the looper runs, result
     * holds what the callback saw, or null if nothing has arrived yet.
     */
    private String wxAnswer(int code, String errStr) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = code;
        resp.errStr = errStr;
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static int count(String path) {
        // Requests are counted over the whole shared log, so callers compare with a count taken
        // earlier.
        return Collections.frequency(server.paths, path);
    }

    /**
     * Counts the messages in the main looper's queue whose callback is SdkWxAliPay's private
     * mRunnable, i.e. the queued polls. The queue is walked through its private mMessages and next
     * fields while holding the queue's own lock, which MessageQueue also takes when it adds
     * messages.
     */
    private int pendingPolls() throws Exception {
        Object runnable = get(PayApiImpl.getInstance().getSdkWxAliPay(), SdkWxAliPay.class, "mRunnable");
        int n = 0;
        synchronized (Looper.getMainLooper().getQueue()) {
            for (Message m = (Message) get(Looper.getMainLooper().getQueue(), null, "mMessages"); m != null; m = (Message) get(m, null, "next")) {
                n += m.getCallback() == runnable ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Reads a private field through reflection: a null class means the object's own runtime class,
     * and a null object reads a static field.
     */
    private static Object get(Object o, Class<?> c, String name) throws Exception {
        Field f = (c == null ? o.getClass() : c).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Reads the ImageView's bitmap pixels and decodes them as a QR code with ZXing. Any failure,
     * such as no code being found, becomes an AssertionError that fails the test.
     */
    private static String decode(ImageView view) {
        try {
            Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
            int[] px = new int[b.getWidth() * b.getHeight()];
            b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Polls for up to 5 s of real time, advancing main-looper time by 10 ms and sleeping 5 ms per
     * round, so both posted tasks and background threads move on. It fails with "timed out" when
     * the time runs out.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }
}
