/*
 * Web view client for the managed web views that reports page load start and stop to the
 * multi-webview manager and swaps failed loads for a small inline page. markLoadPending sets a
 * flag that lets onPageStarted fire loadStart and onPageFinished fire loadStop. The finish handler
 * clears the flag, so later loads stay silent until it is set again. On a load error it either
 * goes back in history, closes the view and notifies its callback, or redirects to the stored
 * error page.
 */
package com.solvador.command.multiwebview;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.solvador.command.MXPBaseActivity;
import com.solvador.command.MXPWebView;
import com.solvador.command.MxpBaseProperties;
import com.solvador.command.MxpWebViewClient;
import com.solvador.command.multiwebview.view.WebviewConfig;
import com.solvador.command.multiwebview.view.WebviewHolder;

import org.json.JSONObject;

public final class MultiWebViewClient extends MxpWebViewClient {

  /**
   * Set by markLoadPending and cleared after each page finish; while it is true, start and finish
   * events are reported for this view.
   */
  private boolean loadEventPending = false;
  private MXPBaseActivity activity2 = null;

  public MultiWebViewClient(MXPBaseActivity activity) {
    super(activity);
    this.activity2 = activity;
  }

  public final void markLoadPending(boolean pending)
  {
    loadEventPending = true;
  }
  
  @Override
  public final void onPageFinished(WebView view, String url)
  {
    if(loadEventPending)
    {
        // findByView can return null for a view the manager does not hold, and then no event is
        // fired.
        final WebviewHolder holder = MMultiWebviewManager.getInstance().findByView((MXPWebView)view);
        if (holder != null)
        {
            final WebviewConfig config = holder.getConfig();
            final JSONObject eventObject = MMultiWebviewManager.createEventObject(MMultiWebviewManager.EventType.loadStop, config);
            MMultiWebviewManager.getInstance().fireEvent(MMultiWebviewManager.EventType.loadStop, (MXPWebView)view, eventObject);
        }
    }
    // Cleared even when no holder was found, so only the first finish after marking fires
    // loadStop.
    loadEventPending = false;
    super.onPageFinished(view, url);
  }
  
  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon)
  {
    // The flag is not cleared here, so the onPageFinished that follows can still report loadStop.
    if(loadEventPending)
    {
        final WebviewHolder holder = MMultiWebviewManager.getInstance().findByView((MXPWebView)view);
        if (holder != null)
        {
            final WebviewConfig config = holder.getConfig();
            final JSONObject eventObject = MMultiWebviewManager.createEventObject(MMultiWebviewManager.EventType.loadStart, config);
            MMultiWebviewManager.getInstance().fireEvent(MMultiWebviewManager.EventType.loadStart, (MXPWebView)view, eventObject);
        }
    }
    super.onPageStarted(view, url, favicon);
  }

  @Override
  public final void onReceivedError(WebView view, int errorCode, String description,
      String failingUrl) { 
    // The checked result overwrites the shared errorPage value, and that stored value decides
    // which branch below runs.
    MxpBaseProperties.errorPage = activity2.getMxpBaseDelegator().checkPageExist(MxpBaseProperties.errorPage);
    if("".equals(MxpBaseProperties.errorPage)) {
      // Inline page whose onload goes back one history entry, away from the failed URL.
      String body_load = "<html><head><script type='text/javascript' charset='utf-8'> function loadFinish() {" + "history.back();} </script></head><body onload='javascript:" +
          "loadFinish();'></body></html>";
      view.loadDataWithBaseURL(failingUrl, body_load, "text/html", "utf-8", failingUrl);
      // Closes the failing view by its unique id, passing an empty animation name and -1 as
      // duration. It then hands the holder's callback id to its callback.
      MultiWebviewActions action = new MultiWebviewActions(activity2);
      WebviewHolder holder = MMultiWebviewManager.getInstance().findByView((MXPWebView)view);
      if(holder != null) {
        action.closeWebviewAsync(holder.getConfig().getUniqueId(), "", -1);
        String callbackId = holder.getCallbackRef().getCallbackId();
        holder.getCallbackRef().getCallback().accept(callbackId);
      }
    }else{
      // Inline page whose onload calls location.replace with the error page, so the failed entry
      // is not kept in history.
      view.loadDataWithBaseURL(failingUrl, "<html><head><script type='text/javascript' charset='utf-8'> function loadFinish() {location.replace('"
          + MxpBaseProperties.errorPage + "')} </script></head><body onload='javascript:" +
          "loadFinish();'></body></html>", "text/html", "utf-8", failingUrl);
      }
  }
}
