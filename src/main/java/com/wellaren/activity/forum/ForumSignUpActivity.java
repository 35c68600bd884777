package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * Opened from the account screen with ARG_MODULE_ID; its content is not part of this module.
 */
public class ForumSignUpActivity extends Activity {
}
