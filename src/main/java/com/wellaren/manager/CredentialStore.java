/*
 * Stores the sign-in values per module in private SharedPreferences, keyed by the account state's
 * moduleId, so they outlive the process. Token and secret are stored and removed separately.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccountState;

/**
 * Keeps the token and secret of a forum sign-in per module; null removes them.
 */
public class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getToken(ForumAccountState state) {
        // The key is the prefix plus the id, so module 1's token lives under "token_1". The result
        // is null when nothing was ever stored there or it was removed.
        return preferences.getString("token_" + state.moduleId, null);
    }

    public String getTokenSecret(ForumAccountState state) {
        return preferences.getString("token_secret_" + state.moduleId, null);
    }

    public void setToken(ForumAccountState state, String token) {
        put("token_" + state.moduleId, token);
    }

    public void setTokenSecret(ForumAccountState state, String tokenSecret) {
        put("token_secret_" + state.moduleId, tokenSecret);
    }

    private void put(String key, String value) {
        if (value == null) {
            // commit() writes synchronously, so a read made straight afterwards already sees the
            // change.
            preferences.edit().remove(key).commit();
        } else {
            preferences.edit().putString(key, value).commit();
        }
    }
}
