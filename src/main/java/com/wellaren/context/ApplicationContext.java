/*
 * Builds the shared managers once when the process starts, and screens reach them by casting
 * getApplicationContext(). The session manager reads the module URLs from configManager, so it is
 * built after it.
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumSessionManager;

/**
 * Holds the managers that the screens share.
 */
public class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ForumSessionManager forumManager;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        configManager = new ConfigManager(this);
        forumManager = new ForumSessionManager(configManager);
        credentialStore = new CredentialStore(this);
    }
}
