/*
 * Apache HttpClient calls process before each request. When the host has a non-empty guest user
 * and guest password and the context carries a target auth state, the guest credentials go into
 * the context's credentials provider. AuthScope.ANY makes them apply to any host, port and realm.
 * The request is logged every time, the auth state only when it is present.
 */
package com.pelralia.MTFile;

import com.pelralia.camera.AppUtils;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.protocol.HttpContext;

final class GuestAuthInterceptor implements HttpRequestInterceptor {
    final WebDavFileSystem owner;

    GuestAuthInterceptor(WebDavFileSystem fileSystem) {
        owner = fileSystem;
    }

    @Override
    public final void process(HttpRequest request, HttpContext context) {
        AppUtils.logSection("hdlrHttpInterceptor:process",
                request.toString());
        if (owner.mt_Host != null &&
            owner.mt_Host.guestUser != null && owner.mt_Host.guestUser.length() > 0 &&
            owner.mt_Host.guestPassword != null && owner.mt_Host.guestPassword.length() > 0) {

            // Without a target auth state nothing is set, even when a credentials provider exists.
            AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
            if (authState != null) {
                CredentialsProvider credsProvider = (CredentialsProvider) context
                        .getAttribute(ClientContext.CREDS_PROVIDER);
                if (credsProvider != null) {
                    final UsernamePasswordCredentials usernamePasswordCredentials = new UsernamePasswordCredentials(
                            owner.mt_Host.guestUser, owner.mt_Host.guestPassword);
                    // The credentials are set again on every request, replacing any earlier ones
                    // for this scope.
                    credsProvider.setCredentials(AuthScope.ANY,
                            usernamePasswordCredentials);
                }
                AppUtils.logSection("hdlrHttpInterceptor:process",
                        authState.toString());
            }
        }
    }
}// GuestAuthInterceptor
