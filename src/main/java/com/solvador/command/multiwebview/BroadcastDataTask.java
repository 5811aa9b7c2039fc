/*
 * Builds one recvData event holding the sender id and a JSON payload, then passes that event to
 * the manager's fireEvent once for each web view that getWebViews returns, so the data reaches
 * every listed view. A JSON error while building the event is printed, and the run ends without
 * firing anything.
 */
package com.solvador.command.multiwebview;

import com.solvador.command.MXPWebView;

import org.json.JSONException;
import org.json.JSONObject;

final class BroadcastDataTask implements Runnable
{
    private MultiWebviewActions host;
    private String from;
    private JSONObject data;

    BroadcastDataTask(MultiWebviewActions host, String from, JSONObject data) {
        this.from = from;
        this.data = data;
    }

    @Override
    public final void run()
    {
        try
        {
            final JSONObject eventObject = new JSONObject();
            eventObject.put(MMultiWebviewManager.EventKey.type.name(), MMultiWebviewManager.EventType.recvData.name());
            eventObject.put(MMultiWebviewManager.EventKey.from.name(), from);
            eventObject.put(MMultiWebviewManager.EventKey.data.name(), data);
            // The same event object is built once and shared by every fireEvent call in this loop.
            for(MXPWebView event : MMultiWebviewManager.getInstance().getWebViews())
            {
                MMultiWebviewManager.getInstance().fireEvent(MMultiWebviewManager.EventType.recvData,event,eventObject);
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
    }    
}
