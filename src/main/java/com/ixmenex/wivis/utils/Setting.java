/*
 * Extends the shared settings holder; clearing preferences delegates to it.
 */
package com.ixmenex.wivis.utils;

import com.ixmenex.common.utils.DefSetting;

public class Setting extends DefSetting {
	/**
	 * Clear preference.
	 */
	public static void clear() {
		DefSetting.clear();
	}
}
