/*
 * Shows a forum module's account screen as two cards: one lists account actions that depend on
 * whether the user is signed in, and the other lists forum browsing entries. onActivityCreated
 * reads the module id, looks up the shared account state, hides both card views and starts
 * LoadCardsTask. In doInBackground that task loads the forum config and user when missing, and in
 * onPostExecute it builds and shows both cards and fades out the progress bar. The refresh menu
 * item and a result with request code 111 start the task again. Tapping an item opens the matching
 * forum activity with the module id, and search hands the submitted query to the search activity.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumAccountState;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.task.AsyncLoadTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.family.fun.pack.videos.R;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both SearchView listener interfaces so the action-bar search view reports to this
 * fragment. onClose and onQueryTextChange return false, which leaves the search view's default
 * behaviour in place for closing and typing; only submission is handled here.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * Read from the "ARG_MODULE_ID" argument. It is passed to forumManager calls and sent under
     * the same extra key to every activity this fragment launches.
     */
    protected long moduleId;
    /**
     * Assigned in onCreate, which runs before onCreateView reads the theme from it. It supplies
     * configManager, forumManager and credentialStore to every inner class.
     */
    protected ApplicationContext appContext;
    /**
     * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after launching a
     * search.
     */
    protected MenuItem searchMenuItem = null;
    /**
     * Looked up per module in onActivityCreated. LoadCardsTask.syncAccount, the card builders and
     * the sign-out handler all read or change this same object, so its user and forumConfig decide
     * what the next card build shows.
     */
    private ForumAccountState accountState;
    /**
     * The account card view is hidden until the first LoadCardsTask completes; later loads reuse
     * the same view.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * Holds the most recent load task. Refresh reads its status so that a tap does not start a
     * second load while one is still unfinished.
     */
    private LoadCardsTask cardsTask;
    private SearchView searchView;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public ForumAccountFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu for this fragment, and
        // the refresh and search items would not appear.
        this.setHasOptionsMenu(true);
        // The cast requires the application class to be ApplicationContext; any other application
        // class throws ClassCastException here.
        this.appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The comparison is exact and case-sensitive, so only "DARK" selects the dark layout and
        // any other value gets the light one. A null PrimaryBgColor would throw here.
        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
            view = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            view = inflater.inflate(R.layout.forum_account_light, null);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong returns 0 when the key is absent, so a fragment created without this
        // argument works with module id 0.
        this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        this.accountState = this.appContext.forumManager.getAccountState(this.moduleId);

        // Both cards start hidden so that no empty card shows before LoadCardsTask fills them.
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);
        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // Runs every time the activity is created, including after re-creation, so the cards are
        // always rebuilt from the current account state.
        cardsTask = new LoadCardsTask();
        cardsTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        // Any failure in here, such as an unparsable action bar colour, is logged and leaves the
        // menu as inflated.
        try {
            SearchManager searchManager;

            // Get the MenuItem for the action bar item
            MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
            searchMenuItem = menu.findItem(R.id.menu_search);

            // Search appears when guests may search or the user is signed in, and only when the
            // host is MainActivity. In every other case the item is hidden.
            if ((accountState.isGuestSearchEnabled() || accountState.isSignedIn()) && getActivity() instanceof MainActivity) {
                searchMenuItem.setVisible(true);

                searchView = (SearchView) searchMenuItem.getActionView();
                // An inner try, so a failure while setting up the search view is logged and the
                // icon colouring below still runs.
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        // The searchable configuration is looked up for the host activity's
                        // component.
                        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);

                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // Color.parseColor throws IllegalArgumentException on a malformed colour string,
                // which the outer catch logs. White icons are used when the contrast colour for
                // the bar background is white, and black icons otherwise. This choice is made only
                // in the visible-search branch, so with search hidden the refresh icon keeps the
                // menu resource's icon.
                if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
                    refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                searchMenuItem.setVisible(false);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // When the previous task has not finished, the tap does nothing. The event still
                // goes on to the super call.
                if (cardsTask == null || cardsTask.status == AsyncLoadTask.Status.FINISHED) {
                    //Load Cards
                    cardsTask = new LoadCardsTask();
                    cardsTask.execute();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result with request code 111 starts a new load whatever resultCode is, and, unlike
        // refresh, it does not check whether cardsTask is still running.
        if (requestCode == 111) {
            //Load Cards
            cardsTask = new LoadCardsTask();
            cardsTask.execute();
        }
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The query and module id go to the search activity under their own extra keys. Returning
        // true marks the submit as handled, so the search view does not launch a search itself,
        // and collapsing the item closes the search field.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        getActivity().startActivity(intent);
        searchMenuItem.collapseActionView();

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Tied to the fade-out animation in LoadCardsTask. The animation alone does not change the
     * bar's visibility, so the bar is set to GONE when the animation ends so that it no longer
     * takes layout space.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Header of the account card. imageUrl carries the user's avatar address; when it is null or
     * empty, a default avatar matching the theme is shown instead.
     */
    public final class ForumAccountListHeader extends i {
        public String imageUrl;

        public ForumAccountListHeader(Context context) {
            super(context, R.layout.forum_account_cardwithlist_header_main);
        }

        @Override
        public void a(View view) {
            if (view != null) {
                SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (image != null) {
                    try {
                        // TextUtils.isEmpty treats null and "" alike. For example, a signed-in
                        // user with no avatarUrl gets the default dark or light avatar resource,
                        // not a failed network load.
                        if (TextUtils.isEmpty(imageUrl)) {
                            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                                image.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a()).a(false)
                                        .a(image.getController()).c());
                            } else {
                                image.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a()).a(false)
                                        .a(image.getController()).c());
                            }
                        } else {
                            // Each branch builds a new controller from an image request and the
                            // view's current controller; only the image source differs.
                            image.setController(com.facebook.drawee.a.a.a_2.a.b()
                                    .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(imageUrl)).a()).a(false)
                                    .a(image.getController()).c());
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }

                TextView title = (TextView) view.findViewById(R.id.card_header_title);
                if (title != null) {
                    // A is the text that ForumAccountListCard.a() assigned before the header was
                    // bound.
                    title.setText(A);
                    if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }

    /**
     * One row of the account card. key selects the click action, and title, value and iconRes are
     * read when the row is bound.
     */
    public final class ForumAccountListItem extends a_2.a_3 {
        public String key;
        public String title;
        public String value;
        public int iconRes;

        public ForumAccountListItem(b_2 parent) {
            super(parent);
            // The click listener is registered in the constructor, so every row gets it. Each key
            // is compared with equals, so key must be set before a click, which the card builder
            // always does. A key that matches no branch is ignored.
            a(new a_2.d_2() {
                @Override
                public void a(a_2.c_2 cardBase) {
                    ForumAccountListItem item = (ForumAccountListItem) cardBase;

                    if (item.key.equals("MESSAGE")) {
                        Intent intent = new Intent(appContext, ForumMessageActivity.class);
                        intent.putExtra("ARG_MODULE_ID", moduleId);
                        getActivity().startActivity(intent);
                    } else if (item.key.equals("CONVERSATION")) {
                        Intent intent = new Intent(appContext, ForumConversationActivity.class);
                        intent.putExtra("ARG_MODULE_ID", moduleId);
                        getActivity().startActivity(intent);
                    } else if (item.key.equals("SETTINGS")) {
                        Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                        intent.putExtra("ARG_MODULE_ID", moduleId);
                        getActivity().startActivity(intent);
                    } else if (item.key.equals("PEOPLE")) {
                        Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                        intent.putExtra("ARG_MODULE_ID", moduleId);
                        getActivity().startActivity(intent);
                    } else if (item.key.equals("PROFILE")) {
                        // Guarded by isSignedIn because the extras are read from
                        // accountState.user.
                        if (accountState.isSignedIn()) {
                            Intent intent = new Intent(appContext, ForumProfileActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            intent.putExtra("ARG_USER_NAME", accountState.user.userName);
                            intent.putExtra("ARG_USER_ID", accountState.user.userId);
                            getActivity().startActivity(intent);
                        }
                    } else if (item.key.equals("SIGNIN")) {
                        // Sign in and sign up are started through the host activity with request
                        // codes 3 and 7.
                        Intent intent = new Intent(appContext, ForumSignInActivity.class);
                        intent.putExtra("ARG_MODULE_ID", moduleId);
                        getActivity().startActivityForResult(intent, 3);
                    } else if (item.key.equals("SIGNUP")) {
                        Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                        intent.putExtra("ARG_MODULE_ID", moduleId);
                        getActivity().startActivityForResult(intent, 7);
                    } else if (item.key.equals("SIGNOUT")) {
                        // Nothing happens until the user confirms; the negative button has no
                        // listener and only closes the dialog.
                        new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(getString(R.string.sign_out_prompt))
                                .setPositiveButton(getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The in-memory user and the stored token pair are cleared
                                        // first, then the sign-out runs in LoadAccountTask, and
                                        // then the host is asked to refresh. Clearing the user
                                        // before the refresh means the rebuilt screen no longer
                                        // finds a user. The cast requires the host to be
                                        // MainActivity.
                                        accountState.user = null;
                                        appContext.credentialStore.setToken(accountState, null);
                                        appContext.credentialStore.setTokenSecret(accountState, null);

                                        new LoadAccountTask().execute();

                                        ((MainActivity) getActivity()).refresh();
                                    }
                                }).setNegativeButton(getString(R.string.no), null).show();
                    }
                }
            });
        }
    }

    /**
     * Account card whose header and rows are derived from accountState each time a LoadCardsTask
     * builds a new instance.
     */
    public final class ForumAccountListCard extends a_2 {

        private List<a_2.c_2> items;

        public ForumAccountListCard(Context context) {
            super(context);
        }

        @Override
        protected i a() {
            // A signed-in user with a non-empty name gets that name and their avatar URL in the
            // header. Otherwise the header shows the account string with no image URL, so the
            // default avatar appears.
            ForumAccountListHeader header = new ForumAccountListHeader(v);

            if (accountState.isSignedIn() && !TextUtils.isEmpty(accountState.user.userName)) {
                header.A = accountState.user.userName;
                header.imageUrl = accountState.user.avatarUrl;
            } else {
                header.A = getString(R.string.account);
            }

            return header;
        }

        @Override
        protected void b() {
            this.a(false);
        }

        @Override
        protected List<a_2.c_2> c() {
            // Builds a new list on each call, always in the same order: sign in, sign up,
            // messages, conversations, profile, sign out. For example, a guest on a forum whose
            // signUpEnabled is "1" gets [SIGNIN, SIGNUP]. A signed-in user with messaging on and
            // conversations off gets [MESSAGE, PROFILE, SIGNOUT].
            items = new ArrayList<a_2.c_2>();

            if (!accountState.isSignedIn()) {
                ForumAccountListItem item = new ForumAccountListItem(this);
                item.title = getString(R.string.sign_in);
                item.key = "SIGNIN";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // Sign up needs a loaded config whose signUpEnabled is exactly "1". A null config,
            // whether not yet loaded or not loaded because of an error, hides the row.
            if (!accountState.isSignedIn() && accountState.forumConfig != null && accountState.forumConfig.signUpEnabled != null
                    && accountState.forumConfig.signUpEnabled.equals("1")) {
                ForumAccountListItem item = new ForumAccountListItem(this);
                item.title = getString(R.string.sign_up);
                item.key = "SIGNUP";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            if (accountState.isSignedIn() && accountState.isMessagingEnabled()) {
                ForumAccountListItem item = new ForumAccountListItem(this);
                item.title = getString(R.string.messages);
                item.key = "MESSAGE";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (accountState.isSignedIn() && accountState.isConversationEnabled()) {
                ForumAccountListItem item = new ForumAccountListItem(this);
                item.title = getString(R.string.conversations);
                item.key = "CONVERSATION";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (accountState.isSignedIn()) {
                ForumAccountListItem item = new ForumAccountListItem(this);
                item.title = getString(R.string.profile);
                item.key = "PROFILE";
                item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }

            if (accountState.isSignedIn()) {
                ForumAccountListItem item = new ForumAccountListItem(this);
                item.title = getString(R.string.sign_out);
                item.key = "SIGNOUT";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            return items;
        }

        @Override
        public View a(a_2.c_2 cardBase, View convertView) {
            // The row layout returned by d() must contain row_label, row_value and icon, or
            // binding throws a NullPointerException.
            TextView labelTextView = (TextView) convertView.findViewById(R.id.row_label);
            TextView valueTextView = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            ForumAccountListItem item = (ForumAccountListItem) cardBase;
            labelTextView.setText(item.title);
            valueTextView.setText(item.value);

            icon.setImageResource(item.iconRes);
            // Every icon gets the same tint with alpha 200 out of 255, whatever the theme; the
            // browse card uses the same value.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        @Override
        public int d() {
            // Row layout chosen with the same exact "DARK" test as the fragment layout.
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }
    }


    /**
     * Header of the forum card. Unlike the account header, an empty imageUrl hides the image view
     * instead of showing a default. ForumBrowseListCard does not set imageUrl, so on that card the
     * image is hidden.
     */
    public final class ForumBrowseListHeader extends i {
        public String imageUrl;

        public ForumBrowseListHeader(Context context) {
            super(context, R.layout.forum_account_cardwithlist_header_main);
        }

        @Override
        public void a(View view) {
            if (view != null) {
                SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (image != null) {
                    if (TextUtils.isEmpty(imageUrl)) {
                        image.setVisibility(View.GONE);
                    } else {
                        try {
                            image.setController(com.facebook.drawee.a.a.a_2.a.b()
                                    .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(imageUrl)).a()).a(false)
                                    .a(image.getController()).c());
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                }

                TextView title = (TextView) view.findViewById(R.id.card_header_title);
                if (title != null) {
                    title.setText(A);
                    if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }

    /**
     * One row of the forum card. Its click listener handles STATISTICS and PEOPLE and ignores any
     * other key.
     */
    public final class ForumBrowseListItem extends a_2.a_3 {
        public String key;
        public String title;
        public String value;
        public int iconRes;

        public ForumBrowseListItem(b_2 parent) {
            super(parent);
            a(new a_2.d_2() {
                @Override
                public void a(a_2.c_2 cardBase) {
                    ForumBrowseListItem item = (ForumBrowseListItem) cardBase;

                    if (item.key.equals("STATISTICS")) {
                        Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                        intent.putExtra("ARG_MODULE_ID", moduleId);
                        getActivity().startActivity(intent);
                    } else if (item.key.equals("PEOPLE")) {
                        Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                        intent.putExtra("ARG_MODULE_ID", moduleId);
                        getActivity().startActivity(intent);
                    }
                }
            });
        }
    }

    public final class ForumBrowseListCard extends a_2 {

        private List<a_2.c_2> items;

        public ForumBrowseListCard(Context context) {
            super(context);
        }

        @Override
        protected i a() {
            ForumBrowseListHeader header = new ForumBrowseListHeader(v);
            header.A = getString(R.string.forum);
            return header;
        }

        @Override
        protected void b() {
            this.a(false);
        }

        /**
         * PEOPLE needs a loaded config and an unrestricted account, and then either
         * guestPeopleEnabled equal to "1" or a signed-in user. STATISTICS is added unconditionally
         * at the end. For example, a null config gives [STATISTICS], and a signed-in, unrestricted
         * user gives [PEOPLE, STATISTICS].
         */
        @Override
        protected List<a_2.c_2> c() {
            items = new ArrayList<a_2.c_2>();

            if (accountState.forumConfig != null && !accountState.isRestricted()
                    && ((accountState.forumConfig.guestPeopleEnabled != null && accountState.forumConfig.guestPeopleEnabled.equals("1")) || accountState.isSignedIn())) {
                ForumBrowseListItem item = new ForumBrowseListItem(this);
                item.title = getString(R.string.people);
                item.key = "PEOPLE";
                item.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(item);
            }

            ForumBrowseListItem item = new ForumBrowseListItem(this);
            item.title = getString(R.string.statistics);
            item.key = "STATISTICS";
            item.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(item);

            return items;
        }

        /**
         * Binds a row the same way as the account card: label, value, the item's icon and the
         * shared tint.
         */
        @Override
        public View a(a_2.c_2 cardBase, View convertView) {
            TextView labelTextView = (TextView) convertView.findViewById(R.id.row_label);
            TextView valueTextView = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            ForumBrowseListItem item = (ForumBrowseListItem) cardBase;
            labelTextView.setText(item.title);
            valueTextView.setText(item.value);

            //setting icon
            icon.setImageResource(item.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        @Override
        public int d() {
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }
    }

    /**
     * Loads the missing account data in doInBackground and builds the cards in onPostExecute; the
     * result of syncAccount is not checked.
     */
    private final class LoadCardsTask extends AsyncLoadTask {

        @Override
        protected void onPostExecute(Object result) {
            // Finishing after the fragment has been detached would make getString and getActivity
            // fail, so in that case nothing is built. The cards are built even when syncAccount
            // returned false, from whatever the account state holds.
            if (ForumAccountFragment.this.isAdded()) {
                //Account Card
                ForumAccountListCard accountListCard = new ForumAccountListCard(appContext);
                accountListCard.w();

                // The first load attaches the card with setCard. When the view already holds a
                // card, the new card goes through the view's a(...) call instead.
                if (accountCard.getCard() == null) {
                    accountCard.setCard(accountListCard);
                } else {
                    accountCard.a(accountListCard);
                }
                accountCard.setVisibility(View.VISIBLE);

                //Forum Card
                ForumBrowseListCard forumListCard = new ForumBrowseListCard(appContext);
                forumListCard.w();

                if (forumCard.getCard() == null) {
                    forumCard.setCard(forumListCard);
                } else {
                    forumCard.a(forumListCard);
                }
                forumCard.setVisibility(View.VISIBLE);

                // Fade out the progress bar
                try {
                    // The view can be gone by now. Any failure while starting the fade is logged
                    // and the cards stay shown.
                    if (getView() != null) {
                        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        animation.setAnimationListener(new ProgressHideListener(progressBar));
                        progressBar.startAnimation(animation);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        @Override
        protected Object doInBackground() {
            return syncAccount();
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * When getView() is null, the lookup throws; the exception is logged and the load
         * continues without showing the progress bar.
         */
        @Override
        protected void onPreExecute() {
            //progress
            try {
                ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        /**
         * Returns true when every step finished without throwing, and false after any exception,
         * which is logged. Config and user are fetched only when the state lacks them, so a
         * refresh does not reload a known user. Before loading a user without an existing session,
         * the stored token pair is handed to forumManager. For example, after sign-out both stored
         * values were set to null, and loadUser then runs with whatever session that produces.
         */
        private Boolean syncAccount() {
            Boolean ret = false;

            try {
                if (accountState.forumConfig == null) {
                    appContext.forumManager.loadForumConfig(moduleId);
                }

                if (accountState.user == null) {
                    if (!appContext.forumManager.hasSession()) {
                        String token = appContext.credentialStore.getToken(accountState);
                        String tokenSecret = appContext.credentialStore.getTokenSecret(accountState);
                        appContext.forumManager.setSession(token, tokenSecret);
                    }

                    appContext.forumManager.loadUser(moduleId);
                }

                ret = true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return ret;
        }
    }

    /**
     * Started from the sign-out confirmation, after the user and stored tokens have already been
     * cleared.
     */
    private final class LoadAccountTask extends AsyncLoadTask {
        private boolean signedOut;

        @Override
        protected void onPostExecute(Object result) {
            try {
                isAdded();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected Object doInBackground() {
            // The manager's token fields are cleared after the signOut call, not before it.
            signedOut = appContext.forumManager.signOut(moduleId);
            appContext.forumManager.token = null;
            appContext.forumManager.tokenSecret = null;
            return null;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPreExecute() {
        }
    }
}
