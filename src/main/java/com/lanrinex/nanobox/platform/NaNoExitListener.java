package com.lanrinex.nanobox.platform;

/** 渠道没有退出框时由游戏自己处理退出 */
public interface NaNoExitListener {
    /**
     * NaNoPlatform.exitSDK calls this only when the channel shows no exit dialog of its own.
     */
    void onGameExit();
}
