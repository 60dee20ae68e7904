/*
 * Before each HTTP request, copies the controller's current host username and password into the
 * context's credentials provider, so the client can answer an authentication challenge. It acts
 * only when both fields are non-empty and the context holds a target auth state. Because the host
 * is read at request time, changing mt_Host or its login takes effect on the next request.
 */
package com.pelralia.MTFile;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.protocol.HttpContext;

import com.pelralia.camera.AppUtils;

final class CredentialsInterceptor implements HttpRequestInterceptor {
    final HostController host;

    CredentialsInterceptor(HostController h) {
        this.host = h;
    }

    @Override
    public final void process(HttpRequest request, HttpContext context) {
        if (host.mt_Host != null && host.mt_Host.username != null && host.mt_Host.username.length() > 0 &&
                host.mt_Host.password != null && host.mt_Host.password.length() > 0) {
            AuthState targetAuthState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
            if (targetAuthState != null) {
                CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);
                if (credsProvider != null) {
                    UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(host.mt_Host.username, host.mt_Host.password);
                    // AuthScope.ANY applies these credentials to whatever host, port and realm
                    // sends the challenge.
                    credsProvider.setCredentials(AuthScope.ANY, credentials);
                }
                // The auth state is logged even when no credentials provider was found.
                AppUtils.logSection("hdlrHttpInterceptor:process", targetAuthState.toString());
            }
        }
    }
}
