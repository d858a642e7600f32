package com.ixmenex.common.views.listview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.RowList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

/**
 * A table: a title row of the adapter's columns, the scrolling rows and an optional footer with the
 * sums of the SUM columns. Columns and rows live in its UsListAdapter; the initializer given to
 * setAdapter declares the columns and, for collection / product initializers, rebuilds the rows
 * from the backing data on reDraw.
 */
public class UsListView extends LinearLayout {
    public static final int COLOR_SELECTED = 0xFFBBDEFB;

    private UsListAdapter mAdapter;
    private OnAdapterInitialize mInit;
    private final LinearLayout mHeader;
    private final LinearLayout mBody;
    private final LinearLayout mFooter;

    public interface OnAdapterInitialize {
        void onInitialize(UsListAdapter adapter);

        /** Runs after onInitialize each time the adapter is set. */
        default void onAfterInitialize(UsListAdapter adapter) {
        }

        /** Rebuilds the rows from the backing data; a plain initializer keeps its rows. */
        default void onReDrawAll(UsListAdapter adapter) {
        }

        /** Runs after reDraw or displayObject drew the rows. */
        default void onDrawEnd() {
        }

        /** Shows one object as a row; false when this initializer has no objects. */
        default boolean drawObject(UsListAdapter adapter, Object object) {
            return false;
        }
    }

    /** Rows from a collection: reDraw clears the rows and shows every element. */
    public abstract static class OnCollectionAdapterInitialize<T> implements OnAdapterInitialize {
        private final Collection<T> mCollection;

        public OnCollectionAdapterInitialize(Collection<T> collection) {
            mCollection = collection;
        }

        public abstract void displayObject(UsListAdapter adapter, T object);

        @Override
        public void onReDrawAll(UsListAdapter adapter) {
            adapter.clear();
            for (T object : new ArrayList<>(mCollection)) {
                displayObject(adapter, object);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean drawObject(UsListAdapter adapter, Object object) {
            displayObject(adapter, (T) object);
            return true;
        }
    }

    /** Rows from a product list: reDraw clears the rows and shows every product. */
    public abstract static class OnProductAdapterInitialize<T> extends OnCollectionAdapterInitialize<Product<T>> {

        public OnProductAdapterInitialize(Collection<Product<T>> products) {
            super(products);
        }

        public abstract void displayProduct(UsListAdapter adapter, Product<T> product);

        @Override
        public void displayObject(UsListAdapter adapter, Product<T> product) {
            displayProduct(adapter, product);
        }
    }

    public UsListView(Context context) {
        this(context, null);
    }

    public UsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = new LinearLayout(context);
        mHeader.setBackgroundColor(0xFFE0E0E0);
        mBody = new LinearLayout(context);
        mBody.setOrientation(VERTICAL);
        mFooter = new LinearLayout(context);
        mFooter.setBackgroundColor(0xFFE0E0E0);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(mBody);
        LinearLayout table = new LinearLayout(context);
        table.setOrientation(VERTICAL);
        table.addView(mHeader);
        table.addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        table.addView(mFooter);
        HorizontalScrollView hScroll = new HorizontalScrollView(context);
        hScroll.setFillViewport(true);
        hScroll.addView(table, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(hScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mAdapter = new UsListAdapter(this);
    }

    /** A new adapter, set up by the initializer (onInitialize, onAfterInitialize), then drawn. */
    public void setAdapter(OnAdapterInitialize init) {
        mInit = init;
        mAdapter = new UsListAdapter(this);
        init.onInitialize(mAdapter);
        init.onAfterInitialize(mAdapter);
        reDraw();
    }

    public UsListAdapter getAdapter() {
        return mAdapter;
    }

    public void reDraw() {
        if (mInit != null) {
            mInit.onReDrawAll(mAdapter);
        }
        render();
        if (mInit != null) {
            mInit.onDrawEnd();
        }
    }

    /**
     * Shows one object through the initializer's displayObject / displayProduct; false when not shown.
     * Called from a background task, it runs on the main thread and waits for it there.
     */
    public boolean displayObject(Object object) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            FutureTask<Boolean> onMain = new FutureTask<>(() -> displayObject(object));
            new Handler(Looper.getMainLooper()).post(onMain);
            try {
                return onMain.get();
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
            }
        }
        if (mInit == null || object == null || !mInit.drawObject(mAdapter, object)) {
            return false;
        }
        render();
        mInit.onDrawEnd();
        return true;
    }

    /** Redraws on the main thread's next turn, as an Android list does, so a row listener may call it. */
    public void notifyDataSetChanged() {
        new Handler(Looper.getMainLooper()).post(this::render);
    }

    /** Removes every row (not the backing data). */
    public void clear() {
        mAdapter.clear();
        render();
    }

    public Row newRow() {
        return mAdapter.newRow();
    }

    /** Replaces the rows by copies of another list's rows, e.g. of a list that a background task filled. */
    public void setRows(UsListView from) {
        mAdapter.clear();
        for (Row row : from.mAdapter.mRows) {
            mAdapter.mRows.add(row.copy(mAdapter));
        }
        render();
    }

    public void removeRow(Row row) {
        mAdapter.removeRow(row);
        render();
    }

    public Row row(Object tag) {
        return mAdapter.row(tag);
    }

    public Row row(AbstHeader header, String text) {
        return mAdapter.row(header, text);
    }

    public RowList rows() {
        return mAdapter.rows();
    }

    public List<Row> rows(Predicate<Row> filter) {
        List<Row> list = new ArrayList<>(mAdapter.mRows);
        list.removeIf(filter.negate());
        return list;
    }

    public RowList getCheckedRow() {
        return mAdapter.getCheckedRow();
    }

    public int getCount() {
        return mAdapter.mRows.size();
    }

    public Row getSelectedRow() {
        return mAdapter.getSelectedRow();
    }

    public void setSelectedRow(Row row) {
        mAdapter.setSelectedRow(row);
    }

    private void add(LinearLayout parent, View view, Properties p) {
        int w = p.getWidth() > 0 ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, p.getWidth(),
                getResources().getDisplayMetrics()) : LayoutParams.WRAP_CONTENT;
        if (view instanceof TextView && !(view instanceof CheckBox)) {
            ((TextView) view).setGravity(p.getGravity());
            view.setPadding(6, 6, 6, 6);
        }
        parent.addView(view, new LayoutParams(w, LayoutParams.WRAP_CONTENT));
    }

    private TextView text(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        return tv;
    }

    /** Draws the title row, the rows and the footer from the adapter. */
    void render() {
        final UsListAdapter adapter = mAdapter;
        mHeader.removeAllViews();
        mBody.removeAllViews();
        mFooter.removeAllViews();
        for (Map.Entry<AbstHeader, Properties> col : adapter.mColumns.entrySet()) {
            Properties p = col.getValue();
            if (!p.isShown()) {
                continue;
            }
            if (p.getHeaderType() == AbstHeader.Type.CHECKBOX) {
                // The title check sets or clears every enabled check.
                CheckBox all = new CheckBox(getContext());
                all.setChecked(!adapter.mRows.isEmpty() && adapter.getCheckedRow().size() == adapter.mRows.size());
                all.setOnClickListener(v -> {
                    for (Row row : adapter.mRows) {
                        if (row.cell(col.getKey()).getProperties().isEnable()) {
                            row.cell(col.getKey()).setText(all.isChecked() ? "T" : "F");
                        }
                    }
                });
                add(mHeader, all, p);
            } else {
                TextView title = text(p.getTitleRes() > 0 ? getContext().getString(p.getTitleRes()) : "");
                if (p.getRightHeaderIconClickListener() != null) {
                    title.setCompoundDrawablesWithIntrinsicBounds(0, 0, p.getRightHeaderIconRes(), 0);
                    title.setOnClickListener(v -> p.getRightHeaderIconClickListener().apply(getContext(), this));
                }
                add(mHeader, title, p);
            }
            add(mFooter, text(p.getHeaderType() == AbstHeader.Type.SUM ? String.valueOf(adapter.getSum(col.getKey())) : ""), p);
        }
        mFooter.setVisibility(adapter.mFooter ? VISIBLE : GONE);
        for (final Row row : adapter.mRows) {
            LinearLayout rv = new LinearLayout(getContext());
            row.mView = rv;
            rv.setBackgroundColor(adapter.getSelectedRow() == row ? COLOR_SELECTED : row.getBackgroundColor());
            for (Map.Entry<AbstHeader, Properties> col : adapter.mColumns.entrySet()) {
                Properties p = col.getValue();
                final Row.Cell cell = row.cell(col.getKey());
                cell.mTextView = null;
                if (!p.isShown()) {
                    continue;
                }
                if (p.getHeaderType() == AbstHeader.Type.CHECKBOX) {
                    CheckBox cb = new CheckBox(getContext());
                    cb.setChecked(cell.isChecked());
                    cb.setEnabled(cell.getProperties().isEnable());
                    cb.setOnCheckedChangeListener((b, checked) -> cell.setText(checked ? "T" : "F"));
                    cell.mTextView = cb;
                } else {
                    cell.mTextView = text(cell.getDisplayText());
                }
                add(rv, cell.mTextView, p);
            }
            rv.setOnClickListener(v -> {
                if (adapter.mSelectRow) {
                    adapter.setSelectedRow(row);
                }
            });
            rv.setOnLongClickListener(v -> adapter.mLongClick != null && adapter.mLongClick.onRowLongClick(row));
            mBody.addView(rv);
        }
    }
}
