/*
 * Receives the outcome of Facebook login, invite and share actions, with one shared failure
 * callback.
 */
package ixrelio.inf;

import com.facebook.AccessToken;

import java.util.List;

import ixrelio.GtCallback;

public interface FBResultCallback {
    void loginSuccess(AccessToken token);

    void inviteSuccess(List<String> ids);

    void shareSuccess();

    void fail(GtCallback.Error error, int errorCode);
}
