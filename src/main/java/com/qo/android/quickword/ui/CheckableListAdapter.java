/*
 * A SimpleAdapter that binds each row's map values into the row's child views itself, so that
 * Checkable children can take Boolean values through setChecked. getView inflates a row or reuses
 * one, then handles each target id in turn. It looks up the value under the matching from key and
 * offers it first to an installed ViewBinder; otherwise it picks a binding from the child's type.
 * setViewBinder keeps its own copy of the binder so getView can consult it.
 */
package com.qo.android.quickword.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class CheckableListAdapter extends SimpleAdapter {
    /**
     * Row maps passed to the constructor, read by position in getView. The from and to arrays are
     * paired by index, so from must be at least as long as to, or the loop indexes past its end.
     */
    private List data;
    private LayoutInflater inflater;
    private int layoutRes;
    private String[] fromKeys;
    private int[] toIds;
    private ViewBinder viewBinder;

    @SuppressWarnings("unchecked")
    public CheckableListAdapter(Context context, List data, int resource, String[] from,
            int[] to) {
        super(context, data, resource, from, to);
        this.layoutRes = resource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.toIds = to;
        this.fromKeys = from;
        this.data = data;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        final int res = layoutRes;
        View v;
        // A recycled row is reused as it is, and each mapped child found in it is rebound below.
        if (convertView == null) {
            v = inflater.inflate(res, parent, false);
        }
        else {
            v = convertView;
        }

        Map dataSet = (Map) data.get(position);
        // A null row map returns the view exactly as inflated or recycled, with no child bound.
        if (dataSet == null) {
            return v;
        }

        final ViewBinder binder = viewBinder;
        final String[] from = fromKeys;
        final int[] to = toIds;

        final int count = to.length;

        for (int i = 0; i < count; i++) {
            final View ch = v.findViewById(to[i]);
            if (ch != null) {
                final Object obj = dataSet.get(from[i]);
                // A missing value becomes an empty string, so text views are cleared instead of
                // keeping a recycled row's text.
                String text = "";
                if (obj == null) {
                    text = "";
                }
                else {
                    text = obj.toString();
                }
                if (text == null) {
                    text = "";
                }

                boolean bound = false;
                if (binder != null) {
                    // A binder that returns true has handled the child itself, and the type-based
                    // binding below is skipped.
                    bound = binder.setViewValue(ch, obj, text);

                }

                if (!bound) {
                    // Checkable is tested before TextView, so a view that is both, such as a
                    // CheckBox, is checked from a Boolean. Given any other value it shows the
                    // text, and only a Checkable that is not a TextView throws.
                    if (ch instanceof Checkable) {
                        if (obj instanceof Boolean) {
                            ((Checkable) ch).setChecked((Boolean) obj);
                        }
                        else if (ch instanceof TextView) {
                            setViewText((TextView) ch, text);
                        }
                        else {
                            throw new IllegalStateException(ch.getClass().getName()
                                    + " should be bound to a Boolean, not a "
                                    + (obj == null ? "<unknown type>" : obj
                                            .getClass()));
                        }
                    }
                    else if (ch instanceof TextView) {
                        setViewText((TextView) ch, text);
                    }
                    else if (ch instanceof ImageView) {
                        // An Integer uses setViewImage's int overload; any other value, including
                        // a null turned into an empty string, uses the String overload.
                        if (obj instanceof Integer) {
                            setViewImage((ImageView) ch, (Integer) obj);
                        }
                        else {
                            setViewImage((ImageView) ch, text);
                        }
                    }
                    else {
                        throw new IllegalStateException(
                                ch.getClass().getName()
                                        + " is not a "
                                        + " view that can be bounds by this SimpleAdapter");
                    }
                }
            }
        }
        return v;
    }

    @Override
    public void setViewBinder(ViewBinder viewBinder) {
        super.setViewBinder(viewBinder);
        // The copy feeds getView, which reads this field rather than anything kept inside
        // SimpleAdapter.
        this.viewBinder = viewBinder;
    }
}
