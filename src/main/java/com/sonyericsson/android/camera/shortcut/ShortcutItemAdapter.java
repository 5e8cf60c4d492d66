/*
 * Binds ShortcutItem objects to list rows for the shortcut picker. getView reuses a recycled row
 * or inflates the given layout, then fills an icon view and a text view located by tag rather than
 * id. Each row is looked up in the item list by its position, so that list and the adapter's data
 * must stay the same.
 */
package com.sonyericsson.android.camera.shortcut;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The Adapter class for shortcut.
 */
public class ShortcutItemAdapter extends ArrayAdapter<ShortcutItem> {
    private final LayoutInflater mInflater;
    private final int mLayoutResId;
    private final List<ShortcutItem> mShorcutItems;

    /**
     * Constructor.
     *
     * @param context context of app.
     * @param layoutResId row item layout res id.
     * @param shortcutItems shortcut items.
     * */
    public ShortcutItemAdapter(Context context, int layoutResId, List<ShortcutItem> shortcutItems) {
        super(context, layoutResId, shortcutItems);

        mLayoutResId = layoutResId;
        mShorcutItems = shortcutItems;
        // The inflater is taken from the context once, so getView does not fetch it on every row.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View shortcutRow  = convertView;

        // A recycled row is reused as is; only when none is given is a row inflated. It is
        // inflated with a null parent, so no root layout params are applied.
        if (shortcutRow == null) {
            shortcutRow = mInflater.inflate(mLayoutResId, null);
        }

        ShortcutItem item = mShorcutItems.get(position);

        // Views are found by tag. A layout missing either tag still shows a row, with that part
        // simply left unset.
        ImageView iv = (ImageView) shortcutRow.findViewWithTag("create_shortcut_icon");
        if (iv != null) {
            iv.setImageResource(item.getIconResId());
        }

        TextView tv = (TextView) shortcutRow.findViewWithTag("create_shortcut_text");
        if (tv != null) {
            tv.setText(item.getText());
        }
        return shortcutRow;
    }
}
