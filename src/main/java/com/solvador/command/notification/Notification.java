package com.solvador.command.notification;

import com.solvador.util.LocalizedResources;

import mobile.tech.core.api.CallbackContext;
import mobile.tech.core.api.MXPCoreInterface;

public class Notification extends mobile.tech.core.Notification {

    /**
     * Builds and shows a native Android alert with given Strings
     * @param message           The message the alert should display
     * @param title             The title of the alert
     * @param buttonLabel       The label of the button
     * @param callbackContext   The callback context
     */
    @Override
    public final synchronized void alert(final String message, final String title, final String buttonLabel, final CallbackContext callbackContext) {
        // Only this local copy is handed to the task; the UI-thread post below reads the field
        // again.
        final MXPCoreInterface mxpCore = this.mxpCore;

        String newTitle;
        String newButtonLabel;

        // The literal text "null", not a Java null, selects the localized default title; any other
        // value goes through resolveString.
        if("null".equals(title)) {
            newTitle = LocalizedResources.getInstance().getString2("mxp_notification_alert_title");
        }
        else{
            newTitle = LocalizedResources.getInstance().resolveString(title);
        }

        // Same rule for the button: the text "null" picks the localized default label.
        if("null".equals(buttonLabel)){
            newButtonLabel = LocalizedResources.getInstance().getString2("mxp_notification_alert_button");
        }
        else{
            newButtonLabel = LocalizedResources.getInstance().resolveString(buttonLabel);
        }

        // Dialogs must be built on the UI thread; this returns before the user answers, and the
        // result arrives later through callbackContext.
        final Runnable runnable = new AlertTask(Notification.this, mxpCore, message, newTitle, newButtonLabel, callbackContext);
        this.mxpCore.getActivity().runOnUiThread(runnable);
    }

    /**
     * Builds and shows a native Android confirm dialog with given title, message, buttons.
     * This dialog only shows up to 3 buttons. Any labels after that will be ignored.
     * The index of the pressed button will be returned
     * @param message           The message the dialog should display
     * @param title             The title of the dialog
     * @param buttonLabels      A comma separated list of button labels (Up to 3 buttons)
     * @param callbackContext   The callback context
     */
    @Override
    public final synchronized void confirm(final String message, final String title, final String buttonLabels, final CallbackContext callbackContext) {
        final MXPCoreInterface mxpCore = this.mxpCore;

        String newTitle;
        String[] newButtonLabels;

        if("null".equals(title)) {
            newTitle = LocalizedResources.getInstance().getString2("mxp_notification_confirm_title");
        }
        else{
            newTitle = LocalizedResources.getInstance().resolveString(title);
        }

        // The default labels are resource keys; ConfirmTask passes every label through
        // resolveString, so these come out localized.
        if("null".equals(buttonLabels)){
            newButtonLabels = new String[]{
                    "$mxp_notification_confirm_button_ok",
                    "$mxp_notification_confirm_button_cancel"
            };
        }
        else{
            // Spaces are kept and trailing empty parts dropped: "Yes, No," gives ["Yes", " No"].
            // Labels past the third are never shown.
            newButtonLabels = buttonLabels.split(",");
        }

        final Runnable runnable = new ConfirmTask(this, mxpCore, message, newTitle, newButtonLabels, callbackContext);
        this.mxpCore.getActivity().runOnUiThread(runnable);
    }

}
