package com.solvador.script;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.solvador.command.MxpBaseProperties;
import com.solvador.log.MxpLogger;
import com.solvador.util.crypto.BaseAesCipher;
import com.solvador.util.crypto.FileCipher;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ScriptLoader {
    private Context context; 
    private FileCipher copier;
    
    public ScriptLoader(Context context){
        this.context = context;
        copier = new FileCipher(new BaseAesCipher());        
    }    
    
    private String readScript(String path) throws Exception {
        InputStream inStream = null;  
        try {
            boolean bDebugMode = false;            
            // A debuggable build reads from the files directory, the same as when resource
            // patching is on.
            if( (context.getApplicationInfo().flags & 
                    ApplicationInfo.FLAG_DEBUGGABLE) != 0){
                bDebugMode = true;        
            }
            
            if( MxpBaseProperties.useResourcePatch || bDebugMode == true ){
                String dpath = path;
                // Ensures a single separator, so "js/a.js" resolves to filesDir + "/js/a.js".
                if( path.startsWith("/") == false ){
                    dpath = "/" + path;
                }                
                inStream = new FileInputStream(context.getFilesDir().getAbsolutePath() + dpath);
            }else{        
                inStream  = context.getAssets().open(path);
            }

            ByteArrayOutputStream decode = new ByteArrayOutputStream();
            copier.decryptStream(inStream, decode);

            try{
                decode.close();
            }catch(Exception e){
                e.printStackTrace();
            }
          
            // The decrypted bytes are turned into text with the platform default charset.
            return new String(decode.toByteArray());
        } finally {
            // The input stream is closed even when decryption throws, and errors on close are
            // ignored.
            try {
                if(inStream != null) inStream.close();
            } catch (IOException e) {}
        }
    }
    
    public final String decryptScript(String baseUrl, String filename) {
        String source = "";
        
        MxpLogger.system("Javascript is decrypting[" + baseUrl + "] [" + filename + "]");
        
        if( baseUrl.indexOf("file://") == 0 ){
            try{                
                source = readScript(filename);  
                MxpLogger.system("Success => Javascript is decrypted[" + filename + "]");
            }catch(Exception e){    
                e.printStackTrace();
            }
        }
        
        return source;
    }
}
