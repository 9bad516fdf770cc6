/*
 * Lets one OrdersFragment serve as two callbacks: a dialog button click goes through
 * onErrorOkClick to presenter.stopAndClose, and run goes through onHideProgressDelayed to hide the
 * update progress bar.
 */
package app.orders;

import android.content.DialogInterface;

public final class CancelAction implements DialogInterface.OnClickListener, Runnable {
    public final OrdersFragment fragment;

    public CancelAction(final OrdersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        OrdersFragment.onErrorOkClick(fragment, dialog, which);
    }

    @Override
    public void run() {
        OrdersFragment.onHideProgressDelayed(fragment);
    }
}
