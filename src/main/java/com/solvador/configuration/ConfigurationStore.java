package com.solvador.configuration;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * MXP 환경 Configuration 인터페이스
 * 
 */
public interface ConfigurationStore {
    /**
     * Definition file that XmlConfiguration loads through XmlConfig.
     */
    public static final String XML_FILE = "hybridapp.xml";
    /**
     * ConfigFactory compares patchVersion against this value with String.compareTo. A version at
     * or below it selects MxpConfiguration.
     */
    public static final String VERSION_ZERO = "0";
    public static final String XSD_FILE = "hybridapp.xsd";
    /**
     * Values returned by ConfigFactory.checkPatchVersion: FLAG_OFF selects MxpConfiguration and
     * FLAG_ON selects XmlConfiguration.
     */
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    /**
     * Project 하위 property 값 조회
     * 
     * @param propertyName project의 property name
     * @return 속성값
     */
    String getProperty(String propertyName);

    /**
     * Engine 설정값 조회
     * 
     * @param engineName engine명
     * @param propertyName 속성명
     * @return 속성값
     */
    String getEngineProperty(String engineName, String propertyName);

    /**
     * Plugin 설정 값 조회(logger, listener, hybrid)
     * 
     * @param pluginName Plugin명
     * @param propertyName 속성명
     * @return 속성값
     */
    String getPluginProperty(String pluginName, String propertyName);

	/**
     * security 설정 값 조회
     * 
     * @param securityName security명
     * @param propertyName 속성명
     * @return 속성값
     */
	String getSecurityProperty(String securityName, String propertyName);

    /**
     * 이벤트(gps, locker) 에 해당하는 Plugin 클래스 목록
     * 
     * @param eventName 이벤트명(gps, locker)
     * @return 이벤트(gps, locker) 에 해당하는 Plugin Class 목록
     */
    ArrayList getPluginClasses(String eventName);

    /**
     * 이벤트(gps, locker) 에 해당하는 Plugin 목록
     * 
     * @param eventName 이벤트명(gps, locker)
     * @return 이벤트(gps, locker) 에 해당하는 Plugin 목록
     */
    ArrayList getEventHandlers(String eventName);

    /**
     * Engine 설정 값
     * 
     * @return engine data
     */
    HashMap getEngineConfig();

    /**
     * Plugin 설정 값
     * 
     * @return plugin data
     */
    HashMap getPluginConfig();


    /**
     * Security 설정 값
     * 
     * @return security data
     */
    HashMap getSecurityConfig();

    /**
     * 엘리먼트 하위(platforms 포함)에 안드로이드 플랫폼이 존재하는지 확인한다.
     * 
     * @param pElement DOM element
     * @return true - 안드로이드 플랫폼 존재, false - 존재하지 않음.
     */
    boolean hasAndroidPlatform(Element pElement);

    /**
     * 엘리먼트의 속성명이 안드로이드인 경우 true 리턴
     *
     * @return isAndroidPlatform
     * @param pElement DOM element
     */
    boolean isAndroidPlatform(Element pElement);

    /**
     * 노드 리스트를 HashMap으로 변환(Config)
     * 
     * @param pNodeList 노드리스트
     * @return 컬렉션
     */
    HashMap nodeListToMap(NodeList pNodeList);


    /**
     * 설정 정보에 Plugin이 존재 유무 확인
     * 
     * @param pluginName 플러그인명(gps, locker)
     * @return true - Plugin 존재, false - Plugin 존재하지 않음
     */
    boolean hasPlugin(String pluginName);

    /**
     * 설정 정보에 Engine이 존재 유무 확인
     * 
     * @param engineName Engine명
     * @return true - Engine 존재, false - Engine 존재하지 않음
     */
    boolean hasEngine(String engineName);

    /**
     * 이벤트(location, locker) 별로 해당 이벤트를 받아서 처리하는 Plugin 목록
     * 
     * @param rawPluginData Plugin 설정 값
     * @return 이벤트별 Plugin 목록
     */
    HashMap getPluginsByEvent(HashMap rawPluginData);

    /**
     * 이벤트(location, locker) 별로 해당 이벤트를 받아서 처리하는 Plugin 목록
     * 
     * @return 이벤트별 Plugin 목록
     */
    HashMap getEventMap();


}
