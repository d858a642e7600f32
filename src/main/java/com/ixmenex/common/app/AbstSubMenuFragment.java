package com.ixmenex.common.app;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmenex.R;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.app.menu.FormSub;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.OnScannerListener;
import com.ixmenex.common.scanner.ScannerHelper;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.function.BooleanSupplier;

/**
 * Root of every menu form. The form's layout (@LayoutById of the most derived class) is placed above a
 * bottom button bar (R.id.bottom_bar, hidden until a bottom button is added); @ViewById fields of the class
 * and its superclasses (private ones too) are bound, then initializeScanner and onAfterViews run (so the scanner settings a
 * form makes while building its screen, e.g. a barcode-only mode, stay). The fragment is the scanner listener while it is open.
 */
public abstract class AbstSubMenuFragment extends Fragment implements OnScannerListener {
    private static final String STATE_KEY = "form_state";

    public MenuActivity root;
    private FormSub mManutype;
    private View mContentView;
    private LinearLayout mBottomBar;

    /** The menu entry this form was opened for. */
    public FormSub getManutype() {
        return mManutype;
    }

    public void setManutype(FormSub manutype) {
        mManutype = manutype;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (root == null) {
            root = (MenuActivity) getActivity();
        }
        View frame = inflater.inflate(R.layout.sub_menu_frame, container, false);
        ViewGroup content = frame.findViewById(R.id.form_content);
        mBottomBar = frame.findViewById(R.id.bottom_bar);
        mContentView = content;
        LayoutById layout = findLayout(getClass());
        if (layout != null) {
            mContentView = inflater.inflate(layout.value(), content, false);
            content.addView(mContentView);
        }
        bindViews(mContentView);
        initializeScanner(true);
        onAfterViews(mContentView);
        if (savedInstanceState != null && savedInstanceState.getString(STATE_KEY) != null) {
            restoreState(JsonParser.parseString(savedInstanceState.getString(STATE_KEY)).getAsJsonObject());
        }
        return frame;
    }

    private static LayoutById findLayout(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != Fragment.class; c = c.getSuperclass()) {
            LayoutById a = c.getAnnotation(LayoutById.class);
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    private void bindViews(View view) {
        for (Class<?> c = getClass(); c != null && c != Fragment.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewById a = f.getAnnotation(ViewById.class);
                if (a == null) {
                    continue;
                }
                View v = view.findViewById(a.value());
                if (v == null) {
                    // A view the layout does not hold stays null (forms null-check optional views).
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.set(this, v);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The form's own view (its layout, without the bottom bar). */
    public View getContentView() {
        return mContentView;
    }

    /** Called once the views are bound. */
    protected void onAfterViews(View view) {
    }

    /** Makes this form the receiver of scanner reads with the option of its menu entry and the default filter. */
    public boolean initializeScanner(boolean isResume) {
        ScannerHelper.Initialize(this, mManutype == null ? null : mManutype.getOption(),
                ProjectManager.onScannerSettingListener() == null ? null : ProjectManager.onScannerSettingListener().getDefaultFilter());
        return true;
    }

    /** Sets the title and click listener of a button of the form's layout, shows it and returns it. */
    public Button setBtnTitle(int id, int titleRes, View.OnClickListener listener) {
        Button b = mContentView.findViewById(id);
        b.setText(titleRes);
        b.setOnClickListener(listener);
        b.setVisibility(View.VISIBLE);
        return b;
    }

    /** Adds a button to the bottom bar. */
    public Button setBottomButton(int titleRes, View.OnClickListener listener) {
        Button b = new Button(getActivity());
        b.setText(titleRes);
        b.setOnClickListener(listener);
        mBottomBar.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mBottomBar.setVisibility(View.VISIBLE);
        return b;
    }

    /** Clear button: with no work (canClear false) a message shows, else after a confirmation the form is reset. */
    public Button setBottomButtonToClear(BooleanSupplier canClear) {
        return setBottomButton(R.string.btn_clear, v -> {
            if (!canClear.getAsBoolean()) {
                UsToast.show(root, R.string.msg_no_work);
                return;
            }
            UsDlgSimple.build(root, this::onCustomerDepartChanged)
                    .setMsg(R.string.msg_confirm_clear)
                    .setNegativeButton()
                    .show();
        });
    }

    /** Close button: back to the menu, after a confirmation when the work collection is not empty. */
    public Button setBottomButtonToClose(Collection<?> work) {
        return setBottomButton(R.string.btn_close, v -> {
            if (work == null || work.isEmpty()) {
                root.replaceInitFragment();
                return;
            }
            UsDlgSimple.build(root, () -> root.replaceInitFragment())
                    .setMsg(R.string.msg_confirm_close)
                    .setNegativeButton()
                    .show();
        });
    }

    @Override
    public void onScannerBarcode(String barcode) {
    }

    /** Resets the form's work (also when the session's customer or department changes). */
    protected void onCustomerDepartChanged() {
        ScannerHelper.Clear();
    }

    /** Writes the form's state; returning false means no state is kept for restore. */
    protected boolean saveState(JsonObject state) {
        return false;
    }

    /** Reads back what saveState wrote. */
    protected void restoreState(JsonObject state) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        JsonObject state = new JsonObject();
        if (saveState(state)) {
            outState.putString(STATE_KEY, state.toString());
        }
    }

    @Override
    public void onDestroyView() {
        ScannerHelper.release(this);
        super.onDestroyView();
    }
}
