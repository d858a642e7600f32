package com.ixmenex.common.domain;

import com.ixmenex.common.views.listview.Row;

import java.util.function.Predicate;

/**
 * Rows of a UsListView (e.g. the checked rows).
 */
public class RowList extends UsList<Row> {
    /** The first row matching, or null. */
    public Row row(Predicate<Row> p) {
        return find(p);
    }
}
