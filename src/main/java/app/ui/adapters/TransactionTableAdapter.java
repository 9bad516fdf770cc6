/*
 * Fills the data cells of a payment table. Each cell's text comes from the PaymentRecord at the
 * row index, picked by the column's type. Text color follows the current theme, except amounts,
 * which are green when zero or positive and red when negative.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pk.taxoid.R;

import app.config.AppSettings;
import table.PaymentRecord;
import table.TableRow;

public final class TransactionTableAdapter extends BaseTableAdapter<PaymentRecord> {
    public TransactionTableAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createRowView(int section, int row, View view, ViewGroup parent) {
        final TransactionViewHolder viewHolder;
        final TextView titleView;

        // row is the already shifted column index, so it selects the column definition, while
        // section selects the item.
        TableRow tableRow = getRows().get(row);
        PaymentRecord item = getItem(section);

        if (view == null) {
            // Inflated with a null parent, so layout parameters on the layout's root are not
            // applied.
            view = getInflater().inflate(R.layout.item_table, null);
            titleView = view.findViewById(android.R.id.text1);
            viewHolder = new TransactionViewHolder();
            viewHolder.titleView = titleView;
            view.setTag(viewHolder);
        } else {
            viewHolder = (TransactionViewHolder) view.getTag();
            titleView = viewHolder.titleView;
        }

        AppSettings appSettings = AppSettings.getInstance();
        // Color is reset on every bind before the switch, so a recycled cell that showed an amount
        // loses its green or red.
        if (appSettings.getThemeId() == R.style.Taxoid_Theme_Light) {
            titleView.setTextColor(getResources().getColor(R.color.text_color_light_theme));
        } else {
            titleView.setTextColor(getResources().getColor(R.color.text_color_dark_theme));
        }

        String summaryText = "";
        switch (tableRow.getColumnType()) {
            case DATE:
                summaryText = item.getDate();
                break;
            case TYPE_OPERATION:
                summaryText = resolveText(item.getOperationType());
                break;
            case SUMMA:
                // Throws NumberFormatException if the amount is not numeric. For example, "-15.5"
                // parses to -15.5 and turns red, and "0" parses to 0.0 and turns green; the raw
                // string, not the parsed value, is what gets shown.
                Double summaryValue = Double.valueOf(Double.parseDouble(item.getAmount()));
                if (summaryValue >= 0.0) {
                    titleView.setTextColor(getResources().getColor(R.color.order_green_color_strong));
                } else {
                    titleView.setTextColor(getResources().getColor(R.color.soft_red));
                }
                summaryText = item.getAmount();
                break;
            case BALANCE:
                summaryText = item.getBalance();
                break;
            default:
                // Any other column type returns without setting text, so a recycled cell keeps its
                // previous text.
                return view;
        }

        titleView.setText(summaryText);
        return view;
    }

    private static class TransactionViewHolder {
        public TextView titleView;
    }
}
