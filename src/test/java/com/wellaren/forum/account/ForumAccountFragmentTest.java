/*
 * Drives the account screen end to end under Robolectric against a local forum server. Each test
 * serves open or closed forum settings, optionally stores a member's credentials, opens
 * MainActivity and settles. It then checks the card headers and row labels, the started intents,
 * the options menu and the theme colours. The open forum turns every flag on and the closed forum
 * turns every flag off; both have Alice and the restricted member Bob.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.family.fun.pack.videos.R;
import com.wellaren.ForumHarness;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

public class ForumAccountFragmentTest extends ForumHarness {
    /**
     * The token and tokenSecret pairs here are the values that storeCredentials passes in to sign
     * in as that member.
     */
    private static final String MEMBERS = "members:[{id:1,name:'Alice',token:'a-token',tokenSecret:'a-secret'},"
            + "{id:2,name:'Bob',token:'b-token',tokenSecret:'b-secret',restricted:true}]";
    /**
     * With every flag "1", guests also see Sign up, People and the search item.
     */
    private static final String OPEN_FORUM = "{settings:{signUpEnabled:'1',guestPeopleEnabled:'1',guestSearchEnabled:'1',"
            + "messagingEnabled:'1',conversationEnabled:'1'}," + MEMBERS + "}";
    /**
     * With every flag "0", guests lose Sign up and People, and members lose Messages and
     * Conversations.
     */
    private static final String CLOSED_FORUM = "{settings:{signUpEnabled:'0',guestPeopleEnabled:'0',guestSearchEnabled:'0',"
            + "messagingEnabled:'0',conversationEnabled:'0'}," + MEMBERS + "}";

    /**
     * Creates a new activity through its whole lifecycle and runs every load it starts, so each
     * call reads the server and the credential store again.
     */
    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Rows are compared as one comma-joined string, so the order and the set of labels must both
     * match exactly, e.g. "Sign in, Sign up".
     */
    private static void assertCards(MainActivity activity, String header, String accountRows, String forumRows) {
        View account = activity.findViewById(R.id.card_account);
        View forum = activity.findViewById(R.id.card_forum);
        assertEquals(View.VISIBLE, account.getVisibility());
        assertEquals(View.VISIBLE, forum.getVisibility());
        assertEquals(Arrays.asList(header), texts(account, R.id.card_header_title));
        assertEquals(accountRows, String.join(", ", texts(account, R.id.row_label)));
        assertEquals(Arrays.asList("Forum"), texts(forum, R.id.card_header_title));
        assertEquals(forumRows, String.join(", ", texts(forum, R.id.row_label)));
    }

    private static int background(MainActivity activity) {
        // The screen background is the ColorDrawable of the account card's parent view.
        return ((ColorDrawable) ((View) activity.findViewById(R.id.card_account).getParent()).getBackground()).getColor();
    }

    @Test
    public void opensTheLightScreenAndFadesTheProgressBarOut() throws Exception {
        serve(OPEN_FORUM);
        // Opens without settle(), so the loading state can still be seen: progress bar shown and
        // account card GONE.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View progress = activity.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_account).getVisibility());
        settle();
        // A guest on the open forum gets Sign in, Sign up, People and Statistics, on the light
        // background because no dark config is set.
        assertCards(activity, "Account", "Sign in, Sign up", "People, Statistics");
        assertEquals(activity.getColor(R.color.theme_light_bg), background(activity));
        // Moves the main looper clock on by one second, so the timed hiding of the progress bar is
        // over before its visibility is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void darkConfigPicksTheDarkLayouts() throws Exception {
        serve(OPEN_FORUM);
        // "DARK" is set before opening, so the background, title and row text all take the dark
        // colours.
        app.configManager.config.PrimaryBgColor = "DARK";
        MainActivity activity = open();
        assertEquals(activity.getColor(R.color.theme_dark_bg), background(activity));
        TextView title = activity.findViewById(R.id.card_header_title);
        assertEquals(activity.getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        TextView row = activity.findViewById(R.id.row_label);
        assertEquals(activity.getColor(R.color.theme_dark_text), row.getCurrentTextColor());
    }

    @Test
    public void signedInAccountCardShowsTheMemberAndTheRowsItsForumAllows() throws Exception {
        serve(OPEN_FORUM);
        // With Alice's credentials, the header shows her name and all member rows appear, since
        // the open forum allows every one.
        storeCredentials("a-token", "a-secret");
        assertCards(open(), "Alice", "Messages, Conversations, Profile, Sign out", "People, Statistics");
    }

    @Test
    public void forumFlagsAndARestrictedMemberHideRows() throws Exception {
        serve(CLOSED_FORUM);
        // A guest on the closed forum is left with Sign in and Statistics only.
        assertCards(open(), "Account", "Sign in", "Statistics");
        storeCredentials("b-token", "b-secret");
        // Bob is restricted, so his member rows shrink to Profile and Sign out; the second open()
        // reloads with his credentials.
        assertCards(open(), "Bob", "Profile, Sign out", "Statistics");
    }

    /**
     * Returns the direct child of the card whose subtree holds the label, so performClick lands on
     * the row rather than on its text view. Fails the test when no such row exists.
     */
    private static View row(MainActivity activity, int card, String label) {
        View root = activity.findViewById(card);
        for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View child = ((android.view.ViewGroup) root).getChildAt(i);
            if (texts(child, R.id.row_label).contains(label)) {
                return child;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private Intent assertOpens(MainActivity activity, int card, String label, Class<?> screen) {
        row(activity, card, label).performClick();
        // Started activities are recorded on the application's shadow; every row must pass module
        // 1, the one the harness serves.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    @Test
    public void rowTapsOpenTheirScreensForTheModule() throws Exception {
        serve(OPEN_FORUM);
        MainActivity activity = open();
        assertOpens(activity, R.id.card_account, "Sign in", ForumSignInActivity.class);
        // Sign in must be started for a result with request code 3, and Sign up with 7.
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertOpens(activity, R.id.card_account, "Sign up", ForumSignUpActivity.class);
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertOpens(activity, R.id.card_forum, "People", ForumPeopleActivity.class);
        assertOpens(activity, R.id.card_forum, "Statistics", ForumStatisticsActivity.class);
        storeCredentials("a-token", "a-secret");
        // The member rows exist only after reopening with stored credentials.
        activity = open();
        assertOpens(activity, R.id.card_account, "Messages", ForumMessageActivity.class);
        assertOpens(activity, R.id.card_account, "Conversations", ForumConversationActivity.class);
        Intent profile = assertOpens(activity, R.id.card_account, "Profile", ForumProfileActivity.class);
        // Profile also carries the member's name and id, here Alice and 1 from MEMBERS.
        assertEquals("Alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));
    }

    @Test
    public void signOutAsksThenEndsTheSessionInTheAppAndOnTheServer() throws Exception {
        serve(CLOSED_FORUM);
        storeCredentials("a-token", "a-secret");
        open();
        MainActivity activity = open();
        // The search item is visible for a signed-in member even though the closed forum turns
        // guest search off.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        row(activity, R.id.card_account, "Sign out").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("a-token", app.credentialStore.getToken(app.forumManager.getAccountState(1)));
        // With Alice signed in on the closed forum, People is still shown, while Messages and
        // Conversations are not.
        assertCards(activity, "Alice", "Profile, Sign out", "People, Statistics");

        row(activity, R.id.card_account, "Sign out").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(null, app.credentialStore.getToken(app.forumManager.getAccountState(1)));
        assertEquals(null, app.credentialStore.getTokenSecret(app.forumManager.getAccountState(1)));
        assertFalse(app.forumManager.hasSession());
        assertCards(activity, "Account", "Sign in", "Statistics");
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        // Setting the old pair again and loading the user directly shows the server also ended the
        // session: it refuses the pair, and loadUser leaves user null.
        app.forumManager.setSession("a-token", "a-secret");
        app.forumManager.loadUser(1);
        assertEquals(null, app.forumManager.getAccountState(1).user);
    }

    private static int icon(Menu menu, int item) {
        // Compares the resource id the icon drawable was created from, which tells the white and
        // black variants apart.
        return shadowOf(menu.findItem(item).getIcon()).getCreatedFromResId();
    }

    @Test
    public void menuShowsSearchColoursItsIconsByContrastOrKeepsThemAndRefreshReloadsOnce() throws Exception {
        serve(OPEN_FORUM);
        // Under getContrastColor's weights, #1565C0 comes to about 87, which counts as dark, so
        // the test expects white icons.
        app.configManager.config.ActionBarBgColor = "#1565C0";
        open();
        MainActivity activity = open();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        assertEquals(R.drawable.ic_search_white_24dp, icon(menu, R.id.menu_search));
        assertEquals(R.drawable.ic_refresh_white_24dp, icon(menu, R.id.menu_refresh));

        storeCredentials("a-token", "a-secret");
        // Two refreshes in a row must queue only one background load, which runAll returning 1
        // confirms.
        menu.performIdentifierAction(R.id.menu_refresh, 0);
        menu.performIdentifierAction(R.id.menu_refresh, 0);
        assertEquals(1, background.runAll());
        settle();
        assertCards(activity, "Alice", "Messages, Conversations, Profile, Sign out", "People, Statistics");

        // #FFEB3B comes to about 221, which counts as light, so the test expects black icons.
        app.configManager.config.ActionBarBgColor = "#FFEB3B";
        menu = shadowOf(open()).getOptionsMenu();
        assertEquals(R.drawable.ic_search_black_24dp, icon(menu, R.id.menu_search));
        assertEquals(R.drawable.ic_refresh_black_24dp, icon(menu, R.id.menu_refresh));

        // A colour string that can't be parsed must be logged through ErrorLogger and still leave
        // both items visible.
        app.configManager.config.ActionBarBgColor = "sky blue";
        menu = shadowOf(open()).getOptionsMenu();
        assertFalse(ShadowLog.getLogsForTag("ErrorLogger").isEmpty());
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
    }

    @Test
    public void submittingASearchOpensTheSearchScreenAndCollapsesTheField() throws Exception {
        serve(OPEN_FORUM);
        open();
        android.view.MenuItem search = shadowOf(open()).getOptionsMenu().findItem(R.id.menu_search);
        // Expands the field and submits the query, which must start the search screen and then
        // collapse the field.
        search.expandActionView();
        ((android.widget.SearchView) search.getActionView()).setQuery("kittens", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("kittens", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(search.isActionViewExpanded());
    }

    @Test
    public void result111ReloadsTheCards() throws Exception {
        serve(OPEN_FORUM);
        MainActivity activity = open();
        storeCredentials("a-token", "a-secret");
        // Calls the fragment's onActivityResult directly with request code 111 and result code 0.
        // The test expects that call alone to reload the cards with the credentials stored after
        // opening.
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
        settle();
        assertCards(activity, "Alice", "Messages, Conversations, Profile, Sign out", "People, Statistics");
    }

    @Test
    public void unreachableServerOrRefusedTokenLeavesTheUserSignedOut() throws Exception {
        serve(OPEN_FORUM);
        // With the server stopped, every request fails to connect. Together with a wrong secret,
        // the screen must still open as a guest and log the error.
        server.stop();
        storeCredentials("a-token", "wrong-secret");
        assertCards(open(), "Account", "Sign in", "Statistics");
        assertFalse(ShadowLog.getLogsForTag("ErrorLogger").isEmpty());
        // A new server on the same data makes the next open show the full guest view again, so
        // nothing from the failed load is kept.
        serve(OPEN_FORUM);
        assertCards(open(), "Account", "Sign in, Sign up", "People, Statistics");
    }
}
