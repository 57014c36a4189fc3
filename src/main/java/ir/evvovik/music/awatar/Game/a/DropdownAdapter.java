/*
 * Spinner adapter over a string array. It builds a fresh layout_dropdown row for the closed view
 * and for each dropdown entry, and shows the item text in white with the app typeface.
 */
package ir.evvovik.music.awatar.Game.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import ir.evvovik.music.awatar.R;
import ir.evvovik.music.awatar.app.MyApplication;

public class DropdownAdapter extends ArrayAdapter<String> {
    private Context context;
    private String[] items;

    public DropdownAdapter(Context context, int textViewResourceId, String[] objects) {
        // textViewResourceId only reaches the ArrayAdapter base; both view methods are overridden
        // and build their rows from layout_dropdown instead.
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return inflateItem(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return inflateItem(position, convertView, parent);

    }

    /**
     * Ignores convertView and inflates a new row on every call, so each scroll inflates again.
     * position must index items, the same array given to the base class.
     */
    private View inflateItem(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.layout_dropdown, parent,
                false);

        TextView txtItem = (TextView) view.findViewById(R.id.txt_dropdown_items);
        txtItem.setText(items[position]);
        txtItem.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.White, null));
        txtItem.setTypeface(MyApplication.getInstance().getTypeface(context.getApplicationContext()));
        return view;
    }
}
