/*
 * Routes two clicks to CardsFragment according to the listener type. As a dialog listener it
 * serves the card menu, whose item 0 deletes the card. As a view listener it serves the get-money
 * button, which opens the withdrawal dialog.
 */
package cards;

import android.content.DialogInterface;
import android.view.View;

public final class CardDeleteListener implements DialogInterface.OnClickListener, View.OnClickListener {
    public final CardsFragment owner;

    public CardDeleteListener(CardsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CardsFragment.onDeleteDialogClick(this.owner, dialog, which);
    }

    @Override
    public void onClick(View v) {
        CardsFragment.onGetMoneyClick(this.owner, v);
    }
}
