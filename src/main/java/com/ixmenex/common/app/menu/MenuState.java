package com.ixmenex.common.app.menu;

/** State of a menu entry; null means shown and usable. */
public enum MenuState {
    DISABLED, HIDDEN
}
