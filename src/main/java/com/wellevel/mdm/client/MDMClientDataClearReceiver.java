package com.wellevel.mdm.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * DeviceON에서 보안 메시지 수신시 데이터 클리어 기능을 수행하는 Receiver.
 * 각자의 App 정책에 따라 데이터의 삭제 기능을 구현하면 되는 class.
 * 
 * <pre>
 * <receiver android:name="com.example.app.EMSClearDataReceiver" >
 *	 <intent-filter>
 *       <action android:name="com.wellevel.deviceon.action.CLEAR_DATA" />
 *   </intent-filter>
 * </receiver>
 * </pre>
 */
public abstract class MDMClientDataClearReceiver extends BroadcastReceiver {

    public static final String PARAM_PACKAGE_NAME = "packageName";
    public static final String PARAM_COMMAND_ID = "commandId";
    public static final String PARAM_ACTIVITY_ID = "activityId";

    private static final String TAG = MDMClientDataClearReceiver.class.getName();

    private static final String DEVICEON_PACKAGE_NAME = "com.wellevel.mdm";

    /**
     * DeviceON이 보안 Message를 처리 완료하도록 하기 위하여 이 액션을 수행하면서 
     * DeviceON로 리턴하도록 구현되어야 함.
     * 
     * ACTION_MDM_CLEAR_DATA_RESULT 호출 시 전달하는 데이터는 다음과 같음.
     * 
     * PARAM_PACKAGE_NAME = packageName;
     * PARAM_COMMAND_ID = commandId;
     * PARAM_ACTIVITY_ID = activityId;
     * 
     */
    public static final String ACTION_MDM_CLEAR_DATA_RESULT = "com.wellevel.deviceon.action.CLEAR_DATA_RESULT";
    public static final String ACTION_EMS_IMPL_CLEAR_DATA = "com.wellevel.deviceon.action.CLEAR_DATA";

    @Override
    public final void onReceive(Context context, Intent intent) {

        String status = "";
        boolean result = clearEMSData(context);

        if (result) {

            try {
                Intent appIntent = new Intent(ACTION_MDM_CLEAR_DATA_RESULT);
                appIntent.setPackage(DEVICEON_PACKAGE_NAME);
                appIntent.putExtra(PARAM_PACKAGE_NAME, MDMClientAuthManager.getEncryptString(context, context.getPackageName()));
                appIntent.putExtra(PARAM_COMMAND_ID, intent.getStringExtra(PARAM_COMMAND_ID));
                appIntent.putExtra(PARAM_ACTIVITY_ID, intent.getIntExtra(PARAM_ACTIVITY_ID, 0));
                context.sendBroadcast(appIntent);
                status = " success";
                Log.e(TAG, context.getPackageName() + status + " clear data.");

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * 모바일 단말의 삭제정책에 따라 App/창고 등 원하는 데이터 를 삭제한다.
     */
    public abstract boolean clearEMSData(Context context);

}
