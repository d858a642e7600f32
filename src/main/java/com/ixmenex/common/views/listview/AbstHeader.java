package com.ixmenex.common.views.listview;

/**
 * A list column. Implemented by enums (wivis Header, common DefHeader) whose constants carry their
 * default title, width and type.
 */
public interface AbstHeader {

    /** How a column behaves: INDEX shows the row number, CHECKBOX a check, SUM is summed in the footer, TEMP is hidden unless given a width. */
    enum Type {
        NONE, INDEX, CHECKBOX, SUM, TEMP
    }

    Type getType();

    int getTitleRes();

    int getWidth();
}
