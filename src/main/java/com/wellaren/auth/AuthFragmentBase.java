/*
 * Gives the auth fragments long toasts and a way to tell the host that a load has started.
 */
package com.wellaren.auth;

import android.app.Fragment;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthOnLoadingListener;

/**
 * What the auth fragments share: toasts and telling the host that a load starts.
 */
public abstract class AuthFragmentBase extends Fragment {
    /**
     * A subclass must set this before loadingStart is called.
     */
    protected AuthOnLoadingListener onLoadingListener;

    protected void showToast(int id) {
        showToast(getString(id));
    }

    protected void showToast(CharSequence message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    protected void loadingStart() {
        onLoadingListener.onLoadingStart();
    }
}
