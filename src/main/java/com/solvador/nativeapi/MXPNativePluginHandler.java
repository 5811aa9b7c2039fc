/*
 * Acts as one dispatcher that implements every native plugin interface by forwarding each callback
 * to ordered lists of plugins. The constructor registers built-in plugins, some only when the
 * configuration store enables them. It then creates further plugins by reflection from the
 * class-name arrays in MxpBaseProperties and files each one into every list whose interface it
 * implements. Most callbacks run as a chain: plugins are called in list order, the first false
 * stops the chain and is returned, and a plugin that throws is skipped. Push-bridge and
 * transaction-log queries instead return the answer of the first plugin that implements the extra
 * interface and does not throw.
 */
package com.solvador.nativeapi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvador.ApplicationHandlerIntf;
import com.solvador.command.MXPBaseActivity;
import com.solvador.command.MxpBaseProperties;
import com.solvador.command.plugin.AppLifecyclePlugin;
import com.solvador.command.plugin.WebEnginePlugin;
import com.solvador.command.plugin.PageLoadPlugin;
import com.solvador.command.localnotification.MLocalNotification;
import com.solvador.configuration.ConfigFactory;
import com.solvador.configuration.ConfigurationStore;
import com.solvador.log.LogConsoleHandler;
import com.solvador.log.LogFileHandler;
import com.solvador.log.profile.ProfileConsoleHandler;
import com.solvador.log.profile.ProfileLogFileHandler;
import com.solvador.nativeapi.app.MXPAppContextPluginIF;
import com.solvador.nativeapi.keycode.MXPKeyPluginIF;
import com.solvador.nativeapi.localnotification.MXPLocalNotificationPluginIF;
import com.solvador.nativeapi.log.MXPLogPluginIF;
import com.solvador.nativeapi.log.MXPLogTransactionIF;
import com.solvador.nativeapi.mdm.MXPMDMPluginIF;
import com.solvador.nativeapi.menu.MXPMenuPluginIF;
import com.solvador.nativeapi.push.MXPPushPluginForBridgeCallbackIF;
import com.solvador.nativeapi.push.MXPPushPluginForBridgeIF;
import com.solvador.nativeapi.push.MXPPushPluginIF;
import com.solvador.nativeapi.webview.MXPHybridEnginePluginIF;
import com.solvador.nativeapi.webview.MXPWebViewPluginIF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 插件总的处理类。
 * 
 */
public  class MXPNativePluginHandler implements MXPAppContextPluginIF, 
                                                MXPKeyPluginIF, 
                                                MXPLocalNotificationPluginIF, 
                                                MXPLogPluginIF, 
                                                MXPLogTransactionIF, 
                                                MXPMDMPluginIF, 
                                                MXPMenuPluginIF, 
                                                MXPPushPluginForBridgeIF, 
                                                MXPPushPluginIF, 
                                                MXPHybridEnginePluginIF, 
                                                MXPWebViewPluginIF {
    
    /** 用于存储Application层插件对象的列表 */
    private ArrayList appPlugins = null;
    
    /** 用于存储KeyCode的列表 */
    private ArrayList keyPlugins = null;
    
    /** 用于存储Log的列表 */
    private ArrayList logPlugins = null;
    
    /** 用于存储Menu的列表 */
    private ArrayList menuPlugins = null;
    
    /** 用于存储WebView的列表 */
    private ArrayList webviewPlugins = null;
    
    /** 用于存储Js接口的列表 */
    private ArrayList jsPlugins = null;
    
    /** 用于存储Push的列表 */
    private ArrayList pushPlugins = null;
    
    /** 用于存储MDM的列表 */
    private ArrayList mdmPlugins = null;
    
    /** 用于存储LocalNotification的列表 */
    private ArrayList localNotificationPlugins = null;
    
    /** 用于存储ApplicationHandler的列表 */
    private ArrayList deprecatedApplicationHandlers = null;
    
    /**
     * 构造方法，完成所有插件的注册
     * 
     * @param context 上下文环境
     */
    public MXPNativePluginHandler(Context context) {
        // The built-in plugins are created and given the context before the lists exist. They are
        // filed into lists further down, so their positions in each list depend on the order of
        // the adds below.
        AppLifecyclePlugin applicationHandlerDefaultPlugin = new AppLifecyclePlugin();
        applicationHandlerDefaultPlugin.setContext(context);
        
        WebEnginePlugin webViewCreateDefaultPlugin = new WebEnginePlugin();
        webViewCreateDefaultPlugin.setContext(context);
        
        PageLoadPlugin pageLoadDefaultPlugin = new PageLoadPlugin();
        pageLoadDefaultPlugin.setContext(context);
        
        // Every list is created here, before any add, so no dispatch method ever sees a null list;
        // an empty list makes a chain method return true.
        appPlugins = new ArrayList();
        localNotificationPlugins = new ArrayList();
        logPlugins = new ArrayList();
        webviewPlugins = new ArrayList();
        jsPlugins = new ArrayList();
        mdmPlugins = new ArrayList();
        pushPlugins = new ArrayList();
        menuPlugins = new ArrayList();
        keyPlugins = new ArrayList();
        deprecatedApplicationHandlers = new ArrayList();
        
        // When the lock check passes, the lock plugin is the first entry of appPlugins and runs
        // before the default lifecycle plugin. Only a configured MXPMAMPlugin, inserted at index 0
        // later, can get ahead of it.
        if (isLockEnable(context)) {
            com.solvador.command.lock.LockPlugin lockPlugin = new com.solvador.command.lock.LockPlugin();
            appPlugins.add(lockPlugin);
        }
        
        // The default lifecycle plugin is always registered, after the optional lock plugin and
        // before the optional local notification and loading plugins.
        appPlugins.add(applicationHandlerDefaultPlugin);
        
        // The local notification plugin is put into two lists, so it receives both the app
        // lifecycle callbacks and the local notification callbacks.
        if (isLocalNotificationEnable(context)) {
            MLocalNotification localNotification = new MLocalNotification();
            localNotification.setContext(context);
            appPlugins.add(localNotification);
            localNotificationPlugins.add(localNotification);
        }
        
        // The loading plugin is likewise shared by appPlugins and webviewPlugins. Because it is
        // added before pageLoadDefaultPlugin, it sees every page callback ahead of the default
        // page-load plugin.
        if (isLoadingEnable(context)) {
            com.solvador.command.loading.LoadingPlugin loading = new com.solvador.command.loading.LoadingPlugin();
            loading.setContext(context);
            appPlugins.add(loading);
            webviewPlugins.add(loading);
        }
        
        // pageLoadDefaultPlugin follows the optional loading plugin. Configured webview plugins
        // are appended after it, while addWebviewPlugin inserts ahead of everything.
        webviewPlugins.add(pageLoadDefaultPlugin);
        // The default engine plugin must be in jsPlugins before loadConfiguration runs. Bridge
        // plugins are inserted at size() - 1, which keeps this entry last; on an empty list that
        // index would be -1.
        jsPlugins.add(webViewCreateDefaultPlugin);
        
        // Reflective loading comes last, so configured plugins are placed relative to the built-in
        // ones already registered above.
        loadConfiguration(context);
    }
    
    /**
     * 读取配置判断是否启用Loading插件
     * 
     * @return boolean 
     */
    private boolean isLoadingEnable(Context context) {
        ConfigurationStore cs = ConfigFactory.getInstance(context);
        boolean hasPlugin = cs.hasPlugin("loading");
        // Trimming and lower-casing make values such as " True " or "TRUE" count as enabled, while
        // "yes" or "1" do not.
        String enable = cs.getPluginProperty("loading", "enable").trim().toLowerCase();
        // Both conditions are needed: an enable property of true without a plugin entry in the
        // store still leaves the loading plugin off.
        return hasPlugin && "true".equals(enable);
    }
    
    /**
     * 读取配置判断是否启用LocalNotification插件
     * 
     * @return boolean 
     */
    private boolean isLocalNotificationEnable(Context context) {
        ConfigurationStore cs = ConfigFactory.getInstance(context);
        // Same rule as the loading check, keyed by localNotification; the result decides whether
        // MLocalNotification is created at all.
        boolean hasPlugin = cs.hasPlugin("localNotification");
        String enable = cs.getPluginProperty("localNotification", "enable").trim().toLowerCase();
        // When this is false, localNotificationPlugins stays empty, because nothing else in this
        // class adds to that list.
        return hasPlugin && "true".equals(enable);
    }
    
    /**
     * 读取配置判断是否启用Lock插件
     * 
     * @return boolean 
     */
    private boolean isLockEnable(Context context) {
        ConfigurationStore cs = ConfigFactory.getInstance(context);
        // Same rule again with the key lock. The check runs before any other add in the
        // constructor, which is why an enabled lock plugin lands at index 0.
        boolean hasPlugin = cs.hasPlugin("lock");
        String enable = cs.getPluginProperty("lock", "enable").trim().toLowerCase();
        return hasPlugin && "true".equals(enable);
    }
    
    /**
     * 初始化插件，其中将通过Java反射方式取得插件类的实例并转变为相应的插件接口类。
     * 
     */
    private void loadConfiguration(Context context) {
        // 读取Application层插件
        if (MxpBaseProperties.nativePluginApp != null) {
            // Each class name is loaded and instantiated through its no-argument constructor. Any
            // failure skips that name silently in the catch below: an unknown class, a class
            // without an accessible no-argument constructor, or an object that is not an
            // MXPNativePluginIF.
            for (String classname : MxpBaseProperties.nativePluginApp) {
                try {
                    Class addAction = Class.forName(classname);
                    MXPNativePluginIF objAddAction = (MXPNativePluginIF) addAction.newInstance();
                    // Only plugins extending MXPNativePlugin receive the context; other
                    // MXPNativePluginIF implementations are registered without it.
                    if (objAddAction instanceof MXPNativePlugin) {
                        ((MXPNativePlugin) objAddAction).setContext(context);
                    }
                    
                    // An object that implements both ApplicationHandlerIntf and
                    // MXPAppContextPluginIF goes into both lists. For onApplicationCreate,
                    // onConfigurationChange and onMemoryLow it is then called once through each
                    // interface.
                    if (objAddAction instanceof ApplicationHandlerIntf) {
                        deprecatedApplicationHandlers.add((ApplicationHandlerIntf) objAddAction);
                    }
                    
                    if (objAddAction instanceof MXPAppContextPluginIF) {
                        // MAM插件放在列表最前面，最先执行
                        if (classname.endsWith("MXPMAMPlugin")) {
                            // The suffix test moves any class name ending in MXPMAMPlugin, in any
                            // package, to index 0; when several names match, the last one loaded
                            // ends up first. Example: with the lock check passing, local
                            // notification and loading off, and names [X, a.MXPMAMPlugin],
                            // appPlugins goes from [lock, default] to [lock, default, X] and then
                            // [a.MXPMAMPlugin, lock, default, X].
                            appPlugins.add(0, (MXPAppContextPluginIF) objAddAction);
                        } else {
                            // All other app plugins are appended in configured order, after every
                            // built-in entry.
                            appPlugins.add((MXPAppContextPluginIF) objAddAction);
                        }
                    }
                } catch (Throwable ncde) {
                }
            }
        }
        
        // 读取Js接口注册表
        if (MxpBaseProperties.nativePluginBridge != null) {
            // Bridge classes are loaded the same way. An object that is not an
            // MXPHybridEnginePluginIF is created but kept in no list.
            for (String classname : MxpBaseProperties.nativePluginBridge) {
                try {
                    Class addAction = Class.forName(classname);
                    MXPNativePluginIF objAddAction = (MXPNativePluginIF) addAction.newInstance();
                    if (objAddAction instanceof MXPNativePlugin) {
                        ((MXPNativePlugin) objAddAction).setContext(context);
                    }
                    
                    if (objAddAction instanceof MXPHybridEnginePluginIF) {
                        // Inserting at size() - 1 places each bridge plugin just before the last
                        // entry, the built-in WebEnginePlugin, and keeps configured order.
                        // Example: [engine], then A at index 0 gives [A, engine], then B at index
                        // 1 gives [A, B, engine].
                        jsPlugins.add(jsPlugins.size() - 1, (MXPHybridEnginePluginIF) objAddAction);
                    }
                } catch (Throwable ncde) {
                }
            }
        }
        
        // 读取KeyCode接口注册表
        if (MxpBaseProperties.nativePluginKeyCode != null) {
            // keyPlugins is filled only from this array: no built-in key plugin exists, so with no
            // names configured onKeyDown returns true for every key.
            for (String classname : MxpBaseProperties.nativePluginKeyCode) {
                try {
                    Class addAction = Class.forName(classname);
                    MXPNativePluginIF objAddAction = (MXPNativePluginIF) addAction.newInstance();
                    if (objAddAction instanceof MXPNativePlugin) {
                        ((MXPNativePlugin) objAddAction).setContext(context);
                    }
                    
                    if (objAddAction instanceof MXPKeyPluginIF) {
                        // Key plugins are appended in configured order, which is the order
                        // onKeyDown consults them.
                        keyPlugins.add((MXPKeyPluginIF) objAddAction);
                    }
                } catch (Throwable ncde) {
                }
            }
        }
        
        // 读取Log接口注册表
        if (MxpBaseProperties.nativePluginLog != null) {
            // Log classes are loaded as above. Only objects implementing MXPLogPluginIF reach the
            // profile substitution and the list.
            for (String classname : MxpBaseProperties.nativePluginLog) {
                try {
                    Class addAction = Class.forName(classname);
                    MXPNativePluginIF objAddAction = (MXPNativePluginIF) addAction.newInstance();
                    if (objAddAction instanceof MXPNativePlugin) {
                        ((MXPNativePlugin) objAddAction).setContext(context);
                    }
                    
                    if (objAddAction instanceof MXPLogPluginIF) {
                        // 日志级别为6时改用Profile日志插件
                        if (MxpBaseProperties.ConsoleLogLevel == 6 || MxpBaseProperties.FileLogLevel == 6) {
                            // When a level is 6, the object created first serves only for the type
                            // test. The stored plugin is a new instance of the class name returned
                            // by processLogProfilePlugin, and that name is unchanged for anything
                            // other than the two stock handlers.
                            classname = processLogProfilePlugin(classname);
                            addAction = Class.forName(classname);
                            objAddAction = (MXPNativePluginIF) addAction.newInstance();
                        }
                        
                        // Log plugins are appended in configured order; each log callback walks
                        // this list from the start.
                        logPlugins.add((MXPLogPluginIF) objAddAction);
                    }
                } catch (Throwable ncde) {
                }
            }
        }
        
        // 读取MDM接口注册表
        if (MxpBaseProperties.nativePluginMDM != null) {
            // mdmPlugins is filled only from this array, so onDelete has nothing to call unless
            // MDM classes are configured.
            for (String classname : MxpBaseProperties.nativePluginMDM) {
                try {
                    Class addAction = Class.forName(classname);
                    MXPNativePluginIF objAddAction = (MXPNativePluginIF) addAction.newInstance();
                    if (objAddAction instanceof MXPNativePlugin) {
                        ((MXPNativePlugin) objAddAction).setContext(context);
                    }
                    
                    if (objAddAction instanceof MXPMDMPluginIF) {
                        mdmPlugins.add((MXPMDMPluginIF) objAddAction);
                    }
                } catch (Throwable ncde) {
                }
            }
        }
        
        // 读取Menu接口注册表
        if (MxpBaseProperties.nativePluginMenu != null) {
            // Menu plugins also come only from configuration; with none, the three menu callbacks
            // return true without doing anything.
            for (String classname : MxpBaseProperties.nativePluginMenu) {
                try {
                    Class addAction = Class.forName(classname);
                    MXPNativePluginIF objAddAction = (MXPNativePluginIF) addAction.newInstance();
                    if (objAddAction instanceof MXPNativePlugin) {
                        ((MXPNativePlugin) objAddAction).setContext(context);
                    }
                    
                    if (objAddAction instanceof MXPMenuPluginIF) {
                        menuPlugins.add((MXPMenuPluginIF) objAddAction);
                    }
                } catch (Throwable ncde) {
                }
            }
        }
        
        // 读取Push应用层接口注册表
        if (MxpBaseProperties.nativePluginPush != null) {
            // Only MXPPushPluginIF objects are kept. Those that also implement
            // MXPPushPluginForBridgeIF serve the bridge query methods as well, and the earliest
            // such plugin in this order answers them.
            for (String classname : MxpBaseProperties.nativePluginPush) {
                try {
                    Class addAction = Class.forName(classname);
                    MXPNativePluginIF objAddAction = (MXPNativePluginIF) addAction.newInstance();
                    if (objAddAction instanceof MXPNativePlugin) {
                        ((MXPNativePlugin) objAddAction).setContext(context);
                    }
                    
                    if (objAddAction instanceof MXPPushPluginIF) {
                        pushPlugins.add((MXPPushPluginIF) objAddAction);
                    }
                } catch (Throwable ncde) {
                }
            }
        }
        
        // Configured webview plugins are appended after the built-in loading and page-load
        // plugins, so those built-ins run first in page callbacks unless one of them returns
        // false.
        if (MxpBaseProperties.nativePluginWebview != null) {
            for (String classname : MxpBaseProperties.nativePluginWebview) {
                try {
                    Class clazz = Class.forName(classname);
                    MXPNativePluginIF mp = (MXPNativePluginIF) clazz.newInstance();
                    if (mp instanceof MXPNativePlugin) {
                        ((MXPNativePlugin) mp).setContext(context);
                    }
                    
                    if (mp instanceof MXPWebViewPluginIF) {
                        webviewPlugins.add((MXPWebViewPluginIF) mp);
                    }
                } catch (Throwable ncde) {
                }
            }
        }
    }
    
    /**
     * Maps LogConsoleHandler to ProfileConsoleHandler and LogFileHandler to ProfileLogFileHandler
     * by exact fully qualified name. Any other name, including a subclass of either handler, is
     * returned unchanged.
     */
    private String processLogProfilePlugin(String classname) {
        if (LogConsoleHandler.class.getName().equals(classname)) {
            classname = ProfileConsoleHandler.class.getName();
        } else if (LogFileHandler.class.getName().equals(classname)) {
            classname = ProfileLogFileHandler.class.getName();
        }
        
        return classname;
    }
    
    /**
     * Appends at the end, after the built-in WebEnginePlugin, so a plugin added here runs only if
     * every earlier JS plugin returned true. Adding the same object twice registers it twice.
     */
    public void addJsPlugin(MXPHybridEnginePluginIF plugin) {
        jsPlugins.add(plugin);
    }
    
    /**
     * Inserts at index 0, so the most recently added webview plugin is the first to see each page
     * callback and can stop all others by returning false.
     */
    public void addWebviewPlugin(MXPWebViewPluginIF plugin) {
        webviewPlugins.add(0, plugin);
    }
    
    /**
     * 删除所有Push通知消息数据
     * 
     * @return boolean true 成功，false失败
     */
    @Override
    public boolean deleteAllPushNotificationData() {
        // The first plugin implementing MXPPushPluginForBridgeIF decides the result; later bridge
        // plugins are tried only if it throws. Example: with [P, B1, B2], where P has no bridge
        // interface and B1 returns false, the result is false and B2 is never called. No bridge
        // plugin, or every candidate throwing, gives false.
        for (MXPPushPluginIF mp : (ArrayList<MXPPushPluginIF>) pushPlugins) {
            if (!(mp instanceof MXPPushPluginForBridgeIF)) {
                continue;
            }
            
            try {
                return ((MXPPushPluginForBridgeIF) mp).deleteAllPushNotificationData();
            } catch (Throwable ex) {
                continue;
            }
        }
        return false;
    }
    
    /**
     * 删除一组Push通知数据
     * 
     * @param id ID
     * 
     * @return boolean true 成功，false失败
     */
    @Override
    public boolean deletePushNotificationData(int id) {
        // Same first-responder rule, with id passed through unchanged. A missing bridge plugin and
        // a failed delete both read as false, so the caller cannot tell them apart.
        Iterator it = pushPlugins.iterator();
        
        while (it.hasNext()) {
            MXPPushPluginIF mp = (MXPPushPluginIF) it.next();
            if (!(mp instanceof MXPPushPluginForBridgeIF)) {
                continue;
            }
            
            try {
                return ((MXPPushPluginForBridgeIF) mp).deletePushNotificationData(id);
            } catch (Throwable ex) {
                continue;
            }
        }
        return false;
    }
    
    /**
     * 结束对事务Log的记录
     * 
     * @return boolean true 成功，false失败
     */
    @Override
    public boolean endTransactionLog() {
        // Log plugins without transaction support are passed over. The first one with it decides,
        // and false comes back when there is none or every candidate throws.
        Iterator it = logPlugins.iterator();
        while (it.hasNext()) {
            MXPLogPluginIF mp = (MXPLogPluginIF) it.next();
            try {
                if (!(mp instanceof MXPLogTransactionIF)) {
                    continue;
                }
                
                return ((MXPLogTransactionIF) mp).endTransactionLog();
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return false;
    }
    
    /**
     * 获得Push角标数
     * 
     * @return boolean 提醒操作结果
     */
    @Override
    public boolean getPushNoticationNumber() {
        // The boolean is the outcome reported by the first bridge-capable push plugin, not the
        // count itself. False also covers the case with no bridge plugin.
        Iterator it = pushPlugins.iterator();
        
        while (it.hasNext()) {
            MXPPushPluginIF mp = (MXPPushPluginIF) it.next();
            if (!(mp instanceof MXPPushPluginForBridgeIF)) {
                continue;
            }
            
            try {
                return ((MXPPushPluginForBridgeIF) mp).getPushNoticationNumber();
            } catch (Throwable ex) {
                continue;
            }
        }
        return false;
    }
    
    /**
     * 获得执行结果
     * 
     * @return JSONObject 包含执行结果
     */
    @Override
    public JSONObject getResultData() {
        // Null is the fallback when no bridge plugin answers, so callers must check for null
        // before reading the JSONObject.
        Iterator it = pushPlugins.iterator();
        
        while (it.hasNext()) {
            MXPPushPluginIF mp = (MXPPushPluginIF) it.next();
            if (!(mp instanceof MXPPushPluginForBridgeIF)) {
                continue;
            }
            
            try {
                return ((MXPPushPluginForBridgeIF) mp).getResultData();
            } catch (Throwable ex) {
                continue;
            }
        }
        return null;
    }
    
    /**
     * The fallback is an empty string rather than null. A caller therefore gets the same value
     * when no plugin supports transactions, when every candidate throws, and when the first
     * candidate returns an empty log.
     */
    @Override
    public String getTrasactionLog() {
        Iterator it = logPlugins.iterator();
        while (it.hasNext()) {
            MXPLogPluginIF mp = (MXPLogPluginIF) it.next();
            try {
                if (!(mp instanceof MXPLogTransactionIF)) {
                    continue;
                }
                
                return ((MXPLogTransactionIF) mp).getTrasactionLog();
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return "";
    }
    
    /**
     * returnValue starts true and each app plugin is called in list order; the first false stops
     * the loop and is returned. A throwing plugin is skipped, and returnValue still holds true
     * from the step before, so an exception counts as consent. Example: [A true, B throws, C
     * false, D] calls A, B and C, returns false, and never calls D.
     */
    @Override
    public boolean onActivityResult(MXPBaseActivity activity, int requestCode, int resultCode, Intent data) {
        Iterator it = appPlugins.iterator();
        boolean returnValue = true;
        
        while (it.hasNext()) {
            MXPAppContextPluginIF mp = (MXPAppContextPluginIF) it.next();
            try {
                returnValue = mp.onActivityResult(activity, requestCode, resultCode, data);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        return returnValue;
    }
    
    /**
     * Runs the JS chain, which ends with the built-in WebEnginePlugin unless addJsPlugin has
     * appended more. Any earlier plugin returning false keeps the alert from reaching the later
     * ones.
     */
    @Override
    public boolean onAlertExecute(MXPBaseActivity activity, WebView view, String url, String message, JsResult result) {
        boolean returnValue = true;
        
        for (Iterator it = jsPlugins.iterator(); it.hasNext();) {
            MXPHybridEnginePluginIF mp = (MXPHybridEnginePluginIF) it.next();
            try {
                returnValue = mp.onAlertExecute(activity, view, url, message, result);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        return returnValue;
    }
    
    /**
     * 应用进入后台时调用执行
     * 
     * @param activity 当前页面
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onAppBackground(final MXPBaseActivity activity) {
        // Uses the app chain, where a configured MXPMAMPlugin and then an enabled lock plugin come
        // first. A false from either keeps every later app plugin from seeing the event.
        boolean returnValue = true;
        
        Iterator it = appPlugins.iterator();
        while (it.hasNext()) {
            MXPAppContextPluginIF mp = (MXPAppContextPluginIF) it.next();
            
            try {
                returnValue = mp.onAppBackground(activity);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return returnValue;
    }
    
    /**
     * 页面创建时调用执行
     * 
     * @param activity 当前登录页面
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onAppCreate(final MXPBaseActivity activity, Bundle savedInstanceState) {
        // Once an earlier plugin returns false, plugins later in appPlugins are not called, such
        // as configured plugins placed after the default lifecycle plugin.
        boolean returnValue = true;
        
        Iterator it = appPlugins.iterator();
        while (it.hasNext()) {
            MXPAppContextPluginIF mp = (MXPAppContextPluginIF) it.next();
            
            try {
                returnValue = mp.onAppCreate(activity, savedInstanceState);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return returnValue;
    }
    
    /**
     * Application结束时执行的方法
     * 
     * @param activity 当前页面
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onAppDestroy(final MXPBaseActivity activity) {
        // Destroy runs the same chain. A plugin that needs cleanup on every destroy must not sit
        // behind one that can return false.
        boolean returnValue = true;
        
        Iterator it = appPlugins.iterator();
        while (it.hasNext()) {
            MXPAppContextPluginIF mp = (MXPAppContextPluginIF) it.next();
            try {
                returnValue = mp.onAppDestroy(activity);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return returnValue;
    }
    
    /**
     * 应用进入前台时调用执行
     * 
     * @param activity 当前页面
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onAppForeground(final MXPBaseActivity activity) {
        // Foreground follows the app chain in the same order as background, so the MXPMAMPlugin
        // and lock plugins get the first say in both.
        boolean returnValue = true;
        
        Iterator it = appPlugins.iterator();
        while (it.hasNext()) {
            MXPAppContextPluginIF mp = (MXPAppContextPluginIF) it.next();
            
            try {
                returnValue = mp.onAppForeground(activity);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return returnValue;
    }
    
    /**
     * 处理传入的Intent
     * 
     * @param activity 当前登录页面
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onAppIntent(final MXPBaseActivity activity, Intent intent) {
        // The same Intent object is handed to each plugin in turn, so a change made by one plugin
        // is seen by the ones after it.
        boolean returnValue = true;
        
        Iterator it = appPlugins.iterator();
        while (it.hasNext()) {
            MXPAppContextPluginIF mp = (MXPAppContextPluginIF) it.next();
            
            try {
                returnValue = mp.onAppIntent(activity, intent);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return returnValue;
    }
    
    /**
     * 检测屏幕方向发生变化时调用
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onAppOrientationChange(final MXPBaseActivity activity, Configuration newConfig) {
        // Unlike onConfigurationChange, this goes only to app plugins, with the activity, and does
        // not call the deprecated handlers.
        boolean returnValue = true;
        
        Iterator it = appPlugins.iterator();
        while (it.hasNext()) {
            MXPAppContextPluginIF mp = (MXPAppContextPluginIF) it.next();
            
            try {
                returnValue = mp.onAppOrientationChange(activity, newConfig);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return returnValue;
    }
    
    /**
     * Application入口方法，在Application的onCreate中调用执行
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onApplicationCreate(Application application) {
        // All deprecated ApplicationHandlerIntf handlers run first. Their exceptions are ignored
        // and no result is read, so none of them can stop the chain that follows.
        Iterator dahpIterator = deprecatedApplicationHandlers.iterator();
        while (dahpIterator.hasNext()) {
            ApplicationHandlerIntf mp = (ApplicationHandlerIntf) dahpIterator.next();
            try {
                mp.onCreate(application);
            } catch (Throwable ex) {
            }
        }
        
        // Then appPlugins run as a chain; the deprecated handlers' outcomes have no effect on this
        // value.
        boolean returnValue = true;
        
        Iterator it = appPlugins.iterator();
        while (it.hasNext()) {
            MXPAppContextPluginIF mp = (MXPAppContextPluginIF) it.next();
            
            try {
                returnValue = mp.onApplicationCreate(application);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return returnValue;
    }
    
    /**
     * Bridge requests go through the same JS list as alert, confirm and prompt. Configured bridge
     * plugins are tried before the built-in engine plugin at the end, and all six arguments are
     * forwarded unchanged by this class.
     */
    @Override
    public boolean onBridgeExecute(MXPBaseActivity activity, WebView view, String requestUrl, String jssdkToken, String callbackFunc, String requestParam) {
        boolean returnValue = true;
        
        for (Iterator it = jsPlugins.iterator(); it.hasNext();) {
            MXPHybridEnginePluginIF mp = (MXPHybridEnginePluginIF) it.next();
            try {
                returnValue = mp.onBridgeExecute(activity, view, requestUrl, jssdkToken, callbackFunc, requestParam);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        return returnValue;
    }
    
    /**
     * 系统配置发生变化时调用
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onConfigurationChange(Application application, Configuration newConfig) {
        // Each deprecated handler gets onConfigurationChanged before the app chain runs, and a
        // throwing handler does not stop the others.
        Iterator dahpIterator = deprecatedApplicationHandlers.iterator();
        while (dahpIterator.hasNext()) {
            ApplicationHandlerIntf mp = (ApplicationHandlerIntf) dahpIterator.next();
            try {
                mp.onConfigurationChanged(application, newConfig);
            } catch (Throwable ex) {
            }
        }
        
        // The app chain then runs under onConfigurationChange. A plugin listed in both lists is
        // reached through each method.
        boolean returnValue = true;
        Iterator it = appPlugins.iterator();
        while (it.hasNext()) {
            MXPAppContextPluginIF mp = (MXPAppContextPluginIF) it.next();
            
            try {
                returnValue = mp.onConfigurationChange(application, newConfig);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return returnValue;
    }
    
    /**
     * Confirm dialogs follow the JS chain; true comes back when every plugin returns true or
     * throws.
     */
    @Override
    public boolean onConfirmExecute(MXPBaseActivity activity, WebView view, String url, String message, JsResult result) {
        boolean returnValue = true;
        
        for (Iterator it = jsPlugins.iterator(); it.hasNext();) {
            MXPHybridEnginePluginIF mp = (MXPHybridEnginePluginIF) it.next();
            try {
                returnValue = mp.onConfirmExecute(activity, view, url, message, result);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        return returnValue;
    }
    
    /**
     * 删除MDM信息
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onDelete(Context context) {
        // With no MDM classes configured the list is empty and this returns true without any work.
        boolean returnValue = true;
        
        Iterator it = mdmPlugins.iterator();
        while (it.hasNext()) {
            MXPMDMPluginIF mp = (MXPMDMPluginIF) it.next();
            
            try {
                returnValue = mp.onDelete(context);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return returnValue;
    }
    
    /**
     * 成功获得Device Token时调用
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onDeviceTokenReceive(String deviceToken, String osType, String deviceId, String packageName) {
        // All four strings go to every push plugin in order, not only to the bridge-capable ones,
        // until one returns false.
        boolean returnValue = true;
        
        Iterator it = pushPlugins.iterator();
        while (it.hasNext()) {
            MXPPushPluginIF mp = (MXPPushPluginIF) it.next();
            try {
                returnValue = mp.onDeviceTokenReceive(deviceToken, osType, deviceId, packageName);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        return returnValue;
    }
    
    /**
     * 按下键盘时执行的方法
     * 
     * @param activity 当前页面
     * @param keyCode  通过 keyCode 为 === KeyEvent.KEYCODE_BACK 判断用户是否按下了物理返回键
     * @param event    通过 event.getRepeatCount() 为 === 0 判断用户是否在快速点击。因为 event.getRepeatCount()记录的是用户先前按下同一按键所累计的次数，因此其初始值为 0
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onKeyDown(final MXPBaseActivity activity, int keyCode, KeyEvent event) {
        // Key plugins run in configured order and the chain value is returned; with none
        // configured every key yields true.
        boolean returnValue = true;
        
        Iterator it = keyPlugins.iterator();
        while (it.hasNext()) {
            MXPKeyPluginIF mp = (MXPKeyPluginIF) it.next();
            
            try {
                returnValue = mp.onKeyDown(activity, keyCode, event);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return returnValue;
    }
    
    @Override
    public boolean onLocalNotificationNotify(final MXPBaseActivity activity, Intent intent) {
        // The list holds at most the built-in MLocalNotification, because nothing else in this
        // class adds to it. When that plugin is disabled in configuration this returns true.
        boolean returnValue = true;
        
        Iterator it = localNotificationPlugins.iterator();
        while (it.hasNext()) {
            MXPLocalNotificationPluginIF mp = (MXPLocalNotificationPluginIF) it.next();
            
            try {
                returnValue = mp.onLocalNotificationNotify(activity, intent);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return returnValue;
    }
    
    /**
     * 接收LocalNotification
     * 
     * @param context 上下文环境
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onLocalNotificationReceive(Context context, Intent intent) {
        // Takes a Context instead of an MXPBaseActivity; otherwise it walks the same list as
        // onLocalNotificationNotify with the same chain rule.
        boolean returnValue = true;
        
        Iterator it = localNotificationPlugins.iterator();
        while (it.hasNext()) {
            MXPLocalNotificationPluginIF mp = (MXPLocalNotificationPluginIF) it.next();
            
            try {
                returnValue = mp.onLocalNotificationReceive(context, intent);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return returnValue;
    }
    
    /**
     * 当关闭Log时进行的处理工作
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onLogClose() {
        // Close is sent down the log list, and a plugin returning false keeps later log plugins
        // from being closed through this call.
        boolean returnValue = true;
        
        Iterator it = logPlugins.iterator();
        while (it.hasNext()) {
            MXPLogPluginIF mp = (MXPLogPluginIF) it.next();
            
            try {
                returnValue = mp.onLogClose();
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        return returnValue;
    }
    
    /**
     * 系统启动时对Log的初始化工作
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onLogInit() {
        // Log plugins come only from configuration, so with none configured initialisation reports
        // true.
        boolean returnValue = true;
        
        Iterator it = logPlugins.iterator();
        while (it.hasNext()) {
            MXPLogPluginIF mp = (MXPLogPluginIF) it.next();
            
            try {
                returnValue = mp.onLogInit();
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return returnValue;
    }
    
    /**
     * 写入日志
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onLogMessageWrite(String priority, String message) {
        // priority and message go to each log plugin until one returns false. A plugin that throws
        // is skipped, and the message still reaches the next one.
        boolean returnValue = true;
        
        Iterator it = logPlugins.iterator();
        while (it.hasNext()) {
            MXPLogPluginIF mp = (MXPLogPluginIF) it.next();
            
            try {
                returnValue = mp.onLogMessageWrite(priority, message);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return returnValue;
    }
    
    /**
     * 系统内存低的时候的处理方法。这个方法被执行代表系统内存将很快到达上线
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onMemoryLow(Application application) {
        // Deprecated handlers receive onLowMemory first, with failures ignored, and then the app
        // plugins run as a chain.
        Iterator dahpIterator = deprecatedApplicationHandlers.iterator();
        while (dahpIterator.hasNext()) {
            ApplicationHandlerIntf mp = (ApplicationHandlerIntf) dahpIterator.next();
            try {
                mp.onLowMemory(application);
            } catch (Throwable ex) {
            }
        }
        
        boolean returnValue = true;
        
        Iterator it = appPlugins.iterator();
        while (it.hasNext()) {
            MXPAppContextPluginIF mp = (MXPAppContextPluginIF) it.next();
            
            try {
                returnValue = mp.onMemoryLow(application);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return returnValue;
    }
    
    /**
     * 创建Menu
     * 
     * @param activity 当前页面
     * @param menu     Menu的对象
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onMenuCreate(final MXPBaseActivity activity, Menu menu) {
        // The same Menu object is passed to each menu plugin, so items added by an earlier plugin
        // are visible to later ones. A false stops further plugins from adding theirs.
        boolean returnValue = true;
        
        Iterator it = menuPlugins.iterator();
        while (it.hasNext()) {
            MXPMenuPluginIF mp = (MXPMenuPluginIF) it.next();
            try {
                returnValue = mp.onMenuCreate(activity, menu);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return returnValue;
    }
    
    /**
     * 准备显示Menu前的处理。
     * 
     * @param activity 当前页面
     * @param menu     Menu的对象
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onMenuPrepare(final MXPBaseActivity activity, Menu menu) {
        // Prepare runs over the same list and Menu before each display; a false leaves later menu
        // plugins unconsulted.
        boolean returnValue = true;
        
        Iterator it = menuPlugins.iterator();
        while (it.hasNext()) {
            MXPMenuPluginIF mp = (MXPMenuPluginIF) it.next();
            try {
                returnValue = mp.onMenuPrepare(activity, menu);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        return returnValue;
    }
    
    /**
     * 选择了Menu后的处理
     * 
     * @param activity 当前页面
     * @param item     选中的MenuItem
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onMenuSelect(final MXPBaseActivity activity, MenuItem item) {
        // Plugins are asked in order; a false from one keeps the selected item from reaching the
        // rest.
        boolean returnValue = true;
        
        Iterator it = menuPlugins.iterator();
        while (it.hasNext()) {
            MXPMenuPluginIF mp = (MXPMenuPluginIF) it.next();
            try {
                returnValue = mp.onMenuSelect(activity, item);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        return returnValue;
    }
    
    /**
     * 页面链接跳转时调用
     * 
     * @param activity 当前页面
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onPageLink(MXPBaseActivity activity, WebView view, String url) {
        // The webview chain order is: plugins from addWebviewPlugin, newest first; the loading
        // plugin if enabled; pageLoadDefaultPlugin; then configured webview plugins.
        boolean returnValue = true;
        for (Iterator it = webviewPlugins.iterator(); it.hasNext();) {
            MXPWebViewPluginIF mp = (MXPWebViewPluginIF) it.next();
            try {
                returnValue = mp.onPageLink(activity, view, url);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        return returnValue;
    }
    
    /**
     * 处理页面加载错误
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onPageLoadingError(final MXPBaseActivity activity, WebView view, int errorCode, String description, String failingUrl) {
        // errorCode, description and failingUrl are forwarded as received. A plugin returning
        // false hides the error from every later webview plugin.
        boolean returnValue = true;
        
        Iterator it = webviewPlugins.iterator();
        while (it.hasNext()) {
            MXPWebViewPluginIF mp = (MXPWebViewPluginIF) it.next();
            try {
                returnValue = mp.onPageLoadingError(activity, view, errorCode, description, failingUrl);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        return returnValue;
    }
    
    @Override
    public boolean onPageLoadingFinish(final MXPBaseActivity activity, WebView view, String url) {
        // Finish events follow the same webview order. The loading plugin, when enabled, sees them
        // before pageLoadDefaultPlugin.
        boolean returnValue = true;
        
        Iterator it = webviewPlugins.iterator();
        while (it.hasNext()) {
            MXPWebViewPluginIF mp = (MXPWebViewPluginIF) it.next();
            try {
                returnValue = mp.onPageLoadingFinish(activity, view, url);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return returnValue;
    }
    
    @Override
    public boolean onPageLoadingStart(final MXPBaseActivity activity, WebView view, String url, Bitmap favicon) {
        // favicon is passed through as received. Start events use the same chain, so a false here
        // stops later plugins from seeing the load begin.
        boolean returnValue = true;
        
        Iterator it = webviewPlugins.iterator();
        while (it.hasNext()) {
            MXPWebViewPluginIF mp = (MXPWebViewPluginIF) it.next();
            try {
                returnValue = mp.onPageLoadingStart(activity, view, url, favicon);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return returnValue;
    }
    
    @Override
    public boolean onPromptExecute(MXPBaseActivity activity, WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The JsPromptResult is handed to each JS plugin in turn until one returns false; the
        // built-in engine plugin is reached only when all plugins ahead of it return true.
        boolean returnValue = true;
        
        for (Iterator it = jsPlugins.iterator(); it.hasNext();) {
            MXPHybridEnginePluginIF mp = (MXPHybridEnginePluginIF) it.next();
            try {
                returnValue = mp.onPromptExecute(activity, view, url, message, defaultValue, result);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        return returnValue;
    }
    
    /**
     * Push消息
     * 
     * @param activity 当前页面
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onPushMessageNotify(final MXPBaseActivity activity, Intent intent) {
        // Every push plugin, bridge-capable or not, gets the notification in configured order
        // until one returns false.
        boolean returnValue = true;
        
        Iterator it = pushPlugins.iterator();
        while (it.hasNext()) {
            MXPPushPluginIF mp = (MXPPushPluginIF) it.next();
            
            try {
                returnValue = mp.onPushMessageNotify(activity, intent);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return returnValue;
    }
    
    /**
     * 成功接收到Push消息时的处理
     * 
     * @param intent         详细信息
     * @param msgClass       消息处理类
     * @param osFrameworkVer os框架版本号
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onPushMessageReceive(Intent intent, Class msgClass, String osFrameworkVer) {
        // intent, msgClass and osFrameworkVer are the same references for each push plugin, so
        // changes made by one plugin are seen by the next.
        boolean returnValue = true;
        
        Iterator it = pushPlugins.iterator();
        while (it.hasNext()) {
            MXPPushPluginIF mp = (MXPPushPluginIF) it.next();
            try {
                returnValue = mp.onPushMessageReceive(intent, msgClass, osFrameworkVer);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        return returnValue;
    }
    
    /**
     * 用来向PUSH注册服务器注册Pushserver的URL。
     * 
     * @param createResultMap 应用创建的结果
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onPushServerRegist(HashMap createResultMap) {
        // createResultMap is the same HashMap instance for every push plugin, so entries put in by
        // an earlier plugin are visible to later ones.
        boolean returnValue = true;
        
        Iterator it = pushPlugins.iterator();
        while (it.hasNext()) {
            MXPPushPluginIF mp = (MXPPushPluginIF) it.next();
            try {
                returnValue = mp.onPushServerRegist(createResultMap);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return returnValue;
    }
    
    /**
     * onUpdateRegistration 更新Push信息
     * 
     * @return boolean 更新Push信息相应
     */
    @Override
    public boolean onUpdateRegistration(String appId, String os, String deviceId, String msg_addr, JSONObject exInfo, MXPPushPluginForBridgeCallbackIF cb, String mics) {
        // Unlike the push chain methods, only the first bridge-capable push plugin is called. cb
        // and mics are passed to it unchanged, and false is the fallback when none answers.
        Iterator it = pushPlugins.iterator();
        while (it.hasNext()) {
            MXPPushPluginIF mp = (MXPPushPluginIF) it.next();
            if (!(mp instanceof MXPPushPluginForBridgeIF)) {
                continue;
            }
            
            try {
                return ((MXPPushPluginForBridgeIF) mp).onUpdateRegistration(appId, os, deviceId, msg_addr, exInfo, cb, mics);
            } catch (Throwable ex) {
                continue;
            }
        }
        return false;
    }
    
    /**
     * 成功创建WebView时的处理
     * 
     * @param activity    当前页面
     * @param webViewall  所有webView的总集合
     * @param wvcArray    所有WebViewClient的集合
     * @param wccHtmArray 所有WebChromeClient的集合
     * 
     * @return boolean true 允许继续处理，false不允许继续处理
     */
    @Override
    public boolean onWebViewCreate(final MXPBaseActivity activity, WebView[] webViewall, WebViewClient[] wvcArray, WebChromeClient[] wccHtmArray) {
        // The three arrays are passed as they are to each webview plugin. A plugin returning false
        // stops setup by later plugins, including the configured ones at the end.
        boolean returnValue = true;
        
        Iterator it = webviewPlugins.iterator();
        while (it.hasNext()) {
            MXPWebViewPluginIF mp = (MXPWebViewPluginIF) it.next();
            try {
                returnValue = mp.onWebViewCreate(activity, webViewall, wvcArray, wccHtmArray);
                if (!returnValue) {
                    break;
                }
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return returnValue;
    }
    
    /**
     * Removes the first entry equal to plugin and reports whether one was found; a plugin added
     * twice needs two calls.
     */
    public boolean removeJsPlugin(MXPHybridEnginePluginIF plugin) {
        return jsPlugins.remove(plugin);
    }
    
    /**
     * Works like removeJsPlugin. Removing a plugin added through addWebviewPlugin moves the
     * remaining entries back into their earlier order.
     */
    public boolean removeWebviewPlugin(MXPWebViewPluginIF plugin) {
        return webviewPlugins.remove(plugin);
    }
    
    /**
     * 设定角标数
     * 
     * @param num 角标数
     * 
     * @return boolean 角标设定结果
     */
    @Override
    public boolean setPushBadgeNumber(int num) {
        // num goes only to the first bridge-capable push plugin. False means either that this
        // plugin refused or that no bridge plugin answered.
        Iterator it = pushPlugins.iterator();
        
        while (it.hasNext()) {
            MXPPushPluginIF mp = (MXPPushPluginIF) it.next();
            if (!(mp instanceof MXPPushPluginForBridgeIF)) {
                continue;
            }
            
            try {
                return ((MXPPushPluginForBridgeIF) mp).setPushBadgeNumber(num);
            } catch (Throwable ex) {
                continue;
            }
        }
        return false;
    }
    
    /**
     * 设定是否在通知条上重叠显示
     * 
     * @param millis 是否重叠显示
     * 
     * @return boolean 设定结果
     */
    @Override
    public boolean setPushMultiNotification(boolean millis) {
        // The flag goes to the first bridge-capable push plugin only, under the same
        // fallback-to-false rule as the other bridge setters.
        Iterator it = pushPlugins.iterator();
        
        while (it.hasNext()) {
            MXPPushPluginIF mp = (MXPPushPluginIF) it.next();
            if (!(mp instanceof MXPPushPluginForBridgeIF)) {
                continue;
            }
            
            try {
                return ((MXPPushPluginForBridgeIF) mp).setPushMultiNotification(millis);
            } catch (Throwable ex) {
                continue;
            }
        }
        return false;
    }
    
    /**
     * Pairs with endTransactionLog: both pick the first transaction-capable log plugin. logPlugins
     * is not changed after construction, so as long as neither call throws, start and end reach
     * the same plugin.
     */
    @Override
    public boolean startTransactionLog() {
        Iterator it = logPlugins.iterator();
        while (it.hasNext()) {
            MXPLogPluginIF mp = (MXPLogPluginIF) it.next();
            try {
                if (!(mp instanceof MXPLogTransactionIF)) {
                    continue;
                }
                
                return ((MXPLogTransactionIF) mp).startTransactionLog();
            } catch (Throwable ex) {
                continue;
            }
        }
        
        return false;
    }
}
