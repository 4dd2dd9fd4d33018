/*
 * Stand-in for the EWan channel SDK (a sign-in and billing service that is not part of this project):
 * the SDK's entry. Login answers with the account that the system property ewan.account names
 * (a login failure when it is not set); pay answers unpaid; init, collectData, exit and logout record what
 * they got, and logout asks the game to show its own exit dialog.
 */
package cn.ewan.supersdk.open;

import android.app.Activity;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SuperPlatform {
    private static final SuperPlatform instance = new SuperPlatform();

    public InitInfo initInfo;
    public SuperLoginListener loginListener;
    public PayInfo payInfo;
    public final List<CollectInfo> collected = new CopyOnWriteArrayList<>();
    public int exits;
    public int logouts;

    public static SuperPlatform getInstance() {
        return instance;
    }

    public void init(Activity activity, InitInfo info, SuperInitListener listener) {
        initInfo = info;
        listener.onSuccess();
    }

    public void login(Activity activity, SuperLoginListener listener) {
        loginListener = listener;
        String account = System.getProperty("ewan.account");
        if (account == null) {
            listener.onLoginFail("no account");
            return;
        }
        String token = UUID.randomUUID().toString();
        listener.onLoginSuccess(new SuperLogin(account, token, md5(account + token + initInfo.signKey)));
    }

    public void pay(Activity activity, PayInfo info, SuperPayListener listener) {
        payInfo = info;
        listener.onFail("unpaid");
    }

    public void collectData(Activity activity, CollectInfo info) {
        collected.add(info);
    }

    public void exit(Activity activity) {
        exits++;
    }

    public void logout(Activity activity, SuperLogoutListener listener) {
        logouts++;
        listener.onGamePopExitDialog();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
