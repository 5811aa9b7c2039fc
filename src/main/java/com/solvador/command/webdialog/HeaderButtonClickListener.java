/*
 * Routes clicks on header views by view id: 101 and 102 raise custom events on the activity, and
 * 103 and 104 move the activity's web view back or forward.
 */
package com.solvador.command.webdialog;

import android.view.View;

/**
 * 버튼들의 클릭리스너
 *
 */
final class HeaderButtonClickListener implements View.OnClickListener {
    private WebDialogActivity activity;

    HeaderButtonClickListener(WebDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case 101:
                activity.fireCustomEvent("HeaderLButton");
                break;
            case 102:
                activity.fireCustomEvent("HeaderRButton");
                break;
            case 103:
                // Navigation is tried only when the web view has history in that direction;
                // otherwise the click does nothing.
                if (activity.appView.canGoBack()) {
                    activity.appView.goBack();
                }
                break;
            case 104:
                if (activity.appView.canGoForward()) {
                    activity.appView.goForward();
                }
                break;
            default:
                break;
        }
    }
}
