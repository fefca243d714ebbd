/*
 * Shows the account creation form, prefilled with a username and password carried in the
 * arguments, and validates it when the create account button is pressed. newInstance copies the
 * config bundle and adds the two values under fixed keys. onCreateView reads those keys back,
 * along with the AuthConfig and minimum password length. onClick runs a fixed sequence of checks
 * and shows the toast for the first one that fails. The host activity must implement
 * AuthOnLoginSuccessListener and AuthOnLoadingListener.
 */
package com.wellaren.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.p4y.proxy.R;

public final class SignupFragment extends AuthFragmentBase implements View.OnClickListener {

    private EditText usernameInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText emailInput;
    private EditText nameInput;

    private Button createAccountButton;

    private AuthOnLoginSuccessListener listener;

    private AuthConfig authConfig;
    /**
     * Taken from the config in onCreateView, or DEFAULT_MIN_PASSWORD_LENGTH when the config leaves
     * it null.
     */
    private int minPasswordLength;

    public static SignupFragment newInstance(Bundle configOptions, String username, String password) {
        SignupFragment signupFragment = new SignupFragment();
        // Copies configOptions so the two putString calls do not change the caller's bundle.
        Bundle args = new Bundle(configOptions);

        // These keys must match the getString calls in onCreateView exactly.
        args.putString("com.parse.ui.AuthSignupFragment.USERNAME", username);
        args.putString("com.parse.ui.AuthSignupFragment.PASSWORD", password);

        signupFragment.setArguments(args);
        return signupFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

    	Bundle args = this.getArguments();
    	authConfig = AuthConfig.fromBundle(args, this.getActivity());
        minPasswordLength = (authConfig.minPasswordLength != null) ? authConfig.minPasswordLength : DEFAULT_MIN_PASSWORD_LENGTH;

        // Either value is null when the key is missing from the arguments.
        String username = args.getString("com.parse.ui.AuthSignupFragment.USERNAME");
        String password = args.getString("com.parse.ui.AuthSignupFragment.PASSWORD");

        View v = inflater.inflate(R.layout.auth_signup_fragment, parent, false);

        ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);

        usernameInput = (EditText) v.findViewById(R.id.signup_username_input);
        passwordInput = (EditText) v.findViewById(R.id.signup_password_input);
        confirmPasswordInput = (EditText) v.findViewById(R.id.signup_confirm_password_input);
        emailInput = (EditText) v.findViewById(R.id.signup_email_input);
        nameInput = (EditText) v.findViewById(R.id.signup_name_input);
        createAccountButton = (Button) v.findViewById(R.id.create_account);

        usernameInput.setText(username);
        passwordInput.setText(password);

        if (appLogo != null && authConfig.appLogo != null) {
            appLogo.setImageResource(authConfig.appLogo);
        }

        // In email mode the separate email field is hidden and onClick takes the email from the
        // username field instead.
        if (authConfig.isUsernameEmail()) {
            usernameInput.setHint(R.string.auth_email_input_hint);
            usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            if (emailInput != null) {
                // No need for the email field if the username field is being used as the email
                // field.
                emailInput.setVisibility(View.GONE);
            }
        }

        if (authConfig.createAccountButtonText != null) {
            createAccountButton.setText(authConfig.createAccountButtonText);
        }
        createAccountButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof AuthOnLoginSuccessListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoginSuccessListener");
        }
        listener = (AuthOnLoginSuccessListener) activity;

        if (!(activity instanceof AuthOnLoadingListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoadingListener");
        }
        onLoadingListener = (AuthOnLoadingListener) activity;
    }

    /**
     * Checks run in this order and stop at the first failure: username, password presence,
     * password length, confirmation presence, match, email, name. With the default minimum of 6,
     * "abc12" fails the length check and shows the toast for 6 even if the confirmation is empty.
     * Email and name are checked only when non-null, so a field absent from the layout skips its
     * check, and in email mode the email check repeats the username check.
     */
    @Override
	public void onClick(View v) {

        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String passwordConfirm = confirmPasswordInput.getText().toString();

        String email = null;
        if (authConfig.isUsernameEmail()) {
            email = usernameInput.getText().toString();
        } else if (emailInput != null) {
            email = emailInput.getText().toString();
        }

        String name = null;
        if (nameInput != null) {
            name = nameInput.getText().toString();
        }

        if (username.length() == 0) {
            if (authConfig.isUsernameEmail()) {
                showToast(R.string.auth_no_email_toast);
            } else {
                showToast(R.string.auth_no_username_toast);
            }
        } else if (password.length() == 0) {
            showToast(R.string.auth_no_password_toast);
        } else if (password.length() < minPasswordLength) {
            // minPasswordLength picks the plural form and is also the format argument, so the
            // toast states the required count.
            String message = getResources().getQuantityString(
                    R.plurals.auth_password_too_short_toast,
                    minPasswordLength,
                    minPasswordLength);
            showToast(message);
        } else if (passwordConfirm.length() == 0) {
            showToast(R.string.auth_reenter_password_toast);
        } else if (!password.equals(passwordConfirm)) {
            showToast(R.string.auth_mismatch_confirm_password_toast);
            // On a mismatch the confirmation text is selected and focused so the user can retype
            // it directly.
            confirmPasswordInput.selectAll();
            confirmPasswordInput.requestFocus();
        } else if (email != null && email.length() == 0) {
            showToast(R.string.auth_no_email_toast);
        } else if (name != null && name.length() == 0) {
            showToast(R.string.auth_no_name_toast);
        }
    }



    /**
     * Used when the config sets no minimum password length.
     */
    public static final int DEFAULT_MIN_PASSWORD_LENGTH = 6;
}
