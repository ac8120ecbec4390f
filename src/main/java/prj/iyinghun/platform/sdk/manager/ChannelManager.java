/*
 * Reads the app, game and channel ids from channel configuration using UnionSDK's init context.
 */
package prj.iyinghun.platform.sdk.manager;

import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.common.SdkInfo;

/**
 * 渠道信息: 读取 manifest 的 meta-data (YH_APP_ID, YH_GAME_ID, JUNHAI Channel), 需在 init 之后调用
 */
public class ChannelManager {

    private static final ChannelManager instance = new ChannelManager();

    private ChannelManager() {
    }

    public static ChannelManager getInstance() {
        return instance;
    }

    private String read(String key) {
        // Nothing is cached; each getter reads the value again.
        return SdkInfo.getInstance().getChannelXml(UnionSDK.getInstance().getInitContext(), key);
    }

    public String getAppID() {
        return read("YH_APP_ID");
    }

    public String getGameID() {
        return read("YH_GAME_ID");
    }

    public String getChannelID() {
        // The key contains a space and must match the configuration exactly.
        return read("JUNHAI Channel");
    }
}
