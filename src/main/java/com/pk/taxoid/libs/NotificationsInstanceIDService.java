/*
 * Saves the refreshed Firebase instance token under the key notification_token in the app's
 * default SharedPreferences.
 */
package com.pk.taxoid.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class NotificationsInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().d();
        storeToken(refreshedToken);
    }

    public void storeToken(String token) {
        Context context = this;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("notification_token", token);
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        editor.commit();
    }
}
