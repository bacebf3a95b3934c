package com.lanrinex.sgzclient;

/** 客户端使用的资源ID */
public class Resources {
	/** 更新进度框等使用的默认图标 */
	public static final int DefaultIcon = R.drawable.ic_launcher;
}
