/*
 * Stand-in for Google Play services' Plus (sign-in is a service that is not rebuilt here): the
 * person and the account name come from the account the client is connected to.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_PROFILE = new Scope();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope();
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? new Person(client.getAccount().name) : null;
        }

        /** The people visible to the user; this stand-in knows of none. */
        public PendingResult<Result> loadVisible(GoogleApiClient client, String pageToken) {
            return new PendingResult<Result>(new Result() {
            });
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? client.getAccount().name : null;
        }
    }
}
