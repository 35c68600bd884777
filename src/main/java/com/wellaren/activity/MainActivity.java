/*
 * Opens the account screen of the first forum module in the config. Each refresh() call puts in a
 * new ForumAccountFragment in place of the activity's content, and the module id goes to it in its
 * arguments under ARG_MODULE_ID.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: the account screen of the configured forum module.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refresh();
    }

    /**
     * Builds the account screen anew.
     */
    public void refresh() {
        Bundle args = new Bundle();
        // Takes the first key of forumModules, which keeps the file's order. With no modules
        // configured, next() throws NoSuchElementException.
        args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).configManager.config.forumModules.keySet().iterator().next());
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(args);
        // replace() removes any earlier account fragment, so repeated refreshes don't stack
        // screens on top of each other.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
