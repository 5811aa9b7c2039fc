/*
 * Decides once which ConfigurationStore the app uses and caches it in a static field.
 * checkPatchVersion loads hybridapp.xsd and reads the schema element's patchVersion attribute; a
 * value that sorts after "0" gives FLAG_ON, and getInstance then builds an XmlConfiguration. A
 * failed load, a missing element or attribute, or any other value gives FLAG_OFF and an
 * MxpConfiguration.
 */
package com.solvador.configuration;

import android.content.Context;
import android.util.Log;

import com.wellevel.mxp.module.config.XmlConfig;

import org.w3c.dom.Element;

/**
 * configuration을 생성하기 위한 factory 클래스.
 * XML 파일로 부터 읽어 들인 데이터를 컬렉션 및 map으로 변환
 */
public final class ConfigFactory {

    private String fileName;

    private Context context;

    private static ConfigurationStore instance = null;

    private ConfigFactory() {
    }

    private static int checkPatchVersion(Context context) {
        boolean result = false;
        XmlConfig xmlConfig = new XmlConfig(context);
        boolean bResult = xmlConfig.loadFile("", "hybridapp.xsd", true);
        Element element = xmlConfig.getElement("schema");

        if(bResult) {
            if (element != null) {
                String patchVersion = element.getAttribute("patchVersion");

                if(patchVersion == null || "".equals(patchVersion)){
                    result = false;
                }else if(ConfigurationStore.VERSION_ZERO.compareTo(patchVersion) >= 0) {
                    result = false;
                }else result = true;
            }
        }else {
            Log.i("confTest", "element 로드 실패");
            result = false;
        }

        return (result) ? ConfigurationStore.FLAG_ON : ConfigurationStore.FLAG_OFF;
    }

    /**
     * ConfigurationStore 객체를 리턴한다.
     * 
     */
    public static ConfigurationStore getInstance(Context context) {
        // Later calls return the cached store and ignore the Context they pass.
        if (instance == null) {
            int flag = checkPatchVersion(context);
            if (flag == ConfigurationStore.FLAG_OFF) {
                instance = new MxpConfiguration(context);
            } else {
                instance = new XmlConfiguration(context);
            }
        }
        return instance;
    }
}
