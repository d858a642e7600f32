package com.ixmenex.common.app.menu;

import java.util.List;

/** A group of the main menu; a group with several entries shows them when chosen. */
public interface AbstSubGroup extends MenuType {
    List<BaseSub> getSubs();

    int getIconRes();
}
