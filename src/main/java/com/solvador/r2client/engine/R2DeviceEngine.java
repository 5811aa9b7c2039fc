/*
 * Runs a TCP server on the loopback address that takes one client at a time, reads byte packets,
 * and dispatches each on its command byte: status and info requests get replies built from the
 * package name, device model or app label, while reflect requests create, replace or delete files
 * under the app's files directory. A reflect request is parsed into clientInfo first. The file
 * packets that follow read its path and flag, so the request must arrive before its file data.
 * Multi-chunk files build up in fullFileData until the last chunk is written. Busy, dimming and
 * run flags live in R2DeviceEngineStatus and are shared with the UI runnables. Progress and errors
 * reach the screen through runOnUiThread.
 */
package com.solvador.r2client.engine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellevel.mxp.module.comm.socket.codec2.ParseState;
import com.solvador.command.MXPBaseActivity;
import com.solvador.command.MXPWebView;
import com.solvador.command.MxpCookieDelegator;
import com.solvador.command.device.DeviceUtil;
import com.solvador.r2client.R2ClientErrors;
import com.solvador.r2client.packet.MessageBody;
import com.solvador.r2client.packet.PacketBuilder;
import com.solvador.r2client.packet.PacketHeader;
import com.solvador.r2client.packet.SfileInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;

/**
 * run() blocks in accept and read on whatever thread calls it, so that thread is held until the
 * server stops; restart() and error recovery call run() again on the same thread.
 */
public class R2DeviceEngine implements Runnable {
	
	/**
	 * The socket binds to the loopback address only, so only connections made on the device itself
	 * are accepted.
	 */
	protected int	SERVER_PORT = 50011;
	
	public ServerSocket	serverSocket	= null;
	protected boolean	isStopped		= false;
	protected Thread	runningThread	= null;
	public Socket		clientSocket	= null;
	
	public MXPBaseActivity mxp = null;

	private InputStream	input;
	private OutputStream output;
	public DataOutputStream dos;
	
	/**
	 * One read buffer is reused for every read, at most buffer bytes at a time; each read is
	 * copied out before parsing because parseRequest may read into it again to join split packets.
	 */
	private byte[] commBuffer;
	private byte[] receiveData;
	/**
	 * Also sizes the scratch arrays used to build status and info replies.
	 */
	private int buffer = 4096;
	
	private MxpCookieDelegator mxpAdapter = null;
	
	/**
	 * Holds the payloads of a multi-chunk file, concatenated in arrival order; set back to null
	 * after the last chunk is handled, when the free-space check fails, or on cancel.
	 */
	private byte[] fullFileData = null;
	private byte busyCount = 0;
	
	/**
	 * Tracks the last chunk sequence seen; it only advances when a chunk is exactly one higher,
	 * and is reset to 0 on cancel and when a file finishes.
	 */
	int txReqFileSeqChecker = 0;
	/**
	 * totalSeq and currentSeq come from the latest reflect request and drive the progress text;
	 * for example currentSeq 3 of totalSeq 4 shows 75%.
	 */
	int totalSeq = 0;
	int currentSeq = 0;
	
	private final String FILENAME_OF_HYBRIDLAYOUT = "hybridlayout.xml";
	private boolean isHybridlayoutExistInListInspiteofNotUse = false;
	private ImageView imageView;
	private LinearLayout linearLayout;
	
	/**
	 * Request whose file is being applied; non-null from a reflect request until that file is
	 * finished, failed or cancelled, and read by txReflectSfileProcess for the target path and
	 * flag.
	 */
	MessageBody clientInfo = null;
	
	public R2DeviceEngine(MXPBaseActivity mxpBase) {
		this.mxp = mxpBase;
		// targetView and rootPath are static, so every instance shares them and the last
		// constructor call wins.
		R2DeviceEngineStatus.targetView = this.mxp.getAppView();
		new DeviceUtil(mxp);
		deviceModel = DeviceUtil.getDeviceModel();
		rootPath = new File(mxp.getFilesDir(), "");
		initiallizeLoadingPopupWindow();
		
		if (R2DeviceEngineStatus.targetView != null) {
			R2DeviceEngineStatus.targetView.setOnTouchListener(new DimmingTouchLayout(this, mxp));
		}
		
	}
	
	/**
	 * Clears the connection fields and re-enters run() on the current thread, so each restart runs
	 * inside the caller's stack rather than on a new thread.
	 */
	public void restart() {
		
		serverSocket = null;
		runningThread = null;
		clientSocket = null;
		input = null;
		output = null;
		dos = null;
		commBuffer = null;
		
		run();
	}
	
	/**
	 * The outer loop accepts a client, and the inner loop reads from it until end of stream, then
	 * goes back to accept the next one. Clearing serverRunFlag ends both loops after the current
	 * read returns.
	 */
	public void run() {
		synchronized (this) {
			this.runningThread = Thread.currentThread();
		}
		
		// A fresh buffer is needed because restart() sets commBuffer to null before calling here.
		commBuffer = new byte[buffer];
		
		try {
			// If binding fails serverSocket is left null, the while condition is false, and run()
			// returns without serving.
			openServerSocket();
			
			while (R2DeviceEngineStatus.serverRunFlag && serverSocket != null) {
				if (R2DeviceEngineStatus.serverRunFlag) {
					if (serverSocket != null) {
						// Only one client is served at a time, because the next accept happens
						// only after the inner read loop ends.
						clientSocket = serverSocket.accept();
						clientSocket.setKeepAlive(true);
						
						input = clientSocket.getInputStream();
						output = clientSocket.getOutputStream();
						dos = new DataOutputStream(output);
						
						while (input != null) {
							if (R2DeviceEngineStatus.serverRunFlag) {
								// A single read can hold part of a packet or several packets;
								// parseRequest splits and joins them.
								int readBytes = input.read(commBuffer);
								
								if (readBytes > 0) {
									receiveData = new byte[readBytes];
									System.arraycopy(commBuffer, 0, receiveData, 0, readBytes);
									
									parseRequest(receiveData);
								} else if (readBytes <= 0) {
									// A read of -1 means the client closed the connection. The
									// error dialog is shown only if a reflect was in progress
									// (dimming on) and no other dialog has set isBusy.
									try {
										clientSocket.close();
									} catch (IOException e) {
										Log.e("R2Client", ">>> run clientSocket.close error : ", e);
									}
									if (R2DeviceEngineStatus.dimmingOn && !R2DeviceEngineStatus.isBusy) {
										String errorMessage = "Error Code : " + R2ClientErrors.R2_CONNECTION_ERROR.getCode() + "\n";
										errorMessage += R2ClientErrors.R2_CONNECTION_ERROR.getMessage();
										showAlertDialogOnErrorUSB(errorMessage);
									}
									break;
								}
								
							} else {
								break;
							}
						}
					}
				}
			}
		} catch (SocketException e) {
			// stop() closing serverSocket from another thread makes accept throw SocketException;
			// with the run flag already false this just cleans up, otherwise the retry dialog is
			// shown.
			if (R2DeviceEngineStatus.serverRunFlag) {
				stop();
				String errorMessage = "Error Code : " + R2ClientErrors.R2_CONNECTION_ERROR.getCode() + "\n";
				errorMessage += R2ClientErrors.R2_CONNECTION_ERROR.getMessage();
				showAlertDialogOnErrorUSB(errorMessage);
			} else {
				stop();
			}
		} catch (IOException e) {
			// Any other I/O error while the server should still run tears down and restarts on
			// this thread.
			if (R2DeviceEngineStatus.serverRunFlag) {
				stop();
				restart();
			} else {
				stop();
			}
		}
	}
	
	private synchronized boolean isStopped() {
		return isStopped;
	}
	
	private void openServerSocket() {
		try {
			if (serverSocket == null) {
				// Backlog of 50 pending connections on the loopback interface.
				serverSocket = new ServerSocket(SERVER_PORT, 50, InetAddress.getLoopbackAddress());
			} else {
				serverSocket = null;
				serverSocket = new ServerSocket(SERVER_PORT, 50, InetAddress.getLoopbackAddress());
			}
		} catch (IOException e) {
			closeServerSocket();
		}
	}
	
	/**
	 * Closes the socket and, once it reports closed, restarts the server; a failed close is
	 * retried until it succeeds. With a null socket it returns at once.
	 */
	private void closeServerSocket() {
		while (true) {
			try {
				if (serverSocket != null) {
					serverSocket.close();
					
					if (serverSocket.isClosed()) {
						restart();
						break;
					}
				}
				break;
			} catch (IOException e) {
				continue;
			}
		}
	}
	
	/**
	 * Command codes found in byte 2 of incoming packets.
	 */
	private final static int APP_STATUS_REQUEST = 0x21;
	private final static int APP_INFO_REQUEST = 0x22;
	private final static int TX_REFLECT_REQUEST = 0x31;
	private final static int TX_REFLECT_CANCEL = 0x32;
	private final static int TX_REFLECT_SFILE = 0x41;
	/**
	 * Fixed bytes in a file packet besides its payload, so a complete file packet is payloadLength
	 * + 23 bytes; a 100-byte payload gives a 123-byte packet.
	 */
	private final static int TX_REFLECT_REQUEST_BASE_LENGTH = 23;
	
	private String deviceModel = "";
	
	// Byte 2 of each packet holds the command code.
	private void parseRequest(byte[] paramByte) {
		
		// Packets of two bytes or fewer have no command byte and are answered with a protocol
		// error.
		if (paramByte.length > 2) {
			if (paramByte[2] == APP_STATUS_REQUEST) {
				
				// A status request is exactly three bytes; anything beyond is the next packet. For
				// example, 5 bytes are answered as one request and the last 2 are parsed again,
				// which gives a protocol error.
				if (paramByte.length == 3) {
					appStatusResponse(paramByte);
				} else if (paramByte.length > 3) {
					byte[] tempArray = new byte[3];
					byte[] twoArray = new byte[paramByte.length - 3];

					System.arraycopy(paramByte, 0, tempArray, 0, 3);
					System.arraycopy(paramByte, 3, twoArray, 0, paramByte.length - 3);

					appStatusResponse(tempArray);
					parseRequest(twoArray);
				}
					
			} else if (paramByte[2] == APP_INFO_REQUEST) {
				
					// Only bytes 1 and 2 of the packet are used to build the reply.
					appInfoResponse(paramByte);
				
			} else if (paramByte[2] == TX_REFLECT_REQUEST) {
				
				// A request header split across reads is joined with the next read before it is answered.
				if (new MessageBody(paramByte).getNextIndex() == 0) {
					// Joining repeats through recursion until getNextIndex() is non-zero; if a
					// read returns no bytes the partial request is left unanswered.
					try {
						int readBytes = input.read(commBuffer);
						if (readBytes > 0) {
							byte[] joined = new byte[paramByte.length + readBytes];
							System.arraycopy(paramByte, 0, joined, 0, paramByte.length);
							System.arraycopy(commBuffer, 0, joined, paramByte.length, readBytes);
							parseRequest(joined);
						}
					} catch (IOException e) {
						Log.e("R2Client", ">>> parseRequest TX_REFLECT_REQUEST read error : ", e);
					}
				} else {
					reqReflectResponse(paramByte);
				}
				
			} else if (paramByte[2] == TX_REFLECT_SFILE) {
				
				// A file packet may arrive split across reads or joined with the next packet.
				SfileInfo sfile = new SfileInfo(paramByte);
				
				// Short packet: read once more, join, and reparse the header from the joined
				// bytes. For a 5000-byte payload the packet needs 5023 bytes; after a 4096-byte
				// first read, a 927-byte second read completes it exactly, a shorter one recurses,
				// and a longer one is split with the rest parsed as the next packet.
				if (paramByte.length < sfile.getPayloadLength() + TX_REFLECT_REQUEST_BASE_LENGTH) {
					try {
						int readBytes = input.read(commBuffer);
						if (readBytes > 0) {
							byte[] readData = new byte[readBytes];
							System.arraycopy(commBuffer, 0, readData, 0, readBytes);
							
							byte[] newSfileArray = new byte[paramByte.length + readData.length];
							System.arraycopy(paramByte, 0, newSfileArray, 0, paramByte.length);
							System.arraycopy(readData, 0, newSfileArray, paramByte.length, readData.length);
							sfile = new SfileInfo(newSfileArray);
							
							if (newSfileArray.length == sfile.getPayloadLength() + TX_REFLECT_REQUEST_BASE_LENGTH) {
								txReflectSfileProcess(newSfileArray);
							} else if (newSfileArray.length < sfile.getPayloadLength() + TX_REFLECT_REQUEST_BASE_LENGTH) {
								// Still short after the join, so parsing again triggers another
								// read.
								parseRequest(newSfileArray);
							
							} else if (newSfileArray.length > sfile.getPayloadLength() + TX_REFLECT_REQUEST_BASE_LENGTH) {
								byte[] tempArray = new byte[sfile.getPayloadLength() + TX_REFLECT_REQUEST_BASE_LENGTH];
								byte[] twoArray = new byte[newSfileArray.length - (sfile.getPayloadLength() + TX_REFLECT_REQUEST_BASE_LENGTH)];

								System.arraycopy(newSfileArray, 0, tempArray, 0, sfile.getPayloadLength() + TX_REFLECT_REQUEST_BASE_LENGTH);
								System.arraycopy(newSfileArray, sfile.getPayloadLength() + TX_REFLECT_REQUEST_BASE_LENGTH, twoArray, 0, newSfileArray.length - (sfile.getPayloadLength() + TX_REFLECT_REQUEST_BASE_LENGTH));

								txReflectSfileProcess(tempArray);
								parseRequest(twoArray);
							}
						}
					} catch (IOException e) {
						Log.e("R2Client", ">>> parseRequest TX_REFLECT_SFILE read error : ", e);
					}
				} else if (paramByte.length == sfile.getPayloadLength() + TX_REFLECT_REQUEST_BASE_LENGTH) {
					txReflectSfileProcess(paramByte);
				
				} else if (paramByte.length > sfile.getPayloadLength() + TX_REFLECT_REQUEST_BASE_LENGTH) {
					
					// The first payloadLength + 23 bytes form this file packet; the rest is parsed
					// as the following packet.
					byte[] twoArray = new byte[sfile.getPayloadLength() + TX_REFLECT_REQUEST_BASE_LENGTH];
					System.arraycopy(paramByte, 0, twoArray, 0, sfile.getPayloadLength() + TX_REFLECT_REQUEST_BASE_LENGTH);
					
					txReflectSfileProcess(twoArray);
					
					byte[] threeArray = new byte[paramByte.length - (sfile.getPayloadLength() + TX_REFLECT_REQUEST_BASE_LENGTH)];
					if (threeArray.length > 0) {
						System.arraycopy(paramByte, sfile.getPayloadLength() + TX_REFLECT_REQUEST_BASE_LENGTH, threeArray, 0, paramByte.length - (sfile.getPayloadLength() + TX_REFLECT_REQUEST_BASE_LENGTH));
						parseRequest(threeArray);
					}
				}
				
			} else if (paramByte[2] == TX_REFLECT_CANCEL) {
				
					cancelReflectProcess(paramByte);
				// The chunk tracker is reset here; fullFileData and clientInfo are cleared inside
				// cancelReflectProcess.
				txReqFileSeqChecker = 0;
			} else {
				// Unknown command codes get a command error reply and an error dialog.
				sendErrorResponse(paramByte, R2ClientErrors.R2_COMMAND_ERROR.getCode());
			}
		} else if (paramByte.length <= 2) {
			sendErrorResponse(paramByte, R2ClientErrors.R2_PROTOCOL_ERROR.getCode());
		}
	}
	
	/**
	 * Reply layout: 0x11, the request's byte 1, 0xC0, the request's command byte, 0, then a 2-byte
	 * length and the package name bytes, then a 2-byte length and the device model bytes. The
	 * reply is trimmed to the bytes actually written.
	 */
	private void appStatusResponse(byte[] paramByte) {
		byte[] respArray = new byte[buffer];
		respArray[0] = (byte) 0x11;
		respArray[1] = paramByte[1];
		respArray[2] = (byte) 0xC0;
		respArray[3] = paramByte[2];
		respArray[4] = 0x00;
		
		// ByteBuffer writes big-endian by default, so a 3-character name gives the bytes 0x00
		// 0x03.
		byte[] byteArray = ByteBuffer.allocate(2).putShort((short) (mxp.getPackageName()).length()).array();
		respArray[5] = byteArray[0];
		respArray[6] = byteArray[1];
		
		byte[] arrayOfPackageName = (mxp.getPackageName()).getBytes();
		int i = 7;
		for (byte b : arrayOfPackageName) {
			// Zero bytes in the name are skipped, which keeps the trailing zero search below from
			// cutting the reply early.
			if (b != 0)
				respArray[i++] = b;
		}
		
		byte[] byteArrayDeviceModel = ByteBuffer.allocate(2).putShort((short) deviceModel.length()).array();
		respArray[i++] = byteArrayDeviceModel[0];
		respArray[i++] = byteArrayDeviceModel[1];
		
		byte[] arrayOfDeviceModel = deviceModel.getBytes();
		for (byte b : arrayOfDeviceModel) {
			if (b != 0) {
				respArray[i++] = b;
			}
		}
		
		// Cut the response at the first unused byte.
		for (int j = i; j < respArray.length; j++) {
			if (respArray[j] == 0) {
				i = j;
				break;
			}
		}
		
		// The zero search starts at i, past everything written, so zeros already placed, such as
		// the high byte of a short length, are kept.
		final byte[] temp = new byte[i];
		for (int j = 0; j < i; j++) {
			temp[j] = respArray[j];
		}
		
		try {
			dos.write(temp, 0, temp.length);
		} catch (IOException e) {
			Log.e("R2Client", ">>> appStatusResponse dos.write error : ", e);
		}
	}
	
	/**
	 * Same header as the status reply, followed by the package name and then the app label from
	 * labelRes instead of the device model.
	 */
	private void appInfoResponse(byte[] paramByte) {
		byte[] resp = new byte[buffer];
		resp[0] = (byte) 0x11;
		resp[1] = paramByte[1];
		resp[2] = (byte) 0xC0;
		resp[3] = paramByte[2];
		resp[4] = 0x00;
		
		byte[] byteArray = ByteBuffer.allocate(2).putShort((short) (mxp.getPackageName()).length()).array();
		resp[5] = byteArray[0];
		resp[6] = byteArray[1];
		
		byte[] arrayOfPackageName = (mxp.getPackageName()).getBytes();
		int i = 7;
		
		for (byte b : arrayOfPackageName) {
			if (b != 0)
				resp[i++] = b;
		}
		
		// Unlike the name length, the label length is counted in encoded bytes rather than
		// characters.
		byteArray = ByteBuffer.allocate(2).putShort((short) (mxp.getString(mxp.getApplicationInfo().labelRes)).getBytes().length).array();
		resp[i++] = byteArray[0];
		resp[i++] = byteArray[1];
		
		byte[] arrayOfLabelName = (mxp.getString(mxp.getApplicationInfo().labelRes)).getBytes();
		for (byte b : arrayOfLabelName) {
			if (b != 0)
				resp[i++] = b;
		}
		
		// Cut the response at the first unused byte.
		for (int j = i; j < resp.length; j++) {
			if (resp[j] == 0) {
				i = j;
				break;
			}
		}
		
		final byte[] temp = new byte[i];
		for (int j = 0; j < i; j++) {
			temp[j] = resp[j];
		}
		
		
		try {
			dos.write(temp, 0, temp.length);
			dos.flush();
		} catch (IOException e) {
			Log.e("R2Client", ">>> appInfoResponse dos.write error : ", e);
		}
	}
	
	/**
	 * When not busy, the request becomes clientInfo, dimming is shown and progress is updated.
	 * Flag 1 deletes the target. A zero file size creates (flag 2) or empties (flag 3) the target
	 * right here. A non-zero size is only acknowledged and waits for file packets. A zero header
	 * type or version is answered with 0xC1 and an error code. When busy, the reply carries 0x10
	 * and nothing is changed.
	 */
	private void reqReflectResponse(byte[] paramByte) {
		
		if (!R2DeviceEngineStatus.isBusy) {
			busyCount = 0;
			clientInfo = new MessageBody(paramByte);
			adjustDimming(true);
			
			if (clientInfo != null) {
				totalSeq = clientInfo.getTotalFiles();
				currentSeq = clientInfo.getFileIndex();

			}

			// A single-file batch shows 0% until it completes; for example currentSeq 2 of
			// totalSeq 5 shows 40%.
			setLoadingTextView(totalSeq == 1 ? 0 + "%" : (currentSeq * 100) / totalSeq + "%");
			
			if (clientInfo.getHeaderType() != 0 && clientInfo.getHeaderVersion() != 0) {
				
				if (clientInfo.getFlagByte() == 1) {

					// Target path is rootPath/<text, or userId when text is empty>/<data>. The
					// delete only happens when its canonical path falls under rootPath.
					File file = new File(rootPath + "/" + (clientInfo.getTextLength() > 0 ? clientInfo.getText() : clientInfo.getUserId()) + "/" + clientInfo.getData());
					
					if (isInsideRoot(file) && file.exists())
						file.delete();
					
					clientInfo.setCodeE(clientInfo.getHeaderType());
					clientInfo.setCodeF(clientInfo.getHeaderSubType());
					clientInfo.setCodeG((byte) 0xC0);
					clientInfo.setCodeH(clientInfo.getHeaderVersion());
					clientInfo.setCodeI((byte) 0x00);
					
					byte[] responseArray = clientInfo.toBytes();

					try {
						if (dos != null) {
							dos.write(responseArray, 0, responseArray.length);
							dos.flush();
						}
					} catch (IOException e) {
						Log.e("R2Client", ">>> reqReflectResponse REMOVE dos.write error : " , e);
					}

					// Dimming is lifted only after the last file of the batch.
					if (clientInfo.getTotalFiles() == 1 || clientInfo.getFileIndex() == clientInfo.getTotalFiles()) {
						adjustDimming(false);
					}

				} else {
					if (clientInfo.getFileSize() == 0) {

						File file = new File(rootPath + "/" + (clientInfo.getTextLength() > 0 ? clientInfo.getText() : clientInfo.getUserId()) + "/" + clientInfo.getData());
						
						if (!isInsideRoot(file)) {
							Log.e("R2Client", ">>> reqReflectResponse path outside of root : " + clientInfo.getData());
						} else if (clientInfo.getFlagByte() == 2) {

							try {
								file.getParentFile().mkdirs();
								file.createNewFile();
							} catch (IOException e) {
								Log.e("R2Client", ">>> reqReflectResponse clientInfo.getFILE_SIZE() ==  0 file ADD error : ", e);
							}
						} else if (clientInfo.getFlagByte() == 3) {
							if (file.exists()) {
								
								// An existing file is moved to name + "_", an empty file is
								// created at the path, and the moved copy is deleted, leaving an
								// empty file.
								File beforeJustInCaseFile = new File(file + "_");
								file.renameTo(beforeJustInCaseFile);
								
								file = new File(rootPath + "/" + (clientInfo.getTextLength() > 0 ? clientInfo.getText() : clientInfo.getUserId()) + "/" + clientInfo.getData());
								try {
									file.getParentFile().mkdirs();
									file.createNewFile();
								} catch (IOException e) {
									Log.e("R2Client", ">>> reqReflectResponse clientInfo.getFILE_SIZE() ==  0 file EDIT error : ", e);
								}
								beforeJustInCaseFile.delete();
								
							} else {
								file.getParentFile().mkdirs();
								try {
									file.createNewFile();
								} catch (IOException e) {
									Log.e("R2Client", ">>> reqReflectResponse clientInfo.getFILE_SIZE() ==  0 file EDIT but create error : ", e);
								}
							}
						}
						
						
						// Flags other than 2 or 3 change nothing on disk here, but the request is
						// still acknowledged with 0xC0.
						clientInfo.setCodeE(clientInfo.getHeaderType());
						clientInfo.setCodeF(clientInfo.getHeaderSubType());
						clientInfo.setCodeG((byte) 0xC0);
						clientInfo.setCodeH(clientInfo.getHeaderVersion());
						clientInfo.setCodeI((byte) 0x00);
						
						byte[] responseArray = clientInfo.toBytes();

						try {
							if (dos != null) {
								dos.write(responseArray, 0, responseArray.length);
								dos.flush();
							}
						} catch (IOException e) {
							Log.e("R2Client", ">>> reqReflectResponse else REMOVE dos.write error : ", e);
						}
						
						if (clientInfo.getTotalFiles() == 1 || clientInfo.getFileIndex() == clientInfo.getTotalFiles()) {
							adjustDimming(false);
						}
						
					} else {
						
						// The content arrives later in TX_REFLECT_SFILE packets, which
						// txReflectSfileProcess applies using this clientInfo.
						clientInfo.setCodeE(clientInfo.getHeaderType());
						clientInfo.setCodeF(clientInfo.getHeaderSubType());
						clientInfo.setCodeG((byte) 0xC0);
						clientInfo.setCodeH(clientInfo.getHeaderVersion());
						clientInfo.setCodeI((byte) 0x00);
						
						byte[] responseArray = clientInfo.toBytes();
						try {
							if (dos != null) {
								dos.write(responseArray, 0, responseArray.length);
								dos.flush();
							}
						} catch (IOException e) {
							Log.e("R2Client", ">>> reqReflectResponse else REMOVE dos.write error : ", e);
						}
					}
				}
			} else {
				clientInfo.setCodeE(clientInfo.getHeaderType());
				clientInfo.setCodeF(clientInfo.getHeaderSubType());
				clientInfo.setCodeG((byte) 0xC1);
				clientInfo.setCodeH(clientInfo.getHeaderVersion());
				clientInfo.setCodeI((byte) 0x00);
				
				byte[] responseArray = clientInfo.toBytes();
				try {
					if (dos != null) {
						dos.write(responseArray, 0, responseArray.length);
						dos.flush();
					}
					
					Log.e("R2Client", ">>> reqReflectResponse RESP_ERROR at " + clientInfo.getData());

				} catch (IOException e) {
				}
				// The else branch is reached only when type or version is 0. Type is checked
				// first, then subtype, then version; for example type 5, subtype 0, version 0
				// gives 102.
				int errorCode = 0;
				if (clientInfo.getHeaderType() == 0) {
					errorCode = 101;
				} else if (clientInfo.getHeaderSubType() == 0) {
					errorCode = 102;
				} else if (clientInfo.getHeaderVersion() == 0) {
					errorCode = 103;
				}
				sendErrorResponse(paramByte, errorCode);
				
				adjustDimming(false);
			}
			
			// Bytes after the request (its file data, when both came in one read) are parsed after the request is answered.
			if (paramByte.length > clientInfo.getNextIndex()) {
				// For example, with getNextIndex() 40 and a 140-byte packet, the last 100 bytes
				// are parsed as the next packet.
				byte[] twoArray = new byte[paramByte.length - clientInfo.getNextIndex()];
				System.arraycopy(paramByte, clientInfo.getNextIndex(), twoArray, 0, paramByte.length - clientInfo.getNextIndex());

				parseRequest(twoArray);
			}
		} else {
			// Busy replies echo the request header with 0x10 in the last code and also hide
			// dimming.
			MessageBody busyResp = new MessageBody(paramByte);
			busyResp.setCodeE(busyResp.getHeaderType());
			busyResp.setCodeF(busyResp.getHeaderSubType());
			busyResp.setCodeG((byte) 0xC0);
			busyResp.setCodeH(busyResp.getHeaderVersion());
			busyResp.setCodeI((byte) 0x10);
			
			byte[] busyRespArray = busyResp.toBytes();
			try {
				if (dos != null) {
					dos.write(busyRespArray, 0, busyRespArray.length);
					dos.flush();
				}
			} catch (IOException e) {
				Log.e("R2Client", ">>> reqReflectResponse dos.write error (busy) : ", e);
			}
			
			adjustDimming(false);
		}
	}
	
	private void cancelReflectProcess(byte[] paramByte) {
		
		// The reply is the cancel packet's own header with its fields rearranged and 0xC0 set in
		// the reserved field.
		PacketHeader header = new PacketHeader(paramByte);
		header.setSequence(header.getTypeCode());
		header.setStatus(header.getSubType());
		header.resetReserved((byte) 0xC0);
		header.setChecksum(header.getLength());
		
		byte[] response = header.toBytes();
		
		try {
			dos.write(response, 0, response.length);
			dos.flush();
		} catch (IOException e1) {
			Log.e("R2Client", ">>> cancelReflectProcess dos.write error (resp retry) : ", e1);
		}
		// Partial chunk data and the current request are discarded, so later file packets find no
		// clientInfo.
		fullFileData = null;

		clientInfo = null;
		
		// The cancel dialog appears only while a reflect was showing and no other dialog has set
		// isBusy.
		if (!R2DeviceEngineStatus.isBusy) {
			if (R2DeviceEngineStatus.dimmingOn) {
				String errorMessage = "Error Code : " + R2ClientErrors.R2_CANCEL_ERROR.getCode() + "\n";
				errorMessage += R2ClientErrors.R2_CANCEL_ERROR.getMessage();
				showAlertDialogOnError(errorMessage);
			}
		}
	}
	
	/**
	 * Needs clientInfo from a prior reflect request; without it isBusy is cleared and nothing is
	 * sent. A chunk count of 1 writes the payload at once. Higher counts append to fullFileData
	 * and write when the chunk sequence reaches the count. A count below 1 is rejected with 0xC1
	 * and error 104. Each chunk is acknowledged with routing bytes: 0x01 on success, 0x02 on
	 * failure.
	 */
	private void txReflectSfileProcess(byte[] paramByte) {
		
		// rootPath is static and read by isInsideRoot, so it is refreshed before any path check.
		rootPath = new File(mxp.getFilesDir(), "");
		
		boolean isSuccess = false;
		SfileInfo sfile = new SfileInfo(paramByte);
		int errorCode = -1;
		
		if (!R2DeviceEngineStatus.isBusy) {
			if (clientInfo != null) {
				if (clientInfo.getHeaderType() != 0 && clientInfo.getHeaderVersion() != 0) {

					if (sfile.getChunkCount() == 1) {

						// When the free-space check fails, errorCode stays -1, so the error reply
						// later carries sequence 0.
						if (ParseState.hasFreeSpace(sfile.getPayloadLength() , false)) {
							String completedFilePath = (rootPath + "/" + (clientInfo.getTextLength() > 0 ? clientInfo.getText() : clientInfo.getUserId()) + "/" + clientInfo.getData());

							if (!isInsideRoot(new File(completedFilePath))) {
								errorCode = R2ClientErrors.R2_FILE_WRITE_ERROR.getCode();
								isSuccess = false;
							} else if (clientInfo.getFlagByte() == 3) {
	
								File file = new File(completedFilePath);
								File sourceFile = null;
								
								if (file.exists()) {
									
									sourceFile = new File(completedFilePath + "_");
									file.renameTo(sourceFile);
								} else {
									file.getParentFile().mkdirs();
									try {
										file.createNewFile();
									} catch (IOException e) {
										errorCode = R2ClientErrors.R2_FILE_WRITE_ERROR.getCode();
									}
								}

								try {
									// With an empty payload nothing is written here.
									if (sfile.getPayloadLength() > 0) {
										FileOutputStream fos = new FileOutputStream(new File(completedFilePath));
										fos.write(sfile.getPayload());
										fos.close();
									}
									
									if (sourceFile != null) {
										if (sourceFile.exists()) {
											sourceFile.delete();
										}
									}
									
									isSuccess = true;
									
								} catch (Exception e) {
									if (sourceFile != null && sourceFile.exists()) {
										sourceFile.renameTo(file);
									}
									errorCode = R2ClientErrors.R2_FILE_REMOVE_ERROR.getCode();
									isSuccess = false;
								}
	
							} else if (clientInfo.getFlagByte() == 2) {
								try {
									File file = new File(completedFilePath);
									file.getParentFile().mkdirs();

									if (sfile.getPayloadLength() > 0) {
										FileOutputStream fos = new FileOutputStream(file);

										fos.write(sfile.getPayload());
										fos.close();
									} else {
										file.createNewFile();
									}

									isSuccess = true;
								} catch (FileNotFoundException e) {
									errorCode = R2ClientErrors.R2_FILE_WRITE_ERROR.getCode();
								} catch (IOException e) {
									errorCode = R2ClientErrors.R2_FILE_WRITE_ERROR.getCode();
								}
							} else if (clientInfo.getFlagByte() == 1) {
								File file = new File(completedFilePath);
								file.delete();
	
								isSuccess = true;
							} else {
								isSuccess = false;
							}

						} else {
							isSuccess = false;
							errorCode = -1;
						}
	
						// Success sends two packets: routing bytes with sub-channel 0x01, then the
						// full reply with 0xC0.
						if (isSuccess) {
							sfile.setChannel(sfile.getHeaderA());
							sfile.setSession(sfile.getHeaderB());
							sfile.setSubChannel((byte) 0x01);
							byte[] resp = sfile.toRoutingBytes();
	
							try {
								dos.write(resp, 0, resp.length);
							} catch (IOException e) {
								errorCode = R2ClientErrors.R2_INTERNAL_ERROR.getCode();
							}
	
							sfile.setChannel(sfile.getHeaderA());
							sfile.setSession(sfile.getHeaderB());
							sfile.setSubChannel((byte) 0xC0);
							byte[] respArray = sfile.toBytes();
							try {
								dos.write(respArray, 0, respArray.length);
							} catch (IOException e) {
								errorCode = R2ClientErrors.R2_INTERNAL_ERROR.getCode();
							}
							if (clientInfo.getFileIndex() == clientInfo.getTotalFiles()) {
								adjustDimming(false);
							}
							// The next file needs a fresh reflect request, because clientInfo is
							// cleared here.
							clientInfo = null;
	
						} else {
							sfile.setChannel(sfile.getHeaderA());
							sfile.setSession(sfile.getHeaderB());
							sfile.setSubChannel((byte) 0x02);
							byte[] resp = sfile.toRoutingBytes();
	
							try {
								dos.write(resp, 0, resp.length);
							} catch (IOException e) {
								errorCode = R2ClientErrors.R2_INTERNAL_ERROR.getCode();
							}
	
							// The final failure reply and error dialog are sent only when this
							// packet is the last chunk.
							if (sfile.getChunkCount() == sfile.getChunkSeq()) {
								if (sfile.getPageCount() == sfile.getPageSize()) {
									clientInfo = null;
								}
	
								sfile.setChannel(sfile.getHeaderA());
								sfile.setSession(sfile.getHeaderB());
								sfile.setSubChannel((byte) (0xffffffFF & 0xC1));
								byte[] respArray = sfile.toBytes();
								try {
									dos.write(respArray, 0, respArray.length);
								} catch (IOException e) {
									errorCode = R2ClientErrors.R2_INTERNAL_ERROR.getCode();
								}

								sendErrorResponse(paramByte, errorCode);
	
							}
							adjustDimming(false);
						}
					} else if (sfile.getChunkCount() > 1) {
	
						
						// The first chunk seeds the tracker; later chunks move it only when they
						// are exactly one higher. Payloads below are appended regardless.
						if (txReqFileSeqChecker == 0) {
							txReqFileSeqChecker = sfile.getChunkSeq();
						} else {
							if (sfile.getChunkSeq() == txReqFileSeqChecker + 1) {
								txReqFileSeqChecker = sfile.getChunkSeq();
							}
						}
						
						// Collect the chunks of a file sent in several packets.
						if (sfile.getPayloadLength() > 0) {
							if (fullFileData == null) {
								fullFileData = new byte[sfile.getPayloadLength()];
								System.arraycopy(sfile.getPayload(), 0, fullFileData, 0, sfile.getPayloadLength());
							} else {
								// Each chunk reallocates the whole buffer; three 1000-byte chunks
								// give arrays of 1000, 2000 and 3000 bytes.
								byte[] tempData = new byte[fullFileData.length];
								System.arraycopy(fullFileData, 0, tempData, 0, fullFileData.length);

								fullFileData = new byte[tempData.length + sfile.getPayloadLength()];
								System.arraycopy(tempData, 0, fullFileData, 0, tempData.length);
								System.arraycopy(sfile.getPayload(), 0, fullFileData, tempData.length, sfile.getPayloadLength());
							}
							isSuccess = true;
						} else {
							isSuccess = false;
						}
	
						if (isSuccess) {
							sfile.setChannel(sfile.getHeaderA());
							sfile.setSession(sfile.getHeaderB());
							sfile.setSubChannel((byte) 0x01);
							byte[] resp = sfile.toRoutingBytes();
	
							try {
								if (dos != null) {
									dos.write(resp, 0, resp.length);
								}
							} catch (IOException e) {
								errorCode = R2ClientErrors.R2_INTERNAL_ERROR.getCode();
							}
						} else {
							sfile.setChannel(sfile.getHeaderA());
							sfile.setSession(sfile.getHeaderB());
							sfile.setSubChannel((byte) 0x02);
							byte[] resp = sfile.toRoutingBytes();
	
							try {
								if (dos != null) {
									dos.write(resp, 0, resp.length);
								}
							} catch (IOException e) {
								errorCode = R2ClientErrors.R2_INTERNAL_ERROR.getCode();
							}

							sendErrorResponse(paramByte, errorCode);
						}
	
						// The last chunk is the one whose sequence equals the chunk count; the
						// assembled data is written then.
						if (sfile.getChunkCount() == sfile.getChunkSeq()) {
							// The free-space check uses the total assembled length, not the last
							// chunk's length.
							if (ParseState.hasFreeSpace(fullFileData.length, false)) {

								String completedFilePath = rootPath + "/" + (clientInfo.getTextLength() > 0 ? clientInfo.getText() : clientInfo.getUserId()) + "/" + clientInfo.getData();

								if (!isInsideRoot(new File(completedFilePath))) {
									errorCode = R2ClientErrors.R2_FILE_WRITE_ERROR.getCode();
								} else if (clientInfo.getFlagByte() == 3) {
									File file = new File(completedFilePath);
									file.getParentFile().mkdirs();
									File sourceFile = null;
									
									if (file.exists()) {
										sourceFile = new File(completedFilePath + "_");
										file.renameTo(sourceFile);
									}

									try {

										FileOutputStream fos = new FileOutputStream(new File(completedFilePath));
										
										fos.write(fullFileData);
										fos.close();
										
										if (sourceFile != null) {
											if (sourceFile.exists()) {
												sourceFile.delete();
											}
										}
										
									} catch (FileNotFoundException e) {
										if (sourceFile != null && sourceFile.exists()) {
											sourceFile.renameTo(file);
										}
										errorCode = R2ClientErrors.R2_FILE_REMOVE_ERROR.getCode();
									} catch (IOException e) {
										if (sourceFile != null && sourceFile.exists()) {
											sourceFile.renameTo(file);
										}
										errorCode = R2ClientErrors.R2_FILE_REMOVE_ERROR.getCode();
									}
								} else if (clientInfo.getFlagByte() == 2) {

									File file = new File(completedFilePath);
									
									// Flag 2 creates the file and its parent folders when missing,
									// then overwrites it with all assembled bytes.
									if (!file.exists()) {
										file.getParentFile().mkdirs();
										
										try {
											file.createNewFile();
										} catch (IOException e) {
											errorCode = R2ClientErrors.R2_FILE_WRITE_ERROR.getCode();
										}
									}
	
									try {
										FileOutputStream fos = new FileOutputStream(file);
										
										fos.write(fullFileData);
										fos.close();
	
									} catch (FileNotFoundException e) {
										errorCode = R2ClientErrors.R2_FILE_WRITE_ERROR.getCode();
									} catch (IOException e) {
										errorCode = R2ClientErrors.R2_FILE_WRITE_ERROR.getCode();
									}
								}
	
								// Cleared before replying, so the next multi-chunk file starts
								// from an empty buffer.
								fullFileData = null;
	
								sfile.setChannel(sfile.getHeaderA());
								sfile.setSession(sfile.getHeaderB());
								// 0xC0 when no error code was set, otherwise 0xC1; the error reply
								// follows only in the second case.
								sfile.setSubChannel((byte) (errorCode == -1 ? 0xC0 : 0xC1));
								byte[] respArray = sfile.toBytes();
								try {
									if (dos != null) {
										dos.write(respArray, 0, respArray.length);
									}
								} catch (IOException e) {
									errorCode = R2ClientErrors.R2_INTERNAL_ERROR.getCode();
								}
								if (errorCode != -1) {
									sendErrorResponse(paramByte, errorCode);
								}
	
								// A page count equal to the page size ends this file: the request
								// and tracker are reset, dimming ends when currentSeq equals
								// totalSeq, and progress is updated (100% for a single-file
								// batch).
								if (sfile.getPageCount() == sfile.getPageSize()) {
									clientInfo = null;
									txReqFileSeqChecker = 0;
									if (totalSeq == currentSeq) {
										adjustDimming(false);
									}

									setLoadingTextView(totalSeq == 1 ? 100 + "%" : (currentSeq * 100) / totalSeq + "%");
								}
								
							} else {
								// Not enough space: reply 0xC1, send error 202, and drop the
								// assembled data.
								sfile.setChannel(sfile.getHeaderA());
								sfile.setSession(sfile.getHeaderB());
								sfile.setSubChannel((byte) (0xffffffFF & 0xC1));
								byte[] respArray = sfile.toBytes();
								try {
									
									if (dos != null) {
										dos.write(respArray, 0, respArray.length);
									}
								} catch (IOException e) {
									errorCode = R2ClientErrors.R2_INTERNAL_ERROR.getCode();
								}
								
								sendErrorResponse(paramByte, 202);
								fullFileData = null;
	
								txReqFileSeqChecker = 0;
								adjustDimming(false);
							}
						}
						
					} else {

						sfile.setChannel(sfile.getHeaderA());
						sfile.setSession(sfile.getHeaderB());
						sfile.setSubChannel((byte) 0xC1);
						byte[] resp = sfile.toBytes();
						try {
							if (dos != null) {
								dos.write(resp, 0, resp.length);
							}
						} catch (IOException e) {
							errorCode = R2ClientErrors.R2_INTERNAL_ERROR.getCode();
						}
						
						sendErrorResponse(paramByte, 104);

						adjustDimming(false);
					}
				}

			} else {
				// No request in progress, so the busy flag is cleared and no reply is sent.
				R2DeviceEngineStatus.isBusy = false;
			}
		} else {
			
			// Same busy reply as reqReflectResponse, but dimming is left unchanged.
			MessageBody busyResp = new MessageBody(paramByte);
			busyResp.setCodeE(busyResp.getHeaderType());
			busyResp.setCodeF(busyResp.getHeaderSubType());
			busyResp.setCodeG((byte) 0xC0);
			busyResp.setCodeH(busyResp.getHeaderVersion());
			busyResp.setCodeI((byte) 0x10);
			
			byte[] busyRespArray = busyResp.toBytes();
			try {
				if (dos != null) {
					dos.write(busyRespArray, 0, busyRespArray.length);
					dos.flush();
				}
				Log.e("R2Client", ">>> reqReflectResponse RESP_OK but busy at " + (clientInfo != null ? clientInfo.getData() : null));
			} catch (IOException e) {
				Log.e("R2Client", ">>> reqReflectResponse dos.write error (busy) : ", e);
			}

		}
	}
	
	/**
	 * Builds the reply from the incoming packet with the error code as sequence number (-1 becomes
	 * 0), then always shows an error dialog, which sets isBusy. Returns true unless the write
	 * throws, including when dos is null. Codes not listed below show only the number, for example
	 * "Error Code : -1".
	 */
	private boolean sendErrorResponse(byte[] paramByte, int errorCode) {
		
		PacketBuilder build = new PacketBuilder(paramByte);
		build.setSequenceNumber(errorCode == -1 ? 0 : errorCode);
		
		boolean isSuccess = false;
		byte[] resp = build.toBytes();

		try {
			if (dos != null) {
				dos.write(resp, 0, resp.length);
				dos.flush();
			}
			isSuccess = true;
		} catch (IOException e) {
		}
		
		String errorMessage = "Error Code : " + errorCode;
		
		if (errorCode == R2ClientErrors.R2_COMMAND_ERROR.getCode()) {
			errorMessage += "\n";
			errorMessage += R2ClientErrors.R2_COMMAND_ERROR.getMessage();
		} else if (errorCode == R2ClientErrors.R2_FILE_REMOVE_ERROR.getCode()) {
			errorMessage += "\n";
			errorMessage += R2ClientErrors.R2_FILE_REMOVE_ERROR.getMessage();
		} else if (errorCode == R2ClientErrors.R2_FILE_WRITE_ERROR.getCode()) {
			errorMessage += "\n";
			errorMessage += R2ClientErrors.R2_FILE_WRITE_ERROR.getMessage();
		} else if (errorCode == R2ClientErrors.R2_PROTOCOL_ERROR.getCode()) {
			errorMessage += "\n";
			errorMessage += R2ClientErrors.R2_PROTOCOL_ERROR.getMessage();
		} else if (errorCode == R2ClientErrors.R2_INTERNAL_ERROR.getCode()) {
			errorMessage += "\n";
			errorMessage += R2ClientErrors.R2_INTERNAL_ERROR.getMessage();
		}
		
		showAlertDialogOnError(errorMessage);
		
		
		return isSuccess;
	}
	
	/**
	 * Loading popup and its progress text, built once and then shown, hidden or updated from the
	 * UI thread.
	 */
	PopupWindow pwLoading;
	TextView loadingTextView;
	
	/**
	 * Builds a full-screen centered vertical layout with a spinning image, a fixed caption and an
	 * empty progress line, only when no popup exists yet.
	 */
	final void initiallizeLoadingPopupWindow() {
		
		if (pwLoading == null) {
			
			LinearLayout linearLayout1 = new LinearLayout(mxp.getContext());
			LinearLayout.LayoutParams linearLayout1Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			linearLayout1.setGravity(Gravity.CENTER);
			linearLayout1.setOrientation(LinearLayout.VERTICAL);
			linearLayout1.setLayoutParams(linearLayout1Params);
			
			
			LinearLayout.LayoutParams linearLayout1InlayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			ImageView iv = new ImageView(mxp.getContext());
			
	        Resources resources = mxp.getResources();
	        Context context = mxp.getContext();
	        
	        String whichImage = "refresh.png";
	        int findExt = whichImage.lastIndexOf(".");
	        if(findExt != -1) {
	        	// The extension is stripped because getIdentifier looks drawables up by resource
	        	// name without the file suffix.
	        	whichImage = whichImage.substring(0, findExt ); 
	        }
	        
	        Drawable imgDrawable = resources.getDrawable(context.getResources().getIdentifier(whichImage, "drawable", context.getPackageName()));
	        iv.setImageDrawable(imgDrawable);
			// Rotates from 350 to 0 degrees around the image center every 800 ms, repeating
			// linearly without end.
			RotateAnimation rotate = new RotateAnimation(350, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(800);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setInterpolator(new LinearInterpolator());
			iv.setDrawingCacheEnabled(true);
			// addOnLayoutChangeListener exists only from API level 11, which is why the check is
			// SDK_INT > 10.
			if (Build.VERSION.SDK_INT > 10) {
				iv.addOnLayoutChangeListener(new SpinnerLayoutListener(this, rotate, iv));
			}
			iv.startAnimation(rotate);
			
			linearLayout1.addView(iv);

			
			LinearLayout.LayoutParams linearLayout1TVTAGParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			TextView tv = new TextView(mxp.getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(linearLayout1TVTAGParams);
			tv.setText("Reflecting Project Changes");
			
			linearLayout1.addView(tv);
			
			loadingTextView = new TextView(mxp.getContext());
			loadingTextView.setGravity(Gravity.CENTER);
			loadingTextView.setLayoutParams(linearLayout1InlayoutParams);
			linearLayout1.addView(loadingTextView);
			
			pwLoading = new PopupWindow(linearLayout1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
		}
		
	}
	
	/**
	 * Posts a dim change only while dimmingOn is false, and leaves the flag itself unchanged.
	 */
	final void adjustDimmingOnly(boolean isDimming) {
		if(!R2DeviceEngineStatus.dimmingOn) {
			mxp.runOnUiThread(new SetEngineDimRunnable(this, isDimming));
		}
		
	}
	
	/**
	 * The flag is set before posting so the UI runnable reads the new state; the popup is created
	 * on demand if it is missing.
	 */
	public void adjustDimming(boolean isDimming) {
		R2DeviceEngineStatus.dimmingOn = isDimming;
		if (pwLoading == null) {
			initiallizeLoadingPopupWindow();
		}
		mxp.runOnUiThread(new DimmingUpdateRunnable(this));
		R2DeviceEngineStatus.setUpdateTime(mxp);
	}
	
	/**
	 * Callers run on the socket thread, so the text change is posted to the UI thread.
	 */
	private void setLoadingTextView(String loadingValue) {
		mxp.runOnUiThread(new SetLoadingTextRunnable(this, loadingValue));
	}
	
	/**
	 * Closes streams first, then the client socket, then the server socket; the first IOException
	 * stops the sequence silently, and closing the server socket makes a blocked accept in run()
	 * throw.
	 */
	public synchronized void stop() {
		isStopped = true;
		try {
			if (dos != null) {
				dos.flush();
				dos.close();
			}
			
			if (this.input != null) {
				this.input.close();
			}
			
			if (this.output != null) {
				this.output.flush();
				this.output.close();
			}
			
			if (this.clientSocket != null && !this.clientSocket.isClosed()) {
				this.clientSocket.shutdownInput();
				this.clientSocket.shutdownOutput();
				this.clientSocket.close();
			}
			
			if (this.serverSocket != null) {
				this.serverSocket.close();
			}
		} catch (IOException e) {
		}
	}
	
	/**
	 * Replaces the shared target view and puts the alternative dimming touch listener on it.
	 */
	public void setDebugViewTouchListener (MXPWebView appView) {
		if (appView != null) {
			R2DeviceEngineStatus.targetView = appView;
			
			appView.setOnTouchListener(new DimmingTouchLayoutAlt(this, mxp));
		}
	}
	
	/**
	 * Static, so every instance and the static isInsideRoot share the last value set.
	 */
	private static File rootPath;
	
	/**
	 * Compares canonical paths, which resolve ".." and links. A separator is appended so that
	 * "/x/files2" is not taken as inside "/x/files". Returns false for the root itself and when a
	 * path cannot be resolved.
	 */
	private static boolean isInsideRoot(File file) {
		try {
			String base = rootPath.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void showAlertDialogOnError(String msg) {
		// isBusy is set before the dialog is posted, so reflect requests get busy replies until
		// something clears the flag.
		R2DeviceEngineStatus.isBusy = true;
		mxp.runOnUiThread(new ErrorDialogRunnable(this, msg));
	}
	
	public void showAlertDialogOnErrorUSB(String msg) {
		// Same as showAlertDialogOnError but uses the dialog runnable with a retry option, as used
		// for connection loss.
		R2DeviceEngineStatus.isBusy = true;
		mxp.runOnUiThread(new ErrorDialogWithRetryRunnable(this, msg));
	}
	
}
