/*
 * Collects the login options, shows the login fragment and performs password logins against the
 * app backend. The options start with username-password and Google login turned on, then take
 * every intent extra on top, and the same bundle goes to the login and sign-up fragments. A login
 * runs on AsyncLoadTask: the loading view shows, the backend call runs off the main thread, and on
 * a SUCCESS status the user is stored on the AuthManager and the activity finishes. Activity
 * results reach the fragments through EventBus.
 */
package com.wellaren.activity.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.p4y.proxy.R;
import com.wellaren.auth.LoginFragment;
import com.wellaren.auth.LoginHelpFragment;
import com.wellaren.auth.SignupFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ActivityResultEvent;
import com.wellaren.data.api.LoginRequest;
import com.wellaren.data.api.LoginResult;
import com.wellaren.task.AsyncLoadTask;
import com.wellaren.util.ExceptionLogger;

import de.greenrobot.event.EventBus;

/**
 * Hosts the login, sign-up and login-help fragments. The login config enables the username and
 * password section and Google login; the intent's extras may set any AuthConfig option.
 */
public class AuthActivity extends Activity implements LoginFragment.LoginFragmentListener,
        LoginHelpFragment.LoginHelpListener, AuthOnLoginSuccessListener, AuthOnLoadingListener {
    /**
     * Built once in onCreate and shared by every fragment this activity creates.
     */
    private Bundle configOptions;
    private View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity);
        loading = findViewById(R.id.loading);
        configOptions = new Bundle();
        configOptions.putBoolean(AuthConfig.USERNAME_PASSWORD_LOGIN_ENABLED, true);
        configOptions.putBoolean(AuthConfig.GOOGLE_LOGIN_ENABLED, true);
        // putAll lets the caller override the defaults: an extra GOOGLE_LOGIN_ENABLED of false
        // replaces the true set above.
        if (getIntent().getExtras() != null) {
            configOptions.putAll(getIntent().getExtras());
        }
        // Only on first creation; after re-creation the fragment manager brings back the current
        // fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, LoginFragment.newInstance(configOptions))
                    .commit();
        }
    }

    @Override
    public void onSignupRequested() {
        // On the back stack, so Back returns to the login fragment.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, SignupFragment.newInstance(configOptions, null, null))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onLogin(String username, String password) {
        final LoginRequest request = new LoginRequest();
        request.provider = "PASSWORD";
        request.email = username;
        request.password = password;
        onLoadingStart();
        new AsyncLoadTask() {
            @Override
            protected Object doInBackground() {
                try {
                    return ((ApplicationContext) getApplicationContext()).authManager.authService.login(request);
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object object) {
                loading.setVisibility(View.GONE);
                LoginResult result = (LoginResult) object;
                // Only the exact status SUCCESS counts; a null result or any other status leaves
                // currentUser unchanged.
                if (result != null && "SUCCESS".equals(result.status)) {
                    ((ApplicationContext) getApplicationContext()).authManager.currentUser = result.user;
                    onLoginSuccess();
                } else {
                    Toast.makeText(AuthActivity.this, R.string.auth_login_failed_toast, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    @Override
    public void onLoginSuccess() {
        finish();
    }

    @Override
    public void onLoginHelpSuccess() {
        // Returns to the fragment that was shown before the login help.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onLoadingStart() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two codes are forwarded; the result Intent is not part of the event.
        EventBus.getDefault().post(new ActivityResultEvent(requestCode, resultCode));
    }
}
