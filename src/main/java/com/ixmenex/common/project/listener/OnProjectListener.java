package com.ixmenex.common.project.listener;

import android.content.Context;
import android.widget.ImageView;

import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.webservice.UsRetrofit;

/** The app's answers to the shell. */
public interface OnProjectListener {
    /** Called once a main menu is shown after login, to check data left on the device. */
    void checkOldDatas(Context context);

    /** True lets MenuActivity replace the screen now; false means the listener replaces it itself later (or not at all). */
    boolean confirmReplaceMenu(MenuActivity activity, MenuType menuType);

    /** The server asks for a newer app version. */
    void onNeedUpdate(Context context, UsRetrofit.NeedUpdateException e, OnUpdateListener onUpdateListener);

    void setBrandLogo(Context context, ImageView imageView);

    /** Called by ProjectManagerBuilder.create() after the databases are open. */
    void createTables(Context context);

    /** Called when MenuActivity starts; false means the shell's default scanner sounds are used. */
    boolean initReadingResource(Context context);
}
