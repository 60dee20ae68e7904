/*
 * Gives the current host's username and password to Apache HttpClient just before each request is
 * sent. MTFileService.currentHost is read each time process runs, so the credentials follow
 * whichever host is current when the request goes out, not the one current at construction.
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

final class AuthInterceptor implements HttpRequestInterceptor {
    private final MTFileService service;

    AuthInterceptor(MTFileService receiver) {
        service = receiver;
    }

    @Override
    public final void process(HttpRequest request, HttpContext context) {
        // Both username and password must be non-empty. If either is missing, or there is no
        // target auth state or credentials provider in the context, the context is left unchanged.
        if (service.currentHost != null &&
                service.currentHost.username != null && service.currentHost.username.length() > 0 &&
                service.currentHost.password != null && service.currentHost.password.length() > 0) {
            AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);

            if (authState != null) {
                CredentialsProvider credProvider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);

                if (credProvider != null) {
                    UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(service.currentHost.username, service.currentHost.password);
                    // AuthScope.ANY applies these credentials to any host, port and realm the
                    // client is challenged by.
                    credProvider.setCredentials(AuthScope.ANY, credentials);
                }

                AppUtils.logSection("hdlrHttpInterceptor:process", authState.toString());
            }
        }
    }
}
