package com.ixmenex.common.domain;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.webservice.DefRest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import org.apache.commons.lang3.StringUtils;

/**
 * The products of a form. Scans come in through add(type, field, code): the code is converted to a
 * product, passed through the form's listeners and merged into the product with the same field value
 * or added as a new one.
 */
public class ProductList<T> extends UsList<Product<T>> {
    /** Decides whether a product that matches no product of the list may be added as a new one. */
    public interface Validater<T> {
        /**
         * @param exists true when a product with the same field value is in the list but the
         *               exist-added listener refused the merge
         * @return true when the product passes
         */
        boolean validate(ProductList<T> list, Product.Type type, Product<T> product, boolean exists);
    }

    /** A local query giving the rows of the given UIDs (e.g. DefStaticQueryService...::checkIsExistAtTarget). */
    public interface OnQueryUids {
        SelectExecuter.RetArray apply(List<String> uids);
    }

    public interface OnContainsUidsAtQueryListener {
        /** Sets the columns of the dialog listing the rows found. */
        void onInitialize(UsListAdapter adapter);

        void onNewDisplay(Row row, JsonElement element);

        /** The rows of the UIDs that must not be there. */
        SelectExecuter.RetArray onExecute(List<String> uids);
    }

    private static final int QUERY_CHUNK = 500;

    private transient OnConvertListener<T> convertListener;
    private transient Consumer<Product<T>> createListener;
    private transient Predicate<Product<T>> existAddedListener;
    private final transient List<Validater<T>> validaters = new ArrayList<>();

    public void setOnConvertListener(OnConvertListener<T> l) {
        convertListener = l;
    }

    /** Called with every converted product, so a form can give it its own INFO. */
    public void setOnProductInfoCreateListener(Consumer<Product<T>> l) {
        createListener = l;
    }

    /** Called with the product of the list a scan would merge into; false keeps the scan out of it. */
    public void setOnExistBarcodeAddedListener(Predicate<Product<T>> l) {
        existAddedListener = l;
    }

    public void addValidater(Validater<T> v) {
        validaters.add(v);
    }

    /**
     * The product of a barcode (through the app's onConvertBarcodeToProduct, which may throw
     * ProductConvertException) or of an RFID UID (through the downloaded code mapping), with qty 0,
     * no codes and the INFO of the create listener. The form's OnConvertListener is not applied.
     */
    public Product<T> convert(Product.Type type, String code) {
        Product<T> p;
        if (type == Product.Type.BARCODE) {
            JsonObject json = ProjectManager.onScannerSettingListener().onConvertBarcodeToProduct(code);
            if (json == null) return null;
            p = new Product<>(json);
            p.data = json;
        } else {
            p = new Product<>(RfidCodeUtils.getProductOfUid(code));
        }
        if (createListener != null) createListener.accept(p);
        return p;
    }

    public Product<T> add(Product.Type type, Product.Field field, String code) {
        return add(type, field, code, 1);
    }

    /**
     * Adds qty of the scanned code. A UID already held by a product is not counted again. Returns the
     * product that took the scan, or null when it was refused.
     */
    public Product<T> add(Product.Type type, Product.Field field, String code, int qty) {
        boolean rfid = type == Product.Type.RFID;
        if (code == null || rfid && contains(o -> o.getCodes().contains(code))) return null;
        Product<T> p = convert(type, code);
        if (p != null && convertListener != null) {
            p = rfid ? convertListener.onConvertRfid(code, p) : convertListener.onConvertBarcode(code, p.data, p);
        }
        if (p == null) return null;

        Product<T> exist = find(field, p.get(field));
        if (exist != null && (existAddedListener == null || existAddedListener.test(exist))) {
            p = exist;
        } else {
            for (Validater<T> v : validaters) {
                if (!v.validate(this, type, p, exist != null)) return null;
            }
            add(p);
        }
        p.qty += qty;
        if (rfid) p.addCode(code);
        return p;
    }

    public Product<T> find(Product.Field field, String value) {
        return find(matcher(field, value));
    }

    /** The first product matching both conditions, or null. */
    public Product<T> find(Predicate<Product<T>> first, Predicate<Product<T>> second) {
        return find(first.and(second));
    }

    public UsList<Product<T>> findAll(Product.Field field, String value) {
        return findAll(matcher(field, value));
    }

    private Predicate<Product<T>> matcher(Product.Field field, String value) {
        return p -> field == Product.Field.CODE ? p.getCodes().contains(value) : Objects.equals(p.get(field), value);
    }

    /** The number of distinct values of the field (0 for an empty list). */
    public int count(Product.Field field) {
        Set<String> values = new HashSet<>();
        for (Product<T> p : this) values.add(p.get(field));
        return values.size();
    }

    public int size(ToIntFunction<Product<T>> f) {
        return sum(f);
    }

    public int sizeOfQty() {
        return sum(p -> p.qty);
    }

    public int sizeOfCode() {
        return sum(Product::sizeCodes);
    }

    /** Every code of every product. */
    public List<String> codes() {
        List<String> ret = new ArrayList<>();
        for (Product<T> p : this) ret.addAll(p.getCodes());
        return ret;
    }

    /**
     * check gives a message for a bad product, null for a good one. The first bad product is shown
     * with its message and false is returned.
     */
    public boolean validate(Context c, UsCountView countView, Product.Field field, BiFunction<Context, Product<T>, String> check) {
        for (Product<T> p : this) {
            String msg = check.apply(c, p);
            if (msg != null) return fail(c, countView, 1, display(field, p) + "\n" + msg);
        }
        return true;
    }

    /** False (with the codes listed) when a product lacks style, color or size, e.g. an unreadable UID. */
    public boolean validateParsing(Context c, UsCountView countView) {
        List<Product<T>> bad = findAll(p -> StringUtils.isAnyBlank(p.style, p.color, p.size));
        if (bad.isEmpty()) return true;
        List<String> codes = new ArrayList<>();
        for (Product<T> p : bad) codes.add(p.getCodes().isEmpty() ? display(Product.Field.PRODUCT_CODE, p) : String.join(", ", p.getCodes()));
        return fail(c, countView, bad.size(), c.getString(R.string.model_msg_cant_parse_product, String.join("\n", codes)));
    }

    /**
     * Runs the listener's query on the codes. Rows found are listed in a dialog titled msgRes whose
     * remove button hands them to onRemove; false is returned then.
     */
    public boolean validateContainsNotUidsAtQuery(Context c, int msgRes, UsCountView countView, OnContainsUidsAtQueryListener l, Consumer<JsonArray> onRemove) {
        JsonArray found = query(l::onExecute);
        if (found.size() == 0) return true;
        if (countView != null) countView.setError(found.size());
        UsDlgListView.build(c, (dlg, listView) -> {
            listView.setAdapter(adapter -> l.onInitialize(adapter));
            for (JsonElement e : found) l.onNewDisplay(listView.newRow(), e);
            listView.notifyDataSetChanged();
        }).setTitle(msgRes).removeNegativeButton()
                .setNeutralButtonListener(R.string.model_btn_remove_duplicates, (dialog, which) -> {
                    onRemove.accept(found);
                    if (countView != null) {
                        countView.setError(0);
                        countView.setInsp(sizeOfQty());
                    }
                })
                .show();
        return false;
    }

    /** False (listing them under msgRes) when some codes have no row (CD_UID) in the query's answer. */
    public boolean validateContainsUidsAtQuery(Context c, int msgRes, UsCountView countView, OnQueryUids q) {
        Set<String> found = new HashSet<>();
        for (JsonElement e : query(q)) found.add(DefRest.getString(e, "CD_UID"));
        List<String> missing = new ArrayList<>();
        for (String code : codes()) if (!found.contains(code)) missing.add(code);
        if (missing.isEmpty()) return true;
        return fail(c, countView, missing.size(), c.getString(msgRes) + "\n" + String.join("\n", missing));
    }

    private JsonArray query(OnQueryUids q) {
        List<String> uids = codes();
        JsonArray ret = new JsonArray();
        for (int i = 0; i < uids.size(); i += QUERY_CHUNK) {
            JsonArray rows = q.apply(new ArrayList<>(uids.subList(i, Math.min(uids.size(), i + QUERY_CHUNK)))).execute();
            if (rows != null) ret.addAll(rows);
        }
        return ret;
    }

    private boolean fail(Context c, UsCountView countView, int errors, String msg) {
        if (countView != null) countView.setError(errors);
        UsDlgSimple.build(c).setMsg(msg).show();
        return false;
    }

    private static String display(Product.Field field, Product<?> p) {
        String s = ProjectManager.onScannerSettingListener().displayProduct(field, p);
        return s != null ? s : p.get(field);
    }
}
