/*
 * Selects which action an account-list choice triggers in OrdersPresenter.
 */
package app.orders;

public enum OrderListType {
    NEWS,
    BALANCE,
    PAYMENT
}
