package app.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pk.taxoid.R;
import com.pk.taxoid.libs.Utils;
import com.pk.taxoid.models.standart.OrderHistory;

import java.util.ArrayList;

import app.config.AppSettings;

/**
 * One row per history order: accept date, status, start and route addresses and price.
 */
public final class OrderHistoryAdapter extends ArrayAdapter<OrderHistory> {
    private final LayoutInflater inflater;

    public OrderHistoryAdapter(Context context, ArrayList<OrderHistory> orders) {
        super(context, R.layout.order_history_row, orders);

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final OrderHistory order = getItem(position);
        final HistoryViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.order_history_row, parent, false);
            holder = new HistoryViewHolder();
            holder.dateView = view.findViewById(R.id.order_history_date);
            holder.statusView = view.findViewById(R.id.order_history_status);
            holder.startView = view.findViewById(R.id.order_history_start_address);
            holder.finishView = view.findViewById(R.id.order_history_finish_address);
            holder.priceView = view.findViewById(R.id.order_history_price);
            holder.startView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_start_point, 0, 0, 0);
            holder.finishView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_finish_point, 0, 0, 0);
            view.setTag(holder);
        } else {
            holder = (HistoryViewHolder) view.getTag();
        }

        // Text follows the theme; the status is green when finished and red otherwise.
        int textColor = getContext().getResources().getColor(
                AppSettings.getInstance().getThemeId() == R.style.Taxoid_Theme_Light
                        ? R.color.text_color_light_theme : R.color.text_color_dark_theme);
        for (TextView text : new TextView[]{holder.dateView, holder.startView, holder.finishView, holder.priceView}) {
            text.setTextColor(textColor);
        }

        // The accept time is null when the entry had no F0.
        holder.dateView.setText(order.getAcceptedTime() != null
                ? Utils.formatDate("dd.MM.yyyy HH:mm", order.getAcceptedTime()) : "");

        if (order.isFinished()) {
            holder.statusView.setText(R.string.order_history_status_finished);
            holder.statusView.setTextColor(getContext().getResources().getColor(R.color.order_green_color_strong));
        } else {
            holder.statusView.setText(R.string.order_history_status_not_finished);
            holder.statusView.setTextColor(getContext().getResources().getColor(R.color.soft_red));
        }

        holder.startView.setText(OrderAdapter.startWithPorch(order.getStartAddress(), order.getPorch()));

        // The route reads "A; B; "; every point is listed, the last one being the finish.
        ArrayList<String> route = OrderAdapter.splitRoute(order.getFinishAddress());
        if (!route.isEmpty()) {
            holder.finishView.setText(TextUtils.join("\n", route));
            holder.finishView.setVisibility(View.VISIBLE);
        } else {
            holder.finishView.setVisibility(View.GONE);
        }

        // "" and "null" mark an order without a price.
        if (!order.getPrice().equals("") && !order.getPrice().equals("null")) {
            holder.priceView.setText(order.getPrice());
            holder.priceView.setVisibility(View.VISIBLE);
        } else {
            holder.priceView.setVisibility(View.GONE);
        }

        return view;
    }

    private static final class HistoryViewHolder {
        private TextView dateView;
        private TextView statusView;
        private TextView startView;
        private TextView finishView;
        private TextView priceView;
    }
}
