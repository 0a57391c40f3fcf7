package com.tj.base.utils;

/**
 * 构建开关：DEBUG选择调试服务器，LOGDEBUG控制LogApp是否输出
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean LOGDEBUG = true;
}
