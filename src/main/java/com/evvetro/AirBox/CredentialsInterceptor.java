/*
 * Adds login credentials to outgoing HTTP requests. Before each request it checks the context for
 * the target auth state; when one exists and the owner fragment holds both a user name and a
 * password, it puts them into the context's credentials provider for any scope, then logs the auth
 * state.
 */
package com.evvetro.AirBox;

import com.pelralia.camera.AppUtils;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.protocol.HttpContext;

/**
 * The Class CredentialsInterceptor.
 */
final class CredentialsInterceptor implements HttpRequestInterceptor {

	final DeviceSettingsFragment owner;


    /**
     * Instantiates a new credentials interceptor.
     *
     * @param fragment the fragment
     */
    CredentialsInterceptor(DeviceSettingsFragment fragment) {

    	this.owner = fragment;
    }


	@Override
	public void process(HttpRequest request, HttpContext context) {

		// This key is the Apache client context attribute for the target host's auth state;
		// without it the request passes unchanged.
		AuthState authState = (AuthState) context.getAttribute("http.auth.target-scope");

		if (authState != null) {

			// Both values must be set. Otherwise only the auth state is logged.
			if (owner.userName != null && owner.userPassword != null) {

				AppUtils.logSection("hdlrHttpInterceptor:process", "\n* ID: " + owner.userName);

				CredentialsProvider credentialsProvider = (CredentialsProvider) context.getAttribute("http.auth.credentials-provider");

				if (credentialsProvider != null) {

					UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(owner.userName, owner.userPassword);
					// AuthScope.ANY matches any host, port and realm.
					credentialsProvider.setCredentials(AuthScope.ANY, credentials);

				}

			}

			AppUtils.logSection("hdlrHttpInterceptor:process", authState.toString());

		}

	}

}
