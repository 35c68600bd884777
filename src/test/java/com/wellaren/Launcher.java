/*
 * A test used as a runnable entry point rather than as a check, and it asserts nothing. It serves
 * the data file, optionally stores a sign-in taken from system properties, opens MainActivity and
 * settles every load. It then prints each card's header and row labels, followed by the titles of
 * the visible menu items, to standard output.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;

import com.family.fun.pack.videos.R;
import com.wellaren.activity.MainActivity;

import forumserver.ForumServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Paths;

/**
 * The start: serves stubs/forum-server/forum-data.json (port -Dforum.port, else a free one),
 * launches MainActivity and prints the screen. -Dtoken and -Dsecret stand for an earlier sign-in.
 */
public class Launcher extends ForumHarness {

    @Test
    public void start() throws Exception {
        // Integer.getInteger falls back to 0 when forum.port is unset.
        useServer(ForumServer.start(Integer.getInteger("forum.port", 0), Paths.get("stubs/forum-server/forum-data.json")));
        if (System.getProperty("token") != null) {
            // A token without -Dsecret stores a null secret, which CredentialStore treats as a
            // removal, so only the token key is written.
            storeCredentials(System.getProperty("token"), System.getProperty("secret"));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        System.out.println("Forum server stand-in at " + server.url());
        print("Account card", activity.findViewById(R.id.card_account));
        print("Forum card", activity.findViewById(R.id.card_forum));
        Menu menu = shadowOf(activity).getOptionsMenu();
        StringBuilder items = new StringBuilder("Menu:");
        for (int i = 0; i < menu.size(); i++) {
            // Hidden items add nothing, so the printed line lists visible titles only.
            items.append(menu.getItem(i).isVisible() ? " [" + menu.getItem(i).getTitle() + "]" : "");
        }
        System.out.println(items);
    }

    private static void print(String name, View card) {
        // Adds "(hidden)" after the name when the card isn't VISIBLE, then prints the header texts
        // as a list; each row label follows on its own indented line.
        System.out.println(name + (card.getVisibility() == View.VISIBLE ? "" : " (hidden)") + ": " + texts(card, R.id.card_header_title));
        for (String row : texts(card, R.id.row_label)) {
            System.out.println("  - " + row);
        }
    }
}
