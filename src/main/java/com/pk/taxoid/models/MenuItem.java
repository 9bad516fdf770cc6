/*
 * Holds one menu row, built either for an action with a divider flag or for an account.
 */
package com.pk.taxoid.models;

import com.pk.taxoid.models.standart.Account;

public class MenuItem {

    private MenuAction mMenuAction;
    private Account mAccount;
    private boolean hasDivider;

    /**
     * Action rows leave the account null until setAccount is called.
     */
    public MenuItem(MenuAction menuAction, boolean hasDivider) {
        this.mMenuAction = menuAction;
        this.hasDivider = hasDivider;
    }

    /**
     * Account rows have a null action and no divider, because hasDivider stays false.
     */
    public MenuItem(Account mAccount) {
        this.mAccount = mAccount;
    }

    public Account getAccount() {
        return mAccount;
    }

    public MenuAction getMenuAction() {
        return mMenuAction;
    }

    public boolean isHasDivider() {
        return hasDivider;
    }

    public void setAccount(Account mAccount) {
        this.mAccount = mAccount;
    }

    public void setMenuAction(MenuAction mMenuAction) {
        this.mMenuAction = mMenuAction;
    }
}
