package com.ixmenex.common.views.listview;

import org.apache.commons.lang3.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Column properties whose cells show their raw text through a replace listener. The cell keeps the
 * raw text (Row.Cell.getText()); only the shown text is replaced.
 */
public class TextProperties extends Properties {
    private OnReplaceListener mReplace;

    /** Turns a cell's raw text into the shown text; null shows nothing. */
    public interface OnReplaceListener {
        String replace(String value);

        /** Shows the local sequence of a bill number: its last 8 characters. */
        class LocalSeq implements OnReplaceListener {
            @Override
            public String replace(String value) {
                return StringUtils.right(value, 8);
            }
        }

        /** Shows a yyyyMMdd date as yyyy-MM-dd with the day of the week, e.g. 2024-01-05 (Fri). */
        class YYYY_MM_DD_E implements OnReplaceListener {
            @Override
            public String replace(String value) {
                if (StringUtils.isBlank(value)) {
                    return value;
                }
                try {
                    return new SimpleDateFormat("yyyy-MM-dd (E)", Locale.getDefault())
                            .format(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(value));
                } catch (ParseException e) {
                    return value;
                }
            }
        }
    }

    public static TextProperties build() {
        return new TextProperties();
    }

    public static TextProperties build(int titleRes, int width) {
        TextProperties p = new TextProperties();
        p.setTitleRes(titleRes);
        p.setWidth(width);
        return p;
    }

    public TextProperties setReplace(OnReplaceListener replace) {
        mReplace = replace;
        return this;
    }

    public OnReplaceListener getReplace() {
        return mReplace;
    }

    @Override
    public TextProperties setTitleRes(int titleRes) {
        super.setTitleRes(titleRes);
        return this;
    }

    @Override
    public TextProperties setWidth(int width) {
        super.setWidth(width);
        return this;
    }

    @Override
    public TextProperties setVisible(boolean visible) {
        super.setVisible(visible);
        return this;
    }

    @Override
    String display(Row row, AbstHeader header, String raw) {
        String text = super.display(row, header, raw);
        return mReplace == null ? text : mReplace.replace(text);
    }
}
