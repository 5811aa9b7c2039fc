/*
 * Lists the tag and attribute names of the hybrid app definition in the public KEYS list, which
 * the static initializer fills once when the class is first loaded. Each private field holds one
 * literal name, and the initializer adds 21 of them in declaration order, from mxp through type.
 */
package com.solvador.configuration;

import java.util.ArrayList;

/**
 * 하이브리드앱정의서의 속성 key를 정의한 java 클래스 
 * 속성키 추가 시 KEYS 리스트에 추가
 */
public final class ConfigKeys {

    /** Configuration keys */ 
    private static String ROOT = "mxp";
    private static String ENGINE = "engine";
    private static String PROPERTY = "property";
    private static String NAME = "name";
    private static String CONFIGURATION = "configuration";
    private static String PROJECT = "project";
    private static String APP_ID = "appId";
    private static String PLATFORM = "platform";
    private static String ENABLE = "enable";
    private static String PLUGINS = "plugins";
    private static String LISTENER = "listener";
    private static String LOGGER = "logger";
    private static String LOG = "log";
    private static String HYBRID = "hybrid";
    private static String ID = "id";
    private static String CLASS = "class";
    private static String SECURITIES = "securities";
    private static String DEVICE_POLICIES = "devicePolicies";
    private static String EVENT = "event";
    private static String PRIORITY = "priority";
    private static String TYPE = "type";
    private static String ANDROID = "android";
    
    /**
     * A raw, mutable ArrayList shared by all callers, so a change made through it is seen
     * everywhere; it holds Strings and does not reject duplicates.
     */
    public static final ArrayList KEYS = new ArrayList();
    static {
        KEYS.add(ROOT);
        KEYS.add(ENGINE);
        KEYS.add(PROPERTY);
        KEYS.add(NAME);
        KEYS.add(CONFIGURATION);
        KEYS.add(PROJECT);
        KEYS.add(APP_ID);
        KEYS.add(PLATFORM);
        KEYS.add(ENABLE);
        KEYS.add(PLUGINS);
        KEYS.add(LISTENER);
        KEYS.add(LOGGER);
        KEYS.add(LOG);
        KEYS.add(HYBRID);
        KEYS.add(ID);
        KEYS.add(CLASS);
        KEYS.add(SECURITIES);
        KEYS.add(DEVICE_POLICIES);
        KEYS.add(EVENT);
        KEYS.add(PRIORITY);
        KEYS.add(TYPE);
    }
}
