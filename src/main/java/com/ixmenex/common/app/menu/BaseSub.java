package com.ixmenex.common.app.menu;

/** A menu entry: a form (FormSub) or a built-in action. */
public interface BaseSub extends MenuType {
    int getIconRes();
}
