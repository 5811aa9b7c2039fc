/*
 * Exposes MDM queries to the plugin bridge. execute maps an action name to one of three MDMManager
 * calls and turns the MDMReturn into a PluginResult. Success or Fail become an OK result holding a
 * boolean, and Pending becomes a kept-open NO_RESULT. Unknown actions give INVALID_ACTION, and an
 * MDMException becomes ERROR carrying its message.
 */
package com.solvador.command.mdm.bridge;

import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.command.mdm.MDMException;
import com.solvador.command.mdm.MDMManager;
import com.solvador.command.mdm.MDMReturn;
import com.solvador.log.MxpLogger;

import org.json.JSONArray;

public class BMDM extends Plugin {

	private MDMReturn isInstalled(String packageName) throws MDMException {
		return MDMManager.getInstance().isInstalled(ctx, packageName);
	}

	private MDMReturn hasPermission(String packageName) throws MDMException {
		return MDMManager.getInstance().hasPermission(ctx, packageName);
	}

	private MDMReturn isSetupCompleted(String packageName) throws MDMException {
		return MDMManager.getInstance().isSetupCompleted(ctx, packageName);
	}

	@Override
	public PluginResult execute(final String action, final JSONArray params, String callbackId) {
		try {
			MxpLogger.system("BMDM action[" + action + "] params[" + params.toString() + "]");

			PluginResult result = null;


			MDMReturn returnValue = null;
			if (action.equals("isInstalled")) {
				returnValue = isInstalled(callbackId);
			} else if (action.equals("hasPermission")) {
				returnValue = hasPermission(callbackId);
			} else if (action.equals("isSetupCompleted")) {
				returnValue = isSetupCompleted(callbackId);
			} else {
				result = new PluginResult(PluginResult.Status.INVALID_ACTION, "action [" + action + "] in not found.");
			}

			// result is still null only when one of the three known actions matched.
			if (result == null) {

				// Both Success and Fail reach this branch; the boolean is true only for Success.
				if (returnValue != MDMReturn.Pending) {
					result = new PluginResult(PluginResult.Status.OK, MDMReturn.Success == returnValue);
				} else {
					result = new PluginResult(PluginResult.Status.NO_RESULT);
					// Keeping the callback leaves it open for a later result instead of ending the
					// call with NO_RESULT.
					result.setKeepCallback(true);
				}

			}

			return result;
		} catch (MDMException e) {
			return new PluginResult(PluginResult.Status.ERROR, e.getMessage());
		}
	}
}
