/*
 * Keeps one process-wide list of WebviewHolder entries and answers lookups on it: by view id, by
 * unique id, or for the visible view beneath a given one. List order is stacking order: add
 * appends, bringToFront moves an entry to the end, and findVisible walks from the start. It also
 * builds the JSON payloads for webview events. It delivers them by running Mxp.fireMessageEvent in
 * the sending view and, for load start and stop, in the visible view as well. The list is not
 * synchronized.
 */
package com.solvador.command.multiwebview;

import com.solvador.command.MXPWebView;
import com.solvador.command.multiwebview.view.WebviewConfig;
import com.solvador.command.multiwebview.view.WebviewHolder;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class MMultiWebviewManager
{
    /**
     * Raw list of WebviewHolder. Index 0 is the oldest entry and the last index is the one most
     * recently added or brought to front. Duplicates are not rejected, and every lookup returns
     * the first match.
     */
    private ArrayList webviews = new ArrayList();
    /**
     * Eagerly created singleton; the private constructor keeps it the only instance.
     */
    private static MMultiWebviewManager instance = new MMultiWebviewManager();

    private MMultiWebviewManager() {
    }

    private int count()
    {
        return this.webviews.size();
    }

    public static MMultiWebviewManager getInstance()
    {
        return instance;
    }

    /**
     * Matches on Android view id, not on object identity, so it relies on each webview getting a
     * distinct id from MultiWebviewActions.nextViewId. A null view returns null without scanning.
     */
    public final WebviewHolder findByView(MXPWebView view) {
        if (view == null)
            return null;
        Iterator iter = this.webviews.iterator();
        while (iter.hasNext()) {
            WebviewHolder holder = (WebviewHolder)iter.next();
            if (holder.getWebView().getId() == view.getId()) {
                return holder;
            }
        }
        return null;
    }

    /**
     * Compares the stored unique id with equals; returns null when no entry matches.
     */
    public final WebviewHolder findById(String uniqueId) {
        Iterator iter = this.webviews.iterator();
        while (iter.hasNext()) {
            WebviewHolder holder = (WebviewHolder)iter.next();
            if (holder.getConfig().getUniqueId().equals(uniqueId)) {
                return holder;
            }
        }
        return null;
    }

    /**
     * Returns a new list, so callers can change it without touching the manager's order.
     */
    public final ArrayList<MXPWebView> getWebViews() {
        ArrayList webViews = new ArrayList();
        Iterator iter = this.webviews.iterator();
        while (iter.hasNext()) {
            WebviewHolder holder = (WebviewHolder)iter.next();
            webViews.add(holder.getWebView());
        }
        return webViews;
    }

    public final void clear() {
        this.webviews.clear();
    }

    /**
     * Builds the event payload, and only when the config is non-null; a null config gives an empty
     * object. A loadError fills code and message with the event type's name. Other types add
     * uniqueId and strUrl, and loadStart or loadStop also add customData when it is non-empty.
     * Example: loadStop with empty customData yields only type, uniqueId and strUrl.
     */
    public static JSONObject createEventObject(EventType eventType, WebviewConfig webView)  {
        JSONObject jsonObject = new JSONObject();
        try {
            if (webView != null) {
                jsonObject.put(EventKey.type.name(), eventType.name());
                if (eventType == EventType.loadError) {
                    jsonObject.put(EventKey.code.name(), eventType.name());
                    jsonObject.put(EventKey.message.name(), eventType.name());
                } else {
                    jsonObject.put(EventKey.uniqueId.name(), webView.getUniqueId());
                    jsonObject.put(EventKey.strUrl.name(), webView.getUrl());
                    if (((eventType == EventType.loadStart) || (eventType == EventType.loadStop)) && (webView.getCustomData() != null) && (webView.getCustomData().length() > 0)) {
                        jsonObject.put(EventKey.customData.name(), webView.getCustomData());
                    }
                }
            }
        } catch (JSONException e) {
            // If a put failed, the partly built object is kept and type is overwritten with
            // loadError, so receivers still see a failure type.
            try {
                jsonObject.put(EventKey.type.name(), EventType.loadError.name());
            } catch (JSONException ee) {
                ee.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Load start and stop go both to the sender and to the visible view that findVisible finds
     * beneath it; every other type goes only to the sender. The payload is inlined into the script
     * as a JavaScript object literal through data.toString().
     */
    public final void fireEvent(EventType eventType, MXPWebView from, JSONObject data) {
        if ((eventType == EventType.loadStart) || (eventType == EventType.loadStop))
        {
            WebviewHolder toHolder = findVisible(from);

            MXPWebView to = toHolder.getWebView();
            if (from != null) {
                from.sendJavascript("Mxp.fireMessageEvent('multiWebview', " + data.toString() + ", false);");
            }
            if (to != null) {
                to.sendJavascript("Mxp.fireMessageEvent('multiWebview', " + data.toString() + ", false);");
            }
        }
        else if (from != null) {
            from.sendJavascript("Mxp.fireMessageEvent('multiWebview', " + data.toString() + ", false);");
        }
    }

    public final void add(WebviewHolder holder)
    {
        this.webviews.add(holder);
    }

    /**
     * Moves the first holder with this id to the end of the list, making it last in stacking
     * order; an unknown id leaves the list unchanged. holder is reset to null on each pass so it
     * stays null when the loop ends without a match.
     */
    public final void bringToFront(String uniqueId)
    {
        WebviewHolder holder = null;
        Iterator iter = this.webviews.iterator();
        while (iter.hasNext()) {
            holder = (WebviewHolder)iter.next();
            if (holder.getConfig().getUniqueId().equals(uniqueId))
                break;
            holder = null;
        }
        if (holder != null) {
            this.webviews.remove(holder);
            this.webviews.add(holder);
        }
    }

    public final boolean containsId(String uniqueId)
    {
        Iterator iter = this.webviews.iterator();
        while (iter.hasNext()) {
            WebviewHolder holder = (WebviewHolder)iter.next();
            if (holder.getConfig().getUniqueId().equals(uniqueId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks from the start and stops at the holder whose view id equals from's, keeping the last
     * holder seen before it whose visibility is 0 (VISIBLE). Example: with [A visible, B gone, C
     * visible, D] and from = D, it returns C. If none qualifies, it falls back to the first entry,
     * which can be from's own holder. An empty list returns null.
     */
    public final WebviewHolder findVisible(MXPWebView from)
    {
        WebviewHolder useNext = null;
        Iterator iter = this.webviews.iterator();
        while (iter.hasNext()) {
            WebviewHolder holder = (WebviewHolder)iter.next();
            if (holder.getWebView().getId() == from.getId())
                break;
            if (holder.getWebView().getVisibility() == 0) {
                useNext = holder;
            }
        }
        if ((useNext == null) && (!this.webviews.isEmpty())) {
            useNext = (WebviewHolder)this.webviews.get(0);
        }
        return useNext;
    }

    /**
     * Unique ids in list order; used for the JSON id array and to detect that no webview remains.
     */
    public final ArrayList getIds()
    {
        ArrayList ids = new ArrayList();
        Iterator iter = this.webviews.iterator();
        while (iter.hasNext()) {
            WebviewHolder holder = (WebviewHolder)iter.next();
            ids.add(holder.getConfig().getUniqueId());
        }
        return ids;
    }

    /**
     * Removes only the first match and reports whether one was found.
     */
    public final boolean removeById(String uniqueId)
    {
        WebviewHolder holder = findById(uniqueId);
        return holder == null ? false : this.webviews.remove(holder);
    }

    public static enum EventType
    {
        loadStart, loadStop, loadError, exit, recvData;
    }

    public static enum EventKey
    {
        type, strUrl, uniqueId, code, message, data, from, to, customData;
    }
}
