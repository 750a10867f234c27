/*
 * Builds a full request URL from a path and a parameter map, and holds no state, so the one shared
 * instance can serve every caller. The base comes from HttpRequest.buildUrl, chosen by whether the
 * path starts with "serv_". Each non-null parameter is then added as a URL-encoded key=value pair.
 */
package com.alsania.net;

import com.alsania.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds full request URLs: serv_*.php scripts under the inf URL, other paths under the API base
 * URL, with the given parameters as the query.
 */
public class UrlManager {
    private static final UrlManager instance = new UrlManager();

    public static UrlManager getInstance() {
        return instance;
    }

    /**
     * For example "v2/share/multisetting" with {accessToken=t} gives
     * "<apiBaseUrl>/v2/share/multisetting?accessToken=t". Null values are left out.
     */
    public String buildUrl(String path, Map<?, ?> params) {
        // Selector 0 for "serv_" paths and 1 for all others; for example "serv_x.php" gets 0 and
        // "v2/share/multisetting" gets 1.
        StringBuilder url = new StringBuilder(HttpRequest.buildUrl(path, path.startsWith("serv_") ? 0 : 1));
        if (params != null) {
            try {
                for (Map.Entry<?, ?> e : params.entrySet()) {
                    if (e.getValue() == null) {
                        continue;
                    }
                    // The first pair gets '?' only if the base has none yet, so a base that
                    // already carries a query gets '&'.
                    url.append(url.indexOf("?") < 0 ? '?' : '&')
                            .append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every JVM must support, so this is not expected to happen.
                throw new IllegalStateException(e);
            }
        }
        return url.toString();
    }
}
