/*
 * Shows the login help screen, an email field and a submit button with the configured logo. The
 * host activity must implement AuthOnLoadingListener and LoginHelpListener. Submit clicks go to
 * onClick, which branches on helpSubmitted: before submission it checks the email and starts the
 * loading indicator, and after it hands control back to the activity through LoginHelpListener.
 */
package com.wellaren.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.p4y.proxy.R;

public final class LoginHelpFragment extends AuthFragmentBase implements View.OnClickListener  {

    private Button submitButton;
    private TextView instructionsView;
    private EditText emailInput;

    /**
     * Selects which of onClick's two branches runs.
     */
    private boolean helpSubmitted = false;
    private LoginHelpListener successListener;

    private AuthConfig authConfig;

    public static LoginHelpFragment newInstance(Bundle configOptions) {
        LoginHelpFragment loginHelpFragment = new LoginHelpFragment();
        loginHelpFragment.setArguments(configOptions);
        return loginHelpFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    	
    	authConfig = AuthConfig.fromBundle(this.getArguments(), this.getActivity());
    		
        View v = inflater.inflate(R.layout.auth_login_help_fragment, parent, false);

        ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);

        instructionsView = (TextView) v.findViewById(R.id.login_help_instructions);
        emailInput = (EditText) v.findViewById(R.id.login_help_email_input);
        submitButton = (Button) v.findViewById(R.id.login_help_submit);

        if (appLogo != null && authConfig.appLogo != null) {
            appLogo.setImageResource(authConfig.appLogo);
        }

        // The fragment itself is the click listener, so onClick below handles submits.
        submitButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        // Each failed check throws IllegalArgumentException, and the loading listener is checked
        // and stored before the help listener.
        super.onAttach(activity);
        if (!(activity instanceof AuthOnLoadingListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoadingListener");
        }
        onLoadingListener = (AuthOnLoadingListener) activity;
        if (!(activity instanceof LoginHelpListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoginHelpSuccessListener");
        } else {
            successListener = (LoginHelpListener) activity;
        }
    }

    @Override
    public void onClick(View v) {
        if (!helpSubmitted) {
            String email = emailInput.getText().toString();
            if (email.length() == 0) {
                showToast(R.string.auth_no_email_toast);
            } else {
            	loadingStart();
            }
        } else {
            successListener.onLoginHelpSuccess();
        }
    }
    
    /**
     * Implemented by the host activity to leave the help screen after a submission.
     */
    public interface LoginHelpListener {
        void onLoginHelpSuccess();
    }

}
