/*
 * Runs delete logic with a stored Context. invokeDeleteHandler builds an MdmDeleteHandlerPlugin
 * and calls its onDelete, while loadHandlerClass loads a named class by reflection and calls its
 * delete(Context) method.
 */
package com.solvador.mdm.deviceon;

import android.content.Context;

import com.solvador.log.MxpLogger;

import java.lang.reflect.Method;

public final class DeleteDataHandler {
	/**
	 * Stays null when the no-argument constructor is used, and handlers then receive a null
	 * Context.
	 */
	private Context mContext;
	
	public DeleteDataHandler() {}
	
	public DeleteDataHandler(Context ctx) {
		mContext = ctx;
	}

	private void loadHandlerClass(String name) {
		MxpLogger.system("DeleteData setDeviceOnDeleteHandlerClassforUser");

		// A null or empty name is ignored. The class needs a public no-argument constructor and a
		// public delete(Context) method, and any failure is printed and not rethrown.
		if (name != null && name.length() > 0) {
			try {
				Class<?> clazz = Class.forName(name);
				Object instance = clazz.getConstructor().newInstance();
				Method method = clazz.getMethod("delete", Context.class);
				method.invoke(instance, mContext);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * <p>삭제 핸들러를 실행합니다.</p>
	 * */

    public final void invokeDeleteHandler() {
	MxpLogger.system("setDeivceOnDeleteHandlerClassforBridge");
	try {
	    MdmDeleteHandlerPlugin bridge = new MdmDeleteHandlerPlugin();
	    bridge.onDelete(mContext);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
