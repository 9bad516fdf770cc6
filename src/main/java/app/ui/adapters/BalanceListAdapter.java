/*
 * Shows each Balance as a list row with three text fields. Recycled row views are reused through a
 * holder stored in the view's tag, so child lookups happen only when a row is first inflated.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pk.taxoid.R;
import com.pk.taxoid.models.standart.Balance;

import java.util.ArrayList;

public final class BalanceListAdapter extends ArrayAdapter<Balance> {
    private LayoutInflater inflater;

    public BalanceListAdapter(final Context context, LayoutInflater layoutInflater, ArrayList<Balance> accountsBalance) {
        super(context, R.layout.balance_row, accountsBalance);

        this.inflater = layoutInflater;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Balance balance = getItem(position);

        final TextView driIdView;
        final TextView accTypeView;
        final TextView balanceView;

        BalanceViewHolder viewHolder;
        if (view == null) {
            // Inflated without attaching to parent, since the list view adds the row itself.
            view = inflater.inflate(R.layout.balance_row, parent, false);

            driIdView = view.findViewById(R.id.dri_id);
            accTypeView = view.findViewById(R.id.acc_type);
            balanceView = view.findViewById(R.id.balance_text_view);

            viewHolder = new BalanceViewHolder();
            viewHolder.accTypeView = accTypeView;
            viewHolder.driIdView = driIdView;
            viewHolder.balanceView = balanceView;
            view.setTag(viewHolder);
        } else {
            viewHolder = (BalanceViewHolder) view.getTag();
            accTypeView = viewHolder.accTypeView;
            driIdView = viewHolder.driIdView;
            balanceView = viewHolder.balanceView;
        }

        // All three fields are rewritten on every bind, so a recycled row shows only this
        // balance's values.
        driIdView.setText(balance.getDriId());
        accTypeView.setText(balance.getAccType());
        balanceView.setText(balance.getBalance());

        return view;
    }

    /**
     * Holds the three text views of one row, found once at inflation.
     */
    private static final class BalanceViewHolder {
        private TextView accTypeView;
        private TextView driIdView;
        private TextView balanceView;
    }
}
