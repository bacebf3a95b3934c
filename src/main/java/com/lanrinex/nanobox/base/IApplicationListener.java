package com.lanrinex.nanobox.base;

import android.content.Context;
import android.content.res.Configuration;

/** 游戏的Application代理, 由NaNoApplication创建并驱动 */
public interface IApplicationListener {
    void onProxyAttachBaseContext(Context context);

    void onProxyConfigutationChanged(Configuration configuration);

    void onProxyCreate();

    void onProxyTerminate();
}
