/*
 * Shows a ForumStatisticsFragment as the whole content. The launching intent's extras become the
 * fragment's arguments unchanged, so the ARG_MODULE_ID that the account screen put there reaches
 * the fragment.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.wellaren.forum.account.ForumStatisticsFragment;

/**
 * The statistics screen of the forum module in the intent's ARG_MODULE_ID.
 */
public class ForumStatisticsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ForumStatisticsFragment fragment = new ForumStatisticsFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
