/*
 * Robolectric tests of the forum statistics screen. Each test serves data, opens the screen
 * through the account screen or a direct intent, and calls settle() before reading. shown() turns
 * the card into one string of the header title and "label value" rows joined by semicolons, or
 * into empty or nothing when no card is visible.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.family.fun.pack.videos.R;
import com.wellaren.ForumHarness;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


public class ForumStatisticsFragmentTest extends ForumHarness {
    /**
     * The data adds up to the order test's figures: two threads, 1234000 + 567 = 1,234,567 posts,
     * three members, and two active members because only ids 1 and 2 appear among posters (9 is
     * not a member).
     */
    private static final String FORUM = "{settings:{},"
            + "members:[{id:1,name:'Alice',token:'a-token',tokenSecret:'a-secret'},{id:2,name:'Bob'},{id:3,name:'Carol'}],"
            + "threads:[{posts:1234000,posters:[1,2]},{posts:567,posters:[2,9]}],"
            + "sessions:[{token:'a-token',minutesAgo:3},{minutesAgo:14},{minutesAgo:16}]}";

    /** Opens the statistics screen from the account screen's Statistics row. */
    private ForumStatisticsActivity openFromAccountScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ViewGroup forumCard = main.findViewById(R.id.card_forum);
        // The last child of the forum card is taken as the Statistics row. Robolectric only
        // records the intent this click starts, so open() builds the activity from it.
        forumCard.getChildAt(forumCard.getChildCount() - 1).performClick();
        return open(shadowOf(app).getNextStartedActivity());
    }

    private ForumStatisticsActivity open(Intent intent) {
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private ForumStatisticsActivity open() {
        return open(new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L));
    }

    private static String shown(ForumStatisticsActivity activity) {
        View card = activity.findViewById(R.id.card_statistics_stats);
        if (card.getVisibility() != View.VISIBLE) {
            return activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE ? "empty" : "nothing";
        }
        StringBuilder rows = new StringBuilder(texts(card, R.id.card_header_title).get(0));
        // Child 0 is the header, so rows are read from index 1.
        for (int i = 1; i < ((ViewGroup) card).getChildCount(); i++) {
            View row = ((ViewGroup) card).getChildAt(i);
            rows.append("; ").append(texts(row, R.id.row_label).get(0)).append(" ").append(texts(row, R.id.row_value).get(0));
        }
        return rows.toString();
    }

    @Test
    public void statisticsRowOpensTheFiguresComputedByTheServerInOrder() throws Exception {
        serve(FORUM);
        assertEquals("Statistics; Threads 2; Posts 1,234,567; Members 3; Active members 2; Online 3; Guests online 2",
                shown(openFromAccountScreen()));
    }

    @Test
    public void failedLoadOrNoFigureShowsTheEmptyView() throws Exception {
        serve("{threads:'none'}");
        assertEquals("empty", shown(open()));
        // threads holds a string, so reading it as an array fails, and that exception's message is
        // what the toast shows.
        assertEquals("Value none at threads of type java.lang.String cannot be converted to JSONArray", ShadowToast.getTextOfLatestToast());
        serve("{settings:{}}");
        // Clears the first load's toast so that the null check sees only the second load, whose
        // data yields no figure.
        ShadowToast.reset();
        assertEquals("empty", shown(open()));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longValueIsShortenedAndATapToastsItWhole() throws Exception {
        serve("{threads:[{posts:9000000000000000000,posters:[]}]}");
        ForumStatisticsActivity activity = open();
        // 9,000,000,000,000,000,000 still fits in a long, but the row shows only its first 19
        // characters and an ellipsis.
        assertEquals("Statistics; Threads 1; Posts 9,000,000,000,000,0...", shown(activity));
        ViewGroup card = activity.findViewById(R.id.card_statistics_stats);
        // Child 2 is the Posts row, after the header and Threads.
        card.getChildAt(2).performClick();
        assertEquals("9,000,000,000,000,000,000", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshOrResult111LoadsAgainAfterAFailureAndKeepsTheFiguresOnceLoaded() throws Exception {
        serve(FORUM);
        // Stopping the server before opening makes the first load fail, so the empty view shows.
        server.stop();
        ForumStatisticsActivity activity = open();
        assertEquals("empty", shown(activity));
        serve(FORUM);
        Menu menu = shadowOf(activity).getOptionsMenu();
        menu.performIdentifierAction(R.id.menu_refresh, 0);
        menu.performIdentifierAction(R.id.menu_refresh, 0);
        // The test expects the two refresh taps to leave a single background task.
        assertEquals(1, background.runAll());
        settle();
        String loaded = shown(activity);
        // The first 22 characters are "Statistics; Threads 2;", which is enough to tell loaded
        // figures from the empty view.
        assertEquals("Statistics; Threads 2;", loaded.substring(0, 22));
        server.stop();
        // The server is stopped again, so a reload triggered by result 111 could only fail, yet
        // the figures already shown must stay.
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
        settle();
        assertEquals(loaded, shown(activity));
    }

    @Test
    public void darkConfigPicksTheDarkLayoutsAndTheIconFollowsTheActionBar() throws Exception {
        serve(FORUM);
        app.configManager.config.PrimaryBgColor = "DARK";
        app.configManager.config.ActionBarBgColor = "#FFFFFF";
        ForumStatisticsActivity activity = open();
        View card = activity.findViewById(R.id.card_statistics_stats);
        assertEquals(activity.getColor(R.color.theme_dark_bg), ((ColorDrawable) ((View) card.getParent()).getBackground()).getColor());
        assertEquals(activity.getColor(R.color.theme_dark_title), ((TextView) card.findViewById(R.id.card_header_title)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.theme_dark_text), ((TextView) card.findViewById(R.id.row_label)).getCurrentTextColor());
        // A white action bar gets the black refresh icon.
        assertEquals(R.drawable.ic_refresh_black_24dp,
                shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }

    @Test
    public void figuresTheServerLeavesOutGetNoRow() throws Exception {
        serve("{members:[{id:1,name:'Alice'}],sessions:[]}");
        // With no threads in the data, the Threads, Posts and Active members rows are left out
        // rather than shown as zero.
        assertEquals("Statistics; Members 1; Online 1; Guests online 1", shown(open()));
    }
}
