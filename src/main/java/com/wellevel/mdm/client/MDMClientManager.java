/*
 * Singleton that checks the app at package com.wellevel.mdm and asks its bound service for
 * verdicts. Each public entry point records a call type, the context and, for some, a listener.
 * Then init confirms that the package is installed with the expected signing certificate and binds
 * to its service. The verdict arrives later in onServiceConnected. That callback branches on the
 * stored call type, calls the remote method, and reports through the listener, finishes the
 * activity or starts that app's activity; in every branch it unbinds afterwards. Because the state
 * lives in shared fields, a second call made before the first connection arrives replaces the
 * values the first callback will read.
 */
package com.wellevel.mdm.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

/**
 * DeviceON App에서 제공하는 service를 이용하기 위한 클래스.
 */
public class MDMClientManager {

    /**
     * Target of the package lookup and of both explicit intents, the one for the activity and the
     * one for the bound service.
     */
    private static final String DEVICEON_PACKAGE_NAME = "com.wellevel.mdm";

    /**
     * Compared as a whole string against the hex form of the installed package's first signature
     * in init; any difference aborts before binding.
     */
    private static final String DEVICEON_PUBLIC_KEY = "308202333082019ca00302010202044cf76cfe300d06092a864886f70d0101050500305d310b3009060355040613024b52310e300c0603550408130553656f756c310e300c0603550407130553656f756c310e300c060355040a13054c47434e53310e300c060355040b13054c47434e53310e300c060355040313054c47434e533020170d3130313230323039353531305a180f33303130303430343039353531305a305d310b3009060355040613024b52310e300c0603550408130553656f756c310e300c0603550407130553656f756c310e300c060355040a13054c47434e53310e300c060355040b13054c47434e53310e300c060355040313054c47434e5330819f300d06092a864886f70d010101050003818d0030818902818100cd60201838450175bae89824ed097e9941e757fa2431946fa4cbc853418f613253c03476aa9b2d965be0289da3f324b452a79ceeb04a6d576e6aa4b6cffa891dbca210dbc9350bc03bc10b196074bee3b5fe3dc401817f0428b59296b3a0e28bfa3966d2678a6e1325c2270348fb2068b2eeb67a07f822d814bdf790f69236e10203010001300d06092a864886f70d0101050500038181001da70053668d728d2c9f154136b8c4472ea61aa92e6021ebc6dc6ae6c180c68588e703ddb3676b9dd6a50e3e5fc3fc31fbf93d7956cabe3ac9e9515239507efae38f0c522f8c875493638566b81059cd9c73b0ecdda50a8620ba5dc495593e31eae0c0c41bbef78a16a31a8c193ccb3d207cb350a70e0a005215a8d3dde4c16c";

    /** DeviceON Service를 사용하기 위한 객체 */
    private IMDMClientService clientService = null;

    /**
     * DeviceON Service에 연결하기 위한 ServiceConnect 객체
     */
    private ServiceConnection serviceConn = new ServiceConnection() {

        // Runs on the main thread after bindService succeeds. The branch taken is the call type
        // stored by the most recent public call, which is not necessarily the call that issued
        // this bind.
        public void onServiceConnected(ComponentName className, IBinder service) {

            Log.d(thisContext.getPackageResourcePath(), "onServiceConntected");
            // Permission gate for an Activity. The true returned by isAvailable is not used; only
            // its exceptions matter, and any failure closes the activity through exitApp.
            if (callType == ClientCallType.ManagedApp) {
                try {
                    clientService = IMDMClientService.Stub.asInterface(service);

                    if (clientService == null) {
                        Exception e = new Exception("DeviceON is updated. Restart this app.");
                        Log.e(getClass().getName(), e.getMessage(), e);
                        throw e;
                    }

                    isAvailable(thisContext);
                } catch (Exception e) {
                    exitApp(e);
                } finally {
                    onStop(thisContext);
                }
            } else if (callType == ClientCallType.CheckInstall) {
                // Install check with no listener. A null interface is only logged and ends the
                // branch, while an exception from the setup query opens the other app's activity.
                try {
                    clientService = IMDMClientService.Stub.asInterface(service);

                    if (clientService == null) {
                        Exception e = new Exception("DeviceON is updated. Restart this app.");
                        Log.e(getClass().getName(), e.getMessage(), e);
                        return;
                    }
                    checkDeviceONInstalled();
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.getMessage(), e);
                    startDeviceON();
                } finally {
                    onStop(thisContext);
                }
            } else if (callType == ClientCallType.hasPermission) {
                // Reports true only when isAvailable returns; a false verdict arrives as an
                // exception whose message is the service's resultMessage, and it is passed to the
                // listener with false.
                try {
                    clientService = IMDMClientService.Stub.asInterface(service);

                    if (clientService == null) {
                        Exception e = new Exception("DeviceON is updated. Restart this app.");
                        Log.e(getClass().getName(), e.getMessage(), e);
                        if (listener != null) {
                            listener.setResult(false, e.getMessage());
                        }
                        throw e;
                    }

                    if (isAvailable(thisContext) && listener != null) {
                        listener.setResult(true, "");
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.setResult(false, e.getMessage());
                    }
                } finally {
                    onStop(thisContext);
                }
            } else if (callType == ClientCallType.isSetupComplted) {
                // Setup check for a listener: true only when checkDeviceONInstalled returns
                // without throwing, otherwise false with the exception message, which for a
                // negative verdict is the service's own message.
                try {
                    clientService = IMDMClientService.Stub.asInterface(service);

                    if (clientService == null) {
                        Exception e = new Exception("DeviceON is updated. Restart this app.");
                        Log.e(getClass().getName(), e.getMessage(), e);
                        if (listener != null) {
                            listener.setResult(false, e.getMessage());
                        }
                        return;
                    }
                    checkDeviceONInstalled();
                    if (listener != null) {
                        listener.setResult(true, "");
                    }
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.getMessage(), e);
                    if (listener != null) {
                        listener.setResult(false, e.getMessage());
                    }
                } finally {
                    onStop(thisContext);
                }
            } else {
                // Call types with no branch, such as isInstallted, only release the binding.
                onStop(thisContext);
            }
        }

        // Called when the service process goes away; clearing the reference is all that happens,
        // and no listener is told.
        public void onServiceDisconnected(ComponentName className) {
            clientService = null;
        }
    };

    /**
     * These three fields are overwritten by every public entry point and read later by the
     * connection callback.
     */
    private Context thisContext = null;
    private ClientCallType callType = null;
    private ResultListener listener;

    /**
     * Created eagerly, and the constructor is private, so every caller shares the same fields and
     * the same ServiceConnection.
     */
    private static final MDMClientManager _instance = new MDMClientManager();

    public static final MDMClientManager getInstance() {
        return _instance;
    }

    private MDMClientManager() {
        super();
    }

    /**
     * DeviceON Activity를 실행
     */
    private void startDeviceON() {
        Intent i = new Intent();
        // Explicit component in the other package. FLAG_ACTIVITY_NEW_TASK is needed because
        // thisContext may be a non-Activity context.
        i.setClassName(DEVICEON_PACKAGE_NAME, DEVICEON_PACKAGE_NAME + ".activity.MDMActivity");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        thisContext.startActivity(i);
    }

    /**
     * App 종료
     */
    private void exitApp(Exception e) {
        // 현재 Activity를 종료.
        Toast.makeText(thisContext, "This app is not available [" + e.getMessage() + "]", Toast.LENGTH_LONG).show();
        ((Activity) thisContext).finish();
    }

    /**
     * DeviceON 설치여부 확인
     */
    public void checkDeviceONInstalled(Context context) {
        // Failures in init are only logged here; the outcome is handled entirely in the connection
        // callback.
        this.callType = ClientCallType.CheckInstall;
        thisContext = context;
        try {
            init();
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }
    }

    /**
     * Context 권한 확인
     */
    public void checkPermission(Activity context) {
        // Failures before binding, such as a missing or differently signed package, close the
        // activity at once.
        this.callType = ClientCallType.ManagedApp;
        thisContext = context;

        try {
            init();
        } catch (Exception e) {
            exitApp(e);
        }
    }

    /**
     * 설치 상태 확인
     */
    public void isInstalled(Context context, ResultListener listener) {
        // Reports true as soon as the package check and the bind request succeed, without waiting
        // for the service; the callback for this type only unbinds.
        this.callType = ClientCallType.isInstallted;
        this.listener = listener;
        thisContext = context;

        try {
            init();
            if (listener != null) {
                listener.setResult(true, "");
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.setResult(false, e.getMessage());
            }
        }
    }

    /**
     * Context 권한 확인
     */
    public void hasPermission(Context context, ResultListener listener) {
        // Only failures before binding are reported here; the verdict itself comes later from
        // onServiceConnected.
        this.callType = ClientCallType.hasPermission;
        this.listener = listener;
        thisContext = context;

        try {
            init();
        } catch (Exception e) {
            if (listener != null) {
                listener.setResult(false, e.getMessage());
            }
        }
    }

    /**
     * DeviceON 설치 완료 여부 확인
     */
    public void isSetupCompleted(Context context, ResultListener listener) {
        // As with hasPermission, only failures before binding reach the listener from here.
        this.callType = ClientCallType.isSetupComplted;
        this.listener = listener;
        thisContext = context;

        try {
            init();
        } catch (Exception e) {
            if (listener != null) {
                listener.setResult(false, e.getMessage());
            }
        }
    }

    /**
     * DeviceON에 Bind
     * 
     * @throws Exception
     */
    private void init() throws Exception {
        // DeviceON PackageInfo
        PackageInfo devcieOnPackage;

        try {
            // GET_SIGNATURES fills the signatures array so the certificate can be compared; the
            // lookup failure for an absent package becomes the not-installed message.
            devcieOnPackage = thisContext.getPackageManager().getPackageInfo(DEVICEON_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            throw new Exception("DeviceON is not installed.");
        }

        if (devcieOnPackage == null) {
            throw new Exception("DeviceON is not installed.");
        }

        Log.d("!!!", devcieOnPackage.signatures[0].toCharsString());

        // DeviceON Signature Validation
        if (!devcieOnPackage.signatures[0].toCharsString().equals(DEVICEON_PUBLIC_KEY)) {
            // Reached when the first signature's hex string differs from DEVICEON_PUBLIC_KEY, and
            // bind is never attempted.
            throw new Exception("Installed DeviceON is Invalid.");
        }

        // Binding happens only after both the installation check and the signature check pass.
        bind();
    }

    /**
     * DeviceON Binding (once: retrying a refused bind on the caller's thread never ends)
     */
    private void bind() throws Exception {
        Intent intent = new Intent();
        intent.setClassName(DEVICEON_PACKAGE_NAME, DEVICEON_PACKAGE_NAME + ".service.MDMClientService");

        // BIND_AUTO_CREATE starts the service if it is not running. A false return means the
        // system refused the binding, and no callback will arrive.
        if (!thisContext.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE)) {
            throw new Exception("DeviceON is not available.");
        }

        Log.d(thisContext.getPackageName(), "Success to Bind DeviceON Service");
    }

    /**
     * DeviceON 설치 완료 여부 확인
     * 
     * @throws Exception
     */
    private void checkDeviceONInstalled() throws Exception {

        MDMClientResult resultObject = null;

        // A RemoteException means the binder call failed and maps to the not-available message;
        // any other exception maps to the restart message.
        try {
            resultObject = this.clientService.isDeviceONInstallCompleted();
        } catch (RemoteException re) {
            Log.e(getClass().getName(), re.getMessage(), re);
            Exception e = new Exception("DeviceON is not available.");
            throw e;
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
            e = new Exception("DeviceON is updated. Restart this app.");
            throw e;
        }

        // Both fields go through the decrypt hook, which by default returns them unchanged.
        String boolString = MDMClientAuthManager.getDecryptString(thisContext, resultObject.resultBoolean);
        String resultString = MDMClientAuthManager.getDecryptString(thisContext, resultObject.resultMessage);

        boolean result = false;

        // Unlike in isAvailable, an unexpected boolean string is only logged here.
        // Boolean.parseBoolean then treats it as false, so "yes", for example, still ends in an
        // exception carrying resultMessage.
        if (!("true".equals(boolString) || "false".equals(boolString))) {
            Exception e = new Exception("Error occured at DeviceOn Security Module.");
            Log.e(getClass().getName(), e.getMessage(), e);
        }

        result = Boolean.parseBoolean(boolString);
        if (!result) {
            throw new Exception(resultString);
        }
    }

    /**
     * DeviceON 이 사용 가능한 상태인지 확인
     * 
     * @throws Exception
     */
    private boolean isAvailable(Context context) throws Exception {
        // Checks this app's own package name.
        return isAvailable(context, context.getPackageName());
    }

    /**
     * DeviceON 이 사용 가능한 상태인지 확인
     * 
     * @throws Exception
     */
    private boolean isAvailable(Context context, String packageName) throws Exception {

        MDMClientResult resultObject;

        try {
            // The package name is sent as it is, without the encrypt hook.
            resultObject = this.clientService.isExistPermission(packageName);
        } catch (RemoteException re) {
            Log.e(getClass().getName(), re.getMessage(), re);
            Exception e = new Exception("DeviceON is not available.");
            throw e;
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
            e = new Exception("DeviceON is updated. Restart this app.");
            throw e;
        }

        String boolString = MDMClientAuthManager.getDecryptString(context, resultObject.resultBoolean);
        String resultString = MDMClientAuthManager.getDecryptString(context, resultObject.resultMessage);

        boolean result = false;

        // Rejects anything other than the exact strings "true" or "false", null included.
        if (!("true".equals(boolString) || "false".equals(boolString))) {
            Exception e = new Exception("Error occured at DeviceOn Security Module.");
            throw e;
        }

        // A false verdict throws with the service's message; the method otherwise returns true and
        // never returns false.
        result = Boolean.parseBoolean(boolString);
        if (!result) {
            Exception e = new Exception(resultString);
            throw e;
        }

        return true;
    }

    /**
     * Unbinds the shared connection. Any Throwable is swallowed, such as the
     * IllegalArgumentException thrown for a connection that is not bound.
     */
    private void onStop(Context context) {
        if (serviceConn != null) {
            try {
                context.unbindService(serviceConn);
            } catch (Throwable e) {
            }
        }
    }
}
