package com.ixmenex.common.project.service;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.AbstMain;

import java.util.ArrayList;
import java.util.List;

/** The admin screen: the main menus the app offers (setMainMenu); choosing one opens it. */
public abstract class DefaultAdminLayoutService {
    /** Collects the admin entries: a main menu, its button title, and the business code and name shown with it. */
    public static class MenuInitializer {
        final List<Object[]> mEntries = new ArrayList<>();

        public MenuInitializer add(AbstMain main, int titleRes, String code, String name) {
            mEntries.add(new Object[]{main, titleRes, code, name});
            return this;
        }
    }

    protected abstract void setMainMenu(MenuInitializer initializer);

    /** Builds the admin view: one button per entry (tag: its AbstMain), in the order given. */
    public View createView(MenuActivity activity) {
        MenuInitializer init = new MenuInitializer();
        setMainMenu(init);
        View v = activity.getLayoutInflater().inflate(R.layout.layout_admin, null);
        LinearLayout list = v.findViewById(R.id.ll_admin_menus);
        for (Object[] e : init.mEntries) {
            AbstMain main = (AbstMain) e[0];
            Button b = new Button(activity);
            b.setText(activity.getString((Integer) e[1]) + " (" + e[2] + " " + e[3] + ")");
            b.setTag(main);
            b.setOnClickListener(view -> activity.showMainMenu(main));
            list.addView(b);
        }
        ((TextView) v.findViewById(R.id.tv_admin_title)).setText(R.string.shell_admin);
        return v;
    }
}
