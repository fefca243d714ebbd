package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * Opened from the forum account screen; its screen is not part of this code.
 */
public class ForumSignUpActivity extends AppCompatActivity {
}
