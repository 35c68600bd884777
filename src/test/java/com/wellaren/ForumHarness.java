/*
 * Base class for the Robolectric tests. Before each test it takes the app's ApplicationContext and
 * sends every AsyncTask to a paused executor; after each test it stops the server it started.
 * Tests call serve() or useServer() to point module 1 at a local forum server and
 * storeCredentials() to stand for an earlier sign-in. After each action they call settle(), so
 * queued background work and the main-thread callbacks it posts have run before the assertions.
 * texts() reads the rendered labels out of a view tree.
 */
package com.wellaren;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app under Robolectric against the forum server stand-in, with background loads run
 * when settle() is called.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumHarness {
    protected ApplicationContext app;
    protected ForumServer server;
    /**
     * Background work queues here instead of running, so nothing happens until runAll() is called;
     * each test gets its own instance.
     */
    protected final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUpHarness() {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Target 28 turns on the check that Android before 7 (this app's minSdk is 14) always
        // makes: a screen started from outside an activity without FLAG_ACTIVITY_NEW_TASK throws.
        app.getApplicationInfo().targetSdkVersion = 28;
        // Replaces AsyncTask's executor, which AsyncLoadTask goes through, with the paused one.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the stand-in on data and points the configured module at it. */
    protected void serve(String data) throws Exception {
        // The tests pass lenient literals with unquoted keys and single quotes, which org.json's
        // tokenizer accepts.
        useServer(new ForumServer(0, new JSONObject(data)));
    }

    protected void useServer(ForumServer forumServer) {
        server = forumServer;
        // Writing key 1 redirects the screens only if module 1 is the first key of forumModules,
        // because MainActivity opens the first one.
        app.configManager.config.forumModules.put(1L, server.url());
    }

    /** Stores a token and secret as an earlier sign-in would have. */
    protected void storeCredentials(String token, String secret) {
        // Goes through CredentialStore for module 1, so it writes the keys "token_1" and
        // "token_secret_1"; a null value removes its key.
        app.credentialStore.setToken(app.forumManager.getAccountState(1), token);
        app.credentialStore.setTokenSecret(app.forumManager.getAccountState(1), secret);
    }

    /** Runs the background loads and what they post to the main thread until none is left. */
    protected void settle() {
        // Idles the main looper first, so onPreExecute and anything just posted can run, then
        // drains the background queue. The loop repeats while a pass ran work, because one
        // finished load can queue another.
        do {
            shadowOf(getMainLooper()).idle();
        } while (background.runAll() > 0);
        // A final idle leaves the main queue empty when settle returns.
        shadowOf(getMainLooper()).idle();
    }

    /** The texts of the views with this id under root, in order. */
    protected static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<String>();
        // Pre-order depth-first search: a matching TextView comes before the matches in its
        // children, so labels come back in tree order.
        if (root.getId() == id && root instanceof TextView) {
            found.add(((TextView) root).getText().toString());
        }
        // A view that is not a ViewGroup fails the instanceof test, which ends the recursion
        // there.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }
}
