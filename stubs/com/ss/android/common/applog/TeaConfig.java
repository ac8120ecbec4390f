package com.ss.android.common.applog;

/**
 * Stand-in for ByteDance AppLog's TeaConfig (analytics service): the settings TeaConfigBuilder
 * collected, handed to TeaAgent.init.
 */
public class TeaConfig {

    final String appName;
    final String channel;
    final int aid;

    TeaConfig(String appName, String channel, int aid) {
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }

    @Override
    public String toString() {
        return "appName=" + appName + ", channel=" + channel + ", aid=" + aid;
    }
}
