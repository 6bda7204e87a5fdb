/*
 * Singleton, but getBaseUrl is static and returns a fixed address, so callers need no instance.
 */
package com.cmcm.b.monitor;

/**
 * 服务端相关的配置信息
 *
 */
public final class ServerConfig {
    private static final ServerConfig INSTANCE = new ServerConfig();

    public ServerConfig() {
    }

    public static ServerConfig getInstance(){
        return INSTANCE;
    }

    public static String getBaseUrl() {
      return "https://ms.example/app";
    }
}
