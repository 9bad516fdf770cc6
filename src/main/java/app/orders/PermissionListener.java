/*
 * Forwards permission state changes to OrdersPresenter. As the presenter's refresh task, run()
 * clears the orders list when no new orders reply arrives within the timeout.
 */
package app.orders;

import androidx.lifecycle.Observer;

import state.PermissionState;

public final class PermissionListener implements Observer, Runnable {

    public final OrdersPresenter presenter;

    public PermissionListener(OrdersPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onChanged(Object obj) {
        OrdersPresenter.applyPermissionState(this.presenter, (PermissionState) obj);
    }

    @Override
    public void run() {
        OrdersPresenter.refreshOrders(this.presenter);
    }
}
