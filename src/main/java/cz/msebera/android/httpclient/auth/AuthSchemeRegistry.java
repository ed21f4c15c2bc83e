/*
 * Maps authentication scheme names to factories. Names are lowercased with Locale.ENGLISH, so
 * lookups ignore case, and a ConcurrentHashMap lets threads register and look up at the same time.
 * lookup adapts the registry to the Lookup interface with a provider that defers the name check
 * until create is called.
 */
package cz.msebera.android.httpclient.auth;

import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.config.Lookup;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.util.Args;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

@Deprecated
public final class AuthSchemeRegistry implements Lookup<AuthSchemeProvider> {
    private final ConcurrentHashMap<String, AuthSchemeFactory> schemeFactories = new ConcurrentHashMap<>();

    public void register(String name, AuthSchemeFactory factory) {
        Args.notNull(name, "Name");
        Args.notNull(factory, "Authentication scheme factory");
        // A fixed English locale keeps lowercasing the same on every device locale. Registering a
        // name again replaces its factory.
        this.schemeFactories.put(name.toLowerCase(Locale.ENGLISH), factory);
    }

    public AuthScheme getAuthScheme(String name, HttpParams params) {
        Args.notNull(name, "Name");
        AuthSchemeFactory factory = this.schemeFactories.get(name.toLowerCase(Locale.ENGLISH));
        if (factory != null) {
            return factory.newInstance(params);
        }
        // An unregistered name, such as one never passed to register, fails here rather than
        // returning null.
        throw new IllegalStateException("Unsupported authentication scheme: " + name);
    }

    @Override
    public AuthSchemeProvider lookup(final String name) {
        // The provider is returned even for unknown names. create then needs an HttpRequest under
        // "http.request" in the context and passes that request's params to the factory.
        return new AuthSchemeProvider() {
            @Override
            public AuthScheme create(HttpContext context) {
                HttpRequest request = (HttpRequest) context.getAttribute("http.request");
                return AuthSchemeRegistry.this.getAuthScheme(name, request.getParams());
            }
        };
    }
}
