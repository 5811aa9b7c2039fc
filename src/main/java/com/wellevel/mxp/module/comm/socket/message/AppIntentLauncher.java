package com.wellevel.mxp.module.comm.socket.message;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.solvador.util.LocalizedResources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 안드로이드 애플리케이션의 URL 스킴을 실행한다.
 */
public class AppIntentLauncher {
    /**
     * 화면 전이.
     */
    private Transition transition;

    /**
     * 요청 코드.
     */
    private int requestCode;

    /**
     * 전송 설정.
     */
    private RequestConfig config;

    /**
     * 아규먼트.
     */
    private Argument extra;

    /**
     * 인텐트 플래그 이름 목록.
     */
    private ArrayList flagNames;

    /**
     * intentFlag
     * @param flag 플래그
     * @return int 인텐트 플래그 값
     **/
    private static int lookupIntentFlag(final String flag) {
        // Only fields declared on Intent itself are searched, and only static ones are accepted,
        // so instance fields never match.
        Field[] declaredFields = Intent.class.getDeclaredFields();
        int result = 0;
        for (final Field field : declaredFields) {
            boolean matchesModifier = Modifier.isStatic(field.getModifiers());
            if (matchesModifier && field.getName().equals(flag)) {
                try {
                    // getInt with a null receiver reads the static value. A field that cannot be
                    // read as int is skipped, and the method returns 0.
                    return field.getInt(null);
                } catch (final Throwable e) {
                    // 정수로 읽을 수 없는 필드는 건너뛴다
                }
            }
        }
        // An unknown name yields 0. addFlags ORs this in, so it adds no flag.
        return result;
    }

    /**
     * @param scheme Intent scheme
     * @return Intent 반환
     * @throws Exception Intent scheme value is null or empty
     **/
    public static Intent createSchemeIntent(final String scheme) throws Exception {
        final String whitespaces = "://";
        // Null or empty input throws with a localized message before any Intent is built.
        if (scheme == null || scheme.length() == 0) {
            String message = LocalizedResources.getInstance().
                    getString2("mxp_appintent_msg_invalidscheme");
            throw new Exception(message);
        }
        int index = scheme.indexOf(whitespaces);
        String finalScheme = scheme;
        if (index == -1) {
            finalScheme = scheme + whitespaces;
        }
        final Intent intent = new Intent();
        // The Intent names no package or component, so the target is chosen only from the URI,
        // action and category.
        intent.setData(Uri.parse(finalScheme));
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
    
    /**
     * @param uri 가져올 URI
     * @return Set 쿼리 파라메터 이름 정보
     **/
    private static Set getQueryParameterNames(final Uri uri) {
        // Opaque URIs such as "mailto:x" have no hierarchical query and are rejected before it is
        // read.
        if (uri.isOpaque()) {
            throw new UnsupportedOperationException("This isn't a hierarchical URI.");
        }
        final String query = uri.getEncodedQuery();
        Set result = null;
        if (query == null) {
            result = Collections.emptySet();
        } else {
            // The LinkedHashSet keeps first-seen order and drops repeated names. For example,
            // "a=1&b&a=2" gives [a, b].
            Set names = new LinkedHashSet();
            int start = 0;
            do {
                int next = query.indexOf('&', start);
                int end = next;
                if (end == -1) {
                    end = query.length();
                }
                int separator = query.indexOf('=', start);
                // An '=' found after the next '&' belongs to a later pair, so the name ends at
                // that '&'. A pair with no '=' is all name.
                if (separator > end || separator == -1) {
                    separator = end;
                }
                String name = query.substring(start, separator);
                names.add(Uri.decode(name));
                // The step moves past the '&'. A trailing '&' adds nothing, but "a&&b" adds an
                // empty name between a and b.
                start = end + 1;
            } while (start < query.length());

            // Callers get a read-only view, and an absent query gives the shared empty set.
            result = Collections.unmodifiableSet(names);
        }
        return result;
    }
    
    /**
     * @param activity 앱 활동 개체
     * @param scheme Intent scheme
     * @param parameters 파라메터
     * @param flagNames 인텐트 플래그 이름 목록
     * @throws Exception Can not find application for specified intent scheme
     **/
    public static void launchActivity(final Activity activity,
            final String scheme,
            final HashMap parameters,
            final ArrayList flagNames
            ) throws Exception {
        // Resolution is checked before extras and flags are added, so a missing handler throws
        // without starting anything.
        final Intent intent = createSchemeIntent(scheme);
        if (!isIntentResolvable(activity, intent)) {
            final String messageFormat = LocalizedResources.getInstance().
                    format("mxp_appintent_msg_notfound", scheme);
            throw new Exception(messageFormat);
        }
        final Set keys = parameters.keySet();
        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            final String name = (String) iterator.next();
            // parameters must not be null, and every value must be a String; any other type fails
            // the cast with ClassCastException.
            final Object value = (String) parameters.get(name);
            intent.putExtra(name, (String) value);
        }

        // flagNames must not be null. Each name is resolved through reflection, and unknown names
        // add nothing.
        for (iterator = flagNames.iterator(); iterator.hasNext(); ) {
            final String flag = (String) iterator.next();
            intent.addFlags(lookupIntentFlag(flag));
        }
        activity.startActivity(intent);
    }

    /**
     * 인텐트 플래그 이름 목록 유무 확인 함수.
     * @return boolean 인텐트 플래그 이름 목록 유무
     **/
    private boolean hasFlagNames() {
        boolean isExist = true;
        if (this.flagNames == null) {
            isExist = false;
        }
        return isExist;
    }
    
    /**
     * Intent Resolvable 확인 함수.
     * @param activity 애플리케이션 활동 개체
     * @param intent 인텐트
     * @return boolean 인텐트 유효 유무
     **/
    public static boolean isIntentResolvable(final Activity activity, final Intent intent) {
        final PackageManager packageManager = activity.getPackageManager();
        // An empty list means no installed activity matches the Intent.
        final List resolveInfo = packageManager.queryIntentActivities(intent, 1);
        return resolveInfo.size() != 0;
    }
    
    /**
     * 애플리케이션 활동 개체 전이 확인 함수.
     * @param activity 애플리케이션 활동 개체
     * @param webView 웹뷰
     * @return boolean 애플리케이션 활동 개체 이동 여부
     **/
    public static boolean dispatchAppIntent(final Activity activity, final WebView webView) {
        boolean isDispatched = false;
        // This runs only when the launching Intent carries a data URI. Otherwise nothing is sent
        // and false is returned.
        final Intent intent = activity.getIntent();
        if (intent != null) {
            final Uri uri = intent.getData();
            if (uri != null) {
                final JSONObject args = new JSONObject();
                try {
                    final Bundle bundle = intent.getExtras();
                    String key;
                    if (bundle != null) {
                        Set keys = bundle.keySet();
                        // The update clause stores each key after it is read. Extras are copied
                        // first, so a query parameter with the same name overwrites the extra.
                        // Extras that are not strings read as null.
                        for (Iterator bundleIterator =
                                keys.iterator(); bundleIterator.hasNext();
                                args.put(key, bundle.getString(key))) {
                            key = (String) bundleIterator.next();
                        }
                    }
                    Object queryParameterNames = getQueryParameterNames(uri);
                    for (Iterator queryParameterIterator = ((Set) queryParameterNames)
                                .iterator(); queryParameterIterator.hasNext();
                                args.put(key, uri.getQueryParameter(key))) {
                        key = (String) queryParameterIterator.next();
                    }
                } catch (final Exception e) {
                    // 실패 시 그때까지 모은 값만 전달한다
                }
                webView.loadUrl("javascript:Mxp.fireMessageEvent('appintent', "
                        + args.toString().replace("%", "%25") + ", false);");
                // The data is cleared and the Intent stored back, so a later call on the same
                // activity finds no URI and does not send the event again.
                intent.setData(null);
                activity.setIntent(intent);
                isDispatched = true;
            }
        }
        return isDispatched;
    }
    
    /**
     * @param builder AppIntentLauncherBuilder
     */
    private AppIntentLauncher(final AppIntentLauncherBuilder builder) {
        // Values are copied by reference. Unless set, requestCode is -1 and flagNames stays null,
        // which hasFlagNames reports as false.
        this.transition = builder.transition;
        this.requestCode = builder.requestCode;
        this.config = builder.config;
        this.flagNames = builder.flagNames;
        this.extra = builder.extra;
    }
    
    /**
     * The no-argument form leaves requestCode at 0, unlike the builder's -1, and every reference
     * null.
     */
    public AppIntentLauncher() {}
    
    /**
     * @return config 반환
     */
    public final RequestConfig getConfig() { return this.config; }
    
    /**
     * @return transition 반환
     */
    public final Transition getTransition() { return this.transition; }
    
    /**
     * 화면 전이 유효 유무.
     * @return boolean 화면 전이 유효 유무
     */
    private boolean hasTransition() {
        return (null != this.transition);
    }
    
    /**
     * @return requestCode 반환
     */
    public final int getRequestCode() { return this.requestCode; }
    
    /**
     * @return extra 반환
     */
    public final Argument getExtra() { return this.extra; }
    
    /**
     * @return flagNames 반환
     */
    public final ArrayList getFlagNames() { return this.flagNames; }
    
    /**
      * AppIntentLauncher의 생성를 추상화한다.
      */
    public static final class AppIntentLauncherBuilder {
        /**
         * 전이.
         */
        private Transition transition = null;
        
        /**
         * 요청 코드.
         */
        private int requestCode = -1;
        
        /**
         * 전송 설정.
         */
        private RequestConfig config = null;
        
        /**
         * 인텐트 플래그 이름 목록.
         */
        private ArrayList flagNames = null;
        
        /**
         * 아규먼트.
         */
        private Argument extra = null;
        
        public AppIntentLauncherBuilder() {}
        
        /**
         * @param transition Transition
         * @return Transition 반환
         */
        public final AppIntentLauncherBuilder withTransition(
                final Transition transition) {
            this.transition = transition;
            return this;
        }
        
        /**
         * @param requestCode int
         * @return requestCode 반환
         */
        public final AppIntentLauncherBuilder withRequestCode(
                final int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
        
        /**
         * @param config RequestConfig
         * @return config 반환
         */
        public final AppIntentLauncherBuilder withConfig(
                final RequestConfig config) {
            this.config = config;
            return this;
        }
        
        /**
         * @param flagNames 인텐트 플래그 이름 목록
         * @return appIntentLauncherBuilder 반환
         */
        public final AppIntentLauncherBuilder withFlagNames(
                final ArrayList flagNames) {
            this.flagNames = flagNames;
            return this;
        }
        
        /**
         * @param extra 아규먼트
         * @return appIntentLauncherBuilder 반환
         */
        public final AppIntentLauncherBuilder withExtra(
                final Argument extra) {
            this.extra = extra;
            return this;
        }
        
        /**
         * @return appIntentLauncher 반환
         */
        public final AppIntentLauncher build() {
            return new AppIntentLauncher(this);
        }
    }
}
