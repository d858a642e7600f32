package com.ixmenex.common.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A titled date or date range (starting at today) with an optional side button. Tapping a date
 * opens a date picker unless setDateEnabled(false) or disabled. Dates are read as yyyyMMdd. In a
 * layout the plain attribute {@code selectionMode="range"} makes it a range.
 */
public class UsDateView extends AbstView {
    public static final int SELECTION_MODE_SINGLE = 0;
    public static final int SELECTION_MODE_RANGE = 1;

    private final TextView mFromText = new TextView(getContext());
    private final TextView mToText = new TextView(getContext());
    private Calendar mFrom;
    private Calendar mTo;
    private int mMode;
    private boolean mDateEnabled = true;
    private OnDateSelectedListener mListener;

    public enum Type {
        FROM, TO;

        public Type reverse() {
            return this == FROM ? TO : FROM;
        }
    }

    /**
     * A date picked by the user, with its yyyyMMdd text. In range mode the date is set before this
     * runs, so the range can be checked here. In single mode the listener decides: the date is set
     * only when it calls setDate (e.g. after a confirmation); without a listener it is set at once.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(Type type, Date date, String dateText);
    }

    public UsDateView(Context context) {
        this(context, null);
    }

    public UsDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout dates = new LinearLayout(context);
        dates.addView(mFromText);
        dates.addView(mToText);
        setContent(dates);
        mFromText.setOnClickListener(v -> pick(Type.FROM));
        mToText.setOnClickListener(v -> pick(Type.TO));
        setToday();
        setSelectionMode(attrs != null && "range".equals(attrs.getAttributeValue(null, "selectionMode")) ? SELECTION_MODE_RANGE : SELECTION_MODE_SINGLE);
    }

    public void setSelectionMode(int mode) {
        mMode = mode;
        mToText.setVisibility(mode == SELECTION_MODE_RANGE ? VISIBLE : GONE);
        if (mode == SELECTION_MODE_SINGLE) {
            mTo = copy(mFrom);
        }
        refresh();
    }

    /** false: the date cannot be picked by hand (the side button still works). */
    public void setDateEnabled(boolean enabled) {
        mDateEnabled = enabled;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mListener = listener;
    }

    private void pick(Type type) {
        if (!mDateEnabled || !isEnabled()) {
            return;
        }
        Calendar c = type == Type.TO ? mTo : mFrom;
        c = c == null ? Calendar.getInstance() : c;
        new DatePickerDialog(getContext(), (v, y, m, d) -> onPicked(type, new java.util.GregorianCalendar(y, m, d).getTime()),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** What choosing a date in the picker does (see OnDateSelectedListener). */
    public void onPicked(Type type, Date date) {
        if (mMode == SELECTION_MODE_RANGE || mListener == null) {
            setDate(type, date);
        }
        if (mListener != null) {
            mListener.onDateSelected(type, date, new SimpleDateFormat("yyyyMMdd", Locale.US).format(date));
        }
    }

    private static Calendar copy(Calendar c) {
        return c == null ? null : (Calendar) c.clone();
    }

    private static Calendar day(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Date parse(String text) {
        try {
            return text == null || text.trim().isEmpty() ? null : new SimpleDateFormat("yyyyMMdd", Locale.US).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** Sets one end (in single mode the date); the other end follows when the range would turn round. */
    public void setDate(Type type, Date date) {
        Calendar c = day(date);
        if (mMode == SELECTION_MODE_SINGLE) {
            mFrom = c;
            mTo = copy(c);
        } else if (type == Type.TO) {
            mTo = c;
            mFrom = c != null && mFrom != null && mFrom.after(c) ? copy(c) : mFrom;
        } else {
            mFrom = c;
            mTo = c != null && mTo != null && mTo.before(c) ? copy(c) : mTo;
        }
        refresh();
    }

    public void setDate(Type type, String yyyyMMdd) {
        setDate(type, parse(yyyyMMdd));
    }

    /** Sets the date (both ends of a range); a blank or unreadable text clears it. */
    public void setDate(String yyyyMMdd) {
        setDate(parse(yyyyMMdd));
    }

    public void setDate(Date date) {
        mFrom = day(date);
        mTo = copy(mFrom);
        refresh();
    }

    public void setDateFrom(Date date) {
        setDate(Type.FROM, date);
    }

    public void setToday() {
        setDate(new Date());
    }

    /** Today moved by amount of calendarField; a range runs between that day and today. */
    public void setToday(int calendarField, int amount) {
        Calendar moved = day(new Date());
        moved.add(calendarField, amount);
        setDate(moved.getTime());
        if (mMode == SELECTION_MODE_RANGE) {
            setDate(amount < 0 ? Type.TO : Type.FROM, new Date());
        }
    }

    /** Moves one end (in single mode the date) by amount of calendarField. */
    public void addCalendar(Type type, int calendarField, int amount) {
        Calendar c = type == Type.TO ? mTo : mFrom;
        if (c != null) {
            c.add(calendarField, amount);
            if (mMode == SELECTION_MODE_SINGLE) {
                mTo = copy(mFrom);
            }
            refresh();
        }
    }

    /** Days from the start to the end of the range (0 for a single date). */
    public int getDaysBetweenFromTo() {
        return mFrom == null || mTo == null ? 0 : (int) Math.round((mTo.getTimeInMillis() - mFrom.getTimeInMillis()) / 86400000d);
    }

    private static String text(Calendar c, String format) {
        return c == null ? "" : new SimpleDateFormat(format, Locale.US).format(c.getTime());
    }

    /** The date (the start of a range) as yyyyMMdd, "" when none. */
    public String getDateText() {
        return text(mFrom, "yyyyMMdd");
    }

    public String getFromDateText() {
        return text(mFrom, "yyyyMMdd");
    }

    public String getToDateText() {
        return text(mTo, "yyyyMMdd");
    }

    private void refresh() {
        mFromText.setText(text(mFrom, "yyyy-MM-dd"));
        mToText.setText(text(mTo, " ~ yyyy-MM-dd"));
    }
}
