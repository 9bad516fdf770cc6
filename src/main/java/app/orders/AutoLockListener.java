/*
 * Forwards auto-lock state changes and a delayed "run" to OrdersPresenter. Observed state goes to
 * applyAutoLockState, and run() shows the auto-lock notice.
 */
package app.orders;

import androidx.lifecycle.Observer;

import state.AutoLockState;

public final class AutoLockListener implements Observer, Runnable {

    public final OrdersPresenter presenter;

    public AutoLockListener(OrdersPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void onChanged(Object obj) {
        OrdersPresenter.applyAutoLockState(this.presenter, (AutoLockState) obj);
    }


    @Override
    public void run() {
        OrdersPresenter.runAutoLockMessage(this.presenter);
    }
}
