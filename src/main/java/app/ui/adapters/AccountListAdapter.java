/*
 * Renders each Account as a list row using the ArrayAdapter view-recycling pattern. When a row
 * view is first inflated, its four child views are looked up once and stored in a holder set as
 * the view's tag, and later reuse reads them back from that tag. Each bind rewrites both texts,
 * the enabled state and both icon visibilities, so a recycled row shows nothing of the previous
 * account.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pk.taxoid.R;
import com.pk.taxoid.models.standart.Account;

import java.util.ArrayList;

public final class AccountListAdapter extends ArrayAdapter<Account> {
    private LayoutInflater inflater;

    public AccountListAdapter(final Context context, LayoutInflater layoutInflater, ArrayList<Account> accounts) {
        super(context, R.layout.account_row, accounts);

        this.inflater = layoutInflater;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Account account = getItem(position);
        final TextView infoView;
        final ImageView barrelImage;
        final ImageView autoLockImage;
        final TextView accountShortName;

        AccountViewHolder viewHolder;
        // A null view means nothing is recycled; a non-null one must have come from this adapter,
        // since its tag is cast to the holder.
        if (view == null) {
            view = inflater.inflate(R.layout.account_row, parent, false);
            infoView = view.findViewById(R.id.account_info_text_view);
            autoLockImage = view.findViewById(R.id.auto_lock_label);
            barrelImage = view.findViewById(R.id.barrel_image_view);
            accountShortName = view.findViewById(R.id.accountsShortName);

            viewHolder = new AccountViewHolder();
            viewHolder.infoView = infoView;
            viewHolder.autoLockIcon = autoLockImage;
            viewHolder.barrelIcon = barrelImage;
            viewHolder.shortNameView = accountShortName;
            view.setTag(viewHolder);
        } else {
            viewHolder = (AccountViewHolder) view.getTag();
            infoView = viewHolder.infoView;
            autoLockImage = viewHolder.autoLockIcon;
            barrelImage = viewHolder.barrelIcon;
            accountShortName = viewHolder.shortNameView;
        }

        infoView.setText(account.getServiceFullName());
        accountShortName.setText(account.getCallsign());

        // A disabled account shows its info text as disabled and hides both icons, whatever its
        // barrel and auto-lock flags say.
        infoView.setEnabled(account.isEnabled());

        // Both branches set visibility explicitly because a recycled view may still show the icon
        // from another account.
        if (account.isEnabled() && account.isBarrel()) {
            barrelImage.setVisibility(View.VISIBLE);
        } else {
            barrelImage.setVisibility(View.GONE);
        }

        if (account.isEnabled() && account.isAutoLock()) {
            autoLockImage.setVisibility(View.VISIBLE);
        } else {
            autoLockImage.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Keeps one row's child views so findViewById runs only when the row is inflated.
     */
    private static final class AccountViewHolder {
        private TextView infoView;
        private ImageView barrelIcon;
        private ImageView autoLockIcon;
        private TextView shortNameView;
    }
}
