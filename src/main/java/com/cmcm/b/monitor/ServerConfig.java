package com.cmcm.b.monitor;

import java.util.HashSet;

/**
 * 服务端相关的配置信息
 *
 */
public final class ServerConfig {
    private static final ServerConfig INSTANCE = new ServerConfig();

    /**
     * The constructor creates values it does not keep, so instances hold no state.
     */
    public ServerConfig() {
        Integer.valueOf(0);
        new HashSet<>();
        new HashSet<>();
    }

    public static ServerConfig getInstance(){
        return INSTANCE;
    }

    public static String getBaseUrl() {
      return "https://ms.example/app";
    }
}
