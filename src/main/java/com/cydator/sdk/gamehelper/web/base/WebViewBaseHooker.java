package com.cydator.sdk.gamehelper.web.base;

import com.cydator.sdk.gamehelper.web.IWebView;
import com.cydator.sdk.gamehelper.web.WebViewWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one wrapper per hooked web view. Speed and enable changes go to every wrapper, and the
 * count is the number of wrappers.
 */
public abstract class WebViewBaseHooker<T extends IWebView> implements IWebHooker {
    protected final List<WebViewWrapper<T>> items = new ArrayList<>();

    public abstract void init();

    @Override
    public void setSpeed(float speed) {
        for (WebViewWrapper<T> item: items) {
            item.setSpeed(speed);
        }
    }

    @Override
    public void setEnable(boolean enable) {
        for (WebViewWrapper<T> item: items) {
            item.setEnable(enable);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
