/*
 * Tests a fixed string for each environment, so isDevEnv returns true and isInnerEnv returns
 * false.
 */
package com.quavora.jcloud.common.util;

/**
 * 开发环境判断工具类
 */
public class DevEnvUtils {

    public static boolean isInnerEnv() {
        return "dev_001".contains("inner");
    }

    public static boolean isDevEnv() {
        return "dev_001".contains("dev");
    }

}
