/*
 * Puts the forum account fragment into the activity's container and passes it the forum module id
 * from the app settings under ARG_MODULE_ID. The screen is built once on first creation, and
 * showAccount may be called again later.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.p4y.proxy.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * Shows the forum account screen for the forum module of the settings.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // On re-creation the fragment manager restores the fragment itself, so adding one here
        // would stack a second copy.
        if (savedInstanceState == null) {
            showAccount();
        }
    }

    /** Shows the account screen afresh, so that it reflects the session as it is now. */
    public void showAccount() {
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).configManager.config.ForumModuleId);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
