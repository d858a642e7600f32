package com.ixmenex.common.form;

/** Marks a form that works against the server, so it needs a network connection while it is open. */
public interface OnlineCheckable {
}
