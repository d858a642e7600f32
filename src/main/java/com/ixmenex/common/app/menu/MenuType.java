package com.ixmenex.common.app.menu;

/** Anything the menu activity can show: a main menu, a group or an entry. */
public interface MenuType {
    int getTitleRes();
}
