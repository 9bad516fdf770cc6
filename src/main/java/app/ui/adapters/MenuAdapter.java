/*
 * Lists menu entries in a RecyclerView. Each entry is either an account row with four action
 * buttons or a single action row such as help or exit. The holder routes clicks to the one
 * MenuClickListener held by the adapter, passing the row's account, or null, and a MenuAction.
 * Items are only appended or cleared in bulk, and each change is followed by a full dataset
 * refresh. The listener is read at click time, so one set after binding still receives clicks.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pk.taxoid.R;
import com.pk.taxoid.models.MenuAction;
import com.pk.taxoid.models.MenuItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.menu.MenuClickListener;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    private List<MenuItem> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MenuViewHolder menuViewHolder, int i) {
        menuViewHolder.bind(items.get(i));
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.account_menu_row, viewGroup, false);
        return new MenuViewHolder(view);
    }

    /**
     * Inner rather than static so its click handlers can read the adapter's menuClickListener.
     */
    class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView balanceButton;
        TextView cardsButton;
        TextView ordersHistoryButton;
        TextView paymentHistoryButton;
        View dividerView;

        public MenuViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.accountTitle);
            balanceButton = view.findViewById(R.id.balanceButton);
            cardsButton = view.findViewById(R.id.cardsButton);
            ordersHistoryButton = view.findViewById(R.id.ordersHistoryButton);
            paymentHistoryButton = view.findViewById(R.id.paymentHistoryButton);
            dividerView = view.findViewById(R.id.divider);
        }

        /**
         * Each button handler sends the row's account with a fixed action, and nothing is sent
         * while no listener is set; the view argument is not read.
         */
        private void onBalanceClick(MenuItem item, View view) {
            if (menuClickListener != null) menuClickListener.onMenuAction(item.getAccount(), MenuAction.BALANCE);
        }

        private void onCardsClick(MenuItem item, View view) {
            if (menuClickListener != null) menuClickListener.onMenuAction(item.getAccount(), MenuAction.CARDS);
        }

        private void onOrdersClick(MenuItem item, View view) {
            if (menuClickListener != null) menuClickListener.onMenuAction(item.getAccount(), MenuAction.ORDERS_HISTORY);
        }

        private void onPaymentHistoryClick(MenuItem item, View view) {
            if (menuClickListener != null) menuClickListener.onMenuAction(item.getAccount(), MenuAction.PAYMENT_HISTORY);
        }

        /**
         * Action rows pass a null account together with the item's own action.
         */
        private void onMenuItemClick(MenuItem item, View view) {
            if (menuClickListener != null) menuClickListener.onMenuAction(null, item.getMenuAction());
        }

        public void bind(MenuItem item) {
            // Set on every bind because one holder is reused across different items.
            dividerView.setVisibility(item.isHasDivider() ? View.VISIBLE : View.GONE);
            // The four account buttons show on account rows only.
            int accountButtons = item.getAccount() != null ? View.VISIBLE : View.GONE;
            balanceButton.setVisibility(accountButtons);
            cardsButton.setVisibility(accountButtons);
            ordersHistoryButton.setVisibility(accountButtons);
            paymentHistoryButton.setVisibility(accountButtons);
            if (item.getAccount() != null) {
                // Removes a row click left from an earlier action-row binding, so only the buttons
                // respond on account rows.
                itemView.setOnClickListener(null);
                titleView.setText(item.getAccount().getFormattedInfo());

                balanceButton.setOnClickListener(v -> onBalanceClick(item, v));
                cardsButton.setOnClickListener(v -> onCardsClick(item, v));
                ordersHistoryButton.setOnClickListener(v -> onOrdersClick(item, v));
                paymentHistoryButton.setOnClickListener(v -> onPaymentHistoryClick(item, v));
            } else {
                // The last four cases set no title, so titleView keeps the text from the holder's
                // previous binding.
                switch (item.getMenuAction()) {
                    case STP:
                        titleView.setText(R.string.call_to_stp_title);
                        break;
                    case HELP:
                        titleView.setText(R.string.help);
                        break;
                    case NEWS:
                        titleView.setText(R.string.news);
                        break;
                    case PAY:
                        titleView.setText(R.string.payment);
                        break;
                    case WOG:
                        titleView.setText(R.string.wog);
                        break;
                    case EXIT:
                        titleView.setText(R.string.exit);
                        break;
                    case SETTINGS:
                        titleView.setText(R.string.settings);
                        break;
                    case INSTRUCTION:
                        titleView.setText(R.string.instruction);
                        break;
                    case PAYMENT_HISTORY:
                        break;
                    case BALANCE:
                        break;
                    case CARDS:
                        break;
                    case ORDERS_HISTORY:
                        break;
                }

                // The whole row reports the click, with the item captured at bind time.
                itemView.setOnClickListener(v -> onMenuItemClick(item, v));
            }
        }
    }

    /**
     * Null until setMenuListener runs; clicks are dropped while it stays null.
     */
    private MenuClickListener menuClickListener;

    public void addItems(Collection<MenuItem> menuItems) {
        // Appends after existing items without removing duplicates, then redraws the whole list.
        items.addAll(menuItems);
        notifyDataSetChanged();
    }

    public void setMenuListener(MenuClickListener menuListener) {
        this.menuClickListener = menuListener;
    }
}
