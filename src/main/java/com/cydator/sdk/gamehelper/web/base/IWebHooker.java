package com.cydator.sdk.gamehelper.web.base;

/**
 * Shared control surface for hooked web views: how many are tracked, their speed, and whether the
 * effect is on.
 */
public interface IWebHooker {

    int getCount();

    void setSpeed(float speed);

    void setEnable(boolean enable);
}
