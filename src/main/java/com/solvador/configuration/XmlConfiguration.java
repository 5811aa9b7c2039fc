/*
 * Reads hybridapp.xml once, in the constructor, into maps that the getters serve afterwards. The
 * engine, plugins, securities and project sections each reach buildEntry, which turns an element's
 * child tags into key-value pairs, fills gaps from its configuration entries and lets an android
 * platform block override the shared values. Enabled plugins are then regrouped by event name and
 * each group is sorted with PriorityComparator, giving eventMap, which getEventHandlers and
 * getPluginClasses read. A section missing from the file leaves its map null, and lookups on it
 * return an empty string or false.
 */
package com.solvador.configuration;

import android.content.Context;

import com.wellevel.mxp.module.config.XmlConfig;
import com.solvador.log.MxpLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XmlConfiguration implements ConfigurationStore {

    /**
     * Maps each kept group tag (listener, logger, hybrid) to a map from plugin name to that
     * plugin's property map; null when the file or its plugins element is missing.
     */
    private HashMap pluginMap = null;
    /**
     * Flat map from project setting tag to its text, built by parseProject; null when there is no
     * project element.
     */
    private HashMap projectMap = null;
    /**
     * Engine name to that engine's property map, from parseEngineMap; null when there is no engine
     * element.
     */
    private HashMap engineMap = null;
    /**
     * Event name to the priority-sorted list of enabled plugin property maps; assigned at the end
     * of the constructor in every case, as an empty map when there are no plugins.
     */
    private HashMap eventMap = null;
    /**
     * Holds one devicePolicies key whose map joins the policies of every devicePolicies element,
     * plus an optional type entry.
     */
    private HashMap securityMap = null;

    private Context context;
    /** Xml file read */
    private XmlConfig xmlReader = null;

    /**
     * False when hybridapp.xml could not be read; the constructor and the load methods check it
     * and log instead of parsing.
     */
    private boolean loaded = false;

    /**
     * Each section is parsed only if the file loaded and its element exists, so any of the four
     * section maps may stay null; a failed load logs the same message once per section, four times
     * in all.
     */
    public XmlConfiguration(Context context) {
        // Xml Config 객체 생성
        xmlReader = new XmlConfig(context);
        // Xml 파일 로드
        loaded = xmlReader.loadFile("", XML_FILE, true);
        if(loaded) {
            Element engineElement = xmlReader.getElement("mxp/engine");
            if(engineElement != null) {
            	// Xml Parsing
            	engineMap = parseEngineMap(engineElement);
            }
        }else {
            MxpLogger.system("fail to load xml file : " + XML_FILE);
        }

        // plugins 얻기
        if(loaded) {
            Element pluginsElement = xmlReader.getElement("mxp/plugins");
            if(pluginsElement != null) {
            	// plugins 객체 하위노드 .. 루프 돌면서 필요한 내용만 map에 셋팅
            	pluginMap = parsePluginMap(pluginsElement);
            }
        }else {
            MxpLogger.system("fail to load xml file : " + XML_FILE);
        }

        // securities 얻기
        if(loaded) {
            Element securitiesElement = xmlReader.getElement("mxp/securities");
            if(securitiesElement != null) {
            	// securities 객체 하위노드 .. 루프 돌면서 필요한 내용만 map에 셋팅
            	securityMap = parseSecurities(securitiesElement);
            }
        }else {
            MxpLogger.system("fail to load xml file : " + XML_FILE);
        }

        // project 얻기
        if(loaded) {
            Element projectElement = xmlReader.getElement("mxp/project");
            if(projectElement != null) {
            	// project 객체 하위노드 .. 루프 돌면서 필요한 내용만 map에 셋팅
            	projectMap = parseProject(context, projectElement);
            }
        }else {
            MxpLogger.system("fail to load xml file : " + XML_FILE);
        }

        // event에 해당하는 plugins 설정 값
        eventMap = (pluginMap == null) ? new HashMap() : getPluginsByEvent(pluginMap);
    }

    /**
     * Parse Plugins data
     * @param element DOM element
     * @return Plugin data
     */
    private HashMap parsePluginMap(Element element) {
        // Only listener, logger and hybrid children are kept and any other tag is ignored; a
        // repeated group tag replaces the entries of the earlier one.
        HashMap plugins = new HashMap();
        // plugins 객체 하위노드 .. 루프 돌면서 필요한 내용만 map에 셋팅
        for(Element pluginChileds : getChildElements(element)) {
            String pluginName = pluginChileds.getTagName();
            if(pluginName.equals("listener")) {
                // Plugin의 하위 노드 프로퍼티 셋팅
                plugins.put(pluginName, parsePluginEntries(pluginChileds));
            }else if(pluginName.equals("logger")) {
                plugins.put(pluginName, parsePluginEntries(pluginChileds));
            }else if(pluginName.equals("hybrid")) {
                plugins.put(pluginName, parsePluginEntries(pluginChileds));
            }
        }

        return plugins;
    }


    /**
     * load securities data
     * @param context context
     * @return securities data
     */
    private HashMap loadSecurities(Context context) {
        // Unlike parseSecurities, returns null rather than an empty map when the file did not load
        // or has no securities element.
        HashMap securities = null;
        if ( loaded ) {
            // securities 객체 얻기
            Element securitiesElement = xmlReader.getElement("mxp/securities");
            if( securitiesElement != null ) {
                securities = new HashMap();
                // One devicePolicies map serves every devicePolicies child, so policies from
                // repeated elements merge and a repeated policy name keeps the later entry.
                HashMap devicePolicies = new HashMap();
                // securities 객체 하위노드 .. 루프 돌면서 필요한 내용만 map에 셋팅
                for(Element securitiesChileds : getChildElements(securitiesElement)) {
                    String securitiesName = securitiesChileds.getTagName();

                    if(securitiesName.equals("devicePolicies")) {
                        // DevicePolicies의 Type Setting값 가져오기
                        String type = "";
                        if ( securitiesChileds.hasAttribute("type") ) {
                            type = securitiesChileds.getAttribute("type");
                        }
                        // DevicePolicies의 하위 노드 프로퍼티 셋팅
                        for ( Element devicePolicyChileds : getChildElements( securitiesChileds ) ) {
                            String policyName = getElementName( devicePolicyChileds );
                            if ( policyName == null ) continue;
                            devicePolicies.put(policyName, buildEntry(devicePolicyChileds));

                            // The type attribute is stored as a plain entry beside the policies,
                            // only once a named policy exists, and overwrites a policy that
                            // happens to be named type.
                            if ( ! "".equals(type)) {
                                devicePolicies.put("type", type);
                            }
                        }
                        securities.put(securitiesName, devicePolicies);
                    }
                }
            }
        }else {
            MxpLogger.system("fail to load xml file : " + XML_FILE);
        }
        return securities;
    }

    /**
     * parse securities data
     * @param element DOM element
     * @return securities data
     */
    private HashMap parseSecurities(Element element) {
        // Builds the same structure as loadSecurities from an element already found, and returns
        // an empty map, not null, when there are no devicePolicies children.
        HashMap securities = new HashMap();
        HashMap devicePolicies = new HashMap();

        // securities 객체 하위노드 .. 루프 돌면서 필요한 내용만 map에 셋팅
        for(Element securitiesChileds : getChildElements(element)) {
            String securitiesName = securitiesChileds.getTagName();

            if(securitiesName.equals("devicePolicies")) {
                // DevicePolicies의 Type Setting값 가져오기
                String type = "";
                if ( securitiesChileds.hasAttribute("type") ) {
                    type = securitiesChileds.getAttribute("type");
                }
                // DevicePolicies의 하위 노드 프로퍼티 셋팅
                for ( Element devicePolicyChileds : getChildElements( securitiesChileds ) ) {
                    String policyName = getElementName( devicePolicyChileds );
                    if ( policyName == null ) continue;
                    devicePolicies.put(policyName, buildEntry(devicePolicyChileds));

                    // Same rule as in loadSecurities: a non-empty type is added beside the
                    // policies and overwrites any policy named type.
                    if ( ! "".equals(type)) {
                        devicePolicies.put("type", type);
                    }
                }
                securities.put(securitiesName, devicePolicies);
            }
        }
        return securities;
    }
    /**
     * Load Plugins data
     * @param context context
     * @return Plugin data
     */
    private HashMap loadPlugins(Context context) {
        // Returns null when the file did not load or lacks a plugins element; otherwise the same
        // map parsePluginMap builds.
        HashMap plugins = null;

        if ( loaded ) {
            // plugins 객체 얻기
            Element pluginElement = xmlReader.getElement("mxp/plugins");
            if( pluginElement != null ) {
                plugins = new HashMap();
                // plugins 객체 하위노드 .. 루프 돌면서 필요한 내용만 map에 셋팅
                for(Element pluginChileds : getChildElements(pluginElement)) {
                    String pluginName = pluginChileds.getTagName();
                    if(pluginName.equals("listener")) {
                        // Plugin의 하위 노드 프로퍼티 셋팅
                        plugins.put(pluginName, parsePluginEntries(pluginChileds));
                    }else if(pluginName.equals("logger")) {
                        plugins.put(pluginName, parsePluginEntries(pluginChileds));
                    }else if(pluginName.equals("hybrid")) {
                        plugins.put(pluginName, parsePluginEntries(pluginChileds));
                    }
                }
            }
        }else {
            MxpLogger.system("fail to load xml file : " + XML_FILE);
        }

        return plugins;
    }

    /**
     * Merge source map into target map (recursively for nested maps)
     * @param target target map
     * @param source source map
     * @return merged map
     */
    private HashMap mergeMap(HashMap target, HashMap source) {
        // A null target is replaced by source itself, not a copy. Otherwise nested maps present on
        // both sides merge in place, and other source values are written into the target. Example:
        // target {a={x=1}} and source {a={y=2}, b=3} give {a={x=1, y=2}, b=3}.
        if ( target == null ) {
            target = source;
        }else if ( source != null && source.size() != 0 ) {
            for(String key : (Set<String>) source.keySet()) {
                Object targetValue = target.get(key);
                Object sourceValue = source.get(key);
                if ( targetValue != null ) {
                    if ( targetValue instanceof HashMap && sourceValue instanceof HashMap ) {
                        mergeMap((HashMap) targetValue, (HashMap) sourceValue);
                        continue;
                    }
                    // When either side is not a map, the source value replaces the target's.
                    target.put(key, (String) sourceValue);
                    continue;
                }
                if ( sourceValue instanceof HashMap ) {
                    target.put(key, sourceValue);
                    continue;
                }
                target.put(key, (String) sourceValue);
            }
        }
        return target;
    }

    /**
     * Parse Plugin Entries
     * @param inElement DOM element
     * @return Plugin Entries Map
     */
    private HashMap parsePluginEntries(Element inElement) {
        HashMap plugins = new HashMap();
        for ( Element child : getChildElements( inElement ) ) {
            // The plugin key is the text of the child's first name or id element; a child with
            // neither is skipped below.
            String pluginName = getElementName( child );
            String event = "";
            String priority = "";

            if ( child.hasAttribute("event") ) {
                event = child.getAttribute("event");
            }

            if ( child.hasAttribute("priority") ) {
                priority = child.getAttribute("priority");
            }

            if ( pluginName == null ) continue;
            HashMap pluginProperties = buildEntry(child);

            // Non-empty event and priority attributes are put after buildEntry, so they override
            // any event or priority child values it produced.
            if ( ! "".equals(event)) {
                pluginProperties.put("event", event);
            }
            if ( ! "".equals(priority)) {
                pluginProperties.put("priority", priority);
            }

            plugins.put(pluginName, pluginProperties);
        }
        return plugins;
    }

    /**
     * Load engine data
     * @param context context
     * @return engine data
     */
    private HashMap loadEngine(Context context) {
        // Null when the file did not load or has no engine element; otherwise the same map
        // parseEngineMap builds.
        HashMap engines = null;
        if ( loaded ) {
            Element engineElement = xmlReader.getElement("mxp/engine");
            if( engineElement != null ) {
            	engines = new HashMap();
                for(Element engineChileds : getChildElements(engineElement)) {
                	String engineName = getElementName(engineChileds);
                	if( engineName != null ) {
                        engines.put(engineName, buildEntry(engineChileds));
                	}
                }
            }
        }else {
            MxpLogger.system("fail to load xml file : " + XML_FILE);
        }
        return engines;
    }

    /**
     * parse Engine Map Data
     * @param element DOM element
     * @return engine Map data
     */
    private HashMap parseEngineMap(Element element) {
    	// Engines without a name or id child are dropped, and a repeated name keeps the later
    	// entry.
    	HashMap engines = new HashMap();
        for(Element engineChileds : getChildElements(element)) {
        	String engineName = getElementName(engineChileds);
        	if( engineName != null ) {
                engines.put(engineName, buildEntry(engineChileds));
        	}
        }
        return engines;
    }
    /**
     * parse Project Map Data
     * @param element DOM element
     * @return project Map data
     */
    private HashMap parseProject(Context context, Element element) {
        // Flattens the project into one map: a leaf such as <appId>X</appId> becomes appId=X, and
        // later children overwrite earlier keys.
        HashMap project = new HashMap();
        for(Element projectChileds : getChildElements(element)) {
            // The first platforms child is flattened recursively and ends the loop, so any
            // siblings after it are never read.
            if ( projectChileds.getTagName().equals("platforms") ) {
                HashMap entries = parseProject(context, projectChileds);
                project.putAll(entries);
                break;
            }else if ( projectChileds.getTagName().equals("platform") && !isAndroidPlatform( projectChileds ) ) {
                continue;
            }
            HashMap entries = buildEntry(projectChileds);
            project.putAll(entries);
       }
        return project;
    }

    /**
     * parse project data 
     * @param context context
     * @return project data
     */
    private HashMap loadProject(Context context) {
        // Null when the file did not load or has no project element.
        HashMap project = null;
        if ( loaded ) {
            Element projectElement = xmlReader.getElement("mxp/project");
            if( projectElement != null ) {
                project = parseProject(context, projectElement);
            }
        }else {
            MxpLogger.system("fail to load xml file : " + XML_FILE);
        }
        return project;
    }

    @Override
    public HashMap getEngineConfig() {
        // Returns the live map, so a caller's changes are seen by every later lookup; null when no
        // engine element was parsed.
        return this.engineMap;
    }

    @Override
    public HashMap getPluginConfig() {
        // Live map or null, as with getEngineConfig.
        return pluginMap;
    }
    @Override
    public HashMap getSecurityConfig() {
        // Live map or null, as with getEngineConfig.
        return this.securityMap;
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasEngine(String engineName) {
        // A null map means there was no engine section, which is reported as absent.
        if( this.engineMap == null ) {
            return false;
        }
        return this.engineMap.containsKey(engineName);
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasPlugin(String pluginName) {
        // Matches plugin names inside the logger, listener and hybrid groups, not the group tags
        // themselves.
        if ( pluginMap == null ) return false;

        HashMap loggerConfig = (HashMap) pluginMap.get("logger");
        HashMap listenerConfig = (HashMap) pluginMap.get("listener");
        HashMap hybridConfig = (HashMap) pluginMap.get("hybrid");

        return (loggerConfig != null && loggerConfig.containsKey( pluginName ))
                || (listenerConfig != null && listenerConfig.containsKey( pluginName ))
                || (hybridConfig != null && hybridConfig.containsKey( pluginName ));
    }

    /**
     * 파라미터의 Element의 하위에 android 플랫폼이 존재하면 true
     * @param child child elements
     * @return boolean
     */
    @Override
    public boolean hasAndroidPlatform(Element child) {
    	// Scans the direct children of child. A platforms element moves the scan one level down
    	// into it, and any child whose name attribute is exactly android, whatever its tag, ends
    	// the search with true. Only the first platforms element at each level is followed, and
    	// siblings after it go unread. Example: <x><platforms><platform
    	// name="ios"/><platforms><platform name="android"/></platforms></platforms></x> gives true
    	// at the second level.
    	boolean result = false;
        Element platformElement = child;

        // platforms 엘리먼트를 만나면 그 하위로 내려가며 계속 탐색
        while (true) {
            NodeList platform = platformElement.getChildNodes();
            int platformSize = platform.getLength();
            boolean isMobile = false;

            for(int j=0; j < platformSize; j++) {
                Node eachplatform = platform.item(j);
                if(eachplatform instanceof Element) {
                    Element eachElement = (Element) eachplatform;

                    if(eachElement.getNodeName().equals("platforms")){
                        platformElement = eachElement;
                        isMobile = true;
                        break;
                    }

                    if(eachElement.hasAttribute("name")){
                        String platformName = eachElement.getAttribute("name");
                        if(platformName.equals("android")){
                            result = true;
                            break;
                        }
                    }
                }
            }

            // A level with no platforms child ends the scan.
            if( isMobile == false ) break;
        }

        return result;
    }




    /**
     * Plugin(logger, listener, hybrid) 속성값 조회
     *
     * @param pluginName plugin명
     * @param propertyName 속성명
     * @return 속성값
     */
    @Override
    public String getPluginProperty(String pluginName, String propertyName) {
        // Groups are checked in logger, listener, hybrid order and each match overwrites the last,
        // so a name present in several groups takes the hybrid entry, even when that entry lacks
        // the property and yields null.
        if ( pluginMap == null ) return "";

        HashMap loggerConfig = (HashMap) pluginMap.get("logger");
        HashMap listenerConfig = (HashMap) pluginMap.get("listener");
        HashMap hybridConfig = (HashMap) pluginMap.get("hybrid");

        Object property = "";
        if ( loggerConfig != null && loggerConfig.containsKey( pluginName ) ) {
            HashMap logger = (HashMap) loggerConfig.get( pluginName );
            property = logger.get( propertyName );
        }
        if ( listenerConfig != null && listenerConfig.containsKey( pluginName ) ) {
            HashMap listener = (HashMap) listenerConfig.get( pluginName );
            property = listener.get( propertyName );
        }
        if ( hybridConfig != null && hybridConfig.containsKey( pluginName ) ) {
            HashMap hybrid = (HashMap) hybridConfig.get( pluginName );
            property = hybrid.get( propertyName );
        }

        // A nested map comes back as its toString text; null or any other type gives an empty
        // string.
        if ( property instanceof HashMap ) {
            return ((HashMap) property).toString();
        }else if ( property instanceof String ) {
            return (String) property;
        }

        return "";
    }

    @Override
    public String getSecurityProperty(String securityName, String propertyName) {
        // A missing map, section or property each yields an empty string.
        if ( securityMap == null ) return "";


        if( securityMap.containsKey( securityName ) ) {
            HashMap securitiesMap = (HashMap) securityMap.get(securityName);
            if( securitiesMap.containsKey(propertyName) ) {
                return (String) securitiesMap.get(propertyName);
            }
        }

        return "";
    }

    @Override
    public String getEngineProperty(String engineName, String propertyName) {
        // Empty string when there is no engine section, no such engine or no such property.
        if ( engineMap == null ) return "";

        if( engineMap.containsKey( engineName ) ) {
            HashMap engineProperties = (HashMap) engineMap.get(engineName);
            if( engineProperties.containsKey(propertyName) ) {
                return (String) engineProperties.get(propertyName);
            }
        }

        return "";
    }

    @Override
    public String getProperty(String propertyName) {
        // Project settings are flat, so propertyName is the leaf tag name, such as appId.
        if ( projectMap == null ) return "";

        return (String) ((projectMap.containsKey(propertyName)) ? projectMap.get(propertyName) : "");
    }


    @Override
    public ArrayList getPluginClasses(String eventName) {
        ArrayList handlers = getEventHandlers(eventName);
        ArrayList clsses = new ArrayList();
        int handlersCount;

        // An event with no handler list gives null rather than an empty list; otherwise the class
        // names are trimmed and follow the handlers' priority order, and handlers without a class
        // entry are skipped.
        if (handlers == null) {
            clsses = null;
        } else {
            handlersCount = handlers.size();
            for (int i = 0; i < handlersCount; i++) {
                HashMap plugin = (HashMap) handlers.get(i);
                if (plugin.containsKey("class")) {
                    clsses.add(((String) plugin.get("class")).trim());
                }
            }
        }

        return clsses;
    }

    @Override
    public ArrayList getEventHandlers(String eventName) {
        // Returns the live sorted list held in eventMap, or null for an unknown event.
        if (eventMap.containsKey(eventName)) {
            return (ArrayList) eventMap.get(eventName);
        }

        return null;
    }

    @Override
    public HashMap getPluginsByEvent(HashMap rawPluginData) {
        ArrayList plugins;
        HashMap eventHandlerMaps = new HashMap(); //이벤트등록 Map
        String pluginType; //logger, listener, hybrid 구분
        // Expects rawPluginData shaped like pluginMap: group tag to plugin name to property map.
        for(String innerKeypluginType : (Set<String>) rawPluginData.keySet()) {
            pluginType = innerKeypluginType;
            HashMap pluginNames = (HashMap) rawPluginData.get(pluginType);

            for(String pluginNameKeys : (Set<String>) pluginNames.keySet()) {
                String pluginName = pluginNameKeys;
                HashMap pluginProperty = (HashMap) pluginNames.get(pluginName);
                // logger는 기본적으로 activate를 전부 시켜야 하기때문에 logger를 제외하고
                // event Map에 event명이 없는경우 Continue 처리 한다.

                if ( pluginProperty.containsKey("event") == false &&
                        "logger".equals(pluginType) == false) continue;

                // Enable defaults to true when absent, and a nested map counts as false; a string
                // is true only if it equals true ignoring case, so yes or 1 disables the plugin.
                boolean isEnable = false;
                if ( pluginProperty.containsKey("enable") == true ) {

                    if(pluginProperty.get("enable") instanceof HashMap) {
                        isEnable = false;
                    }else {
                        isEnable = Boolean.parseBoolean((String)pluginProperty.get("enable"));
                    }
                }else {
                    isEnable = true;
                }

                if (isEnable == false) continue;

                String eventName = "event";

                // Every logger plugin is filed under log whatever its event value, and others
                // under their event. Example: listener gps with event=location, priority=2 and
                // hybrid h with event=location, priority=1 give location=[h, gps].
                if ( "logger".equals(pluginType) ) {
                    eventName = "log";
                }else {
                    eventName = (String) pluginProperty.get("event");
                }

                // 선 등록된 이벤트 체크
                if (eventHandlerMaps.containsKey(eventName)) {
                    plugins = (ArrayList) eventHandlerMaps.get(eventName);
                    plugins.add(pluginProperty);
                } else {
                    plugins = new ArrayList();
                    plugins.add(pluginProperty);
                    eventHandlerMaps.put(eventName, plugins);
                }
            }
        }
        // Collections.sort is stable, so handlers with equal priorities keep the HashMap iteration
        // order, which is unspecified.
        eventHandlerMaps = sortPluginsByPriority(eventHandlerMaps);

        return eventHandlerMaps;
    }

    /**
     * event 별 priority에 따라 sorting
     *
     * @param eventHandlerMaps 이벤트별 plugins 에 대한 해시맵
     * @return 정렬된 이벤트별 plugins 해시맵
     */
    private HashMap sortPluginsByPriority(HashMap eventHandlerMaps) {
        // Each list is sorted in place; replacing the value of an existing key during keySet
        // iteration does not change the map's structure, so the loop runs without a concurrent
        // modification error.
        PriorityComparator cp = new PriorityComparator(this);
        for(String keyevent : (Set<String>)eventHandlerMaps.keySet()) {
            String event = keyevent;
            ArrayList plugins = (ArrayList) eventHandlerMaps.get(event);
            Collections.sort(plugins, cp);
            eventHandlerMaps.put(event, plugins);
        }

        return eventHandlerMaps;
    }


    ////////////////////////////////////////////////////////////////////////////
    //                           Parsers                                      //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Find child elements
     * 
     * @param parent DOM element
     * @return elements DOM element(s)
     */
    private static Element[] getChildElements(Element parent) {
        // Keeps only Element nodes, in document order, skipping text, whitespace and comments; an
        // element with no element children gives an empty array, not null.
        ArrayList elements = new ArrayList();
        NodeList childNodes = parent.getChildNodes();
        int nodeNum = childNodes.getLength();

        for (int i = 0; i < nodeNum; i++) {
        	Node child = childNodes.item(i);
        	if (child instanceof Element) {
        		elements.add((Element) child);
        	}
        }

        Element childElements[] = null;

    	childElements = new Element[elements.size()];
    	childElements = (Element[]) elements.toArray(childElements);

        elements = null;
        return childElements;
    }

    /**
     * Check child elements
     * 
     * @param parent DOM element
     * @return true - 하위 Element 존재
     */
    private static boolean hasChildElements(Element parent) {
        boolean result = false;
        NodeList childNodes = parent.getChildNodes();
        int nodeNum = childNodes.getLength();

        for (int i = 0; i < nodeNum; i++) {
            if (childNodes.item(i) instanceof Element) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Get name of target element
     * 
     * @param pElement DOM element
     * @return target element name
     */
    private String getElementName(Element pElement) {
        // Whichever of name or id appears first among the direct children supplies the text:
        // <p><id>a</id><name>b</name></p> gives a, and neither tag gives null.
        String result = null;  // return string

        Element[] childElements = getChildElements(pElement);
        String key = null;
        String value = null;
        for (Element child : childElements) {
            key = child.getTagName();
            value = child.getTextContent();

            if (key.equals("name") || key.equals("id")) {
                result = value;
                break;
            }
        }

        return result;
    }

    /**
     * Check if element is android platform
     * 
     * @param element DOM element
     * @return true - android platform, false - not android platform
     */
    @Override
    public boolean isAndroidPlatform(Element element) {
        // The match on the name attribute is case-sensitive, so Android is not accepted.
        return (element.hasAttribute("name") 
                && element.getAttribute("name").equals("android"));
    }

    /**
     * Get Android platform elements 
     * 
     * @param obj DOM element
     * @return Android elements or common elements.
     */
    private HashMap findAndroidPlatform(Element obj) {
        // Walks down through platforms elements looking for a child with children of its own whose
        // name is android, and returns its parseElementMap plus any leaf siblings read before it
        // at that level. Moving into a platforms element discards the values collected above it,
        // and a level with neither an android block nor platforms returns null.
        Element currentElement = obj;
        HashMap data = null;
        Element[] platforms = null;

        // hybridApp.xml 파일의 Mobile 정보는 n-dept (플랫폼이 가장 최하위에서 증가 가능)까지
        // 설정 가능하기 때문에 동적으로 루핑하면 Mobile 정보를 파싱한다.
        searchLoop:
        while (true) {
            platforms = getChildElements(currentElement);
            data = new HashMap();

            for (Element platform : platforms) {
                currentElement = platform;
                // Element의 하위 Element가 없으면 name으로 키 값을 찾아서 컬렉션 구성
                if (getChildElements(currentElement).length == 0) {
                    data.put(currentElement.getTagName(),
                             currentElement.getTextContent());

                // 하위에 플랫폼 엘리먼트가 존재하면 루핑
                } else if ( currentElement.getTagName().equals("platforms") ) {
                    // Restarts the outer loop with currentElement now the platforms element, so
                    // data starts empty again.
                    continue searchLoop;
                // 엘리먼트의 속성명이 안드로이드인 경우 android plugin
                } else if (isAndroidPlatform(currentElement)) {
                    data.putAll(parseElementMap(currentElement));
                    return data;
                }
            }

            return null;
        }
    }

    /**
     * 엘리먼트를 HashMap으로 변환
     * 
     * @param element DOM element
     * @return 컬렉션
     */
    private HashMap parseElementMap(Element element) {
    	// Always returns a map with a conf key, empty when there is no configuration child. A leaf
    	// element maps its own tag to its text; otherwise leaf children map tag to text, nested
    	// children recurse and carry their own conf, and platform blocks are left for
    	// findAndroidPlatform.
    	HashMap data = new HashMap();
    	HashMap configuration = new HashMap();
        Element platform = element;
        Element[] rootChilds = getChildElements(platform);
        String name = null;

        if(rootChilds.length == 0) {
            data.put(platform.getTagName(), platform.getTextContent());
        }else {
            for(Element pc : rootChilds) {
                name = (String)pc.getTagName();
                if(name.equals("platforms") || name.equals("platform")) continue;
                // 플랫폼의 하위에 configuration이 존재하면 configuration 인 아이들끼리
                // merge()하여 컬렉션으로 구성한다.
                else if ( name.equals("configuration") ) {
                    // Several configuration children merge into one conf map, and a repeated name
                    // keeps the later value.
                    configuration.putAll(nodeListToMap(pc.getChildNodes()));
                } else if ( hasChildElements(pc)) {
                    data.put(name, parseElementMap(pc));
                } else {
                    data.put(name, pc.getTextContent());
                }
            }
        }
        data.put("conf", configuration);
        return data;
    }

    /**
     * 엘리먼트를 HashMap으로 변환(plugin)
     * 
     * @param element DOM element
     * @return 컬렉션
     */
    private HashMap buildEntry(Element element) {
        // Precedence: android platform values win over the element's own child values, and both
        // win over configuration entries. Example:
        // <x><name>p</name><mode>a</mode><configuration><mode>c</mode><k>v</k></configuration><platforms><platform
        // name="android"><mode>b</mode></platform></platforms></x> gives {name=p, mode=b, k=v}.
        HashMap configs = null;

        // Android 플랫폼 노드 추출
        HashMap platform = null;
        HashMap currentConf = null;
        HashMap targetConf = null;

        // Android 플랫폼을 mobile 객체에서 찾아서 Get
        configs = parseElementMap(element);
        if( hasAndroidPlatform( element ) ) {
            platform = findAndroidPlatform(element);
        }
        // mobile configurations 객체 셋팅
        if( platform != null ) {
            if ( configs == null || configs.size() == 0 ) {
                currentConf = (HashMap) platform.get("conf");
                configs = null;
                currentConf = null;
            }else {
                // Android conf entries overwrite the shared ones, then the android leaf and nested
                // values overwrite the element's own.
                targetConf = (HashMap) platform.remove("conf");
                currentConf = (HashMap) configs.remove("conf");

                if( currentConf != null ) currentConf.putAll(targetConf);
                if( configs != null ) configs.putAll(platform);
            }
        }else {
            currentConf = (HashMap) configs.remove("conf");
        }

        if( currentConf != null ) {
            Set keys = currentConf.keySet();
            Iterator iter = keys.iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                // conf was removed above so it never appears as a key in the result; here its
                // entries fill only keys that no child element already set.
                if (configs.containsKey(key) == false) {
                    Object value = currentConf.get(key);
                    configs.put(key, value);
                }
            }
        }

        return configs;
    }

    /**
     * 노드 리스트를 HashMap으로 변환(Config)
     * 
     * @param node Nodelist
     * @return map object
     */
    @Override
    public HashMap nodeListToMap(NodeList node) {
        // Keys are the node names of every node other than text and comment, and values their text
        // content; a repeated name keeps the later value.
        HashMap configs = new HashMap();

        try {
            int nodeNum = node.getLength();
            String attrName = null;
            for (int i = 0; i < nodeNum; i++) {
                Node n = node.item(i);
                if (n.getNodeType() != Node.TEXT_NODE
                        && n.getNodeType() != Node.COMMENT_NODE) {
                    attrName = n.getNodeName();
                    configs.put(attrName, n.getTextContent());
                }
            }
        } catch (Exception e) {
            // 오류 발생 시 그때까지 구성된 값을 리턴
        }

        return configs;
    }

    
	@Override
	public HashMap getEventMap() {
		// Live map built in the constructor; never null.
		return eventMap;
	}
}
