/*
 * Extends Info_Apply with batch and machine types held as ints.
 */
package com.ixmenex.wivis.webservice.model;

import com.ixmenex.common.model.Info_Apply;

public class Info_Betch_Apply extends Info_Apply {
	public int TP_BETCH;
	public int TP_MACHINE;
}
