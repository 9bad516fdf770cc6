/*
 * Lets one OrdersFragment serve as two callbacks: a dialog button click goes through onCancelClick
 * to presenter.stopAndClose, and run goes through onHideProgressRun to make the update progress
 * bar invisible.
 */
package app.orders;

import android.content.DialogInterface;

public final class HideProgressAction implements DialogInterface.OnClickListener, Runnable {
    public final OrdersFragment fragment;

    public HideProgressAction(final OrdersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        OrdersFragment.onCancelClick(fragment, dialog, which);
    }

    @Override
    public void run() {
        OrdersFragment.onHideProgressRun(fragment);
    }
}
