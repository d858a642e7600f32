/*
 * Builds three Retrofit proxies for the service interfaces. All share one base URL and header set
 * through UsungServiceSpec, and differ only in the service class each anonymous subclass supplies.
 */
package com.ixmenex.wivis.webservice;

import android.os.Build;

import com.ixmenex.common.webservice.AbstServiceSpec;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.wivis.utils.Setting;

import okhttp3.Request;

/**
 * 서비스 REST 객체
 * 
 * 
 * <pre>
 * ex.
 * Call<List<Customer>> customers = Rest.USUNG.common_customers("03");
 * </pre>
 */
public class Rest extends DefRest {
	private static AbstServiceSpec rfidServiceSpec = new UsungServiceSpec() {
		public Class getServiceClass() {return UsungService.class;}
	};
	
	/**
	 * URL, service name and header building are final, so every spec here shares them; the name
	 * comes from the class that getServiceClass returns.
	 */
	private static abstract class UsungServiceSpec implements AbstServiceSpec {
		public final String getServiceName() {return getServiceClass().getSimpleName();}
		public final String getUrl() {return "https://mob.service.example/";}
		public final void requestBuild(Request.Builder request) {
			request.addHeader("CD_COMPANY", Setting.CD_COMPANY);
			request.addHeader("CD_DEPART", Setting.CD_DEPART);
			// User, customer type, customer code and phone headers are sent only when set;
			// company, department, machine and serial headers have no null check.
			if (Setting.CD_USER != null) {
				request.addHeader("CD_USER", Setting.CD_USER);
			}
			if (Setting.TP_CUSTOMER != null) {
				request.addHeader("TP_CUSTOMER", Setting.TP_CUSTOMER);
			}
			if (Setting.CD_CUSTOMER != null) {				
				request.addHeader("CD_CUSTOMER", Setting.CD_CUSTOMER);
			}
			request.addHeader("TP_APP", "WMS");
			request.addHeader("DS_MACHINE", Setting.EQUIP_NUM);
			request.addHeader("DS_DEVICE", Build.DEVICE);
			request.addHeader("CD_SERIALNUM", Setting.MACHINE_SERIAL);
			if(Setting.DS_PHONENUM != null) {
				request.addHeader("DS_PHONE", Setting.DS_PHONENUM);
			}
			// The version and debug headers are fixed literals, sent the same on every request.
			request.addHeader("CD_VERSION", String.valueOf(58));
			request.addHeader("DS_VERSION", "1.57");
			request.addHeader("YN_DEBUG", "N");
		}
	};
	
	/**
	 * Each proxy is a static field, built once when Rest is initialized, and each passes 10 and 60
	 * to UsRetrofit.build.
	 */
	public static UsungService USUNG = UsRetrofit.build(new UsungServiceSpec() {
		public Class getServiceClass() {return UsungService.class;}
	}, 10, 60);	
	
	public static UsungWmsService USUNG_WMS = UsRetrofit.build(new UsungServiceSpec() {
		public Class getServiceClass() {return UsungWmsService.class;}
	}, 10, 60);	
	
	public static UsungShpService USUNG_SHP = UsRetrofit.build(new UsungServiceSpec() {
		public Class getServiceClass() {return UsungShpService.class;}
	}, 10, 60);
}
