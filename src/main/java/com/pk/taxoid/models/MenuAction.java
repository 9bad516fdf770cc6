/*
 * Enumerates the actions that a menu entry can trigger, from balance through exit.
 */
package com.pk.taxoid.models;

public enum MenuAction {
    BALANCE,
    CARDS,
    ORDERS_HISTORY,
    PAYMENT_HISTORY,
    PAY,
    NEWS,
    WOG,
    HELP,
    INSTRUCTION,
    SETTINGS,
    STP,
    EXIT
}
