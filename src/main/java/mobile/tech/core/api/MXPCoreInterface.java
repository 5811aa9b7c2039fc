package mobile.tech.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * What the core hands to plugins of its host activity.
 */
public interface MXPCoreInterface {

	public Activity getActivity();

	public Context getContext();

	/**
	 * Starts an activity; its result goes to the plugin's onActivityResult.
	 */
	public void startActivityForResult(MXPCorePlugin plugin, Intent intent, int requestCode);

	public void setActivityResultCallback(MXPCorePlugin plugin);
}
