/*
 * Abstracts a web view: enable JavaScript, load a URL, expose the underlying object.
 */
package com.cydator.sdk.gamehelper.web;

public interface IWebView {
    void setJavaScriptEnabled();
    void loadUrl(String url);

    Object getReal();
}
