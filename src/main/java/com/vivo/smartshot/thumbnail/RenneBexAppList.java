/*
 * Holds a fixed set of app package names and answers, by exact string comparison, whether a given
 * package name is one of them.
 */
package com.vivo.smartshot.thumbnail;

import kotlin.collections.ArraysKt;

/**
 * Package names matched by {@link #isListedApp(String)}.
 */
public abstract class RenneBexAppList {
	private static final String[] renneBexAppPackages = {
			"com.netease.mobimail",
			"com.tongcheng.android",
			"ctrip.android.view",
			"com.alibaba.android.rimet",
			"com.sankuai.meituan",
			"com.baidu.browser.apps",
			"com.chinalife.ehome",
			"com.xingin.xhs",
			"com.greenpoint.android.mc10086.activity",
			"com.autonavi.minimap",
			"com.baidu.searchbox.lite",
			"com.ss.android.article.news",
	};

	/**
	 * A null name returns false, because the array holds no null entry.
	 */
	public static final boolean isListedApp(String packageName) {
		return ArraysKt.contains(renneBexAppPackages, packageName);
	}
}
