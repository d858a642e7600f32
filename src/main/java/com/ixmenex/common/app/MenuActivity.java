package com.ixmenex.common.app;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.DefaultActionSub;
import com.ixmenex.common.app.menu.FormSub;
import com.ixmenex.common.app.menu.MenuState;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.project.ProjectManager;

import java.util.List;

/**
 * The one activity. Screens (intro, login, admin, main menu, a group's entries) are views in
 * R.id.menu_screen; a form is a fragment in R.id.menu_fragment. Menu buttons carry their MenuType as tag.
 */
public class MenuActivity extends Activity {
    private FrameLayout mScreen;
    private View mFragmentContainer;
    private AbstMain mMain;
    private boolean mOldDataChecked;
    private boolean mAtMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        mScreen = findViewById(R.id.menu_screen);
        mFragmentContainer = findViewById(R.id.menu_fragment);
        ProjectManager.onProjectListener().initReadingResource(this);
        showIntro();
    }

    private void showScreen(View view, int titleRes) {
        removeFragment();
        mScreen.removeAllViews();
        mScreen.addView(view);
        mScreen.setVisibility(View.VISIBLE);
        mAtMain = false;
        mFragmentContainer.setVisibility(View.GONE);
        setTitle(titleRes);
        invalidateOptionsMenu();
    }

    /** Intro with the version check, which then shows the login. */
    public void showIntro() {
        showScreen(ProjectManager.getIntroLayoutService().createView(this), R.string.app_name);
    }

    public void showLogin() {
        mMain = null;
        mOldDataChecked = false;
        showScreen(ProjectManager.getLoginLayoutService().createView(this), R.string.shell_login);
    }

    /** The admin layout: its entries open their main menu. */
    public void showAdmin() {
        showScreen(ProjectManager.getAdminLayoutService().createView(this), R.string.shell_admin);
    }

    /** The main menu: its groups, then its quick menus. */
    public void showMainMenu(AbstMain main) {
        mMain = main;
        View v = getLayoutInflater().inflate(R.layout.layout_main_menu, null);
        ProjectManager.onProjectListener().setBrandLogo(this, v.findViewById(R.id.iv_menu_logo));
        ((TextView) v.findViewById(R.id.tv_menu_title)).setText(main.getTitleRes());
        fill(v.findViewById(R.id.gl_menu_groups), main.getGroups());
        fill(v.findViewById(R.id.gl_quick_menus), main.getQuickMenus());
        v.findViewById(R.id.btn_menu_back).setVisibility(View.GONE);
        showScreen(v, main.getTitleRes());
        mAtMain = true;
        if (!mOldDataChecked) {
            mOldDataChecked = true;
            ProjectManager.onProjectListener().checkOldDatas(this);
        }
    }

    /** The entries of a group, with a back button to the main menu. */
    public void showGroup(AbstSubGroup group) {
        View v = getLayoutInflater().inflate(R.layout.layout_main_menu, null);
        ProjectManager.onProjectListener().setBrandLogo(this, v.findViewById(R.id.iv_menu_logo));
        ((TextView) v.findViewById(R.id.tv_menu_title)).setText(group.getTitleRes());
        fill(v.findViewById(R.id.gl_menu_groups), group.getSubs());
        v.findViewById(R.id.tv_quick_title).setVisibility(View.GONE);
        v.findViewById(R.id.btn_menu_back).setOnClickListener(b -> showMainMenu(mMain));
        showScreen(v, group.getTitleRes());
    }

    private void fill(GridLayout grid, List<? extends MenuType> items) {
        for (MenuType t : items) {
            MenuState state = t instanceof FormSub ? ((FormSub) t).state() : null;
            if (state == MenuState.HIDDEN) {
                continue;
            }
            Button b = new Button(this);
            b.setText(t.getTitleRes());
            int icon = t instanceof BaseSub ? ((BaseSub) t).getIconRes() : ((AbstSubGroup) t).getIconRes();
            b.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            b.setTag(t);
            b.setEnabled(state != MenuState.DISABLED);
            b.setOnClickListener(view -> selectMenu(t));
            // Equal columns of the grid's width: a long title wraps instead of pushing a column off screen.
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            lp.width = 0;
            grid.addView(b, lp);
        }
    }

    /**
     * A menu button was chosen: a group with several entries shows them (one entry is chosen
     * directly); an entry opens when OnProjectListener.confirmReplaceMenu allows it now.
     */
    public void selectMenu(MenuType type) {
        if (type instanceof AbstSubGroup && !(type instanceof BaseSub)) {
            List<BaseSub> subs = ((AbstSubGroup) type).getSubs();
            if (subs.size() == 1) {
                selectMenu(subs.get(0));
            } else {
                showGroup((AbstSubGroup) type);
            }
            return;
        }
        if (ProjectManager.onProjectListener().confirmReplaceMenu(this, type)) {
            replaceFragment(type);
        }
    }

    /** Shows the menu type without asking: a main menu, a group, a built-in action or a form. */
    public void replaceFragment(MenuType type) {
        if (type instanceof AbstMain) {
            showMainMenu((AbstMain) type);
        } else if (type instanceof DefaultActionSub) {
            ((DefaultActionSub) type).run(this);
        } else if (type instanceof FormSub) {
            openForm((FormSub) type);
        } else if (type instanceof AbstSubGroup) {
            showGroup((AbstSubGroup) type);
        }
    }

    private void openForm(FormSub sub) {
        AbstSubMenuFragment f;
        try {
            f = (AbstSubMenuFragment) sub.getFragmentClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Form of " + sub + " cannot be created", e);
        }
        f.root = this;
        f.setManutype(sub);
        mAtMain = false;
        mScreen.setVisibility(View.GONE);
        mFragmentContainer.setVisibility(View.VISIBLE);
        getFragmentManager().beginTransaction().replace(R.id.menu_fragment, f).commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
        setTitle(sub.getTitleRes());
    }

    /** The open form, or null. */
    public AbstSubMenuFragment getCurrentFragment() {
        Fragment f = getFragmentManager().findFragmentById(R.id.menu_fragment);
        return f instanceof AbstSubMenuFragment ? (AbstSubMenuFragment) f : null;
    }

    /** The current main menu (null before login). */
    public AbstMain getMain() {
        return mMain;
    }

    private void removeFragment() {
        Fragment f = getFragmentManager().findFragmentById(R.id.menu_fragment);
        if (f != null) {
            getFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
            getFragmentManager().executePendingTransactions();
        }
    }

    /** Closes the open form and returns to the main menu (the login when none is open). */
    public void replaceInitFragment() {
        if (mMain == null) {
            showLogin();
        } else {
            showMainMenu(mMain);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mMain != null) {
            menu.add(Menu.NONE, R.id.menu_admin, Menu.NONE, R.string.shell_admin);
            menu.add(Menu.NONE, R.id.menu_home, Menu.NONE, R.string.shell_home);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_admin) {
            showAdmin();
            return true;
        }
        if (item.getItemId() == R.id.menu_home) {
            replaceInitFragment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A form closes through its own close button, which asks before dropping work.
        if (getCurrentFragment() != null) {
            return;
        }
        if (mMain != null && !mAtMain) {
            showMainMenu(mMain);
        } else {
            super.onBackPressed();
        }
    }
}
