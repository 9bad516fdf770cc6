/*
 * Callback that takes an Intent and returns a PendingTask with no result value.
 */
package app.errors;

import android.content.Intent;

import tasks.PendingTask;

public interface IntentHandler {

    PendingTask<Void> handleIntent(Intent intent);
}
