package com.ixmenex.common.app.menu;

import java.util.List;

/** A main menu: groups on the menu screen plus quick menus. */
public interface AbstMain extends MenuType {
    String getMenuType();

    List<AbstSubGroup> getGroups();

    List<BaseSub> getQuickMenus();
}
