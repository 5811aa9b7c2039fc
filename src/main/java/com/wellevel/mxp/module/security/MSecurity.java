package com.wellevel.mxp.module.security;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.wellevel.mxp.module.hex.HexUtil;
import com.wellevel.mxp.module.comm.http.MHttpManager;
import com.solvador.command.device.DeviceUtil;
import com.solvador.log.LogUtil;
import com.solvador.util.HttpUtil;
import com.solvador.util.PrefManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wellevel.crypto.MobileCryptoMJNI;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;

public class MSecurity extends HexUtil {

	private static final String logTag2 = "Core";
	
	private static final String initErrorPrefix 	= "CRYPTO_Initialize Error encrytByPublicKey: ";
	private static final String keySetErrorPrefix 	= "CRYPTO_KeySet Error encrytByPublicKey: ";
	
	// 데이터 블록의 크기를 나타내는 상수를 정의한다.
	private static final int hashSize 			= 20;
	private static final int rsaBufferSize 		= 128;
	private static final int sha1Size 			= 20;
	private static final int sha256Size 		= 32;
	private static final int handleBufferSize 	= 8;
	private static final int randomSize 		= 20;
	
	private String localKey 	= null;
	private String sessionKey 	= null;
	private Context context 	= null;
	
	private MobileCryptoMJNI	cryptoLib 		= null;
	private MCryptoData 		cryptoResult 	= null;
	private MCryptoData 		arrayResult 	= null;
	private MHttpManager 		httpManager 	= null;
	
	private String cipherId 	= null;
	private String blockModeId 	= null;
	private String hashId 		= null;
	private String rngId 		= null;
	private String asymId 		= null;
	
	private String publicKeyUrl = null;
	private String postUrl 		= null;
	private String keySizeText 	= null;
	private String deviceHash 	= null;
	
	private PrefManager prefManager = null;
	
	public MSecurity(Context a_context, String a_cipherId, String a_blockModeId, 
					 String a_hashId, String a_rngId, String a_asymId,
					 String a_keySizeText, String a_publicKeyUrl, String a_postUrl) {
		this.context = a_context;
		
		// 값이 입력되지 않은 경우 기본값 설정
		if ( a_cipherId == null || "".equals(a_cipherId) ) {
			a_cipherId = "CIPHER_ID_ARIA";
		}
		
		if ( a_asymId == null || "".equals(a_asymId) ) {
			a_asymId = "ASYM_ID_RSAES_OAEP";
		}
		
		if ( a_keySizeText == null || "".equals(a_keySizeText) ) {
			a_keySizeText = "1024";
		}
		
		if ( a_blockModeId == null || "".equals(a_blockModeId) ) {
			a_blockModeId = "MODE_ID_ECB";
		}
		
		if ( a_hashId == null || "".equals(a_hashId) ) {
			a_hashId = "HASH_ID_SHA1";
		}
		
		if ( a_rngId == null || "".equals(a_rngId) ) {
			a_rngId = "RNG_ID";
		}
		
		this.cipherId 	= a_cipherId;
		this.asymId 	= a_asymId;
		this.keySizeText= a_keySizeText;
		this.blockModeId= a_blockModeId;
		this.hashId 	= a_hashId;
		this.rngId 		= a_rngId;
		
		this.publicKeyUrl = a_publicKeyUrl;
		this.postUrl 	= a_postUrl;
		
		//초기화
		this.cryptoLib = new MobileCryptoMJNI();
		this.cryptoResult = new MCryptoData();
		this.arrayResult = new MCryptoData();
		this.httpManager = new MHttpManager();
		this.prefManager = PrefManager.getInstance(this.context);
		
		//암호화 라이브러리 로드
		loadNativeLibraries();
		
		loadCryptoLibrary();
		
		//디바이스 해시 생성
		refreshDeviceHash();
		
		String key = PrefManager.SecurityKey.deviceKey.toString();
		String deviceKey = prefManager.getValue(key);			
		if(deviceKey == null) {
			localKey = null;
		} else {
			localKey = decryptString(deviceKey, this.deviceHash);
		}
	}
	
	/**
	 * @comment 디바이스 키로 평문을 암호문으로 변환
	 * @param String plain
	 * @return MCryptoData - 디바이스 키, 암호문 등의 데이터를 가지고 있는 CryptoData
	 * 디바이스 키가 없다면 결과는 실패로 설정된다.
	 */
	public MCryptoData encryptLocalData(String plain) {
		byte[] cipher = encryptByKey(plain.getBytes(), this.localKey);
		
		String key = this.prefManager.getValue(PrefManager.SecurityKey.deviceKey.toString());
		
		if (key == null || cipher == null) {
			this.cryptoResult.result = false;
		} else {
			this.cryptoResult.data = cipher;
			this.cryptoResult.key = key;
			this.cryptoResult.result = true;
		}
		
		return this.cryptoResult;
	}
	
	/**
	 * @comment 다 수의 평문을 암호화
	 * @param String[] list
	 * @return MCryptoData - 디바이스 키, 암호문 리스트 등의 데이터를 가지고 있는 CryptoData
	 * 디바이스 키가 없다면 결과는 실패로 설정된다.
	 */
	public MCryptoData encryptAll(String[] list) {
		JSONArray array = new JSONArray();
		if (list != null && list.length > 0) {
			for (int i = 0; i < list.length; i++) {
				array.put(HexUtil.toHex(encryptByKey(list[i].getBytes(), this.localKey)));
			}
		}
		
		String key = this.prefManager.getValue(PrefManager.SecurityKey.deviceKey.toString());
		
		if (key == null) {
			this.arrayResult.result = false;
		} else {
			this.arrayResult.datas = array;
			this.arrayResult.key = key;
			this.arrayResult.result = true;
		}

		return this.arrayResult;
	}
	
	/**
	 * @comment 디바이스 키를 이용한 암호문을 평문으로 변환
	 * @param String base64Cipher, String base64Key
	 * @return MCryptoData - 평문 등의 데이터를 가지고 있는 CryptoData
	 * 복호화에 실패하면 결과는 실패로 설정된다.
	 */
	public MCryptoData decryptLocalData(String base64Cipher, String base64Key) {
		byte[] plain = decryptByKey(HexUtil.fromHex(base64Cipher), this.localKey);
		
		if (plain == null) {
			this.cryptoResult.result = false;
			this.cryptoResult.data = null;
			this.cryptoResult.key = null;
		} else {
			this.cryptoResult.data = plain;
			this.cryptoResult.key = null;
			this.cryptoResult.result = true;
		}
		
		return this.cryptoResult;
	}
	
	/**
	 * @comment 디바이스 키를 이용한 암호문 리스트를 평문 리스트로 변환
	 * @param String[] list
	 * @return MCryptoData - 평문 리스트 등의 데이터를 가지고 있는 CryptoData
	 * 하나라도 복호화에 실패하면 결과는 실패로 설정된다.
	 */
	public MCryptoData decryptAll(String[] list, String base64Key) {
		JSONArray array = new JSONArray();
		boolean result = true;

		if (list != null && list.length > 0) {
			for (int i = 0; i < list.length; i++) {
				byte[] decoded = decryptByKey(HexUtil.fromHex(list[i]), this.localKey);
				String plain = null;
				if(decoded != null) {
					plain = new String(decoded);
				}
				if (plain == null) {
					result = false;
					break;
				} else {
					array.put(plain);
				}
			}
		}
		
		if (result) {
			this.arrayResult.datas = array;
			this.arrayResult.key = null;
			this.arrayResult.result = true;
		} else {
			this.arrayResult.result = false;
		}
		
		return this.arrayResult;
		
	}
	
	/**
	 * @comment 파일 복호화
	 * @param String inPath, String outPath, String encryptedSessionKey
	 * @return MCryptoData - 결과 등의 데이터를 가지고 있는 CryptoData
	 * 암호화된 키를 디바이스 해시로 풀어 파일 복호화에 사용한다.
	 */
	public MCryptoData decryptFile(String inPath, String outPath, String encryptedSessionKey) {
		int keySize = Integer.parseInt(this.keySizeText);
		File inFile = new File(inPath);
		File outFile = new File(outPath);
		InputStream inputStream = null;
		OutputStream outputStream = null;
		byte[] handle = new byte[handleBufferSize];
		int cipherId = cipherCode();
		int blockModeId = blockModeCode();
		boolean isEnd = false;
		int blockSize = 1024;
		int read = 0;
		
		try {
			if (!outFile.exists()) {
				outFile.createNewFile();
			}
			
			inputStream = new FileInputStream(inFile);
			outputStream = new FileOutputStream(outFile);
			
			String key = decryptString(encryptedSessionKey, this.deviceHash);
			byte[] buffer = new byte[keySize];
			if(inFile.length() < keySize){
				buffer= new byte[(int) inFile.length()];
				blockSize = (int)inFile.length();
				isEnd = true;
			}
			read = inputStream.read(buffer, 0, blockSize);

			int ret = this.cryptoLib.cryptoInitialize(handle, cipherId, blockModeId);
			if (ret != 0) {
				logMessage(initErrorPrefix+ret);
				return null;
			}
			
			ret = this.cryptoLib.cryptoKeySet(handle, HexUtil.fromHex(key));
			if (ret != 0) {
				logMessage(keySetErrorPrefix+ret);
				return null;
			}
			
			while(read > 0){
				byte[] buf = new byte[buffer.length];
				// 스트림 상태: 2 = 마지막 블록, 1 = 이어지는 블록
				if(blockSize < keySize || inputStream.available() == 0){
					ret = this.cryptoLib.cryptoDecryptDataforFile(handle, buffer, buf, 2);
				}else if(isEnd){
					isEnd = false;
					ret = this.cryptoLib.cryptoDecryptDataforFile(handle, buffer, buf, 2);
				}else{
					ret = this.cryptoLib.cryptoDecryptDataforFile(handle, buffer, buf, 1);
				}
				
				if (ret != 0) {
					logMessage("CRYPTO_DecryptData Error decryptByKey: "+ret);
					return null;
				}
				
				int decryptedDataLen = this.cryptoLib.GetPlainDataLen();
				byte[] tempByte = new byte[decryptedDataLen];
				System.arraycopy(buf, 0, tempByte, 0, decryptedDataLen);
				buf = tempByte;
				
				outputStream.write(buf, 0, buf.length);

				blockSize = Math.min(inputStream.available(), keySize);
				buffer = new byte[blockSize];
				read = inputStream.read(buffer, 0, blockSize);
			}
			
			ret = this.cryptoLib.cryptoFinalize(handle);
			if (ret != 0) {
				logMessage("CRYPTO_Finalize Error decryptByKey: "+ret);
				return null;
			} 
			
			this.cryptoResult.result = true;
		} catch(Exception e) {
			logError(e);
			return null;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				logError(e);
			}
			
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				
			} catch (IOException e) {
				logError(e);
			}
		}
		
		return this.cryptoResult;
	}
	
	/**
	 * @comment 파일 암호화
	 * @param String inPath, String outPath
	 * @return MCryptoData - 디바이스 해시로 암호화한 Local key, 결과 등의 데이터를 가지고 있는 CryptoData
	 * Local key로 파일을 암호화한다.
	 */
	public MCryptoData encryptFile(String inPath, String outPath) {
		int keySize = Integer.parseInt(this.keySizeText);
		File inFile = new File(inPath);
		File outFile = new File(outPath);
		InputStream inputStream = null;
		OutputStream outputStream = null;
		int blockSize = 1024;
		int read = 0;
		
		try {
			if (!outFile.exists()) {
				outFile.createNewFile();
			}
			
			inputStream = new FileInputStream(inFile);
			outputStream = new FileOutputStream(outFile);
			
			byte[] buffer = new byte[keySize];
			boolean isEnd = false;
			
			byte[] handle = new byte[handleBufferSize];
			int cipherId = cipherCode();
			int blockModeId = blockModeCode();
			int ret = this.cryptoLib.cryptoInitialize(handle, cipherId, blockModeId);
			if (ret != 0) {
				logMessage(initErrorPrefix+ret);
				return null;
			}
			
			ret = this.cryptoLib.cryptoKeySet(handle, HexUtil.fromHex(this.localKey));
			if (ret != 0) {
				logMessage(keySetErrorPrefix+ret);
				return null;
			}
			
			if(inFile.length() < keySize){
				buffer= new byte[(int) inFile.length()];
				blockSize = (int)inFile.length();
				isEnd = true;
			}
			read = inputStream.read(buffer, 0, blockSize);
			
			while(read > 0){
				byte[] buf = null;
				// 스트림 상태: 2 = 마지막 블록, 1 = 이어지는 블록
				if(blockSize < keySize || inputStream.available() == 0){
					buf = new byte[this.cryptoLib.cryptoGetExpectEncSize(handle, buffer.length)];
					ret = this.cryptoLib.cryptoEncryptDataforFile(handle, buffer, buf, 2);
				}else if(isEnd){
					isEnd = false;
					buf = new byte[this.cryptoLib.cryptoGetExpectEncSize(handle, buffer.length)];
					ret = this.cryptoLib.cryptoEncryptDataforFile(handle, buffer, buf, 2);
				}else{
					buf = new byte[buffer.length];
					ret = this.cryptoLib.cryptoEncryptDataforFile(handle, buffer, buf, 1);
				}
				
				if (ret != 0) {
					logMessage("CRYPTO_EncryptData Error encryptByKey: "+ret);
					return null;
				}
				
				outputStream.write(buf, 0, buf.length);

				blockSize = Math.min(inputStream.available(), keySize);
				buffer = new byte[blockSize];
				read = inputStream.read(buffer, 0, blockSize);
			}
			
			ret = this.cryptoLib.cryptoFinalize(handle);
			if (ret != 0) {
				logMessage("CRYPTO_RSA_Public_Encrypt Error encrytByPublicKey: "+ret);
			} 
			
			String deviceKey = encryptString(this.localKey, this.deviceHash);
			if (deviceKey == null) {
				this.cryptoResult.result = false;
			} else {
				this.cryptoResult.key = deviceKey;
				this.cryptoResult.result = true;
			}
		} catch(Exception e) {
			logError(e);
			return null;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				logError(e);
			}
			
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				
			} catch (IOException e) {
				logError(e);
			}
		}
		
		return this.cryptoResult;
	}
	
	/**
	 * @comment 세션키로 평문을 암호화
	 * @param String s
	 * @return String - 암호화된 결과
	 */
	public String encryptWithSessionKey(String s) {
		return encryptString(s, this.sessionKey);
	}
	
	/**
	 * @comment 세션키로 평문 리스트를 암호화
	 * @param String[] s
	 * @return String[] - 암호화된 결과
	 */
	public String[] encryptAllWithSessionKey(String[] list) {
		String[] result = null;
		if (list != null && list.length > 0) {
			result = new String[list.length];
			for (int i = 0; i < list.length; i++) {
				result[i] = encryptWithSessionKey(list[i]);
			}
		}
		
		return result;
	}
	
	/**
	 * @comment 세션키로 암호문을 평문으로 변환
	 * @param String s
	 * @return String - 평문 결과
	 */
	public String decryptWithSessionKey(String s) {
		return decryptString(s, this.sessionKey);
	}
	
	/**
	 * @comment 세션키로 암호문 리스트를 평문으로 변환
	 * @param String[] s
	 * @return String[] - 평문 리스트 결과
	 */
	public String[] decryptAllWithSessionKey(String[] list) {
		String[] result = null;
		if (list != null && list.length > 0) {
			result = new String[list.length];
			for (int i = 0; i < list.length; i++) {
				result[i] = decryptWithSessionKey(list[i]);
			}
		}
		
		return result;
	}
	
	/**
	 * @comment Local key를 생성하고 디바이스 해시로 암호화하여 저장
	 * @param String sessionKey - null이면 난수로 키를 생성
	 * @return boolean - 키 생성 성공여부
	 */
	public boolean initLocalObject(String sessionKey) {
		String generated = sessionKey;
		if(generated == null) {
			generated = generateRandom();
			this.localKey = deriveKey(generated);
		} else {
			this.localKey = deriveKey(sessionKey);
		}
		
		if ( this.localKey == null ) {
			return false;
		} else {
			String key = PrefManager.SecurityKey.deviceKey.toString();
			String deviceKey = encryptString(this.localKey, this.deviceHash);
			this.prefManager.setValue(key, deviceKey);
			
			return true;
		}
	}
	
	/**
	 * @comment 세션키를 이용해 서버로 보안채널 개시를 알림
	 * @param String refKey
	 * @return boolean - 보안채널 개시가 서버에 정상 전송여부
	 */
	public boolean postEncryptedRequest(String refKey, Map header) {
		// 1. Request public key
		String publicKey = requestPublicKey(header);
		if ( publicKey == null ) {
			return false;
		}
		
		// 2. generate a new sessionKey
		if (refKey == null) {
			String rand = generateRandom();
			this.sessionKey = deriveKey(rand);
		} else {
			this.sessionKey = deriveKey(refKey);
		}
		
		// 3. encrypt sessionKey with the public key
		String postData = encryptKey(this.sessionKey, publicKey);
		if ( postData == null ) {
			return false;
		}
		
		// 4. send encrypted data
		this.httpManager.setRequestMethod("POST");
		
		if ( header != null ) {
			Iterator<String> keyIterator = header.keySet().iterator();
			while(keyIterator.hasNext()) {
				String key = keyIterator.next();
				Object value = header.get(key);
				if ( value instanceof String ) {
					this.httpManager.setRequestHeader(key, (String)value);
				}
			}
		}
		
		try {
			StringEntity entity = new StringEntity(postData);
			this.httpManager.setPostData(entity);
		} catch (Exception e) {
			logError(e);
		}
		
		this.httpManager.setRequestURL(this.postUrl);
		
		HashMap response = this.httpManager.requestSynchronous();
		
		return HttpUtil.isSuccessHttpCode(Integer.parseInt(response.get("responseCode").toString()));
	}
	
	/**
	 * @comment 서버로부터 공개키를 전달 받음
	 * @return String - 받은 공개키
	 */
	private String requestPublicKey(Map header) {
		try {
			this.httpManager.setRequestMethod("GET");
			
			if ( header != null ) {
				Iterator<String> keyIterator = header.keySet().iterator();
				while(keyIterator.hasNext()) {
					String key = keyIterator.next();
					Object value = header.get(key);
					if ( value instanceof String ) {
						this.httpManager.setRequestHeader(key, (String)value);
					}
				}
			}
	
			
			this.httpManager.setRequestURL(getPublicKeyUrl());
			HashMap response = this.httpManager.requestSynchronous();
			
			boolean result = HttpUtil.isSuccessHttpCode(Integer.parseInt(response.get("responseCode").toString()));
			if ( result == false ) {
				logMessage("Error : requestPublicKey response code = "+response.get("responseCode").toString());
				return null;
			}
			
			return response.get("response").toString();
		} catch (Exception e) {
			logError(e);
		} 
		return null;
	}
	
	/**
	 * @comment 디바이스 정보를 이용해 디바이스 키를 새로 고침
	 */
	private void refreshDeviceKey() {
		String key = PrefManager.SecurityKey.deviceKey.toString();
		String deviceKey = this.prefManager.getValue(key);
		
		if(deviceKey == null) {
			this.localKey = null;
		} else {
			this.localKey = decryptString(deviceKey, this.deviceHash);
		}
	}
	
	/**
	 * @comment 디바이스 정보를 이용해 디바이스 해시를 새로 고침
	 */
	private void refreshDeviceHash() {
		String uniqueId = "";
		if ( DeviceUtil.uniqueId != null ) {
			uniqueId = DeviceUtil.uniqueId.replaceAll(":", "");
			uniqueId = uniqueId.replaceAll("-", "");
		}
		
		if ( uniqueId == null || "".equals(uniqueId) ) {
			uniqueId = DeviceUtil.defaultId;
		}
		
		byte[] handle = new byte[handleBufferSize];
		byte[] plain = uniqueId.getBytes();
		int hashAlgId = hashAlgorithmCode();
		
		byte[] hash = null;
		if (hashAlgId == 291) {
			hash = new byte[sha1Size];
		} else if (hashAlgId == 292) {
			hash = new byte[sha256Size];
		} else {
			this.deviceHash = null;
			return;
		}
		
		// 해시 초기화는 항상 SHA-1(291)로 수행한다.
		int ret = this.cryptoLib.cryptoInitialize(handle, 291, 291);
		if (ret != 0) {
			logMessage("CRYPTO_InitializeHash Error : "+ret);
			this.deviceHash = null;
			return ;
		}
		
		ret = this.cryptoLib.cryptoHash(hashAlgId, plain, hash);
		if (ret != 0) {
			logMessage("CRYPTO_Hash Error : "+ret);
			this.deviceHash = null;
			return ;
		}

		ret = this.cryptoLib.cryptoFinalize(handle);
		if (ret != 0) {
			logMessage("CRYPTO_Finalize Hash Error : "+ret);
		}
		
		String hashString = new String(hash);
		
		this.deviceHash = deriveKey(hashString);
	}
	
	/**
	 * @comment 암호화 라이브러리 로드
	 */
	private void loadCryptoLibrary() {
		String outAbsolutePath = "/data/data/" + this.context.getPackageName() + "/cryptosign/";
		
		try {
			File outputDirectory=new File(outAbsolutePath);
			
			if (!outputDirectory.isDirectory()) {
				boolean done = outputDirectory.mkdirs();
				if (!done) 
					throw new IOException();
			}
			
			copyAsset("libMobileCryptoX.so", outAbsolutePath);
			copyAsset("libMobileCryptoX.dat", outAbsolutePath);
			
		} catch (IOException e) {
			logError(e);
		}
		
		String mobileSOPath = outAbsolutePath + "libMobileCryptoX.so";
		String mobileDatPath = outAbsolutePath + "libMobileCryptoX.dat";
		
		byte[] sopath = mobileSOPath.getBytes();
		byte[] datpath = mobileDatPath.getBytes();
		
		this.cryptoLib.cryptoLoadLibrary(sopath, datpath);
	}

	/**
	 * @comment 입력 문자열로부터 키를 생성
	 * @param String baseKey
	 * @return String - 생성된 키
	 */
	private String deriveKey(String baseKey) {
		if ( baseKey == null ) {
			return null;
		}
		
		byte[] handle = new byte[handleBufferSize];
		String base = baseKey;
		byte[] baseBytes = base.getBytes();
		int hashAlgorithmType = hashAlgorithmCode();
		
		byte[] digest;
		if (hashAlgorithmType == 291) {
			digest = new byte[sha1Size];
		} else if (hashAlgorithmType == 292) {
			digest = new byte[sha256Size];
		} else {
			return null;
		}
		
		// INIT
		int ret = this.cryptoLib.cryptoInitialize(handle, hashAlgorithmType, hashAlgorithmType);
		if (ret != 0) {
			logMessage("CRYPTO_Initialize Error generateKey: "+ret);
			return null;
		}
		
		ret = this.cryptoLib.cryptoKeyGeneration(handle, baseBytes, digest);
		if (ret != 0) {
			logMessage("CRYPTO_KeyGeneration Error generateKey: "+ret);
			return null;
		}
		
		ret = this.cryptoLib.cryptoFinalize(handle);
		if (ret != 0) {
			logMessage("CRYPTO_Finalize Error generateKey: "+ret);
			return null;
		} else {
			return HexUtil.toHex(digest);
		}
	}
	
	/**
	 * @comment 난수 발생
	 * @return String 발생된 난수
	 */
	private String generateRandom() {
		byte[] handle = new byte[handleBufferSize];
		byte[] buffer = new byte[randomSize];
		
		int rngAlgId = 0;
		if ("RNG_ID".equals(this.rngId)) {
			rngAlgId = 293;
		}
		
		// INIT
		int ret = this.cryptoLib.cryptoInitialize(handle, rngAlgId, rngAlgId);
		if (ret != 0) {
			logMessage("CRYPTO_Initialize Error generateRandom: "+ret);
			return null;
		}
		
		ret = this.cryptoLib.cryptoGetRandom(handle, buffer, randomSize);
		if (ret != 0) {
			logMessage("CRYPTO_GetRandom Error generateRandom: "+ret);
			return null;
		}
		
		ret = this.cryptoLib.cryptoFinalize(handle);
		if (ret != 0) {
			logMessage("CRYPTO_Finalize Error generateRandom: "+ret);
			return null;
		} else {
			return HexUtil.toHex(buffer);
		}
	}
	
	/**
	 * @comment 공개키를 이용해 키를 암호화
	 * @param String replyCode, String publicKey
	 * @return String 암호화 된 키
	 */
	private String encryptKey(String replyCode, String publicKey) {
		byte[] handle = new byte[handleBufferSize];
		byte[] pubKey = HexUtil.fromHex(publicKey);
		byte[] plainText = HexUtil.fromHex(replyCode);
		byte[] buffer = new byte[rsaBufferSize];
		
		int asymAlgId 	= asymCode();
		int asymModeId 	= asymCode();
		
		// INIT
		int ret = this.cryptoLib.cryptoInitialize(handle, asymAlgId, asymModeId);
		if (ret != 0) {
			logMessage("CRYPTO_Initialize Error encryptKey: "+ret);
			return null;
		}
		
		ret = this.cryptoLib.cryptoKeySet(handle, pubKey);
		if (ret != 0) {
			logMessage("CRYPTO_KeySet Error encryptKey: "+ret);
			return null;
		}
		
		// ENCYPTION
		ret = this.cryptoLib.cryptoPublicEncrypt(handle, pubKey, plainText, buffer);
		if (ret != 0) {
			logMessage("CRYPTO_RSA_Public_Encrypt Error encryptKey: "+ret);
			return null;
		}
		
		// FINALIZE
		ret = this.cryptoLib.cryptoFinalize(handle);
		if (ret != 0) {
			logMessage("CRYPTO_cryptoFinalize Error encryptKey: "+ret);
		}
		
		return HexUtil.toHex(buffer);
	}
	
	/**
	 * @comment 키를 이용한 평문 암호화
	 * @param byte[] s, String key
	 * @return byte[] - 암호화 된 바이트 데이터
	 */
	private byte[] encryptByKey(byte[] s, String key) {
		byte[] handle = new byte[handleBufferSize];
		byte[] encryptedByte = null;
		int cipherId 	= cipherCode();
		int blockModeId = blockModeCode();
		int ret = this.cryptoLib.cryptoInitialize(handle, cipherId, blockModeId);
		if (ret != 0) {
			logMessage(initErrorPrefix+ret);
			return null;
		}
		
		ret = this.cryptoLib.cryptoKeySet(handle, HexUtil.fromHex(key));
		if (ret != 0) {
			logMessage(keySetErrorPrefix+ret);
			return null;
		}
		
		int paddedDataLen = this.cryptoLib.cryptoGetExpectEncSize(handle, s.length);
		
		encryptedByte = new byte[paddedDataLen];
		ret = this.cryptoLib.cryptoEncryptData(handle, s, encryptedByte);
		
		if (ret != 0) {
			logMessage("CRYPTO_EncryptData Error encryptByKey: "+ret);
			return null;
		}
		
		ret = this.cryptoLib.cryptoFinalize(handle);
		if (ret != 0) {
			logMessage("CRYPTO_RSA_Public_Encrypt Error encrytByPublicKey: "+ret);
		}
		
		return encryptedByte;
	}
	
	/**
	 * @comment 키를 이용해 암호문 복호화
	 * @param byte[] encryptedByte, String localKey
	 * @return byte[] - 복호화 된 바이트 데이터
	 */
	private byte[] decryptByKey(byte[] encryptedByte, String key) {
		byte[] handle = new byte[handleBufferSize];
		
		byte[] plainData = null;
		int cipherId 	= cipherCode();
		int blockModeId = blockModeCode();
		int ret = this.cryptoLib.cryptoInitialize(handle, cipherId, blockModeId);
		if (ret != 0) {
			logMessage(initErrorPrefix+ret);
			return null;
		}
		
		ret = this.cryptoLib.cryptoKeySet(handle, HexUtil.fromHex(key));
		if (ret != 0) {
			logMessage(keySetErrorPrefix+ret);
			return null;
		}
		
		plainData = new byte[encryptedByte.length];
		ret = this.cryptoLib.cryptoDecryptData(handle, encryptedByte, plainData);
		if (ret != 0) {
			logMessage("CRYPTO_DecryptData Error decryptByKey: "+ret);
			return null;
		} 
		
		int decryptedDataLen = this.cryptoLib.GetPlainDataLen();
		byte[] tempByte = new byte[decryptedDataLen];
		System.arraycopy(plainData, 0, tempByte, 0, decryptedDataLen);
		plainData = tempByte;
		
		ret = this.cryptoLib.cryptoFinalize(handle);
		if (ret != 0) {
			logMessage("CRYPTO_Finalize Error decryptByKey: "+ret);
			plainData = null;
		} 
		
		return plainData;
	}
	
	/**
	 * @comment 평문을 키를 사용하여 암호화
	 * @param String s, String a_key
	 * @return String - 암호화 된 결과 데이터
	 */
	private String encryptString(String s, String a_key) {
		byte[] cipher = encryptByKey(s.getBytes(), a_key);
		return HexUtil.toHex(cipher);
	}
	
	/**
	 * @comment 암호문을 키를 사용하여 복호화
	 * @param String encryptedString, String key
	 * @return String 복호화 된 결과 데이터
	 */
	private String decryptString(String encryptedString, String key) {
		byte[] plain = decryptByKey(HexUtil.fromHex(encryptedString), key);
		if(plain != null)
			return new String(plain);
		else
			return null;
	}
	
	/**
	 * @comment 암호문을 Local key를 사용하여 복호화
	 * @param byte[] encryptedByte
	 * @return String 복호화 된 결과 데이터
	 */
	private String decryptToString(byte[] encryptedByte) {
		byte[] plain = decryptByKey(encryptedByte, this.localKey);
		if(plain != null){
			return new String(plain);
		}
		else{
			return null;
		}
	}
	
	/**
	 * @comment 평문을 Local key를 사용하여 암호화
	 * @param byte[] plain
	 * @return String - 암호화 된 결과 데이터
	 */
	private String encryptToHex(byte[] plain) {
		byte[] cipher = encryptByKey(plain, this.localKey);
		return HexUtil.toHex(cipher);
	}
	
	/**
	 * @comment 바이트 데이터를 Local key로 암호화
	 * @param byte[] plain
	 * @return MCryptoData - 디바이스 키, 암호문 등의 데이터를 가지고 있는 CryptoData
	 */
	private MCryptoData encryptLocalBytes(byte[] plain) {
		byte[] cipher = encryptByKey(plain, this.localKey);
		
		String key = this.prefManager.getValue(PrefManager.SecurityKey.deviceKey.toString());
		
		if (key == null || cipher == null) {
			this.cryptoResult.result = false;
		} else {
			this.cryptoResult.data = cipher;
			this.cryptoResult.key = key;
			this.cryptoResult.result = true;
		}
		
		return this.cryptoResult;
	}
	
	/**
	 * @comment 바이트 암호문을 Local key로 복호화
	 * @param byte[] cipher
	 * @return MCryptoData - 평문 등의 데이터를 가지고 있는 CryptoData
	 */
	private MCryptoData decryptLocalBytes(byte[] cipher) {
		byte[] plain = decryptByKey(cipher, this.localKey);
		
		if (plain == null) {
			this.cryptoResult.result = false;
			this.cryptoResult.data = null;
			this.cryptoResult.key = null;
		} else {
			this.cryptoResult.data = plain;
			this.cryptoResult.key = null;
			this.cryptoResult.result = true;
		}
		
		return this.cryptoResult;
	}
	
	/**
	 * @comment 문자열의 해시 값을 구함
	 * @param String value
	 * @return String - 해시 결과 데이터
	 */
	private String hashValue(String value) {
		byte[] handle = new byte[handleBufferSize];
		byte[] plain = value.getBytes();
		int hashAlgId = hashAlgorithmCode();
		
		byte[] hash;
		if (hashAlgId == 291) {
			hash = new byte[sha1Size];
		} else if (hashAlgId == 292) {
			hash = new byte[sha256Size];
		} else {
			return null;
		}
		
		// 해시 초기화는 항상 SHA-1(291)로 수행한다.
		int ret = this.cryptoLib.cryptoInitialize(handle, 291, 291);
		if (ret != 0) {
			logMessage("CRYPTO_InitializeHash Error : "+ret);
			return null;
		}
		
		ret = this.cryptoLib.cryptoHash(hashAlgId, plain, hash);
		if (ret != 0) {
			logMessage("CRYPTO_Hash Error : "+ret);
			return null;
		}
		
		ret = this.cryptoLib.cryptoFinalize(handle);
		if (ret != 0) {
			logMessage("CRYPTO_Finalize Hash Error : "+ret);
		}
		
		return new String(hash);
	}

	/**
	 * @comment CipherId를 라이브러리 ID로 변환
	 * @return int - 암호화 라이브러리에서 사용하는 ID 값
	 */
	private int cipherCode() {
		
		int result = 0;
		
		if("CIPHER_ID_AES".equals(this.cipherId)) result = 276;
		else if("CIPHER_ID_SEED".equals(this.cipherId)) result = 277;
		else if("CIPHER_ID_ARIA".equals(this.cipherId)) result = 278;
		
		return result;
	}
	
	/**
	 * @comment BlockModeId를 라이브러리 ID로 변환
	 * @return int - 암호화 라이브러리에서 사용하는 ID 값
	 */
	private int blockModeCode() {
		
		int result = 0;
		
		if("MODE_ID_ECB".equals(this.blockModeId)) result = 306;
		else if("MODE_ID_CBC".equals(this.blockModeId)) result = 307;
		
		return result;
	}
	
	/**
	 * @comment asymId를 라이브러리 ID로 변환
	 * @return int - 암호화 라이브러리에서 사용하는 ID 값
	 */
	private int asymCode() {
		
		int result = 0;
		
		if("ASYM_ID_RSAES_OAEP".equals(this.asymId)) result = 296;
		
		return result;
	}
	
	/**
	 * @comment rngId를 라이브러리 ID로 변환
	 * @return int - 암호화 라이브러리에서 사용하는 ID 값
	 */
	private int rngCode() {
		
		int result = 0;
		
		if("RNG_ID".equals(this.rngId)) result = 293;
		return result;
	}
	
	/**
	 * @comment hashId를 라이브러리 ID로 변환
	 * @return int - 암호화 라이브러리에서 사용하는 ID 값
	 */
	private int hashAlgorithmCode() {
		int result = 0;
		
		if("HASH_ID_SHA1".equals(this.hashId)) result = 291;
		else if("HASH_ID_SHA256".equals(this.hashId)) result = 292;
		
		return result;
	}
	
	/**
	 * @comment 키 크기 설정값을 정수로 반환
	 * @return int - 키 크기
	 */
	private int getKeySize() {
		return Integer.parseInt(this.keySizeText);
	}
	
	/**
	 * @comment publicKeyUrl 반환
	 * @return String - publicKeyUrl
	 */
	private String getPublicKeyUrl() {
		return this.publicKeyUrl;
	}
	
	/**
	 * @comment postUrl 반환
	 * @return String - postUrl
	 */
	private String getPostUrl() {
		return this.postUrl;
	}
	
	/**
	 * @comment 암호화 및 해독 라이브러리 로드
	 */
	private static void loadNativeLibraries() {
		System.loadLibrary("MobileCryptoX");
		System.loadLibrary("MobileCryptoM");
	}

	/**
	 * @comment 에러 메세지가 있는 예외 메세지를 로그에 기록함
	 * @param Exception e
	 * @return void
	 */
	private static void logError(Exception e) {
		try {
			Class.forName("com.solvador.log.LogUtil");
			LogUtil.log(logTag2, e);
		} catch (ClassNotFoundException cnfe) {
			Log.e(logTag2,e.getMessage());
		}
	}
	
	/**
	 * @comment 원하는 메세지를 로그에 기록함
	 * @param String msg
	 * @return void
	 */
	private static void logMessage(String msg) {
		try {
			Class.forName("com.solvador.log.LogUtil");
			LogUtil.log(logTag2, msg);
		} catch (ClassNotFoundException cnfe) {
			Log.e(logTag2,msg);
		}
	}
	
	/**
	 * @comment 에셋에 있는 파일을 복사하는 함수
	 * @param String fileName, String outPath
	 * @return void
	 */
	private void copyAsset(String fileName, String outPath) throws IOException {
		InputStream is = null;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			AssetManager assetManager = this.context.getAssets();
			int BUF_SIZE = 8192;
			byte[] b = new byte[BUF_SIZE];
			int read;

			outPath += "/" + fileName;

			is = assetManager.open(fileName);
			bis = new BufferedInputStream(is);
			fos = new FileOutputStream(new File(outPath));
			bos = new BufferedOutputStream(fos);

			while ((read = bis.read(b, 0, 1024)) != -1) {
				bos.write(b, 0, read);
			}
			bos.flush();
		} catch (Exception e) {
			logError(e);
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				logError(e);
			}
		}
	}
}
