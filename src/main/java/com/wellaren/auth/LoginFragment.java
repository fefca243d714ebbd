/*
 * Builds the login screen from an AuthConfig parsed from the fragment arguments. It hands form
 * logins and signup requests to the host activity, which onAttach requires to implement three
 * callback interfaces. Google sign-in is a chain: the button sets loginRequested and connects the
 * client built in onCreate. A failure with a resolution launches it under request code 0, and the
 * outcome returns as an ActivityResultEvent over EventBus and triggers a reconnect. onConnected
 * then starts GoogleLoginTask, which gets an ID token, calls the login service and, on a SUCCESS
 * status, stores the user and finishes the activity.
 */
package com.wellaren.auth;

import android.accounts.Account;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ActivityResultEvent;
import com.wellaren.data.api.LoginRequest;
import com.wellaren.data.api.LoginResult;
import com.wellaren.task.AsyncLoadTask;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.p4y.proxy.R;

import java.io.IOException;
import java.util.UUID;

public final class LoginFragment extends AuthFragmentBase implements       GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback {
    
    /**
     * Set to the host activity in onAttach; the form's login button and the signup button both
     * call it.
     */
    private LoginFragmentListener listener;
    private AuthOnLoginSuccessListener loginSuccessListener;

    /**
     * Cast from the application context in onCreate; GoogleLoginTask goes through its authManager
     * both to call the login service and to store the signed-in user.
     */
    private ApplicationContext applicationContext = null;
    private View authLoginContainer;
    /**
     * Package-private and read by the click listener at click time; each is null if the layout
     * lacks the view, and a missing one disables the whole form below.
     */
    EditText usernameInput;
    EditText passwordInput;
    private Button loginButton;
    private Button signupButton;
    private TextView loginHelpButton;
    private Button facebookLoginButton;
    private Button twitterLoginButton;
    private Button googleLoginButton;
    
    AuthConfig authConfig;
    /**
     * True while a resolution activity started by onConnectionFailed is outstanding, so repeated
     * failures in that time launch no second one; the event handler and a failed send clear it.
     */
    private boolean connectionResolving;
    GoogleApiClient googleApiClient;
    /**
     * Set by the Google button; after a resolution round trip the event handler reconnects only
     * while this is still true.
     */
    boolean loginRequested;

    public static LoginFragment newInstance(Bundle configOptions) {
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(configOptions);
        return loginFragment;
    }

    @Override
    public void onResult(Result result) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        applicationContext = (ApplicationContext)activity.getApplicationContext();
        
        
        // Registers this fragment for connection callbacks and asks for the Plus API with profile
        // and login scopes, which the person and account lookups in GoogleLoginTask go through;
        // connecting waits for the Google button.
        GoogleApiClient.Builder googleBuilder = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addScope(Plus.SCOPE_PLUS_LOGIN);

        googleApiClient = googleBuilder.build();
        
        // Paired with the matching call in onDestroy, which uses the same isRegistered guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    	// Facebook and Twitter are set off right after parsing, before the button sections below
    	// read those flags.
    	authConfig = AuthConfig.fromBundle(this.getArguments(), this.getActivity());
    	
        authConfig.setFacebookLoginEnabled(false);
        authConfig.setTwitterLoginEnabled(false);
        
        View v = inflater.inflate(R.layout.auth_login_fragment, parent, false);

        
        ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);

        authLoginContainer = v.findViewById(R.id.auth_login);
        usernameInput = (EditText) v.findViewById(R.id.login_username_input);
        passwordInput = (EditText) v.findViewById(R.id.login_password_input);
        loginButton = (Button) v.findViewById(R.id.auth_login_button);
        signupButton = (Button) v.findViewById(R.id.auth_signup_button);
        loginHelpButton = (Button) v.findViewById(R.id.auth_login_help);
        facebookLoginButton = (Button) v.findViewById(R.id.facebook_login);
        twitterLoginButton = (Button) v.findViewById(R.id.twitter_login);
        googleLoginButton = (Button) v.findViewById(R.id.google_login);

        if (appLogo != null && authConfig.appLogo != null) {
            appLogo.setImageResource(authConfig.appLogo);
        }

        // A null Boolean in the config counts as disabled; the same pattern guards Facebook,
        // Twitter and Google below.
        boolean isUsernameAndPasswordLoginEnabled = (authConfig.usernamePasswordLoginEnabled != null)
                && authConfig.usernamePasswordLoginEnabled;
        if (isUsernameAndPasswordLoginEnabled) {
            // Check that all the layout components required for this feature are present
            // before enabling.
            boolean missingUsernamePasswordLoginLayoutComponents = false;
            if (usernameInput == null) {
                getString(R.string.auth_login_warning_layout_missing_username_field);
                missingUsernamePasswordLoginLayoutComponents = true;
            }

            if (passwordInput == null) {
                getString(R.string.auth_login_warning_layout_missing_password_field);
                missingUsernamePasswordLoginLayoutComponents = true;
            }

            if (loginButton == null) {
                getString(R.string.auth_login_warning_layout_missing_login_button);
                missingUsernamePasswordLoginLayoutComponents = true;
            }

            if (signupButton == null) {
                getString(R.string.auth_login_warning_layout_missing_signup_button);
                missingUsernamePasswordLoginLayoutComponents = true;
            }

            if (loginHelpButton == null) {
                getString(R.string.auth_login_warning_layout_missing_login_help_button);
                missingUsernamePasswordLoginLayoutComponents = true;
            }

            // All or nothing
            isUsernameAndPasswordLoginEnabled = (!missingUsernamePasswordLoginLayoutComponents);
            if (!isUsernameAndPasswordLoginEnabled) {
                getString(R.string.auth_login_warning_disabled_username_password_login);
            }
        }
        
        // When the form stays disabled, the container's visibility is left as the layout set it
        // and no form listeners are attached.
        if (isUsernameAndPasswordLoginEnabled) {
            // Enable the whole section
            authLoginContainer.setVisibility(View.VISIBLE);

            // Email mode only swaps the hint and keyboard type; the login button's empty-field
            // toast also switches to the email wording.
            if (authConfig.isUsernameEmail()) {
                usernameInput.setHint(R.string.auth_email_input_hint);
                usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }

            if (authConfig.loginButtonText != null) {
                loginButton.setText(authConfig.loginButtonText);
            }
            // Checks run in order and stop at the first failure: an empty username wins over an
            // empty password, so "" and "" gives the username or email toast, and "bob" with ""
            // gives the password toast. Text is not trimmed, so a single space passes. Only two
            // non-empty strings reach listener.onLogin.
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String username = usernameInput.getText().toString();
                    String password = passwordInput.getText().toString();

                    if (username.length() == 0) {
                        if (authConfig.isUsernameEmail()) {
                            showToast(R.string.auth_no_email_toast);
                        }
                        else {
                            showToast(R.string.auth_no_username_toast);
                        }
                    } else if (password.length() == 0) {
                        showToast(R.string.auth_no_password_toast);
                    } else {
                        listener.onLogin(username, password);
                    }
                }
            });

            if (authConfig.signupButtonText != null) {
                signupButton.setText(authConfig.signupButtonText);
            }
            signupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    	listener.onSignupRequested();
                    	return;
                }
            });

            if (authConfig.loginHelpText != null) {
                loginHelpButton.setText(authConfig.loginHelpText);
            }
            loginHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();

                    // Gets the same arguments, so the help screen shows the same configured logo.
                    Fragment loginHelp = LoginHelpFragment.newInstance(getArguments());
                    // Takes the id of the parent of this fragment's view; replace puts the help
                    // fragment into the view group with that id.
                    int container = ((ViewGroup) getView().getParent()).getId();
                    transaction.replace(container, loginHelp);
                    // Add this transaction to the back stack to ensure that when a user hits the
                    // back button, it returns to the login fragment
                    transaction.addToBackStack(null);

                    transaction.commit();
                }
            });
        }
        
        boolean isFacebookLoginEnabled = (authConfig.facebookLoginEnabled != null)
                && authConfig.facebookLoginEnabled;
        // An enabled provider whose button is missing from the layout falls back to disabled
        // instead of failing on a null button.
        if (isFacebookLoginEnabled) {
            isFacebookLoginEnabled = (facebookLoginButton != null);
            if (!isFacebookLoginEnabled) {
                getString(R.string.auth_login_warning_disabled_facebook_login);
            }
        }
        if (isFacebookLoginEnabled) {
            facebookLoginButton.setVisibility(View.VISIBLE);
            if (authConfig.facebookLoginButtonText != null) {
                facebookLoginButton.setText(authConfig.facebookLoginButtonText);
            }
            facebookLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        boolean isTwitterLoginEnabled = (authConfig.twitterLoginEnabled != null)
                && authConfig.twitterLoginEnabled;
        if (isTwitterLoginEnabled) {
            isTwitterLoginEnabled = (twitterLoginButton != null);
            if (!isTwitterLoginEnabled) {
                getString(R.string.auth_login_warning_disabled_twitter_login);
            }
        }
        if (isTwitterLoginEnabled) {
            twitterLoginButton.setVisibility(View.VISIBLE);
            if (authConfig.twitterLoginButtonText != null) {
                twitterLoginButton.setText(authConfig.twitterLoginButtonText);
            }
            twitterLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        
        boolean isGoogleLoginEnabled = (authConfig.googleLoginEnabled != null)
                && authConfig.googleLoginEnabled;
        if (isGoogleLoginEnabled) {
            isGoogleLoginEnabled = (googleLoginButton != null);
            if (!isGoogleLoginEnabled) {
                getString(R.string.auth_login_warning_disabled_google_login);
            }
        }
        if (isGoogleLoginEnabled) {
            googleLoginButton.setVisibility(View.VISIBLE);
            if (authConfig.googleLoginButtonText != null) {
                googleLoginButton.setText(authConfig.googleLoginButtonText);
            }

            googleLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// The flag is set before connect so that, if connecting fails and a resolution
                	// round trip follows, the event handler knows a login was asked for and
                	// reconnects.
                	loginRequested = true;
                	googleApiClient.connect();
                }
            });
        }
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checks the three interfaces in turn; the first one missing throws
        // IllegalArgumentException and leaves the later references unset, so a host activity must
        // implement all three.
        if (!(activity instanceof LoginFragmentListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthLoginFragmentListener");
        }
        listener = (LoginFragmentListener) activity;
        
        
        
        if (!(activity instanceof AuthOnLoginSuccessListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoginSuccessListener");
        }
        loginSuccessListener = (AuthOnLoginSuccessListener) activity;

        if (!(activity instanceof AuthOnLoadingListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoadingListener");
        }
        onLoadingListener = (AuthOnLoadingListener) activity;
        
    }
    


    
    /**
     * doInBackground fetches the token and calls the login service, keeping the response in
     * result; onPostExecute reads that field rather than the object doInBackground returns.
     */
    private final class GoogleLoginTask extends AsyncLoadTask {
        
        /**
         * Stays null when there is no current person, or when getting the token or calling the
         * login service throws.
         */
        private LoginResult result;
        /**
         * Used as the audience of the requested ID token, while androidClientId is sent to the
         * login service as the request's clientId.
         */
        private String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
        private String androidClientId = "YOUR_ANDROID_CLIENT_ID.apps.googleusercontent.com";
		@Override
		protected void onPostExecute(Object object) {
            try {
                Toast.makeText(getActivity(), result.status, Toast.LENGTH_LONG).show();
                if (result.status.equals("SUCCESS")) 
                {
                	applicationContext.authManager.currentUser = result.user;
                	getActivity().finish();
                }
                else
                {
                    Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception e)
            {
                Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
            }
		}
		
		@Override
		protected Object doInBackground() {
			return fetchIdToken();
		}

        /**
         * Returns null when Plus has no current person, an empty string when getToken throws, and
         * the token otherwise. The login request is built and sent only after a token is obtained,
         * and any exception from either step is logged under the AuthApp tag and swallowed,
         * leaving result as it was.
         */
        private String fetchIdToken() {
        	String googleToken;
        	Person currentUser = Plus.PeopleApi.getCurrentPerson(googleApiClient);
        	if (currentUser == null) {
        		googleToken = null;
        	}
        	else
        	{
        		String displayName = currentUser.getDisplayName();
        		currentUser.getImage();
        		currentUser.getUrl();
        		// Both lookups return the signed-in account name, so email and the Account name
        		// are the same string.
        		String email = Plus.AccountApi.getAccountName(googleApiClient);
        		String accountName = Plus.AccountApi.getAccountName(googleApiClient);
        		Account account = new Account(accountName, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        		// The audience:server:client_id: prefix makes getToken return an ID token issued
        		// for the server client id rather than an OAuth access token.
        		String scopes = "audience:server:client_id:" + serverClientId;
        		googleToken = "";
        		try {
					// getToken blocks on the network and must not run on the main thread, so it
					// sits in the task's background step.
					googleToken = GoogleAuthUtil.getToken(LoginFragment.this.getActivity(), account, scopes);
					LoginRequest loginInfo = new LoginRequest();
					loginInfo.appId = UUID.fromString("00000000-0000-0000-0000-000000000000");
					loginInfo.provider = "GOOGLE";
					loginInfo.token = googleToken;
					loginInfo.displayName = displayName;
					loginInfo.email = email;
					loginInfo.clientId = androidClientId;
					
	                result = applicationContext.authManager.authService.login(loginInfo);
				} catch (IOException e) {
	                Log.e("AuthApp", "Error retrieving ID token.", e);
	        	} catch (GoogleAuthException gae) {
	                Log.e("AuthApp", "Error retrieving ID token.", gae);
	        	} catch (Exception fe) {
	                Log.e("AuthApp", "Error retrieving ID token.", fe);
	        	}
        	}
        	return googleToken;
        	
        }
		
	}
    
    /**
     * Implemented by the host activity and checked in onAttach; onLogin only receives two
     * non-empty strings from the form, and onSignupRequested carries no data.
     */
    public interface LoginFragmentListener {

        void onSignupRequested();

        void onLogin(String username, String password);
    }

	/**
	 * Each connection, including one after suspension or a resolution reconnect, starts a new
	 * GoogleLoginTask; the people query's result goes to onResult.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		Plus.PeopleApi.loadVisible(googleApiClient, null).setResultCallback(this);
		new GoogleLoginTask().execute();
	}
	@Override
	public void onConnectionSuspended(int i) {
		googleApiClient.connect();
		
	}
	
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	    // Acts only when no resolution is pending and the result offers one; otherwise the failure
	    // is dropped and loginRequested stays as it was.
	    if (!connectionResolving && connectionResult.hasResolution()) {
	        try {
	            connectionResolving = true;
	            // Started from the activity with request code 0, so the outcome reaches the
	            // activity; this fragment learns of it only through the ActivityResultEvent
	            // handled below.
	            LoginFragment.this.getActivity().startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), 0, null, 0, 0, 0);
	        } catch (IntentSender.SendIntentException e) {
	            // If the resolution cannot be sent, the flag is cleared and connecting is tried
	            // again, which can fail back into this method.
	            connectionResolving = false;
	            googleApiClient.connect();
	        }
	    }		
	}

	
	@Override
	public final void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
        	EventBus.getDefault().unregister(this);
        }
        googleApiClient.disconnect();
        super.onDestroy();
    }
	
	
	/**
	 * EventBus calls this on the main thread because of the onEventMainThread name; events with
	 * any request code other than 0 are ignored.
	 */
	public final void onEventMainThread(ActivityResultEvent event) {
      // Request code 0 is the resolution started in onConnectionFailed
      if (event.requestCode == 0) {
            // Any outcome but RESULT_OK clears loginRequested.
            if (event.resultCode != Activity.RESULT_OK) {
            	loginRequested = false;
            }
            connectionResolving = false;
            // Reconnects unless the resolution was cancelled or the client is already connected,
            // so a successful resolution continues on to onConnected.
            if (loginRequested && !googleApiClient.isConnected()) {
                googleApiClient.reconnect();
            }
        }
    }
	

}
