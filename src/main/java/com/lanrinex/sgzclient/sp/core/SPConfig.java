package com.lanrinex.sgzclient.sp.core;

import com.lanrinex.sgzclient.sp.MNM.MNMServiceProvider;

/** 本版本使用的运营商模块 */
public class SPConfig {
	public static ServiceProvider getServiceProviderInstance() {
		return new MNMServiceProvider();
	}
}
