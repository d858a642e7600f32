package com.ixmenex.common.domain;

/**
 * The work a form is doing (e.g. a shop return delivery by order or free).
 */
public class WorkType {
    public TpWork TP_WORK;

    public WorkType(TpWork tpWork) {
        TP_WORK = tpWork;
    }
}
