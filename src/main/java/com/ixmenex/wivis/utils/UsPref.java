package com.ixmenex.wivis.utils;

import com.ixmenex.common.utils.preference.DefPref;

/**
 * <pre>
 * Application 고유의 설정데이터를 Get, Set합니다
 * 
 * Get/set data peculiar to Application
 * </pre>
 * 
 */
public class UsPref  extends DefPref {
	
}
