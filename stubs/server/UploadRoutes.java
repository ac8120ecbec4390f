package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Part of the union server stand-in (see UnionServer): the statistics uploads (start game, login
 * role info, role info, online time). Each checks that the app key (jh_app_id) is there, prints
 * and keeps what it got, and answers {"ret":1}.
 */
public class UploadRoutes {

    /** Every upload received, as "path params", oldest first. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    static void register(UnionServer server) {
        for (String path : new String[]{"/index/startGame", "/index/loginInfo", "/index/roleInfo", "/index/onlineTime"}) {
            server.route(path, params -> upload(path, params));
        }
    }

    private static String upload(String path, Map<String, String> params) {
        String appKey = params.get("jh_app_id");
        if (appKey == null || appKey.isEmpty() || "null".equals(appKey)) {
            return "{\"ret\":0,\"msg\":\"app key missing\"}";
        }
        String upload = path + " " + params;
        received.add(upload);
        System.out.println("[UploadRoutes] " + upload);
        return "{\"ret\":1,\"msg\":\"ok\"}";
    }
}
