/*
 * Sends one configured HTTP request at a time, either on the calling thread through
 * requestSynchronous or on a background AsyncTask through executeAsync, and reports the outcome as
 * a HashMap holding "response" and "responseCode". Callers first call setRequestMethod, which
 * creates the HttpRequest object that setUri, setHeaders, setBody and setRequestHeader then write
 * into, and give a target with setRequestURL or with setHostAndPort plus setUri. If upload files
 * or form fields are queued, the request goes out as multipart over HttpURLConnection through
 * writeMultipartBody. Otherwise it runs through an Apache DefaultHttpClient and can stream the
 * body into a file chosen by setSaveTarget. Local failures replace the HTTP status with small
 * codes from 1 to 6, and the shared cancelled flag stops transfer loops and is reset when each run
 * ends.
 */
package com.wellevel.mxp.module.comm.http;

import android.os.AsyncTask;

import com.wellevel.mxp.module.comm.bridge.CallBackManager;
import com.wellevel.mxp.module.comm.callback.RequestCallback;
import com.wellevel.mxp.module.comm.cookie.CookieUtil;
import com.solvador.command.file.FileUtils;
import com.solvador.log.LogUtil;
import com.solvador.util.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All request state lives in instance fields, so each setter changes what the next
 * requestSynchronous or executeAsync call sends, and the upload queues and save target are cleared
 * after use.
 */
public class MHttpManager implements HttpManager {

	/**
	 * Captured once from the platform default when the class loads, then set on every HTTPS
	 * connection opened by the multipart path.
	 */
	static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Set by cancel() and polled by the read and write loops, so a cancel only takes effect at the
	 * next loop check; every exit path of a run sets it back to false.
	 */
	public boolean cancelled = false;
	/**
	 * Target name for a download: null means no file is saved, an empty string means the name is
	 * taken from the Content-Disposition header, and it is set back to null once a file is
	 * written.
	 */
	private String fileName;

	private static final String CHARSET_UTF8 = "UTF-8";
	private static final String LOG_TAG = "Core";

	/**
	 * Result map key for the body text, or for the saved file path when downloading.
	 */
	public static final String HTTP_RESPONSE = "response";
	/**
	 * Result map key for the HTTP status or for one of the local CODE_ values below.
	 */
	public static final String HTTP_RESPONSE_CODE = "responseCode";
	private static final String SCHEME_HTTPS = "https";
	private static final String PREFIX_HTTPS = "https://";
	/**
	 * These codes are stored under responseCode in place of an HTTP status when the request fails
	 * locally; onPostExecute sends every code that HttpUtil.isSuccessHttpCode rejects to
	 * requestFailed.
	 */
	private static final int CODE_FILE_NOT_FOUND = 1;
	private static final int CODE_TIMEOUT = 2;
	private static final int CODE_EXCEPTION = 3;
	private static final int CODE_SOCKET_ERROR = 4;
	private static final int CODE_CANCELLED = 5;
	private static final int CODE_FAILED = 6;

	/**
	 * Key under which onPostExecute adds requestId to the result before it reaches the callback.
	 */
	private static String KEY_UNIQUE_ID = "uniqueId";

	/**
	 * Created only by setRequestMethod; until that runs it is null, and setUri, setHeaders and
	 * setRequestHeader would throw a NullPointerException.
	 */
	private HttpRequest request;
	private CallBackManager callBackManager = null;
	/**
	 * Stays -1 unless applySaveTarget, addUploadFileEntry or setUploadFiles stores a value; it is
	 * echoed in progress callbacks and in the result map.
	 */
	private int requestId = -1;

	/**
	 * Name and value pairs for the multipart body; a single entry is enough to send the next
	 * request as multipart.
	 */
	private List<FormField> formFields = new ArrayList<FormField>();

	/**
	 * These four lists run in parallel: entry i of each describes one upload file, and
	 * writeMultipartBody reads index i from all four for every i below fileNames.size(), so they
	 * must stay the same length.
	 */
	private List<String> filePaths = new ArrayList<String>();
	private List<String> fileNames = new ArrayList<String>();
	private List<String> fieldNames = new ArrayList<String>();
	private List<String> contentTypes = new ArrayList<String>();

	private String requestMethod;
	/**
	 * Used as both connect and read timeout; a client created by createSslHttpClient keeps the
	 * value it had when it was built.
	 */
	private int timeoutMillis = 10000;	// ms
	/**
	 * Scheme, host name and port; the request itself carries only the path and query, and the two
	 * are joined to form the full URL.
	 */
	private HttpHost host;

	/**
	 * Built lazily on the first client-path request; the async path shuts it down and sets it to
	 * null after each call, while the synchronous path keeps reusing it.
	 */
	private DefaultHttpClient httpClient = null;
	/**
	 * Passed to SSLContext.init in initTls; while it is null the context uses the platform's
	 * default trust managers.
	 */
	private TrustManager[] trustManagers = null;

	/**
	 * Directory for downloads; a null or blank value keeps the response body in memory instead of
	 * writing a file.
	 */
	private String saveDir;

	public MHttpManager() {
	}

	/**
	 * The stored manager is put into every result map under "callBackManager", both here and in
	 * AsyncRequestTask.
	 */
	public MHttpManager(CallBackManager callback) {
        callBackManager = callback;
    }

    @Override
    public void setCallbackManager(CallBackManager callbackManager) {
        callBackManager = callbackManager;
    }

    @Override
    public void applySaveTarget(int requestId, String saveDir, String fileName) {
        this.requestId = requestId;
        this.saveDir = saveDir;
        this.fileName = fileName;
    }

    @Override
    public void addUploadFileEntry(int requestId, String filePath, String fileName, String fieldName, String contentType) {
        // A missing content type is looked up from the joined path and name, and
        // "application/octet-stream" is used when the lookup gives null or FileUtils cannot be
        // loaded.
        if (contentType == null || "".equals(contentType)) {
            try {
                // Loading the class by name first means that a missing FileUtils raises a
                // ClassNotFoundException, which is caught, instead of failing inside getMimeType.
                Class.forName("com.solvador.command.file.FileUtils");
                contentType = FileUtils.getMimeType(filePath + File.separator + fileName);
                if (contentType == null) {
                    contentType = "application/octet-stream";
                }
            } catch (ClassNotFoundException e) {
                contentType = "application/octet-stream";
            }
        }

        // Appends one entry to each of the four lists in the same call, which keeps index i
        // aligned across them.
        this.requestId = requestId;
        filePaths.add(filePath);
        this.fileNames.add(fileName);
        this.fieldNames.add(fieldName);
        this.contentTypes.add(contentType);
    }

    @Override
    public void setUploadFiles(int requestId, ArrayList filePaths, ArrayList fileNames, ArrayList fieldNames, ArrayList contentTypes) {
        this.requestId = requestId;
        this.filePaths = filePaths;
        this.fileNames = fileNames;
        this.fieldNames = fieldNames;
        this.contentTypes = contentTypes;
    }

    @Override
    public void executeAsync(RequestCallback callback) {
        // Each call starts a new task; the callback becomes params[0] in doInBackground.
        new AsyncRequestTask().execute(callback);
    }

    @Override
    public void setUri(String url) {
        // The URI is normally a relative path with an optional query; a syntax error is only
        // logged and leaves the previous URI in place.
        try {
            ((HttpRequestBase) request).setURI(new URI(url));
        } catch (URISyntaxException e) {
            try {
                // Throughout this class LogUtil is called only after its class has loaded; if
                // loading fails the error is dropped and nothing is logged.
                Class.forName("com.solvador.log.LogUtil");
                LogUtil.log(LOG_TAG, e);
            } catch (ClassNotFoundException e1) {
            }
        }
    }

    @Override
    public void setHostAndPort(String scheme, String port) {
        if (scheme.startsWith(PREFIX_HTTPS)) {
            this.host = new HttpHost(scheme.replace(PREFIX_HTTPS, ""), Integer.parseInt(port), SCHEME_HTTPS);
        } else {
            this.host = new HttpHost(scheme.replace("http://", ""), Integer.parseInt(port));
        }
    }

    @Override
    public void addUploadFile(String filePath, String fileName, String fieldName) {
        // Passing null as the content type makes addUploadFileEntry infer it from the file.
        addUploadFileEntry(requestId, filePath, fileName, fieldName, null);
    }

    @Override
    public void setUploadFiles(ArrayList filePaths, ArrayList fileNames, ArrayList fieldNames, ArrayList contentTypes) {
        setUploadFiles(requestId, filePaths, fileNames, fieldNames, contentTypes);
    }

    @Override
    public void setHeaders(JSONObject headers) {
        // Each JSON value is turned into a string with toString(), and setHeader replaces any
        // header of the same name; a bad key is logged and the loop goes on with the rest.
        Iterator iterator = headers.keys();
        while (iterator.hasNext()) {
            try {
                String key = (String) iterator.next();
                String value = headers.get(key).toString();
                request.setHeader(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setBody(String body) {
        // The UTF-8 body is attached only when requestMethod is POST or PUT; for GET or DELETE it
        // is built and not used, and a null requestMethod throws here.
        try {
            StringEntity postData = new StringEntity(body, CHARSET_UTF8);
            if (requestMethod.equals("POST")) {
                ((HttpPost) request).setEntity(postData);
            } else if (requestMethod.equals("PUT")) {
                ((HttpPut) request).setEntity(postData);
            }
        } catch (UnsupportedEncodingException e) {
            try {
                Class.forName("com.solvador.log.LogUtil");
                LogUtil.log(LOG_TAG, e);
            } catch (ClassNotFoundException ex) {
            }
        }
    }

    @Override
    public void setSaveTarget(String saveDir, String fileName) {
        applySaveTarget(requestId, saveDir, fileName);
    }

    @Override
    public HashMap requestSynchronous() {
        // Seeded with the callback manager so callers get it back with every result.
        HashMap result = new HashMap();
        result.put("callBackManager", callBackManager);

        try {
            // Because && binds tighter than ||, the multipart path is used when all four file
            // lists are non-empty or when any form field exists; for example, one form field and
            // no files still sends multipart.
            if (filePaths.size() > 0
                    && fileNames.size() > 0
                    && fieldNames.size() > 0
                    && contentTypes.size() > 0
                    || formFields.size() > 0) {
                URL url = new URL(host.getSchemeName() + "://" + host.getHostName()
                        + ":" + host.getPort() + ((HttpRequestBase) request).getURI());

                HttpURLConnection conn;
                if (url.getProtocol().equalsIgnoreCase(SCHEME_HTTPS)) {
                    // initTls replaces the default SSL socket factory for every HttpsURLConnection
                    // in the process before this connection is opened.
                    initTls();
                    conn = (HttpsURLConnection) url.openConnection();
                    ((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }

                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                // Connection and Content-Type are skipped because they are set below to fixed
                // values, and the multipart Content-Type must carry the boundary.
                for (Header header : request.getAllHeaders()) {
                    String headerName = header.getName();
                    if (!"Connection".equals(headerName) && !"Content-Type".equals(headerName)) {
                        conn.setRequestProperty(headerName, header.getValue());
                    }
                }

                String cookie = CookieUtil.getCookie(url.toString());
                if (cookie != null) {
                    conn.setRequestProperty("Cookie", cookie);
                }

                conn.setRequestMethod(requestMethod);
                conn.setRequestProperty("Connection", "Keep-Alive");
                // The header declares BOUNDARY, which has five leading dashes; each part in the
                // body starts with "--" plus BOUNDARY, which is the seven-dash literal used in
                // writeMultipartBody.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="
                        + BOUNDARY);
                conn.setConnectTimeout(timeoutMillis);
                conn.setReadTimeout(timeoutMillis);

                // With a null callback no upload progress is reported; the stream is closed inside
                // writeMultipartBody, which finishes the request body before the response code is
                // read.
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos = writeMultipartBody(result, dos, null);

                // Any status other than 200 is stored without reading a body, so the response
                // value later becomes "".
                if (conn.getResponseCode() != 200) {
                    result.put(HTTP_RESPONSE_CODE, conn.getResponseCode());
                } else {
                    InputStream in = null;
                    ByteArrayOutputStream bos = null;

                    try {
                        in = conn.getInputStream();

                        bos = new ByteArrayOutputStream();
                        int len;
                        byte[] buffer = new byte[1024];
                        // If a cancel arrives during the read, neither response nor code is stored
                        // here, so the map ends with an empty response and no responseCode.
                        while ((len = in.read(buffer)) != -1) {
                            if (cancelled) {
                                break;
                            }

                            bos.write(buffer, 0, len);
                            bos.flush();
                        }
                        if (!cancelled) {
                            // extractCharset returns the text after "charset=", so
                            // "application/json; charset=utf-8" decodes as utf-8; with no charset
                            // the body is decoded as UTF-8.
                            String contentType = extractCharset(conn.getContentType());
                            if (contentType != null && !"".equals(contentType)) {
                                result.put(HTTP_RESPONSE, new String(bos.toString(contentType)));
                            } else {
                                result.put(HTTP_RESPONSE, new String(bos.toString(CHARSET_UTF8)));
                            }
                            result.put(HTTP_RESPONSE_CODE, conn.getResponseCode());
                        }
                    } catch (IOException e) {
                        throw e;
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                        if (bos != null) {
                            bos.close();
                        }
                    }
                }
                // Clearing every queue after sending means the next request on this instance takes
                // the client path unless new uploads or fields are added.
                conn.disconnect();

                filePaths.clear();
                fileNames.clear();
                fieldNames.clear();
                contentTypes.clear();
                formFields.clear();

            } else {
                // Created once and reused on later synchronous calls, so a later timeout change
                // does not reach this client.
                if (httpClient == null) {
                    httpClient = createSslHttpClient();
                }

                String generatedBaseUrl = host.getSchemeName() + "://" + host.getHostName()
                        + ":" + host.getPort() + ((HttpRequestBase) request).getURI();
                // Stored cookies are looked up by the full request URL, while new cookies are
                // saved below under host.toString().
                String cookie = CookieUtil.getCookie(new URL(generatedBaseUrl).toString());
                if (cookie != null) {
                    request.setHeader("Cookie", cookie);
                }

                // The target host is passed separately because the request holds only a relative
                // URI.
                HttpResponse response = httpClient.execute(host, request);
                int httpCode = response.getStatusLine().getStatusCode();

                // Collects every Set-Cookie value; an empty list is still passed to
                // CookieUtil.setCookies.
                Header[] headers = response.getHeaders("Set-Cookie");
                ArrayList<String> cookies = new ArrayList<String>();
                for (Header header : headers) {
                    cookies.add(header.getValue());
                }

                CookieUtil.setCookies(host.toString(), cookies);

                // The status is stored before the body is handled, so non-success codes reach the
                // caller even though no body is read for them.
                result.put(HTTP_RESPONSE_CODE, httpCode);
                if (HttpUtil.isSuccessHttpCode(httpCode)) {
                    InputStream inputStream = null;
                    ByteArrayOutputStream bos = null;
                    FileOutputStream fos = null;
                    byte[] buffer;
                    int len;

                    try {
                        inputStream = response.getEntity().getContent();
                        buffer = new byte[1024];

                        // A file is written only when saveDir is non-blank and fileName is not
                        // null; an empty fileName is filled from Content-Disposition, and
                        // "unknown" is used when the header or its filename value is missing.
                        if (saveDir != null && !saveDir.trim().equals("") && fileName != null) {
                            if (fileName.equals("")) {
                                if (response.containsHeader("Content-Disposition")) {
                                    Header header = response.getFirstHeader("Content-Disposition");
                                    String value = header.getValue();
                                    String manualFileName = extractFileName(value);
                                    if (!"".equals(manualFileName) && manualFileName != null) {
                                        fileName = manualFileName;
                                    } else {
                                        fileName = "unknown";

                                        try {
                                            Class.forName("com.solvador.log.LogUtil");
                                            LogUtil.log(LOG_TAG, "Does not exist value of 'filename'");
                                        } catch (ClassNotFoundException e) {
                                        }
                                    }
                                } else {
                                    fileName = "unknown";

                                    try {
                                        Class.forName("com.solvador.log.LogUtil");
                                        LogUtil.log(LOG_TAG, "Does not exist 'Content-Disposition' of header groups");
                                    } catch (ClassNotFoundException e) {
                                    }
                                }
                            }

                            // Joined with "/", for example saveDir /data/dl and fileName a.pdf
                            // give /data/dl/a.pdf; FileOutputStream replaces any existing file at
                            // that path.
                            String filePath = saveDir + "/" + fileName;
                            fos = new FileOutputStream(filePath);

                            while ((len = inputStream.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                            fos.flush();
                            try {
                                fos.close();
                            } catch (Exception e) {
                            }
                            // On a download the response value is the saved file's path, not the
                            // body.
                            result.put(HTTP_RESPONSE, filePath);

                            // The save target is used once; the next download needs a new
                            // setSaveTarget call.
                            saveDir = null;
                            fileName = null;
                        } else {
                            // available() only sizes the starting buffer, and the loop reads until
                            // end of stream whatever that estimate was.
                            bos = new ByteArrayOutputStream(inputStream.available());

                            while ((len = inputStream.read(buffer)) != -1) {
                                bos.write(buffer, 0, len);
                                bos.flush();
                            }

                            // Decodes with the charset from the entity's Content-Type, or UTF-8
                            // when none is given.
                            String contentCharSet = EntityUtils.getContentCharSet(response.getEntity());
                            if (contentCharSet != null && !"".equals(contentCharSet)) {
                                result.put(HTTP_RESPONSE, new String(bos.toString(contentCharSet)));
                            } else {
                                result.put(HTTP_RESPONSE, new String(bos.toString(CHARSET_UTF8)));
                            }
                        }
                    } catch (IOException e) {
                        throw e;
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                        if (bos != null) {
                            bos.close();
                        }
                    }
                } else {
                    // Consuming the unread body frees the one connection held by the
                    // SingleClientConnManager so the reused client can send again.
                    if (response.getEntity() != null) {
                        response.getEntity().consumeContent();
                    }
                    try {
                        Class.forName("com.solvador.log.LogUtil");
                        LogUtil.log(LOG_TAG, response.getStatusLine().getReasonPhrase());
                    } catch (ClassNotFoundException e) {
                    }
                }
            }

            // Makes sure the caller always finds a non-null response string, "" when nothing was
            // stored.
            if (!result.containsKey(HTTP_RESPONSE) || result.get(HTTP_RESPONSE) == null) {
                result.put(HTTP_RESPONSE, "");
            }
        } catch (FileNotFoundException e) {
            try {
                Class.forName("com.solvador.log.LogUtil");
                LogUtil.log(LOG_TAG, e);
            } catch (ClassNotFoundException ex) {
            }
            cancelled = false;
            result.put(HTTP_RESPONSE_CODE, CODE_FILE_NOT_FOUND);
        } catch (SocketTimeoutException e) {
            try {
                Class.forName("com.solvador.log.LogUtil");
                LogUtil.log(LOG_TAG, e);
            } catch (ClassNotFoundException ex) {
            }
            cancelled = false;
            result.put(HTTP_RESPONSE_CODE, CODE_TIMEOUT);
        } catch (ConnectTimeoutException e) {
            try {
                Class.forName("com.solvador.log.LogUtil");
                LogUtil.log(LOG_TAG, e);
            } catch (ClassNotFoundException ex) {
            }
            cancelled = false;
            result.put(HTTP_RESPONSE_CODE, CODE_TIMEOUT);
        } catch (SocketException e) {
            try {
                Class.forName("com.solvador.log.LogUtil");
                LogUtil.log(LOG_TAG, e);
            } catch (ClassNotFoundException ex) {
            }
            cancelled = false;
            result.put(HTTP_RESPONSE_CODE, CODE_SOCKET_ERROR);
        } catch (Exception e) {
            try {
                Class.forName("com.solvador.log.LogUtil");
                LogUtil.log(LOG_TAG, e);
            } catch (ClassNotFoundException ex) {
            }
            cancelled = false;
            result.put(HTTP_RESPONSE_CODE, CODE_EXCEPTION);
        }

        // Reset so that an earlier cancel() does not stop the next request.
        cancelled = false;
        return result;
    }

    @Override
    public void cancel() {
        // Only sets the flag; transfers stop at their next loop check, and no connection is closed
        // here.
        cancelled = true;
    }

    @Override
    public void setDefaultTimeOutSeconds(int seconds) {
        // Converts seconds to milliseconds, for example 30 gives 30000; it affects clients and
        // connections created after this call.
        timeoutMillis = seconds * 1000;
    }

    /**
     * Works like setBody but takes a ready-made entity, and it is attached only for POST or PUT.
     */
    public void setPostData(HttpEntity postData) {
        if (requestMethod.equals("POST")) {
            ((HttpPost) request).setEntity(postData);
        } else if (requestMethod.equals("PUT")) {
            ((HttpPut) request).setEntity(postData);
        }
    }

    @Override
    public void setRequestHeader(String key, String value) {
        // setHeader replaces any existing header with the same name instead of adding a second
        // one.
        request.setHeader(key, value);
    }

    @Override
    public void setRequestMethod(String method) {
        // Creating a new request drops any URI, headers and entity set before, so this must be
        // called before the other request setters; an unrecognised method updates requestMethod
        // but keeps the previous request object.
        requestMethod = method;

        if ("GET".equals(method)) {
            request = new HttpGet();
        } else if ("POST".equals(method)) {
            request = new HttpPost();
        } else if ("PUT".equals(method)) {
            request = new HttpPut();
        } else if ("DELETE".equals(method)) {
            request = new HttpDelete();
        }
    }

    @Override
    public void setRequestURL(String url) {
        try {
            URL serverUrl = new URL(url);
            int port = serverUrl.getPort() == -1
                    ? serverUrl.getDefaultPort()
                    : serverUrl.getPort();
            this.host = new HttpHost(serverUrl.getHost(), port, serverUrl.getProtocol());

            String uri = serverUrl.getPath();
            if (serverUrl.getQuery() != null) {
                uri += "?" + serverUrl.getQuery();
            }
            setUri(uri);
        } catch (Exception e) {
            try {
                Class.forName("com.solvador.log.LogUtil");
                LogUtil.log(LOG_TAG, e);
            } catch (ClassNotFoundException ex) {
            }
        }
    }

    @Override
    public void setUploadFile(String filePath, String fileName, String fieldName, String contentType) {
        addUploadFileEntry(requestId, filePath, fileName, fieldName, contentType);
    }

    @Override
    public void setUploadValue(String name, String value) {
        // Queuing any field makes the next send take the multipart path.
        this.formFields.add(new MHttpManager.FormField(name, value));
    }

	private static final String BOUNDARY = "-----MxpFormBoundary";
	/**
	 * Writes every form field and then every file as multipart parts and closes the stream; it
	 * returns the stream, or null after an IOException, and reports a cancel as a
	 * FileNotFoundException that the callers map to their own codes.
	 */
	private DataOutputStream writeMultipartBody(HashMap result, DataOutputStream dos, RequestCallback callback) throws FileNotFoundException {
		try {

			// Checks that every queued file exists before any bytes are written, so a missing file
			// fails the whole upload up front.
			if (checkFilesExist() == false) {
				throw new FileNotFoundException();
			}


			// calculate total upload data length
			int totalUploadDataLength = 0;
			int uploadDataTransferred = 0;
			
			// calculate total length of form fields

			for (FormField field: this.formFields) {
				// The total counts only field value bytes and file lengths, not part headers or
				// boundaries; for example a field "ab" and a 3000-byte file give 3002.
				totalUploadDataLength += field.getValue2().getBytes().length;
			}
			
			// calculate total length of files
			int fileIdx = 0;
			for (String fileName : fileNames) {
				String filePath = filePaths.get(fileIdx++);
				
				File f = new File(filePath, fileName);
				
				totalUploadDataLength += f.length();
			}
			
			// Chunk counter that limits field progress callbacks to about one per 1024 bytes of
			// field data.
			int currentChunk = 1;
			final int ONE_CHUNK = 1024;
			// Copy form field data

			for (FormField field: this.formFields) {
				if (cancelled) {
					break;
				}
				
				String value = field.getValue2();
				
				// Each field part is the boundary line, a Content-Disposition header with the
				// field name, a blank line, and the value followed by CRLF.
				String formFieldEntry = "-------MxpFormBoundary\r\n" +
						"Content-Disposition: form-data; name=\"" + field.getName() + "\"" +
						"\r\n" + "\r\n" +
						value + "\r\n";
				
				dos.write(formFieldEntry.getBytes(CHARSET_UTF8));
				
				// Only the value bytes count toward progress, matching how the total was computed.
				uploadDataTransferred += value.getBytes().length;
				
				if (callback != null) {
					// A callback fires on an exact multiple of 1024, on passing the next 1024
					// mark, or on reaching the total; with two 600-byte values and no files, the
					// first gives no callback and the second, at 1200 past 1024, gives one.
					if (uploadDataTransferred % ONE_CHUNK == 0) {
						callback.requestSendDataSize(result, requestId, uploadDataTransferred, totalUploadDataLength);
						currentChunk++;
					} else if (uploadDataTransferred > (currentChunk * ONE_CHUNK)) {
						callback.requestSendDataSize(result, requestId, uploadDataTransferred, totalUploadDataLength);
						currentChunk++;
					} else if (uploadDataTransferred == totalUploadDataLength) {
						callback.requestSendDataSize(result, requestId, uploadDataTransferred, totalUploadDataLength);
					}
				}

			}

			// Copy file data
			for (int i = 0; i < fileNames.size(); i++) {
				// Cancellation is checked before each file, and within a file after each chunk.
				if (cancelled) {
					break;
				} else {
					String filePath = filePaths.get(i);
					String fileName = fileNames.get(i);

					String fieldName = fieldNames.get(i);
					String contentType = contentTypes.get(i);

					// The file part header names the form field, the file name and its content
					// type, then a blank line before the raw bytes.
					String multipartFileHeader = "-------MxpFormBoundary\r\n" +
							"Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"\r\n" +
							"Content-Type: " + contentType + "\r\n\r\n";

					dos.write(multipartFileHeader.getBytes(CHARSET_UTF8));

					File file = new File(filePath, fileName);
					FileInputStream fileInputStream = new FileInputStream(file);

					int maxBufferSize = 1024;
					// Reads at most 1024 bytes at a time, limited by available(): a 3000-byte file
					// is read as 1024, 1024 and 952 bytes, and then available() gives 0, the read
					// returns 0 and the loop ends.
					int bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
					byte[] buffer = new byte[bufferSize];

					// read file and write it into form...
					int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

					// Unlike the field loop, file progress is reported after every chunk written.
					while (bytesRead > 0 && cancelled == false) {

						uploadDataTransferred += bytesRead;

						// Write the buffer to the stream
						dos.write(buffer, 0, bytesRead);

						bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
						bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						
						if (callback != null) {
							callback.requestSendDataSize(result, requestId, uploadDataTransferred, totalUploadDataLength);
						}
					}

					try {
						fileInputStream.close();
					} catch (Exception e) {

					}

					// Ends the file's part before the next boundary.
					dos.write("\r\n".getBytes(CHARSET_UTF8));
				}
			}

			// A cancelled upload stops here without the closing boundary.
			if (cancelled) {
				throw new FileNotFoundException();
			}

			// The closing delimiter is "--" + BOUNDARY + "--".
			String endingStatement = "--" + BOUNDARY + "--\r\n";
			dos.write(endingStatement.getBytes(CHARSET_UTF8));

			dos.flush();


			try {
				// Closing the stream ends the request body, which has to be complete before the
				// caller reads the response code.
				dos.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			throw new FileNotFoundException();
		} catch (IOException e) {
			try {
				Class.forName("com.solvador.log.LogUtil");
				LogUtil.log(LOG_TAG, e);
			} catch (ClassNotFoundException e1) {}
			dos = null;
		}
		return dos;
	}

	/**
	 * Builds a client whose connect and socket timeouts come from the current timeoutMillis, with
	 * https on port 443 and http on port 80, using a SingleClientConnManager that holds one
	 * connection at a time.
	 */
	public final DefaultHttpClient createSslHttpClient()
			throws NoSuchAlgorithmException, KeyManagementException {

		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
		HttpConnectionParams.setSoTimeout(params, timeoutMillis);

		SchemeRegistry registry = new SchemeRegistry();

		SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();

		registry.register(new Scheme(SCHEME_HTTPS, factory, 443));
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		ClientConnectionManager ccm = new SingleClientConnManager(params,
				registry);
		return new DefaultHttpClient(ccm, params);
	}

	/**
	 * Same setup as createSslHttpClient, except the connection manager is chosen by type: one
	 * connection with Single or a pooled manager with ThreadSafe.
	 */
	private DefaultHttpClient createHttpClient(ClientType type) {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
		HttpConnectionParams.setSoTimeout(params, timeoutMillis);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme(SCHEME_HTTPS, SSLSocketFactory.getSocketFactory(), 443));
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		ClientConnectionManager ccm = null;
		switch (type) {
			case Single:
				ccm = new SingleClientConnManager(params, registry);
				break;
			case ThreadSafe:
				ccm = new ThreadSafeClientConnManager(params, registry);
				break;
			default:
				break;
		}
		return new DefaultHttpClient(ccm, params);
	}

	/**
	 * Builds a TLS context from trustManagers and installs its socket factory as the process-wide
	 * default for HttpsURLConnection; a failure is logged and connections keep the previous
	 * default.
	 */
	private void initTls() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");

			sc.init(null, trustManagers, new SecureRandom());

			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			try {
				Class.forName("com.solvador.log.LogUtil");
				LogUtil.log(LOG_TAG, e);
			} catch (ClassNotFoundException ex) {}
			LogUtil.log(LOG_TAG, e);
		}
	}

	private HttpHost getHost() {
		return host;
	}

	private void setHost(HttpHost host) {
		this.host = host;
	}

	/**
	 * Selects which connection manager createHttpClient builds.
	 */
	public enum ClientType {
		Single, ThreadSafe
	}

	/*
	 * AsyncRequestTask
	 */

	/**
	 *
	 * The Class AsyncRequestTask is used for making asynchronous http call and
	 * notifying the status back to the application once the data call has been
	 * completed with either success or failure.
	 *
	 */
	public final class AsyncRequestTask extends
			AsyncTask<RequestCallback, Object, HashMap> {
		/** Contains the instance of RequestCallback. */
		private RequestCallback callback;

		/** Contains the instance of HttpManager. */
		private MHttpManager manager;

		/** Contains the result of the background operation. */
		private HashMap result;

		/**
		 * The result map is created here, not in doInBackground, so onProgressUpdate and
		 * doInBackground share the same map.
		 */
		public AsyncRequestTask() {
			manager = MHttpManager.this;
			result = new HashMap();
			result.put("callBackManager", callBackManager);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected HashMap doInBackground(RequestCallback... params) {
			// executeAsync always passes one callback, so only params[0] is read.
			callback = params[0];

			try {
				// Same multipart-or-client choice as requestSynchronous, using the same precedence
				// of && over ||.
				if (filePaths.size() > 0
						&& fileNames.size() > 0
						&& fieldNames.size() > 0
						&& contentTypes.size() > 0
						|| formFields.size() > 0) { // Multipart
					URL url = new URL(host.getSchemeName() + "://" + host.getHostName()
                            + ":" + host.getPort() + ((HttpRequestBase) request).getURI());

					HttpURLConnection conn;
					if (url.getProtocol().equalsIgnoreCase(SCHEME_HTTPS)) {
						initTls();
						conn = (HttpsURLConnection) url.openConnection();
						((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
					} else {
						conn = (HttpURLConnection) url.openConnection();
					}

					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);

					for (Header header : request.getAllHeaders()) {
						String headerName = header.getName();
						if (!"Connection".equals(headerName) && !"Content-Type".equals(headerName)) {
							conn.setRequestProperty(headerName, header.getValue());
						}
					}

					String cookie = CookieUtil.getCookie(url.toString());
					if (cookie != null) {
						conn.setRequestProperty("Cookie", cookie);
					}

					conn.setRequestMethod(requestMethod);
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
					conn.setConnectTimeout(timeoutMillis);
					conn.setReadTimeout(timeoutMillis);

					DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

					// Passing the callback here means requestSendDataSize is called on the
					// background thread directly, not through publishProgress.
					dos = writeMultipartBody(result, dos, callback);

					if (conn.getResponseCode() != 200) {
						result.put(HTTP_RESPONSE_CODE, conn.getResponseCode());
					} else {
						InputStream in = null;
						ByteArrayOutputStream bos = null;

						try {
							in = conn.getInputStream();

							bos = new ByteArrayOutputStream();
							int len;
							byte[] buffer = new byte[1024];
							// Read loop as in the synchronous path; a cancel here leaves the map
							// without responseCode, so onPostExecute calls neither callback.
							while ((len = in.read(buffer)) != -1) {
								if (cancelled) {
									break;
								}

								bos.write(buffer, 0, len);
								bos.flush();
							}

							if (!cancelled) {
								String contentType = extractCharset(conn.getContentType());
								if (contentType != null && !"".equals(contentType)) {
									result.put(HTTP_RESPONSE, new String(bos.toString(contentType)));
								} else {
									result.put(HTTP_RESPONSE, new String(bos.toString(CHARSET_UTF8)));
								}
								result.put(HTTP_RESPONSE_CODE, conn.getResponseCode());
							}
						} catch (IOException e) {
							throw e;
						} finally {
							if (in != null) {
								in.close();
							}
							if (bos != null) {
								bos.close();
							}
						}
					}

					conn.disconnect();

					filePaths.clear();
					fileNames.clear();
					fieldNames.clear();
					contentTypes.clear();
					formFields.clear();

				} else { // Non-multipart
					// Always null here after the first call, because the client is shut down at
					// the end of each async request, so every async call builds a new client with
					// the current timeout.
					if (httpClient == null) {
						httpClient = createSslHttpClient();
					}

					String generatedBaseUrl = host.getSchemeName() + "://" + host.getHostName()
							+ ":" + host.getPort() + ((HttpRequestBase) request).getURI();
					String cookie = CookieUtil.getCookie(new URL(generatedBaseUrl).toString());
					if (cookie != null) {
						request.setHeader("Cookie", cookie);
					}

					HttpResponse response = httpClient.execute(host, request);
					int httpCode = response.getStatusLine().getStatusCode();

					Header[] headers = response.getHeaders("Set-Cookie");
					ArrayList<String> cookies = new ArrayList<String>();
					for (Header header : headers) {
						cookies.add(header.getValue());
					}

					CookieUtil.setCookies(host.toString(), cookies);

					result.put(HTTP_RESPONSE_CODE, httpCode);

					if (HttpUtil.isSuccessHttpCode(httpCode)) {
						InputStream inputStream = null;
						ByteArrayOutputStream bos = null;
						FileOutputStream fos = null;
						byte[] buffer;
						int len;
						long contentLength;
						long valueSum = 0;

						try {
							inputStream = response.getEntity().getContent();
							buffer = new byte[1024];

							// Unlike the synchronous path, the header name is always worked out
							// and returned as "targetFileName", and it is used only when fileName
							// is empty: with fileName "report.pdf" and a header naming "x.pdf",
							// the file is saved as report.pdf and targetFileName is x.pdf.
							if (saveDir != null && !saveDir.trim().equals("") && fileName != null) {
								String manualFileName;
								if (response.containsHeader("Content-Disposition")) {
									Header header = response.getFirstHeader("Content-Disposition");
									String value = header.getValue();
									manualFileName = extractFileName(value);
									if ("".equals(manualFileName) || manualFileName == null) {
										manualFileName = "unknown";

										try {
											Class.forName("com.solvador.log.LogUtil");
											LogUtil.log(LOG_TAG, "Does not exist value of 'filename'");
										} catch (ClassNotFoundException e) {
										}
									}
								} else {
									manualFileName = "unknown";

									try {
										Class.forName("com.solvador.log.LogUtil");
										LogUtil.log(LOG_TAG, "Does not exist 'Content-Disposition' of header groups");
									} catch (ClassNotFoundException e) {
									}
								}
								result.put("targetFileName", manualFileName);

								if (manager.fileName.equals("")) {
									manager.fileName = manualFileName;
								}

								String filePath = saveDir + "/" + manager.fileName;
								fos = new FileOutputStream(filePath);

								// HttpEntity reports a negative length when the server sends none,
								// and that value is passed on to the progress callback.
								contentLength = response.getEntity().getContentLength();

								while ((len = inputStream.read(buffer)) != -1) {
									if (cancelled) {
										break;
									}

									valueSum += len;
									fos.write(buffer, 0, len);
									fos.flush();

									// The three values arrive in onProgressUpdate as values[0],
									// values[1] and values[2].
									publishProgress(callback, valueSum, contentLength);
								}

								try {
									fos.close();
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Thread.sleep can throw InterruptedException, which the general
								// catch turns into CODE_EXCEPTION.
								Thread.sleep(100);

								// A cancelled download replaces the HTTP status with CODE_FAILED
								// and deletes the partly written file.
								if (cancelled) {
									result.put(HTTP_RESPONSE_CODE, CODE_FAILED);
									File tmpFile = new File(filePath);
									if (tmpFile.exists()) {
										tmpFile.delete();
									}

								} else {
									result.put(HTTP_RESPONSE, filePath);
								}

								// Clears the save target so the next request keeps its body in
								// memory unless a new target is set.
								saveDir = null;
								fileName = null;
							} else {
								bos = new ByteArrayOutputStream(inputStream.available());

								while ((len = inputStream.read(buffer)) != -1) {
									if (cancelled) {
										break;
									}

									bos.write(buffer, 0, len);
									bos.flush();
								}

								String contentCharSet = EntityUtils.getContentCharSet(response.getEntity());
								// A cancelled read replaces the stored HTTP status with
								// CODE_FAILED and stores no body.
								if (cancelled) {
									result.put(HTTP_RESPONSE_CODE, CODE_FAILED);
								} else if (contentCharSet != null && !"".equals(contentCharSet)) {
									result.put(HTTP_RESPONSE, new String(bos.toString(contentCharSet)));
								} else {
									result.put(HTTP_RESPONSE, new String(bos.toString(CHARSET_UTF8)));
								}
							}
						} catch (IOException e) {
							throw e;
						} finally {
							if (inputStream != null) {
								inputStream.close();
							}
							if (fos != null) {
								fos.close();
							}
							if (bos != null) {
								bos.close();
							}
						}
					} else {
						// For a non-success status the body is read only to log it; no response
						// key is stored, and unlike the synchronous path nothing fills it with "".
						HttpEntity resEntity = response.getEntity();
						if (resEntity != null) {
							String responeString = EntityUtils
									.toString(resEntity);
							if (responeString != null) {
								try {
									Class.forName("com.solvador.log.LogUtil");
									LogUtil.log(LOG_TAG, "httpCode not 2XX response code = " + httpCode);
									LogUtil.log(LOG_TAG, "httpCode not 2XX response = " + responeString);
								} catch (Exception ex) {
									// ignore
								}
							}
						}
					}
					// Consumes whatever is left of the body before the connection manager is shut
					// down.
					if (response.getEntity() != null) {
						response.getEntity().consumeContent();
					}
					// Shutting down and dropping the client makes the next async call build a
					// fresh one.
					if (httpClient != null) {
						httpClient.getConnectionManager().shutdown();
						httpClient = null;
					}
				}

				// Always true here, since result is created in the constructor; this only logs the
				// final code and body.
				if(result != null){
					try {
						Class.forName("com.solvador.log.LogUtil");
						LogUtil.log(LOG_TAG, "success response code = " + result.get("responseCode"));
						LogUtil.log(LOG_TAG, "success response = " + result.get("response"));
					} catch (Exception ex) {
						// ignore
					}
				}
			} catch (FileNotFoundException e) {
				try {
					Class.forName("com.solvador.log.LogUtil");
					LogUtil.log(LOG_TAG, e);
				} catch (ClassNotFoundException ex) {
				}

				if (cancelled) {
					result.put(HTTP_RESPONSE_CODE, CODE_CANCELLED);
				} else {
					result.put(HTTP_RESPONSE_CODE, CODE_FILE_NOT_FOUND);
				}

				cancelled = false;
				return result;

			} catch (SocketTimeoutException e) {
				try {
					Class.forName("com.solvador.log.LogUtil");
					LogUtil.log(LOG_TAG, e);
				} catch (ClassNotFoundException ex) {
				}
				cancelled = false;
				result.put(HTTP_RESPONSE_CODE, CODE_TIMEOUT);
				return result;
			} catch (ConnectTimeoutException e) {
				try {
					Class.forName("com.solvador.log.LogUtil");
					LogUtil.log(LOG_TAG, e);
				} catch (ClassNotFoundException ex) {
				}
				cancelled = false;
				result.put(HTTP_RESPONSE_CODE, CODE_TIMEOUT);
				return result;
			} catch (SocketException e) {
				try {
					Class.forName("com.solvador.log.LogUtil");
					LogUtil.log(LOG_TAG, e);
				} catch (ClassNotFoundException ex) {
				}
				cancelled = false;
				result.put(HTTP_RESPONSE_CODE, CODE_SOCKET_ERROR);
				return result;
			} catch (Exception e) {
				try {
					Class.forName("com.solvador.log.LogUtil");
					LogUtil.log(LOG_TAG, e);
				} catch (ClassNotFoundException ex) {
				}
				cancelled = false;
				result.put(HTTP_RESPONSE_CODE, CODE_EXCEPTION);
				return result;
			}

			cancelled = false;
			return result;
		}

		/**
		 *
		 * Delivers the result of the background operation to the callback.
		 *
		 */
		private void deliverResult(HashMap result2) {
			// Same steps as onPostExecute: adds requestId under "uniqueId" and dispatches to the
			// callback only when a responseCode is present.
			super.onPostExecute(result2);

			result2.put(KEY_UNIQUE_ID, requestId);
			if (result2.containsKey(HTTP_RESPONSE_CODE)) {
				// Parsed from the value's string form, so either an Integer status or a local code
				// works.
				int responseCode = Integer.parseInt(result2.get(HTTP_RESPONSE_CODE).toString());
				if (HttpUtil.isSuccessHttpCode(responseCode)) {
					callback.requestSuccessed(result2);
				} else {
					// Each listed local code and the default case all call requestFailed, so any
					// code that HttpUtil.isSuccessHttpCode rejects is reported as a failure.
					switch (responseCode) {
						case CODE_FILE_NOT_FOUND:
						case CODE_TIMEOUT:
						case CODE_EXCEPTION:
						case CODE_SOCKET_ERROR:
						case CODE_CANCELLED:
						case CODE_FAILED:
							callback.requestFailed(result2);
							break;

						default:
							callback.requestFailed(result2);
							break;
					}
				}
			}
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(HashMap result2) {
			super.onPostExecute(result2);

			// Runs on the main thread after doInBackground; when the map has no responseCode,
			// neither requestSuccessed nor requestFailed is called.
			result2.put(KEY_UNIQUE_ID, requestId);
			if (result2.containsKey(HTTP_RESPONSE_CODE)) {
				int responseCode = Integer.parseInt(result2.get(HTTP_RESPONSE_CODE).toString());
				if (HttpUtil.isSuccessHttpCode(responseCode)) {
					callback.requestSuccessed(result2);
				} else {
					switch (responseCode) {
						case CODE_FILE_NOT_FOUND:
						case CODE_TIMEOUT:
						case CODE_EXCEPTION:
						case CODE_SOCKET_ERROR:
						case CODE_CANCELLED:
						case CODE_FAILED:
							callback.requestFailed(result2);
							break;

						default:
							callback.requestFailed(result2);
							break;
					}
				}
			}
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);

			// values[0] is the callback and is not read; values[1] and values[2] are the Long byte
			// count and length, converted through a string, so values outside the int range throw
			// a NumberFormatException.
			callback.requestReceiveDataSize(result, requestId, Integer.parseInt("" + (Long) values[1]), Integer.parseInt("" + (Long) values[2]));
		}
	}

	/**
	 * A name and value pair for one multipart form field, set once in the constructor and never
	 * changed.
	 */
	final class FormField {
		private String name;
		private String value;

		public FormField(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public final String getName() {
			return this.name;
		}

		public final String getValue2() {
			return this.value;
		}
	}

	/**
	 * Returns false at the first entry that is missing or is not a regular file, and true when
	 * every entry passes or the list is empty.
	 */
	private boolean checkFilesExist() {
		boolean isValid = false;

		int fileIdx = 0;
		for (String fileName : fileNames) {
			String filePath = filePaths.get(fileIdx++);
			File file = new File(filePath, fileName);

			if (!(file.exists() && file.isFile())) {
				try {
					Class.forName("com.solvador.log.LogUtil");
					LogUtil.log(LOG_TAG, "Invalid upload file name (업로드할 파일이 없습니다)");
				} catch (ClassNotFoundException e) {
				}
				return isValid;
			}
		}

		isValid = true;
		return isValid;
	}

	/**
	 * Matches only a header starting "attachment;" with a quoted filename, so attachment;
	 * filename="report.pdf" gives report.pdf, while an unquoted filename or an inline disposition
	 * gives null.
	 */
	private static String extractFileName(String disposition) {
		Pattern pattern = null;

		try {
			pattern = Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

			Matcher matcher = pattern.matcher(disposition);

			if(matcher.find()){
				// keep only the last path segment so the name cannot leave the save directory
				return new File(matcher.group(1)).getName();
			}
		} catch (IllegalStateException e) {
			try {
				Class.forName("com.solvador.log.LogUtil");
				LogUtil.log(LOG_TAG, e);
			} catch (ClassNotFoundException ex) {
			}
		}

		return null;
	}

	/**
	 *
	 * Extracts the charset parameter from a Content-Type value.
	 *
	 */
	private static String extractCharset(String contentType) {
		// Requires "charset=" after the first character and returns everything after it, so
		// "text/plain; charset=utf-8" gives "utf-8" and a value with no charset gives null.
		if (contentType != null && contentType.indexOf("charset=") > 0) {
			return contentType.substring(contentType.indexOf("charset=") + 8);
		} else {
			return null;
		}
	}
}
