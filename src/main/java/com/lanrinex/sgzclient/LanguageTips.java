/*
 * Holds user-facing update, install and quit messages in three languages and returns one by index
 * for the stored language tag. The three arrays share one order, so an index means the same
 * message in each, and setLanguage must run before getLanguageTips reads the tag.
 */
package com.lanrinex.sgzclient;

public class LanguageTips {
	/**
	 * Only the exact tags "zh-TW" and "en-AR" pick a non-default table.
	 */
	private static String mLanguage;
	/**
	 * Simplified Chinese table, also used for any other tag; entry i must match entry i in the
	 * other tables, e.g. index 8 is the confirm button in all three.
	 */
	private static final String arCNTips[] = {"游戏更新", "关闭", "下载更新", 
		"是否下载安装包？", "马上下载", "点击安装更新", 
		"下载更新：", "若自动安装不成功，请在SD卡中手动安装", "确定", 
		"发现新版本，是否开始更新？", "开始更新", "以后再说", "游戏安装", 
		"更新包已经下载完成,是否马上安装？", "马上安装", "退出", "确定要退出游戏吗？", "取消",
        "可用空间不足，请清理系统空间后重新开启程序！",
        "程序包中没有包含只读资源包，请重新安装游戏修复此问题！",
        "初始化",
        "正在释放资源，请稍候",
        "资源包安装失败！",
        "无法确定资源解压大小！",
        "正在下载更新，请稍候",
        };
	
	private static final String arTWTips[] = {"遊戲更新", "關閉", "下載更新", 
		"是否下載安裝包？", "馬上下載", "點擊安裝更新", 
		"下載更新：", "若自動安裝不成功，請在SD卡中手動安裝", "確定", 
		"發現新版本，是否開始更新？", "開始更新", "以後再說", "遊戲安裝", 
		"更新包已經下載完成，是否馬上安裝？", "馬上安裝", "退出", "確定要退出遊戲嗎？", "取消",
        "可用空間不足，請清理系統空間後重新開啟程式！",
        "套裝程式中沒有包含只讀資源包，請重新安裝遊戲修復此問題！",
        "初始化",
        "正在釋放資源，請稍候",
        "資源包安裝失敗！",
        "無法確定資源解壓大小！",
        "正在下載更新，請稍候"};
	
	private static final String arENTips[] = {"Game update", "Close", "Download", 
		"Do you want to download the installation package?", "Download right now", "Click Install update", 
		"Download progress:", "If the auto install is not successful, please install it manually in SD card", "OK", 
		"Discover new version, do you want to update?", "Start", "Later", "Game installation", 
		"The update package has already been downloaded. Do you want to install it now?", "Install", "Quit", 
			"Are you sure you want to quit the game? ", "Cancel",
            "Insufficient space available, please clean up system space and restart the program!",
            "The package contains no read-only resource packs. Please reinstall the game to fix this problem!",
            "Initialization",
            "Releasing resources, please wait",
            "Resource pack installation failed!",
            "Unable to determine resource extraction size!",
            "Downloading update package, please wait"};
	
	/**
	 * Picks the table by tag, then bounds-checks the index; e.g. tag "en-AR" with index 15 gives
	 * "Quit", while index 25 or -1 falls through to the placeholder.
	 */
	public static String getLanguageTips(final int nIndex) {
		if (mLanguage.equals("zh-TW")) {
			if (nIndex >= 0 && nIndex < arTWTips.length) {
				return arTWTips[nIndex];
			}
		} else if(mLanguage.equals("en-AR")) {
			if (nIndex >= 0 && nIndex < arENTips.length) {
				return arENTips[nIndex];
			}
		} else {
			if (nIndex >= 0 && nIndex < arCNTips.length) {
				return arCNTips[nIndex];
			}
		}
		// Any out-of-range index, in any language, yields this visible placeholder instead of an
		// exception.
		return "???";
	}
	
	/**
	 * Stores the tag as given without checking it; an unrecognised tag makes later lookups use the
	 * Simplified Chinese table.
	 */
	public static void setLanguage(final String sLangType) {
		mLanguage = sLangType;
	}
}
