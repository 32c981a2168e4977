package com.melmetra.core;

/**
 * Process-wide service settings written by the base activities and fragments. Not persisted.
 */
public class ServiceConfig {

    public static String X_BASE_URL;
    public static String NAMESPACE;
    public static boolean IS_HTTPS;
}
