/*
 * Reads two XML files, mxp-configuration.xml and hybridapp.xml, into nested HashMaps grouped by
 * engine, plugin, security and project. All loading and parsing happens once, in the constructor.
 * For each section, both files are parsed the same way and then merged, with hybridapp.xml values
 * winning on shared keys. The merged plugin map is then regrouped into per-event handler lists
 * sorted by priority. The getters only read the maps built during construction, and most return a
 * default ("" or null) when something is missing.
 */
package com.solvador.configuration;

import android.content.Context;

import com.wellevel.mxp.module.config.XmlConfig;
import com.solvador.log.MxpLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class MxpConfiguration implements ConfigurationStore {
	// * mxp app configuration 로드함
	// * 읽어들인 xml 파서에서 데이터를 끄집어내서 HashMap을 구성함
	// * getter를 통해 내부의 HashMap을 외부에 제공함
	
	private static String configFileName = "mxp-configuration.xml";
	
	private Context context;
	/**
	 * Engine name (the text of its name or id child) mapped to that engine's parsed settings map.
	 */
	private HashMap engines;
	/**
	 * Plugin category (listener, logger or hybrid) mapped to a map from entry name to that entry's
	 * settings.
	 */
	private HashMap plugins;
	/**
	 * Holds at most the key "devicePolicies", which maps to policy names plus an optional "type"
	 * string.
	 */
	private HashMap securities;
	/**
	 * Flat key-to-value map built from every child of mxp/project, merged across both files.
	 */
	private HashMap projects;
	/**
	 * Event type mapped to an ArrayList of enabled plugin entry maps, sorted by priority; the
	 * constructor always sets it to a non-null map.
	 */
	private HashMap eventMap;

	private XmlConfig mainConfig = null;
	/**
	 * Every section loader checks this flag before calling getElement on mainConfig, so a failed
	 * load only logs a message.
	 */
	private boolean mainConfigLoaded = false;
	
	private XmlConfig hybridConfig = null;
	private boolean hybridConfigLoaded = false;
	
	public MxpConfiguration(Context context) {
		this.engines = null;
		this.plugins = null;
		this.securities = null;
		this.projects = null;
		this.eventMap = null;
	    
		// Application 전체 config 로딩
	    this.mainConfig = new XmlConfig(context);
	    // The boolean result is kept so each section below can skip this file instead of reading
	    // from a config that failed to load.
	    this.mainConfigLoaded = this.mainConfig.loadFile("", this.configFileName, true);
		
	    // hybridapp.xml 로딩
	    this.hybridConfig = new XmlConfig(context);
	    this.hybridConfigLoaded = this.hybridConfig.loadFile("", "hybridapp.xml", true);
	    
	    // engine load
		HashMap mainEngines = null;
		// Each file's element is parsed separately; a missing element or an unloaded file leaves
		// that side null, and mergeConfigs copes with either side being null.
		if(this.mainConfigLoaded) {
			Element e = this.mainConfig.getElement("mxp/engine");
			if(e!=null) {
				mainEngines = parseEngines(e);
	    	}
		} else {
			MxpLogger.system("fail to load xml file : " + this.configFileName);
		}
		HashMap hybridEngines = null;
		if(this.hybridConfigLoaded) {
			Element e = this.hybridConfig.getElement("mxp/engine");
			if(e!=null) {
				hybridEngines = parseEngines(e);
	    	}
		} else {
			MxpLogger.system("fail to load xml file : hybridapp.xml");
		}

		// mxp-configuration.xml 과 hybridapp.xml의 내용을 merge
		this.engines = mergeConfigs(mainEngines, hybridEngines);
		
		// plugin load
		HashMap mainPlugins = null;
		if(this.mainConfigLoaded) {
			Element e = this.mainConfig.getElement("mxp/plugins");
			if(e!=null) {
				mainPlugins = parsePlugins(e);
	    	}
		} else {
			MxpLogger.system("fail to load xml file : " + this.configFileName);
		}
		HashMap hybridPlugins = null;
		if(this.hybridConfigLoaded) {
			Element e = this.hybridConfig.getElement("mxp/plugins");
			if(e!=null) {
				hybridPlugins = parsePlugins(e);
	    	}
		} else {
			MxpLogger.system("fail to load xml file : hybridapp.xml");
		}
		
		// mxp-configuration.xml 과 hybridapp.xml의 내용을 merge
		this.plugins = mergeConfigs(mainPlugins, hybridPlugins);
		
		// security load
		HashMap mainSecurities = null;
		if(this.mainConfigLoaded) {
			Element e = this.mainConfig.getElement("mxp/securities");
			if(e!=null) {
				mainSecurities = parseSecurities(e);
	    	}
		} else {
			MxpLogger.system("fail to load xml file : " + this.configFileName);
		}
		HashMap hybridSecurities = null;
		if(this.hybridConfigLoaded) {
			Element e = this.hybridConfig.getElement("mxp/securities");
			if(e!=null) {
				hybridSecurities = parseSecurities(e);
	    	}
		} else {
			MxpLogger.system("fail to load xml file : hybridapp.xml");
		}
		
		// mxp-configuration.xml 과 hybridapp.xml의 내용을 merge
		this.securities = mergeConfigs(mainSecurities, hybridSecurities);
	  
		// project load
		HashMap mainProjects = null;
		HashMap hybridProjects = null;
		if(this.mainConfigLoaded) {
			Element e = this.mainConfig.getElement("mxp/project"); 
	    	if(e!=null) {
	    		mainProjects = parseProjects(e);
	    	}
		} else {
			MxpLogger.system("fail to load xml file : " + this.configFileName);
		}
		if(this.hybridConfigLoaded) {
			Element e = this.hybridConfig.getElement("mxp/project"); 
	    	if(e!=null) {
	    		hybridProjects = parseProjects(e);
	    	}
		} else {
			MxpLogger.system("fail to load xml file : hybridapp.xml");
		}
	  
	    // mxp-configuration.xml 과 hybridapp.xml의 내용을 merge
	    this.projects = mergeConfigs(mainProjects, hybridProjects);
	  	    
	    // An empty map is passed when neither file has plugins, so eventMap is never null and
	    // getEventHandlers can call containsKey without a null check.
	    this.eventMap = getPluginsByEvent(this.plugins != null ? this.plugins : new HashMap());  
	}
	
	/**
	 * Returns the text of the first direct child element tagged name or id, whichever comes first,
	 * e.g. <engine><id>web</id></engine> gives "web"; returns null when neither exists, and
	 * callers skip such children.
	 */
	private String getElementName(Element elm) {
		String key = null;
		Element[] childs = getChildElements(elm);
		
		for(Element e : childs) {
			String tagName = e.getTagName();
			String value = e.getTextContent();
			
		    if(tagName.equals("name") || tagName.equals("id")) { 
		    	key = value;
		    	break;
		    }
		}
		return key;
	}
	
	/**
	 * Repeats the constructor's engine step and depends on mainConfig, hybridConfig and their
	 * loaded flags already being set.
	 */
	private HashMap loadEngines(Context context) {
		HashMap mainEngines = null;
		if(this.mainConfigLoaded) {
			Element e = this.mainConfig.getElement("mxp/engine");
			if(e!=null) {
				mainEngines = parseEngines(e);
	    	}
		} else {
			MxpLogger.system("fail to load xml file : " + this.configFileName);
		}
		HashMap hybridEngines = null;
		if(this.hybridConfigLoaded) {
			Element e = this.hybridConfig.getElement("mxp/engine");
			if(e!=null) {
				hybridEngines = parseEngines(e);
	    	}
		} else {
			MxpLogger.system("fail to load xml file : hybridapp.xml");
		}
		
		return mergeConfigs(mainEngines, hybridEngines);
	}
	
	/**********************************************************************
	* 두개의 HashMap의 내용을 merge(origin, new)
	* 
	* private HashMap mergeConfigs(HashMap h1, HashMap h2)
	* @param h1, h2 : merge 대상의 HashMap
	* @return : 두개의 HashMap이 merge 된 결과의 HashMap
	**********************************************************************/
	private HashMap mergeConfigs(HashMap h1, HashMap h2) {
		// h1 is changed in place and returned, and nested maps are merged into h1's own inner
		// maps. That is why the recursive call's return value can be ignored. If h1 is null, h2 is
		// returned as is, which may also be null.
		HashMap result;

		if(h1==null) {
			result = h2;	
		} else if (h2==null || h2.size()==0) {
			result = h1;
		} else {
			result = h1;

			// h2 의 각 key에 대응하는 처리
			Iterator keys = h2.keySet().iterator();
			while (keys.hasNext()) {
				String key = (String)keys.next();
				Object o1 = result.get(key);
				Object o2 = h2.get(key);
				
				// A key mapped to null in h1 counts as absent, so h2's value is simply inserted.
				if (o1!=null) {
					// h2 에 포함된 key가 h1에 있다
					if (o1 instanceof HashMap && o2 instanceof HashMap) {
						// 두개가 모두 HashMap 인 경우, 다시 merge
							mergeConfigs((HashMap)o1, (HashMap)o2);
					} else { // 둘 중에 하나가 HashMap이 아닌 경우 h2의 값으로 덮어씀
						// When only one side is a map, the whole value is replaced by h2's, e.g. a
						// string in h1 replaced by a map from h2.
						result.put(key, o2);
					}
				} else {
					// h2 에 포함된 key가 h1에 없다
					if (o2 instanceof HashMap) {
						result.put(key, o2);
					} else {
						// Non-map values are expected to be Strings; any other type would throw
						// ClassCastException here.
						result.put(key, (String)o2);
					}
				}
			}
		} 
		return result;
	}
	
	/**
	 * Keeps only direct Element children in document order, dropping text, whitespace and comment
	 * nodes.
	 */
	private static Element[] getChildElements(Element parent){
	    ArrayList result = new ArrayList();
	    NodeList childNodes = parent.getChildNodes();
	    for(int i=0, size = childNodes.getLength(); i<size; i++){
	      Node child = childNodes.item(i);
	      if(child instanceof Element) result.add(child);
	    }
	    return (Element[])result.toArray(new Element[result.size()]);
	}
	
	private HashMap loadPlugins(Context context) {
		HashMap mainPlugins = null;
		if(this.mainConfigLoaded) {
			Element e = this.mainConfig.getElement("mxp/plugins");
			if(e!=null) {
				mainPlugins = parsePlugins(e);
	    	}
		} else {
			MxpLogger.system("fail to load xml file : " + this.configFileName);
		}
		HashMap hybridPlugins = null;
		if(this.hybridConfigLoaded) {
			Element e = this.hybridConfig.getElement("mxp/plugins");
			if(e!=null) {
				hybridPlugins = parsePlugins(e);
	    	}
		} else {
			MxpLogger.system("fail to load xml file : hybridapp.xml");
		}
		
		return mergeConfigs(mainPlugins, hybridPlugins);
	}
	
	/**
	 * Sorts each event's list in place with PriorityComparator2. Collections.sort is stable, so
	 * entries with equal priority keep the order in which getPluginsByEvent added them.
	 */
	private HashMap sortByPriority(HashMap src) {
		PriorityComparator2 pc = new PriorityComparator2(this);
		Iterator it = src.keySet().iterator();
		
		while(it.hasNext()) {
		    String eventName = (String)it.next();

		    ArrayList aList = (ArrayList)src.get(eventName);
		    Collections.sort(aList, pc);
		    src.put(eventName, aList);
	    }
	    return src;

	}
	
	/**
	 * Each named child becomes name mapped to its parsed map, with non-empty event and priority
	 * attributes added as strings. For example, <item event="start"
	 * priority="1"><name>a</name><class>X</class></item> yields a mapped to {name:a, class:X,
	 * event:start, priority:1}. A repeated name keeps the later child.
	 */
	private HashMap parseEntries(Element e) {
		HashMap entries = new HashMap();
	    Element[] childs = getChildElements(e);

	    for(Element child : childs){
	    	String name = getElementName(child);
	    	String event = "";
	    	String priority = "";
	      
	    	if(child.hasAttribute("event"))
	    		event = child.getAttribute("event"); 
	      
	    	if(child.hasAttribute("priority"))
	    		priority = child.getAttribute("priority");
	      
	    	// Children without a name or id element are dropped entirely, including their event
	    	// and priority attributes.
	    	if(name != null) {
	    		HashMap map = parseElement(child);
	    		if(!"".equals(event))
	    			map.put("event", event);
	    		if(!"".equals(priority))
	    			map.put("priority", priority);
		        
	    		entries.put(name, map); 
	    	}
	    }
	    return entries;
	}
	
	private HashMap loadProjects(Context context) {
		
		HashMap mainProjects = null;
		HashMap hybridProjects = null;
		if(this.mainConfigLoaded) {
			Element e = this.mainConfig.getElement("mxp/project"); 
	    	if(e!=null) {
	    		mainProjects = parseProjects(e);
	    	}
		} else {
			MxpLogger.system("fail to load xml file : " + this.configFileName);
		}
		
		if(this.hybridConfigLoaded) {
			Element e = this.hybridConfig.getElement("mxp/project"); 
	    	if(e!=null) {
	    		hybridProjects = parseProjects(e);
	    	}
		} else {
			MxpLogger.system("fail to load xml file : hybridapp.xml");
		}
 	    // mxp-configuration.xml 과 hybridapp.xml의 내용을 merge
 	    return mergeConfigs(mainProjects, hybridProjects);
	}
	
	/**
	 * plugins 영역의 listener / logger / hybrid 항목을 분석하여, 해쉬맵으로 만들어서 반환함. 
	 * 
	 * private HashMap parsePlugins(Element)
	 * 
	 * @param Element e: 분석할 대상 element
	 * @return HashMap : (key, data) => (plugin 종류, 항목별 해쉬맵)
	 **/
	private HashMap parsePlugins(Element e) {
	    // Only listener, logger and hybrid children are kept; other tags are ignored, and a
	    // repeated tag replaces the earlier one's entries.
	    HashMap plugins = new HashMap();
	    Element[] childs = getChildElements(e);

	    for(Element child : childs){
	      String child_name = child.getTagName();
	      
	      if(child_name.equals("listener")) {
	        plugins.put(child_name, parseEntries(child));
	      }
	      else if(child_name.equals("logger")) {
	        plugins.put(child_name, parseEntries(child));
	      }
	      else if(child_name.equals("hybrid")) {
	        plugins.put(child_name, parseEntries(child));
	      }
	    }
	    return plugins;
	}
	
	/**
	 * 인자로 넘어온 플러그인 name이 있는지 확인한다. 
	 * 
	 * private static boolean isKnownPlugin(String)
	 * 
	 * @param String name: 플러그인 명
	 * @return boolean result : 해당 플러그인 존재 여부
	 **/    
	private static boolean isKnownPlugin(String name) {
    	return ConfigKeys.KEYS.contains(name);
	}
	
	/**
	 * element의 하위 노드 존재 여부
	 * 
	 * static private boolean hasChildElements(Element parent)
	 * @param parent : 확인하고자 하는 Element
	 * @return boolean result: 인자로 전달받은 Element의 하위 노드 존재 여부
	 **/
	private static boolean hasChildElements(Element parent) {
	    // Returns true at the first Element child. Text-only content gives false, which parseNode
	    // uses to decide between a nested map and a plain text value.
	    boolean result = false;
	    NodeList childNodes = parent.getChildNodes();
	    for(int i=0, size = childNodes.getLength(); i<size; i++){
	      Node child = childNodes.item(i);
	      if(child instanceof Element) {
	        result = true;
	        break;
	      }
	    }
	    return result;
	}
	
	/**
	 * Repeats the constructor's security step using the same loaded configs and flags.
	 */
	private HashMap loadSecurities(Context context) {
		HashMap mainSecurities = null;
		if(this.mainConfigLoaded) {
			Element e = this.mainConfig.getElement("mxp/securities");
			if(e!=null) {
				mainSecurities = parseSecurities(e);
	    	}
		} else {
			MxpLogger.system("fail to load xml file : " + this.configFileName);
		}
		HashMap hybridSecurities = null;
		if(this.hybridConfigLoaded) {
			Element e = this.hybridConfig.getElement("mxp/securities");
			if(e!=null) {
				hybridSecurities = parseSecurities(e);
	    	}
		} else {
			MxpLogger.system("fail to load xml file : hybridapp.xml");
		}
		
		return mergeConfigs(mainSecurities, hybridSecurities);
	}
	
	/**
	 * Children without a name or id are skipped, and duplicate names keep the last one parsed.
	 */
	private HashMap parseEngines(Element e) {
		HashMap engines = new HashMap();
		Element[] childs = getChildElements(e);
	    
		for(Element child : childs) {
			String name = getElementName(child);
			if(name != null) {
				HashMap map = parseElement(child);
	        	engines.put(name, map); 
			}
		}
		return engines;
	}
	
	/**
	 * Merges every child's parsed map into one flat map, so later children overwrite same-named
	 * keys. A leaf such as <appName>X</appName> contributes appName mapped to X. Platform children
	 * count only when their name attribute is android.
	 */
	private HashMap parseProjects(Element e) {
		HashMap projects = new HashMap();
	    Element[] childs = getChildElements(e);

	    for(Element child : childs){
	      String child_name = child.getTagName();

	      if(child_name.equals("platform")) {
	        if(isAndroidPlatform(child)) {
	        	projects.putAll(parseElement(child));
	        }
	        continue;
	      }
	      projects.putAll(parseElement(child));
	    }
	    return projects;
	}
	
	/**
	 * Merges parseNode's map with android platform settings and then with the configuration
	 * entries. A direct child wins over a configuration entry of the same name, while android
	 * platform values overwrite direct children.
	 */
	private HashMap parseElement(Element e) {
	    HashMap configs = null;
	    HashMap platformConfigs = null;
	    HashMap conf = null;
	    HashMap config = parseNode(e);
	    
	    if(hasAndroidPlatform(e)) {
			Element[] childs = getChildElements(e);
			platformConfigs = new HashMap();
			boolean found = false;
			for(Element child : childs){
				//use configuration section in platform
				if(getChildElements(child).length == 0){
					platformConfigs.put(child.getTagName(), child.getTextContent());
				}else if(isAndroidPlatform(child)){
					platformConfigs.putAll(parseNode(child));
					found = true;
					// Stops at the first android block, so leaf siblings after it are not
					// collected into platformConfigs.
					break;
				}
			}
			// android platform 블록이 없으면 platform 설정을 사용하지 않음
			if(!found)
				platformConfigs = null;
	    }
	    if(platformConfigs != null) {
			if(config != null && config.size() != 0) {	    	
		    	// "conf" is removed from both maps so it is not copied as a plain value by the
		    	// putAll below.
		    	HashMap platformConf = (HashMap)platformConfigs.remove("conf");
		        
		    	conf = (HashMap)config.remove("conf");
		    
		    	if(conf != null)
		        	conf.putAll(platformConf);
		    	
			    if(config != null) {
			    	// Platform values overwrite same-named keys parsed from the element itself.
			    	config.putAll(platformConfigs);
			    	configs = config;
			    } else {
			    	configs = config;
			    }
			} else {
				platformConfigs.get("conf");
			}
	    } else {
	    	//conf
	    	conf = (HashMap)config.remove("conf");
	    	configs = config;
	    }
	    // Configuration entries only fill missing keys, e.g. config {timeout:10} with conf
	    // {timeout:5, retry:3} gives {timeout:10, retry:3}.
	    if(conf != null) {
	    	for(Iterator key = conf.keySet().iterator(); key.hasNext();) {
	    		Object k = key.next();
	    		if(!configs.containsKey(k)) {
	    			configs.put(k, conf.get(k));
	    		}
	    	}
	    }
	    
	    return configs;
	}

  /**
   * A leaf gives {tag:text}. Otherwise, platform children are skipped, configuration children are
   * flattened into conf, children with elements recurse, and other children map to their text.
   * Every returned map, nested ones included, carries a "conf" key, even if that map is empty.
   */
  private HashMap parseNode(Element e){
    HashMap config = new HashMap();
  	HashMap conf = new HashMap();
    Element[] childs = getChildElements(e);
    
  	if(childs.length == 0){
  		String node_name = e.getTagName();
      config.put(node_name, e.getTextContent());
  	}else{
      for(Element child : childs){
        String child_name = child.getTagName();
    		 
        if(child_name.equals("platform")) continue; 
  		  else if(child_name.equals("configuration")) {
  			NodeList nodes = child.getChildNodes();
  			HashMap confs = nodeListToMap(nodes);
  			conf.putAll(confs);
  		  }
  		  else if(hasChildElements(child))
          config.put(child_name, parseNode(child));
  		  else
          config.put(child_name, child.getTextContent());
      }
    }
    config.put("conf", conf);
    return config;
  }

	/**
	 * Collects leaf children up to the first child whose name is android, adds that child's parsed
	 * map, and returns the result; it returns null when no android child exists.
	 */
	private HashMap parseConfigBlock(Element e) {
	    Element[] childs = getChildElements(e);
	    HashMap configblock = new HashMap();

	    for(Element child : childs) {
	      //use configuration section in platform
	      if(getChildElements(child).length == 0){
	        configblock.put(child.getTagName(), child.getTextContent());
	      }else if(isAndroidPlatform(child)) {
	        configblock.putAll(parseNode(child));
	        return configblock;
	      }
	    }
	    return null;
	}
	
	@Override
	public final String getProperty(String key){
		// Returns "" for an unknown key or no project data. The stored value is cast to String, so
		// a key holding a nested map would throw.
		String property = "";
		if(this.projects != null) {
			if(this.projects.containsKey(key)){
				property = (String) this.projects.get(key);
			}
		}
		return property;
	}
		  
	@Override
	public final String getEngineProperty(String key1, String key2) {
		// Two-level lookup, engine name then setting name, that returns "" when either level is
		// missing.
		String value = "";
		if(this.engines != null) {
			if(this.engines.containsKey(key1)){
				HashMap map = (HashMap) engines.get(key1);
				if(map.containsKey(key2))
					value = (String)map.get(key2);
			}
		}
		return value;
	}
	  
	@Override
	  public final ArrayList getEventHandlers(String eventType) {
		// Returns null, not an empty list, when no enabled plugin handles eventType;
		// getPluginClasses relies on this.
		ArrayList eventHandlers = null;
		if(this.eventMap.containsKey(eventType)) {
			eventHandlers = (ArrayList)this.eventMap.get(eventType);
		}
	    return eventHandlers; 
	}
	
	@Override
	public final HashMap getEngineConfig(){
		// Returns the internal map itself, so changes made by callers are seen by every other
		// getter.
		return this.engines;
	}
	
	/**********************************************************************
	* eventType별 listener를 미리 정리함
	* 
	* public final HashMap getPluginsByEvent(HashMap plugins)
	* @param map : 분석할 대상 데이터가 들어있는 HashMap
	* @return HashMap : (key, data) => (eventType, ArrayList(pluginEntry))
	**********************************************************************/
	@Override
	public final HashMap getPluginsByEvent(HashMap map){
        // Builds event type to entry list: listener and hybrid entries need an event attribute,
        // while every logger entry is grouped under "log" whatever its event. An absent enable
        // means enabled, a text enable goes through Boolean.parseBoolean ("TRUE" is true, "yes" is
        // false), and an enable with child elements counts as disabled.
        HashMap eventMap = new HashMap();
        
        Iterator iterator = map.keySet().iterator();
        while(iterator.hasNext()){
         String type = (String)iterator.next();
         // Every category value must itself be a map of entry name to entry map, as parsePlugins
         // builds it.
         HashMap plugins = (HashMap)map.get(type);

         Iterator entries = plugins.keySet().iterator();
         while(entries.hasNext()){
          String key = (String)entries.next();
          HashMap entry = (HashMap)plugins.get(key);
          
          if(entry.containsKey("event") || "logger".equals(type)){
           boolean enabled = false;
           
           if(entry.containsKey("enable")){
            Object obj = entry.get("enable");
            if(!(obj instanceof HashMap)){
              enabled = Boolean.parseBoolean((String)entry.get("enable"));
            }
           }else{
            enabled = true; //default : enable
           }
           
           if(enabled){
            String eventType = ("logger".equals(type)) ?  "log" : (String)entry.get("event");
            
            // Entries are appended in HashMap iteration order; sortByPriority then orders each
            // list by priority.
            if(eventMap.containsKey(eventType)){
             ArrayList aList = (ArrayList)eventMap.get(eventType);
             aList.add(entry);
             eventMap.put(eventType, aList);
            } else {
             ArrayList aList = new ArrayList();
             aList.add(entry);
             eventMap.put(eventType, aList);
            }
           }
          }
         }
        }
        
        return sortByPriority(eventMap);
	}
	  
	@Override
	public final HashMap nodeListToMap(NodeList nl){
	    // Every node that is neither text nor a comment, elements included, is stored by node name
	    // with its full text content. Repeated names keep the last one. Any exception stops the
	    // loop and returns whatever was collected so far.
	    HashMap map = new HashMap();
	    try{
	      for(int i=0, size = nl.getLength(); i<size; i++){
	        Node node = nl.item(i);
	        if(node.getNodeType() == Node.TEXT_NODE) continue;
	        if(node.getNodeType() == Node.COMMENT_NODE) continue;
	        String key = node.getNodeName();
	        String val = node.getTextContent();

	        map.put(key, val);
	      }
	    }catch(Exception e){
	      // key, value 추출 실패 시...
	    }
	    return map;
	}
	
	@Override
	public final boolean hasEngine(String engName) {
		// An absent engine section counts as having no engines.
		if(this.engines == null)
			  return false;
		return this.engines.containsKey(engName);
	}
	
	/**
	 * name 속성 값이 android 로 설정된 하위 element가 있는지 확인
	 * 
	 * public final boolean hasAndroidPlatform(Element e)
	 * @param e : Plugin 설정 값을 갖고 있는 Element
	 * @return boolean result: name 속성 값이 android 로 설정된 것이 있는지 여부 
	 **/
	@Override
	public final boolean hasAndroidPlatform(Element e){
	    // Checks direct element children of any tag name, not only platform, for a name attribute
	    // exactly equal to "android".
	    boolean result = false;
	    NodeList childs = e.getChildNodes();
	    for(int i=0, size = childs.getLength(); i<size; i++){
	      Node child = childs.item(i);
	      if(!(child instanceof Element)) continue;
	      Element platform = (Element)child;
	      if(platform.hasAttribute("name") && platform.getAttribute("name").equals("android")){
	        result = true;
	        break;
	      }
	    }
	    return result;
	}
	
	  @Override
	  public final String getPluginProperty(String category, String property){
	    String value = "";
	    
	    if(this.plugins == null){
	      // 플러그인 설정이 없는 경우 기본 값 반환
	    }else {
	      // Categories are checked in the order logger, listener, hybrid, and each match
	      // overwrites o. A name found in several categories therefore takes the last one's value,
	      // even when that value is null.
	      HashMap loggers = (HashMap)this.plugins.get("logger");
	      HashMap listeners = (HashMap)this.plugins.get("listener");
	      HashMap hybrids = (HashMap)this.plugins.get("hybrid");
	      Object o = "";
	      
		  if(loggers != null && loggers.containsKey(category)) {
			  HashMap loggerList = (HashMap)loggers.get(category);
			  o = loggerList.get(property);
		  }
		  
			if(listeners != null && listeners.containsKey(category)) {
				HashMap listenerList = (HashMap)listeners.get(category);
				o = listenerList.get(property);
			}
			
			if(hybrids != null && hybrids.containsKey(category)) {
				HashMap hybridList = (HashMap)hybrids.get(category);
				o = hybridList.get(property);
			}
			
			// A nested map is returned as its toString text; a missing or non-string value yields
			// "".
			if(o instanceof HashMap) {
				value = ((HashMap)o).toString();
			} else if (o instanceof String) {
				value = (String)o;
			} else {
				value = "";
			}
		}
	    
	    return value;
	}
	  
	  @Override
	  public final ArrayList getPluginClasses(String eventName){
	    // Returns null when the event has no handlers. Otherwise it returns the trimmed class
	    // values in priority order, skipping entries without a class.
	    ArrayList result = null;
	    ArrayList plugins = getEventHandlers(eventName);
	    if(plugins == null) return result;
	    result = new ArrayList();

	    for(int i=0, size = plugins.size(); i<size; i++){
	      HashMap map = (HashMap)plugins.get(i);
	      if(map.containsKey("class"))
	        result.add(((String)map.get("class")).trim());
	    }
	    return result;
	  }
	  
		@Override
		public final HashMap getPluginConfig(){
			return this.plugins;
		}
	  
	  /**
		* plugin 이 있는지 확인
	* 
	* public final boolean hasPlugin(String name)
	* @param name : plugin 명
	* @return : plugin 존재 여부
	**/
		@Override
		public final boolean hasPlugin(String name) {
			boolean exists = false;
			if(this.plugins == null)
				return exists;
			
			HashMap loggers = (HashMap)this.plugins.get("logger");
			HashMap listeners = (HashMap)this.plugins.get("listener");
			HashMap hybrids = (HashMap)this.plugins.get("hybrid");
		
			// True if the name appears as an entry in any of the three plugin categories.
			exists = (loggers != null && loggers.containsKey(name)) || (listeners != null && listeners.containsKey(name)) || (hybrids != null && hybrids.containsKey(name));
			return exists;
		}
		
		/**
		* name 에 android가 설정된 것이 있는지 확인
		* 
		* public final boolean isAndroidPlatform(Element e)
		* @param e : 체크할 대상 element
		* @return boolean result: name 에 android가 설정된 것 여부
		**/
		@Override
		public final boolean isAndroidPlatform(Element e){
		    boolean result = false;
		    // Exact, case-sensitive match, so "Android" does not count.
		    if(e.hasAttribute("name") && e.getAttribute("name").equals("android")) 
		        result = true;
		    
		    return result;
		}

		@Override
		public final String getSecurityProperty(String key1, String key2) {
			// For example, getSecurityProperty("devicePolicies", "type") returns the group's type
			// attribute. Other keys hold policy maps, and the String cast would fail for them.
			String value = "";
			if(this.securities != null) {
				if(this.securities.containsKey(key1)){
					HashMap map = (HashMap)this.securities.get(key1);
					if(map.containsKey(key2))
						value = (String)map.get(key2);
				}
			}
			return value;
		}
		
		/**********************************************************************
		* mxp-configuration.xml 중 securities 영역에 대해, 데이터를 읽어들여 HashMap을 만듬 
		* 
		* private HashMap parseSecurities(Element e)
		* @param e : 분석할 대상 data
		* @return HashMap : (key, data) => (devicePolicies, 해쉬맵)
		**********************************************************************/
		private HashMap parseSecurities(Element e) {
			// All devicePolicies groups share one policies map, so several groups merge together,
			// and the last non-empty type attribute wins.
			HashMap securities = new HashMap();
			// key : devicePolicies(only)
			// value : device name >> property k-v pair
		    
			HashMap policies = new HashMap();
			Element[] childs = getChildElements(e);

			for(Element child : childs) {
				String child_name = child.getTagName(); //group 명
				
				if(child_name.equals("devicePolicies")) {
					String type = "";
					if(child.hasAttribute("type")) {
						type = child.getAttribute("type");
					}
					
					//1. 하위 element 개수 만큼..
					Element[] childs2 = getChildElements(child);
					for(Element child2 : childs2) {
						//1.1. 이름 추출 후.. HashMap 형태로 데이터 구성하여 저장.
						String key = getElementName(child2);
						if(key != null) {
							policies.put(key, parseElement(child2));
							// "type" is stored next to policy names in the same map, and is only
							// written when the group has at least one named child.
							if(!"".equals(type)) {
								policies.put("type", type);
							}
						}
					}
					securities.put(child_name, policies);
				}
			}
		    return securities;
		}

		@Override
		public final HashMap getSecurityConfig() {
			return this.securities;
		}

		@Override
		public final HashMap getEventMap() {
			return this.eventMap;
		}
}
