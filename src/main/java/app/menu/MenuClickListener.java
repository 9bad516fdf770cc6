package app.menu;

import com.pk.taxoid.models.MenuAction;
import com.pk.taxoid.models.standart.Account;

/**
 * Told which drawer action was tapped; account is the row's account, or null for a plain menu
 * row.
 */
public interface MenuClickListener {
    void onMenuAction(Account account, MenuAction action);
}
