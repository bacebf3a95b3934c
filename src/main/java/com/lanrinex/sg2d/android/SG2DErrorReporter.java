package com.lanrinex.sg2d.android;

/** 启动过程中的错误报告接口 */
public interface SG2DErrorReporter {
	void reportError(String title, String msg);
}
