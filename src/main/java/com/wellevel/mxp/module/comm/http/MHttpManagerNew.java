/*
 * Sends one HTTP request at a time for a caller that configures it through setters and then starts
 * an Android AsyncTask with executeAsync. Setters build an Apache request object, a target host,
 * an optional save target and parallel lists of upload files and form fields. setRequestMethod
 * must run before headers, URI or body are set, because it replaces the request object. The task
 * takes one of two paths: a multipart upload over HttpURLConnection when upload entries or form
 * fields exist, otherwise an Apache client request whose body is kept as text or written to a
 * file. Results reach the RequestCallback in a HashMap, with failures marked under the
 * responseCode key.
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
import java.util.Map;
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
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class MHttpManagerNew implements HttpManager {
	/**
	 * Failure codes that doInBackground stores under the responseCode key; any entry under that
	 * key makes onPostExecute report failure.
	 */
	private static int RESPONSE_CODE_FAILED = 1;
	private static int RESPONSE_CODE_TIMEOUT = 2;
	private static int RESPONSE_CODE_EXCEPTION = 3;
	private static int RESPONSE_CODE_SOCKET_ERROR = 4;
	private static int RESPONSE_CODE_ABORTED = 5;
	private static int RESPONSE_CODE_DELETED = 6;
	private static final String SCHEME_HTTPS = "https";
	private static final String HTTPS_PREFIX = "https://";
	private static final String LOG_TAG = "Core";

	private static String RESPONSE_KEY = "response";
	private static String RESPONSE_CODE_KEY = "responseCode";
	private static String UNIQUE_ID_KEY = "uniqueId";
	private static final String UTF8_CHARSET = "UTF-8";
	private static final String MULTIPART_BOUNDARY = "-----MxpFormBoundary";
	/**
	 * Taken from the platform default at class load and set on each HTTPS connection opened for
	 * multipart uploads.
	 */
	final static HostnameVerifier HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
	private HttpRequest request;
	private HttpHost targetHost;
	private String requestMethod;
	private String downloadDir;
	private CallBackManager callBackManager = null;
	/**
	 * Passed to every callback and added to the result map; stays -1 until applySaveTarget,
	 * addUploadFileEntry or setUploadFiles sets it.
	 */
	private int uniqueId = -1;
	private String fileName;
	
	/**
	 * The four upload lists are parallel: index i of each describes the same file, so entries must
	 * be added to all four together.
	 */
	private List formFields = new ArrayList();
	private List uploadDirs = new ArrayList();
	private List uploadFileNames = new ArrayList();
	private List uploadFieldNames = new ArrayList();
	private List uploadContentTypes = new ArrayList();
	/**
	 * Set by cancel() and polled inside the upload and download loops; doInBackground resets it to
	 * false on every exit, so a cancel affects only the running request.
	 */
	public boolean aborted = false;
	/**
	 * Used as both the connect and the read timeout; the default of 10000 ms equals 10 seconds.
	 */
	private int timeoutMillis = 10000;
	public enum ClientType {
		Single, ThreadSafe
	};
	private DefaultHttpClient httpClient = null;

	public MHttpManagerNew() {
	}

	/**
	 * 폼 필드 (name, value)
	 */
	final class FormField
	{
		private String name;
		private String value;

		/**
		 * Holds one text part of a multipart body; duplicate names are kept as separate parts.
		 */
		public FormField(String n, String v)
		{
			name = n;
			value = v;
		}

		public final String getName()
		{
			return name;
		}

		public final String getValue3()
		{
			return value;
		}
	}

	/**
	 * Writes each form field, then each file, then the closing boundary, and reports upload
	 * progress through the callback. A failed file check or an abort raises FileNotFoundException,
	 * which doInBackground maps to FAILED or ABORTED. Any other IOException is logged and null is
	 * returned; the caller ignores the returned stream.
	 */
	private DataOutputStream writeMultipartBody(HashMap resultMap, DataOutputStream out, RequestCallback callback)
		throws FileNotFoundException {

		String boundary = MULTIPART_BOUNDARY;

		try {

			if(!validateUploadFiles()) {
				throw new FileNotFoundException();
			}
			// The total counts field values in the platform default charset plus each file's
			// length, so progress can be reported as a fraction of the whole body.
			int totalUploadSize = 0;
			int uploadedUploadSize = 0;

			for(Iterator streamIt = formFields.iterator(); streamIt.hasNext(); ) {

				MHttpManagerNew.FormField ff = (MHttpManagerNew.FormField)streamIt.next();
				String value = ff.getValue3();
				totalUploadSize += value.getBytes().length;
			}
			int idx_dirs = 0;
			for(Iterator streamIt = uploadFileNames.iterator(); streamIt.hasNext(); ) {

				String fname = (String)streamIt.next();
				String path = (String)uploadDirs.get(idx_dirs++);
				File f = new File(path, fname);
				totalUploadSize += f.length();
			}
			// Progress for text fields fires at each 1024-byte step. Example: values of 600 and
			// 700 bytes give 600 (no call, below 1024 and not the total), then 1300, which passes
			// 1 * 1024, so one call is made and the count becomes 2.
			int callbackIntervalCount = 1;
			for(Iterator streamIt = formFields.iterator(); streamIt.hasNext(); ) {

				MHttpManagerNew.FormField ff = (MHttpManagerNew.FormField)streamIt.next();
				if(!aborted) {
					String value = ff.getValue3();
					out.write((
								"--" + boundary + "\r\n" +
								"Content-Disposition: form-data; name=\"" + ff.getName() + "\"\r\n" +
								"\r\n" +
								value + "\r\n")
											.getBytes(UTF8_CHARSET));
					uploadedUploadSize += value.getBytes().length;
					if(callback != null) {
						if((uploadedUploadSize % (1*1024)) == 0) {
							callback.requestSendDataSize(resultMap, uniqueId, uploadedUploadSize, totalUploadSize);
							callbackIntervalCount++;
						}
						else {
							if(uploadedUploadSize > (callbackIntervalCount * 1*1024)) {
								callback.requestSendDataSize(resultMap, uniqueId, uploadedUploadSize, totalUploadSize);
								callbackIntervalCount++;
							}
							else {
								if(uploadedUploadSize == totalUploadSize) {
									callback.requestSendDataSize(resultMap, uniqueId, uploadedUploadSize, totalUploadSize);
								}
							}
						}
					}
				}
			}

			for(int i = 0; i < uploadFileNames.size(); i++) {
				if(aborted) break;
				String uploadDir = (String)uploadDirs.get(i);
				String uploadFileName = (String)uploadFileNames.get(i);
				// Each file part carries its field name, file name and content type, which come
				// from the same index of the parallel lists.
				out.write((
						"--" + boundary + "\r\n" +
						"Content-Disposition: form-data; name=\"" + (String)uploadFieldNames.get(i) + "\"; filename=\"" + uploadFileName + "\"\r\n" +
						"Content-Type: " + (String)uploadContentTypes.get(i) + "\r\n" +
						"\r\n")
							.getBytes(UTF8_CHARSET));

				File uploadFile = new File(uploadDir, uploadFileName);
				FileInputStream fin = new FileInputStream(uploadFile);

				int bytesRead, bytesAvailable, bufferSize;
				// Chunks are at most 1024 bytes and sized from available(). When available()
				// reports 0, read with length 0 returns 0 and ends the loop. An empty file
				// therefore writes only its part headers and CRLF.
				final int maxBufferSize = 1*1024;
				bytesAvailable = fin.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];

				bytesRead = fin.read(buffer, 0, bufferSize);
				while(bytesRead > 0 && !aborted) {
					uploadedUploadSize += bytesRead;
					out.write(buffer, 0, bytesRead);
					bytesAvailable = fin.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fin.read(buffer, 0, bufferSize);
					if(callback != null) {
						// Unlike the text fields, progress is reported after every file chunk.
						callback.requestSendDataSize(resultMap, uniqueId, uploadedUploadSize, totalUploadSize);
					}
				}
				try {
					fin.close();
				}
				catch(Exception e) {}
				out.write("\r\n".getBytes(UTF8_CHARSET));
			}
			if(aborted) {
				throw new FileNotFoundException();
			}
			// The closing delimiter is the boundary followed by two dashes, which ends the
			// multipart body.
			out.write(("--" + boundary + "--\r\n").getBytes(UTF8_CHARSET));
			out.flush();
			try {
				out.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		catch(FileNotFoundException e) {
			throw new FileNotFoundException();
		}
		catch(IOException e) {
			try {
				Class.forName("com.solvador.log.LogUtil");
				LogUtil.log(LOG_TAG, e);
			}
			catch (ClassNotFoundException e1) {}
			out = null;
		}
		return out;
	}

	/**
	 * Returns the quoted name from a header such as attachment; filename="a.txt", giving a.txt. It
	 * returns null when the value is unquoted or lacks the attachment; prefix, and an empty string
	 * for filename="".
	 */
	private static String extractFileName(String str) {
		String result = null;
		try {
			Pattern pattern = Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");
			Matcher matcher = pattern.matcher(str);
			if(matcher.find()) {
				result = matcher.group(1);
			}
		}
		catch (IllegalStateException e) {
			try {
				Class.forName("com.solvador.log.LogUtil");
				LogUtil.log(LOG_TAG, e);
			}
			catch (ClassNotFoundException e1) {}
		}
		return result;
	}

	private HttpHost getTargetHost() {
		return this.targetHost;
	}

	/**
	 * Builds an Apache client with the shared timeouts and http/https on ports 80/443. Single uses
	 * a one-connection manager and ThreadSafe a pooled one.
	 */
	private DefaultHttpClient createHttpClient(ClientType clientType) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
		HttpConnectionParams.setSoTimeout(params, timeoutMillis);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		ClientConnectionManager ccm = null;
		switch(ClientType.valueOf(clientType.toString())) {
			case Single:
				ccm = new SingleClientConnManager(params, schemeRegistry);
				break;
			case ThreadSafe:
				ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
				break;
		}
		return new DefaultHttpClient(ccm, params);
	}

	private void setEntity2(HttpEntity entity) {
		// requestMethod must have been set, and the entity is attached only for POST and PUT.
		// Other methods silently drop it.
		if(requestMethod.equals("POST")) {
			((HttpPost)this.request).setEntity(entity);
		}
		else if(requestMethod.equals("PUT")) {
			((HttpPut)this.request).setEntity(entity);
		}
	}

	private void setTargetHost(HttpHost targetHost) {
		this.targetHost = targetHost;
	}

	/**
	 * Walks the file names with a separate index into uploadDirs. It returns false on the first
	 * entry that does not exist or is not a regular file, such as a directory.
	 */
	private boolean validateUploadFiles() {
		int idx = 0;
		for(Iterator fileNames = uploadFileNames.iterator(); fileNames.hasNext(); ) {

			String fname = (String)fileNames.next();
			String path = (String)uploadDirs.get(idx++);
			File f = new File(path, fname);
			if(!f.exists()) {
				try {
					Class.forName("com.solvador.log.LogUtil");
					LogUtil.log(LOG_TAG, "Invalid upload file name (업로드할 파일이 없습니다)");
				}
				catch (ClassNotFoundException e) {}
				return false;
			}
			if(!f.isFile()) {
				try {
					Class.forName("com.solvador.log.LogUtil");
					LogUtil.log(LOG_TAG, "Invalid upload file name (업로드할 파일이 없습니다)");
				}
				catch (ClassNotFoundException e) {}
				return false;
			}
		}
		return true;
	}

	public final class RequestTask extends AsyncTask {
		/**
		 * Created per task and seeded with the callback manager, so every callback for this
		 * request receives it.
		 */
		private HashMap resultMap = new HashMap();
		private RequestCallback callback;

		public RequestTask() {
			super();
			resultMap.put("callBackManager", callBackManager);
		}

		@Override
		protected void onProgressUpdate(Object ...args) {
			super.onProgressUpdate(args);

			long sent = (Long)args[1];
			long contentLength = (Long)args[2];
			int progress = Integer.parseInt("" + sent);
			int max = Integer.parseInt("" + contentLength);
			callback.requestReceiveDataSize(resultMap, uniqueId, progress, max);
		}

		@Override
		protected void onPostExecute(Object o) {
			HashMap map = (HashMap)o;
			super.onPostExecute(map);
			map.put(UNIQUE_ID_KEY, uniqueId);
			if(map.size() > 0) {
				if(!map.containsKey(RESPONSE_CODE_KEY) && HttpUtil.isSuccessHttpCode((Integer)map.get("status"))) {
					callback.requestSuccessed(map);
				}
				else {
					callback.requestFailed(map);
				}
			}
			else {
				callback.requestFailed(map);
			}
		}

		@Override
		protected Object doInBackground(Object ...args) {
			HashMap resultMap = this.resultMap;
			try {
				// executeAsync passes a RequestCallback[] as the varargs array, so args itself is
				// that array and the cast succeeds.
				callback = (RequestCallback)((RequestCallback[])args)[0];

				/**
				 * 파일 업로드
				 */
				if((uploadDirs.size() > 0 && uploadFileNames.size() > 0 && uploadFieldNames.size() > 0 && uploadContentTypes.size() > 0) || formFields.size() > 0) {
					DataOutputStream out = null;
					HttpURLConnection urlConnection = null;
					URL url = new URL(getTargetHost().getSchemeName() + "://" + getTargetHost().getHostName() + ":" + getTargetHost().getPort() + ((HttpRequestBase)request).getURI());

					/**
					 * HTTPS
					 */
					if(url.getProtocol().equalsIgnoreCase(SCHEME_HTTPS)) {
						// Replaces the process-wide default SSL socket factory of
						// HttpsURLConnection before the connection is opened.
						installSslSocketFactory();
						HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
						conn.setHostnameVerifier(HOSTNAME_VERIFIER);
						urlConnection = conn;
					}
					/**
					 * HTTP
					 */
					else {
						urlConnection = (HttpURLConnection)url.openConnection();
					}
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);
					urlConnection.setUseCaches(false);

					// Connection and Content-Type are skipped because they are set below, and the
					// multipart boundary must match MULTIPART_BOUNDARY.
					for (Header header : request.getAllHeaders()) {
						String headerName = header.getName();
						if ("Connection".equals(headerName)) {
							continue;
						}
						if ("Content-Type".equals(headerName)) {
							continue;
						}
						urlConnection.setRequestProperty(headerName, header.getValue());
						
					}

					String cookie = CookieUtil.getCookie(url.toString());
					if (cookie != null)
						urlConnection.setRequestProperty("Cookie", cookie);

					urlConnection.setRequestMethod(requestMethod);
					urlConnection.setRequestProperty("Connection", "Keep-Alive");
					urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + MULTIPART_BOUNDARY);

					urlConnection.setConnectTimeout(timeoutMillis);
					urlConnection.setReadTimeout(timeoutMillis);
					// The body is written before any response header is read, because
					// getHeaderFields sends the request and waits for the reply.
					out = new DataOutputStream(urlConnection.getOutputStream());
					writeMultipartBody(resultMap, out, callback);

					HashMap headerMap = new HashMap();
					// The map keeps only the last value per header name. The status line, which
					// has a null key, is skipped.
					for(Map.Entry<String, List<String>> headers : urlConnection.getHeaderFields().entrySet()) {
						for(String value : headers.getValue()) {
							if(headers.getKey() != null && value != null) {
								headerMap.put(headers.getKey(), value);
							}
						}
					}
					resultMap.put("header", headerMap);
					resultMap.put("status", urlConnection.getResponseCode());
					InputStream is = null;
					ByteArrayOutputStream baos = null;
					try {
						is = urlConnection.getInputStream();
						baos = new ByteArrayOutputStream();

						int read;
						byte[] buffer = new byte[1024];
						while((read = is.read(buffer)) != -1 && !aborted) {
							baos.write(buffer, 0, read);
							baos.flush();
						}
						if(aborted) {
							resultMap.put("responseCode", RESPONSE_CODE_DELETED);
						}
						if(!aborted && baos.size() > 0) {
							// Takes the text after charset= in the Content-Type and falls back to
							// UTF-8 when none is found.
							String charset = extractCharset(urlConnection.getContentType());
							if(charset == null || "".equals(charset)) {
								charset = UTF8_CHARSET;
								resultMap.put("body", baos.toString(charset));
							}
							else {
								resultMap.put("body", baos.toString(charset));
							}
						}
					}
					catch(IOException e) {
						throw e;
					}
					finally {
						if(is != null) {
							is.close();
						}
						if(baos != null) {
							baos.close();
						}
					}
					urlConnection.disconnect();

					// Clearing the lists lets the next request on this manager start without
					// upload entries. If setUploadFiles supplied them, these are the caller's own
					// lists and they are emptied too. The clear runs only after a completed
					// multipart request, not after an exception.
					uploadDirs.clear();
					uploadFileNames.clear();
					uploadFieldNames.clear();
					uploadContentTypes.clear();
					formFields.clear();
				}
				else {
					HttpResponse httpResponse = null;
					if(httpClient == null) {
						// Created on the first non-multipart request with a single-connection
						// manager and the current timeouts.
						httpClient = createSslHttpClient();
					}
					String cookie = CookieUtil.getCookie(new URL(getTargetHost().getSchemeName() + "://" + getTargetHost().getHostName() + ":" + getTargetHost().getPort() + ((HttpRequestBase)request).getURI()).toString());
					if (cookie != null) {
						request.setHeader("Cookie", cookie);
					}
					httpResponse = httpClient.execute(getTargetHost(), request);
					HashMap headerMap = new HashMap();
					for(Header h : httpResponse.getAllHeaders()) {
						headerMap.put(h.getName(), h.getValue());
					}
					resultMap.put("status", httpResponse.getStatusLine().getStatusCode());
					resultMap.put("header", headerMap);

					/**
					 * 쿠키 저장
					 */
					Header[] headers = httpResponse.getHeaders("Set-Cookie");
					ArrayList<String> cookies = new ArrayList<String>();
					for (Header header : headers) {
						cookies.add(header.getValue());
					}
					CookieUtil.setCookies(getTargetHost().toString(), cookies);

					/**
					 * 파일 다운로드 수행
					 */
					InputStream is = null;
					FileOutputStream fos = null;
					ByteArrayOutputStream baos = null;
					try {
						is = httpResponse.getEntity().getContent();
						byte[] buffer = new byte[1024];
						// Without both a non-blank download directory and a non-null file name,
						// the body is kept in memory as text. Otherwise it is streamed to a file.
						if(downloadDir == null || downloadDir.trim().equals("") || fileName == null) {
							baos = new ByteArrayOutputStream(is.available());
							int n;
							while((n = is.read(buffer)) != -1 && !aborted) {
								baos.write(buffer, 0, n);
								baos.flush();
							}
							if(aborted) {
								resultMap.put("responseCode", RESPONSE_CODE_DELETED);
							}
							// The charset comes from the response entity's Content-Type, with
							// UTF-8 as the fallback.
							String charset = EntityUtils.getContentCharSet(httpResponse.getEntity());
							if(charset == null || "".equals(charset)) {
								charset = UTF8_CHARSET;
								resultMap.put("body", baos.toString(charset));
							}
							else {
								resultMap.put("body", baos.toString(charset));
							}
						}
						else {
							// The saved name comes from Content-Disposition and falls back to
							// unknown when the header or its quoted filename is missing or empty.
							String targetFileName = "unknown";
							if(httpResponse.containsHeader("Content-Disposition")) {
								String contentDisposition = httpResponse.getFirstHeader("Content-Disposition").getValue();
								targetFileName = extractFileName(contentDisposition);
								if("".equals(targetFileName) || targetFileName == null) {
									targetFileName = "unknown";
									try {
										Class.forName("com.solvador.log.LogUtil");
										LogUtil.log(LOG_TAG, "Does not exist value of 'filename'");
									}
									catch (ClassNotFoundException e) {}
								}
							}
							else {
								targetFileName = "unknown";
								try {
									Class.forName("com.solvador.log.LogUtil");
									LogUtil.log(LOG_TAG, "Does not exist 'Content-Disposition' of header groups");
								}
								catch (ClassNotFoundException e) {}
							}

							resultMap.put("targetFileName", targetFileName);
							// An empty fileName means use the server's name. For example, fileName
							// "" with filename="r.pdf" saves to downloadDir/r.pdf, while a null
							// fileName never reaches this branch.
							if("".equals(fileName)) fileName = targetFileName;
							String savePath = downloadDir + "/" + fileName;
							fos = new FileOutputStream(savePath);

							long contentLength = httpResponse.getEntity().getContentLength();
							long downloaded = 0;
							int n = 0;
							while((n = is.read(buffer)) != -1 && !aborted) {
								downloaded += n;
								fos.write(buffer, 0, n);
								fos.flush();
								// Each published chunk ends up in onProgressUpdate on the UI
								// thread.
								publishProgress(callback, downloaded, contentLength);
							}
							try	{ fos.close(); } catch (Exception e) { e.printStackTrace(); }
							Thread.sleep(100);
							// On cancel the partly written file is deleted, and the map gets
							// DELETED instead of the saved path.
							if(aborted) {
								resultMap.put("responseCode", RESPONSE_CODE_DELETED);
								File f = new File(savePath);
								if(f.exists()) {
									f.delete();
								}
							}
							else {
								resultMap.put("body", savePath);
							}
							// The save target is cleared after a finished download, so the next
							// request keeps its body in memory unless a new target is set.
							downloadDir = null;
							fileName = null;
						}
					}
					catch(IOException e) {
						throw e;
					}
					finally {
						if(is != null) {
							is.close();
						}
						if(fos != null) {
							fos.close();
						}
						if(baos != null) {
							baos.close();
						}
					}

					// The remaining entity content is consumed, then the connection manager is
					// shut down after each Apache-path request.
					if(httpResponse.getEntity() != null) {
						httpResponse.getEntity().consumeContent();
					}
					if(httpClient != null) {
						httpClient.getConnectionManager().shutdown();
					}

					try {
						Class.forName("com.solvador.log.LogUtil");
						LogUtil.log(LOG_TAG, "success response = " + resultMap.toString());
					}
					catch (Exception e) {}
				}
				// Resetting the flag after success keeps a late cancel() from affecting the next
				// request.
				aborted = false;
			}
			catch (FileNotFoundException e) {
				try {
					Class.forName("com.solvador.log.LogUtil");
					LogUtil.log(LOG_TAG, e);
				}
				catch (ClassNotFoundException e1) {}
				// Both an abort inside writeMultipartBody and a failed file check arrive here as
				// FileNotFoundException; the flag tells them apart.
				if(aborted) {
					resultMap.put("responseCode", RESPONSE_CODE_ABORTED);
				}
				else {
					resultMap.put("responseCode", RESPONSE_CODE_FAILED);
				}
				aborted = false;
			}
			catch (SocketTimeoutException e) {
				try {
					Class.forName("com.solvador.log.LogUtil");
					LogUtil.log(LOG_TAG, e);
				}
				catch (ClassNotFoundException e1) {}
				// Read timeouts on either path and Apache connect timeouts below both map to
				// TIMEOUT.
				resultMap.put("responseCode", RESPONSE_CODE_TIMEOUT);
				aborted = false;
			}
			catch (ConnectTimeoutException e) {
				try {
					Class.forName("com.solvador.log.LogUtil");
					LogUtil.log(LOG_TAG, e);
				}
				catch (ClassNotFoundException e1) {}
				resultMap.put("responseCode", RESPONSE_CODE_TIMEOUT);
				aborted = false;
			}
			catch (SocketException e) {
				try {
					Class.forName("com.solvador.log.LogUtil");
					LogUtil.log(LOG_TAG, e);
				}
				catch (ClassNotFoundException e1) {}
				// Connection resets and refusals that are not timeouts map to SOCKET_ERROR. Any
				// remaining exception falls through to EXCEPTION.
				resultMap.put("responseCode", RESPONSE_CODE_SOCKET_ERROR);
				aborted = false;
			}
			catch (Exception e) {
				try {
					Class.forName("com.solvador.log.LogUtil");
					LogUtil.log(LOG_TAG, e);
				}
				catch (ClassNotFoundException e1) {}
				resultMap.put("responseCode", RESPONSE_CODE_EXCEPTION);
				aborted = false;
			}
			return resultMap;
		}
	}

	/**
	 * Builds the client used by the non-multipart path, with one connection at a time,
	 * timeoutMillis for connect and socket reads, and the standard http and https schemes.
	 */
	public final DefaultHttpClient createSslHttpClient() throws NoSuchAlgorithmException, KeyManagementException	{
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
		HttpConnectionParams.setSoTimeout(params, timeoutMillis);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        SSLSocketFactory sslSf = SSLSocketFactory.getSocketFactory();
        schemeRegistry.register(new Scheme(SCHEME_HTTPS, sslSf, 443));
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		ClientConnectionManager cm = new SingleClientConnManager(params, schemeRegistry);
		DefaultHttpClient client = new DefaultHttpClient(cm, params);

		return client;
	}

	// Server TrustManager (null selects the platform default trust managers)
	private TrustManager[] trustManagers = null;
	
	/**
	 * Builds a TLS context from trustManagers and makes its factory the process-wide
	 * HttpsURLConnection default. Failures are logged and leave the previous default in place.
	 */
	private void installSslSocketFactory() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustManagers, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		}
		catch(Exception e) {
			try {
				Class.forName("com.solvador.log.LogUtil");
				LogUtil.log(LOG_TAG, e);
			}
			catch (ClassNotFoundException e1) {}
			LogUtil.log(LOG_TAG, e);
		}
	}

	/**
	 * Returns everything after the first charset= in the header. For example, text/html;
	 * charset=euc-kr gives euc-kr. It returns null when the marker is missing or sits at index 0.
	 */
	private static String extractCharset(String contentType) {
		String result = null;
		if(contentType != null) {
			if(contentType.indexOf("charset=") > 0) {
				result = contentType.substring(contentType.indexOf("charset=") + "charset=".length());
			}
		}
		return result;
	}

	@Override
	final public void cancel() {
		aborted = true;
	}

	@Override
	final public void applySaveTarget(int uniqueId, String downloadDir, String fileName) {
		this.uniqueId = uniqueId;
		this.downloadDir = downloadDir;
		this.fileName = fileName;
	}

	@Override
	final public void setSaveTarget(String downloadDir, String fileName) {
		applySaveTarget(uniqueId, downloadDir, fileName);
	}

	@Override
	final public void addUploadFileEntry(int uniqueId, String path, String fileName, String fieldName, String fileContentType) {
		// A missing content type is guessed from the file path with FileUtils and falls back to
		// application/octet-stream when the guess is null or the class is absent.
		if(fileContentType == null || "".equals(fileContentType)) {
			try {
				Class.forName("com.solvador.command.file.FileUtils");
				String path_str = (path + File.separator + fileName);
				fileContentType = FileUtils.getMimeType(path_str);
				if(fileContentType == null) {
					fileContentType = "application/octet-stream";
				}
			}
			catch (ClassNotFoundException e1) {
				fileContentType = "application/octet-stream";
			}
		}
		this.uniqueId = uniqueId;
		// The four appends keep the parallel lists aligned at the same index.
		uploadDirs.add(path);
		uploadFileNames.add(fileName);
		uploadFieldNames.add(fieldName);
		uploadContentTypes.add(fileContentType);
	}

	@Override
	final public void setUploadFiles(int uniqueId, ArrayList uploadDirs, ArrayList uploadFileNames, ArrayList uploadFieldNames, ArrayList uploadContentTypes) {
		this.uniqueId = uniqueId;
		this.uploadDirs = uploadDirs;
		this.uploadFileNames = uploadFileNames;
		this.uploadFieldNames = uploadFieldNames;
		this.uploadContentTypes = uploadContentTypes;
	}

	@Override
	final public void setUploadFile(String path, String fileName, String fieldName, String fileContentType) {
		addUploadFileEntry(uniqueId, path, fileName, fieldName, fileContentType);
	}

	@Override
	final public void addUploadFile(String path, String fileName, String fieldName) {
		addUploadFileEntry(uniqueId, path, fileName, fieldName, null);
	}

	@Override
	final public void setUploadFiles(ArrayList uploadDirs, ArrayList uploadFileNames, ArrayList uploadFieldNames, ArrayList uploadContentTypes) {
		setUploadFiles(uniqueId, uploadDirs, uploadFileNames, uploadFieldNames, uploadContentTypes);
	}

	@Override
	final public void setUploadValue(String key, String value) {
		// Each call appends a field, and any field at all sends the request as multipart.
		formFields.add(new FormField(key, value));
	}

	@Override
	final public void executeAsync(RequestCallback callback) {
		// A new AsyncTask is needed per call because an AsyncTask instance can be executed only
		// once.
		RequestTask task = new RequestTask();
		task.execute(new RequestCallback[]{callback});
	}

	@Override
	final public HashMap requestSynchronous() {
		return new HashMap();
	}

	@Override
	final public void setHeaders(JSONObject headers) {
		Iterator<String> iterator = headers.keys();
		while(iterator.hasNext()) {
		    try {
				String key = iterator.next();
				String value = headers.get(key).toString();
			    request.setHeader(key, value);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	final public void setRequestHeader(String key, String value) {
		request.setHeader(key, value);
	}

	@Override
	final public void setUri(String uri) {
		// Only the path and query are expected here; the host comes from the target host. An
		// invalid URI is logged and the previous URI is kept.
		try {
			((HttpRequestBase)request).setURI(new URI(uri));
		}
		catch (URISyntaxException e) {
			try {
				Class.forName("com.solvador.log.LogUtil");
				LogUtil.log(LOG_TAG, e);
			}
			catch (ClassNotFoundException e1) {}
		}
	}

	@Override
	final public void setRequestMethod(String method) {
		// Creates a new request object, so headers, URI and body set earlier are lost. An unknown
		// method changes requestMethod but keeps the previous request object.
		requestMethod = method;
		if("GET".equals(method)) {
			this.request = new HttpGet();
		}
		else if("POST".equals(method)) {
			this.request = new HttpPost();
		}
		else if("PUT".equals(method)) {
			this.request = new HttpPut();
		}
		else if("DELETE".equals(method)) {
			this.request = new HttpDelete();
		}
	}

	@Override
	final public void setRequestURL(String url) {
		try {
			URL url_obj = new URL(url);
			int port = url_obj.getPort() == -1 ? url_obj.getDefaultPort() : url_obj.getPort();
			setTargetHost(new HttpHost(url_obj.getHost(), port, url_obj.getProtocol()));
			String uri = url_obj.getPath();
			if(url_obj.getQuery() != null) uri = uri + "?" + url_obj.getQuery();
			setUri(uri);
		}
		catch(Exception e) {
			try {
				Class.forName("com.solvador.log.LogUtil");
				LogUtil.log(LOG_TAG, e);
			}
			catch (ClassNotFoundException e1) {}
		}
	}

	@Override
	final public void setBody(String body) {
		try {
			// The body is sent as UTF-8 and attached only for POST and PUT.
			HttpEntity entity = new StringEntity(body, UTF8_CHARSET);
			if(requestMethod.equals("POST")) {
				((HttpPost)this.request).setEntity(entity);
			}
			else if(requestMethod.equals("PUT")) {
				((HttpPut)this.request).setEntity(entity);
			}
		}
		catch (UnsupportedEncodingException e) {
			try {
				Class.forName("com.solvador.log.LogUtil");
				LogUtil.log(LOG_TAG, e);
			}
			catch (ClassNotFoundException e1) {}
		}
	}

	@Override
	final public void setHostAndPort(String host, String port) {
		if(host.startsWith(HTTPS_PREFIX)) {
			setTargetHost(new HttpHost(host.replace(HTTPS_PREFIX, ""), Integer.parseInt(port), SCHEME_HTTPS));
		}
		else {
			setTargetHost(new HttpHost(host.replace("http://", ""), Integer.parseInt(port)));
		}
	}

	@Override
	final public void setDefaultTimeOutSeconds(int timeout) {
		// Converts seconds to milliseconds, so 30 gives 30000. Only connections and clients
		// created afterwards use the new value.
		timeoutMillis = timeout*1000;
	}

	@Override
	final public void setCallbackManager(CallBackManager callBackManager) {
		// Stored here and copied into each RequestTask when it is constructed, so it must be set
		// before executeAsync.
		this.callBackManager = callBackManager;
	}
}
