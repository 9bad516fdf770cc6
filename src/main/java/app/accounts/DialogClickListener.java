/*
 * Lets one object serve an AuthFragment as both a dialog click listener and an ErrorCallback.
 * Errors go to showLoginError, and clicks go to the static AuthFragment.handleDismiss with the
 * same fragment.
 */
package app.accounts;

import android.content.DialogInterface;

import callbacks.ErrorCallback;

public final class DialogClickListener implements DialogInterface.OnClickListener, ErrorCallback {
    public final AuthFragment owner;

    public DialogClickListener(AuthFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onError(String errorCode) {
        owner.showLoginError(errorCode);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AuthFragment.handleDismiss(owner, dialog, which);
    }
}
