/*
 * Sends a JSON payload from one web view to a single target. It builds a recvData event with the
 * sender, the target id and the data, looks the target up by id in the manager, and fires the
 * event on that view only. A JSON error is printed, and nothing is sent.
 */
package com.solvador.command.multiwebview;

import com.solvador.command.MXPWebView;

import org.json.JSONException;
import org.json.JSONObject;

final class ReceiveDataTask implements Runnable
{
    private MultiWebviewActions host;
    private String from;
    private String to;
    private JSONObject data;

    ReceiveDataTask(MultiWebviewActions host, String from, String to, JSONObject data) {
        this.from = from;
        this.to = to;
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
            eventObject.put(MMultiWebviewManager.EventKey.to.name(), to);
            eventObject.put(MMultiWebviewManager.EventKey.data.name(), this.data);
            // The target id must be registered with the manager, because the lookup result is used
            // directly.
            MXPWebView event = MMultiWebviewManager.getInstance().findById(to).getWebView();
            MMultiWebviewManager.getInstance().fireEvent(MMultiWebviewManager.EventType.recvData,event,eventObject);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
    }
}
