package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.pk.taxoid.R;
import com.pk.taxoid.models.standart.Account;

import java.util.ArrayList;

/**
 * Account rows with a check box each, for choosing several accounts. The selection holds the very
 * Account objects of the list.
 */
public final class AccountAdapter extends ArrayAdapter<Account> {
    private final LayoutInflater inflater;
    private final ArrayList<Account> selectedAccounts = new ArrayList<>();

    private final View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Account account = getItem((Integer) v.getTag());
            if (((CheckBox) v).isChecked()) {
                if (!selectedAccounts.contains(account)) {
                    selectedAccounts.add(account);
                }
            } else {
                selectedAccounts.remove(account);
            }
        }
    };

    public AccountAdapter(Context context, LayoutInflater layoutInflater, ArrayList<Account> accounts) {
        super(context, R.layout.account_check_row, accounts);

        this.inflater = layoutInflater;
    }

    /**
     * Replaces the selection with a copy of the given list; call notifyDataSetChanged to show it.
     */
    public void setSelectedAccounts(ArrayList<Account> accounts) {
        selectedAccounts.clear();
        selectedAccounts.addAll(accounts);
    }

    /**
     * Returns a new list of the checked accounts in list order.
     */
    public ArrayList<Account> getSelectedAccounts() {
        ArrayList<Account> result = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            if (selectedAccounts.contains(getItem(i))) {
                result.add(getItem(i));
            }
        }
        return result;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Account account = getItem(position);
        final CheckBox checkBox;

        if (view == null) {
            view = inflater.inflate(R.layout.account_check_row, parent, false);
            checkBox = view.findViewById(R.id.account_check_box);
            checkBox.setOnClickListener(checkClickListener);
            view.setTag(checkBox);
        } else {
            checkBox = (CheckBox) view.getTag();
        }

        checkBox.setTag(position);
        checkBox.setText(account.getCallsign() + " " + account.getServiceFullName());
        checkBox.setChecked(selectedAccounts.contains(account));

        return view;
    }
}
