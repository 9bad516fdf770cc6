/*
 * Shows each Address as a single line of text in the platform's one-line list layout. Recycled
 * views are reused through a holder kept in the view's tag.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.location.Address;

public final class SimpleItemAdapter extends ArrayAdapter<Address> {
    private LayoutInflater inflater;

    public SimpleItemAdapter(Context context, LayoutInflater inflater, ArrayList<Address> items) {
        super(context, android.R.layout.simple_list_item_1, items);

        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Address item = getItem(position);

        final TextView itemView;

        SimpleViewHolder viewHolder;
        if (view == null) {
            // Uses the same layout given to the superclass; its text1 view is looked up only here.
            view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);

            itemView = view.findViewById(android.R.id.text1);
            viewHolder = new SimpleViewHolder();
            viewHolder.textView = itemView;
            view.setTag(viewHolder);
        } else {
            viewHolder = (SimpleViewHolder) view.getTag();
            itemView = viewHolder.textView;
        }

        // The name is the only Address field shown.
        itemView.setText(item.getName());
        return view;
    }

    private static final class SimpleViewHolder {
        private TextView textView;
    }
}
