/*
 * Routes two unrelated clicks to CardsFragment. As a dialog listener it serves the withdrawal
 * dialog's positive button, which leads to requestMoney. As a view listener it serves the add-card
 * button, which opens AddCardFragment.
 */
package cards;

import android.content.DialogInterface;
import android.view.View;

public final class CardActionListener implements DialogInterface.OnClickListener, View.OnClickListener {

    public final CardsFragment owner;

    public CardActionListener(CardsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CardsFragment.onGetMoneyDialogClick(this.owner, dialog, which);
    }

    @Override
    public void onClick(View v) {
        CardsFragment.onAddCardClick(this.owner, v);
    }
}
