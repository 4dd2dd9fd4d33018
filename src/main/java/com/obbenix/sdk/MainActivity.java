/*
 * Unity's player activity, with each lifecycle callback shown here forwarded to the SDKInterface
 * singleton right after the superclass handler runs. The window attach, activity result and new
 * intent callbacks are forwarded the same way. onCreate also starts the SDK and passes it the
 * launching intent's data URI as text.
 */
package com.obbenix.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * 游戏主界面: 启动渠道, 并把生命周期转给 SDKInterface
 */
public class MainActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDataString is null when the launching intent carries no data.
        SDKInterface.Instance.OnStartMainAcivity(this, getIntent().getDataString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKInterface.Instance.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKInterface.Instance.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKInterface.Instance.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKInterface.Instance.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKInterface.Instance.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKInterface.Instance.onDestroy();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        SDKInterface.Instance.onAttachedToWindow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKInterface.Instance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is passed on, but setIntent is not called, so getIntent still returns the
        // launching intent.
        SDKInterface.Instance.onNewIntent(intent);
    }
}
