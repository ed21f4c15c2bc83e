/*
 * Extends AuthScheme with an authenticate method that also receives the HttpContext, so a scheme
 * can use execution state when building its header.
 */
package cz.msebera.android.httpclient.auth;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.protocol.HttpContext;

public interface ContextAwareAuthScheme extends AuthScheme {
    Header authenticate(Credentials credentials, HttpRequest request, HttpContext context) throws AuthenticationException;
}
