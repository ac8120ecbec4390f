package server;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Part of the union server stand-in (see UnionServer): the Alipay auth gateway. It answers
 * {"form":{"onload":{...}}} with a WapPay action opening the auth page for the request's app;
 * a request without app_id or redirect_uri gets no action.
 */
class AuthRoutes {

    static void register(UnionServer server) {
        server.route("/gateway", params -> {
            String appId = params.getOrDefault("app_id", "");
            String redirectUri = params.getOrDefault("redirect_uri", "");
            if (appId.isEmpty() || redirectUri.isEmpty()) {
                return "{\"form\":{\"onload\":{}},\"msg\":\"app_id and redirect_uri required\"}";
            }
            String page = "https://api.example/auth?app_id=" + enc(appId)
                    + "&product_id=" + enc(params.getOrDefault("product_id", ""))
                    + "&pid=" + enc(params.getOrDefault("pid", ""))
                    + "&redirect_uri=" + enc(redirectUri);
            return "{\"form\":{\"onload\":{\"name\":\"WapPay\",\"params\":[\"" + page + "\"]}}}";
        });
    }

    // URL-encoded text has no quote or backslash, so it goes into the JSON string as it is.
    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }
}
