package app.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pk.taxoid.R;
import com.pk.taxoid.libs.OrderList;
import com.pk.taxoid.models.standart.Order;

import java.util.ArrayList;
import java.util.Locale;

import app.config.AppSettings;
import app.location.AddressHistory;

/**
 * One row per free order: start, intermediate and finish addresses, price and distance to the
 * client, and a take button. The adapter works on the OrderList itself, so removing here removes
 * from the list and notifyDataSetChanged shows the list's current content.
 */
public final class OrderAdapter extends ArrayAdapter<Order> {
    private final LayoutInflater inflater;
    private final RowSelectionListener listener;
    private final AppSettings settings = AppSettings.getInstance();

    /**
     * The take button reports the row position kept in its tag.
     */
    private final View.OnClickListener takeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onRowSelected((Integer) v.getTag());
            }
        }
    };

    public OrderAdapter(Context context, OrderList orders, RowSelectionListener listener) {
        super(context, R.layout.order_row, orders);

        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Order order = getItem(position);
        final OrderViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.order_row, parent, false);
            holder = new OrderViewHolder();
            holder.startView = view.findViewById(R.id.order_row_start_address);
            holder.intermediateView = view.findViewById(R.id.order_row_intermediate_addresses);
            holder.finishView = view.findViewById(R.id.order_row_finish_address);
            holder.priceView = view.findViewById(R.id.order_row_price);
            holder.distanceView = view.findViewById(R.id.order_row_distance);
            holder.takeButton = view.findViewById(R.id.order_row_take_button);
            holder.takeButton.setOnClickListener(takeClickListener);
            holder.startView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_start_point, 0, 0, 0);
            holder.intermediateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_intermediate_point, 0, 0, 0);
            holder.finishView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_finish_point, 0, 0, 0);
            view.setTag(holder);
        } else {
            holder = (OrderViewHolder) view.getTag();
        }
        holder.takeButton.setTag(position);

        // Sizes and colours are read on every bind, so a change in the settings shows on the next
        // refresh.
        int addressColor = settings.getOrderAddressTextColor();
        int addressSize = settings.getAddressTextSize();
        int textColor = settings.getOrderTextColor();
        int textSize = settings.getOrderTextSize();
        for (TextView address : new TextView[]{holder.startView, holder.intermediateView, holder.finishView}) {
            address.setTextColor(addressColor);
            address.setTextSize(TypedValue.COMPLEX_UNIT_SP, addressSize);
        }
        holder.priceView.setTextColor(textColor);
        holder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        holder.distanceView.setTextColor(textColor);
        holder.distanceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        holder.startView.setText(startWithPorch(order.getStartAddress(), order.getPorch()));

        // The route reads "A; B; C; ": the last entry is the finish, the ones before it are
        // intermediate stops. Both are shown only when the settings show the final address.
        ArrayList<String> route = splitRoute(order.getFinishAddress());
        if (settings.isShowFinalAddress() && !route.isEmpty()) {
            holder.finishView.setText(route.get(route.size() - 1));
            holder.finishView.setVisibility(View.VISIBLE);
            if (route.size() > 1) {
                holder.intermediateView.setText(TextUtils.join("\n", route.subList(0, route.size() - 1)));
                holder.intermediateView.setVisibility(View.VISIBLE);
            } else {
                holder.intermediateView.setVisibility(View.GONE);
            }
        } else {
            holder.intermediateView.setVisibility(View.GONE);
            holder.finishView.setVisibility(View.GONE);
        }

        // "" and "null" mark an order without a price.
        if (!order.getPrice().equals("") && !order.getPrice().equals("null")) {
            holder.priceView.setText(order.getPrice());
            holder.priceView.setVisibility(View.VISIBLE);
        } else {
            holder.priceView.setVisibility(View.GONE);
        }

        // The distance is in metres and shown in kilometres with one decimal; orders without
        // coordinates, or before the driver's first fix, have none.
        if (order.isHaveCoords() && AddressHistory.getInstance().getLastLocation() != null) {
            String km = String.format(Locale.US, "%.1f", order.getDistance() / 1000.0f)
                    + " " + getContext().getString(R.string.km);
            holder.distanceView.setText(getContext().getString(R.string.distance_start_point, km));
            holder.distanceView.setVisibility(View.VISIBLE);
        } else {
            holder.distanceView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * The start address with the porch added as on the order screen; "" and "null" mean none.
     */
    static String startWithPorch(String startAddress, String porch) {
        String start = startAddress.trim();
        if (!porch.equals("") && !porch.equals("null")) {
            start += " \u043f. " + porch;
        }
        return start;
    }

    static ArrayList<String> splitRoute(String route) {
        ArrayList<String> points = new ArrayList<>();
        if (route == null || route.equals("null")) return points;
        for (String point : route.split(";")) {
            String trimmed = point.trim();
            if (!trimmed.isEmpty()) {
                points.add(trimmed);
            }
        }
        return points;
    }

    private static final class OrderViewHolder {
        private TextView startView;
        private TextView intermediateView;
        private TextView finishView;
        private TextView priceView;
        private TextView distanceView;
        private Button takeButton;
    }
}
