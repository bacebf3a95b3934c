package com.lanrinex.nanobox;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/** 游戏Activity生命周期的回调, 默认什么都不做 */
public class ActivityCallbackAdapter {
    /**
     * Empty bodies let a subclass override only the events it needs.
     */
    public void onCreate(Bundle savedInstanceState) { }
    public void onStart() { }
    public void onRestart() { }
    public void onResume() { }
    public void onPause() { }
    public void onStop() { }
    public void onDestroy() { }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    public void onNewIntent(Intent intent) { }
    public void onConfigurationChanged(Configuration newConfig) { }
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) { }
}
