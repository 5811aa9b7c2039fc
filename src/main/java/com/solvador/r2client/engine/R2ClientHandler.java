/*
 * Runs on its own thread, reads bytes from an already connected socket and answers a binary
 * request protocol. Each read goes to dispatchRequest, which picks a handler from the byte at
 * index 2: app status and app info queries, start or cancel of a file "reflect" operation, or file
 * data packets. A reflect request is kept in currentRequest and names a file under the app's files
 * directory. The data packets that follow are written there by handleTxSfile, either at once for a
 * single chunk or after being collected in fileBuffer over several chunks. transferBusy,
 * currentRequest, lastFileSeq and fileBuffer hold state between calls, so a reflect request must
 * come before its data packets. The loop ends when R2DeviceEngineStatus.serverRunFlag turns false
 * or the stream ends, and the socket is then closed.
 */
package com.solvador.r2client.engine;

import android.util.Log;

import com.wellevel.mxp.module.comm.socket.codec2.ParseState;
import com.solvador.command.MXPBaseActivity;
import com.solvador.r2client.packet.MessageBody;
import com.solvador.r2client.packet.MessageBody2;
import com.solvador.r2client.packet.PacketBuilder;
import com.solvador.r2client.packet.PacketHeader;
import com.solvador.r2client.packet.SfileInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * R2Client Engine 수행 Thread
 */
public final class R2ClientHandler extends Thread
{
	/** socket */
	private Socket socket;

	/** socket input Stream : r2server가 보내는 stream을 읽음 */
	private InputStream socketInput;

	/** socket output Stream */
	private OutputStream socketOutput;

	/** socket output DataOutputStream : 응답메시지를 write */
	private DataOutputStream dataOut;

	/** request 처리 중, 연속된 Stream을 하나처리해야 될 경우의 pending Stream */
	private ByteArrayOutputStream pendingStream;

	private int sequenceNumber;

	/** bytes[] buffer의 크기 */
	private int bufferSize = 8192;

	/** r2Client가 file을 처리하기 위한 기준 위치 */
	private static File baseDir;

	/** activity : Application의 Context에 접근하기위한 변수 */
	private MXPBaseActivity activity;

	/** stream read를 위한 byte[] buffer */
	private byte[] readBuffer;

	/** stream read를 위한 byte[] */
	private byte[] readChunk;

	private int pendingLength;

	/** reflect 처리할 request packet의 data */
	private MessageBody currentRequest;

	/**
	 * Chunk sequence of the last data packet recorded in a multi-chunk transfer, starting at 0. A
	 * cancel request sets it back to 0, and so do some last-chunk paths in handleTxSfile.
	 */
	private int lastFileSeq = 0;

	/**
	 * True while a reflect operation is open. While it is set, dispatchRequest answers any new
	 * reflect request (type 49) with the busy reply and does not replace currentRequest.
	 */
	private boolean transferBusy = false;

	/**
	 * Number of busy replies sent since the last accepted reflect request, sent as the checksum of
	 * the retry message. Being a byte, it wraps from 127 to -128 on the 128th busy reply.
	 */
	private byte busyCount = 0;

	/**
	 * Payloads of a multi-chunk transfer joined in arrival order. It is null between transfers and
	 * is written to disk when the chunk whose sequence equals the chunk count arrives.
	 */
	private byte[] fileBuffer = null;

	/**
	 * Takes both streams from the connected socket and wraps the output in the DataOutputStream
	 * used for every reply. baseDir is static, so each new handler resets it, for all instances,
	 * to a path built from the activity's files directory.
	 */
	private R2ClientHandler(Socket socket, MXPBaseActivity activity) throws Exception
	{
		this.socket = socket;
		this.socketInput = socket.getInputStream();
		this.socketOutput = socket.getOutputStream();
		this.dataOut = new DataOutputStream(socketOutput);
		this.activity = activity;
		baseDir = new File(this.activity.getFilesDir(), "");
	}

	/**
	 * Clears the socket, stream and buffer fields and then calls run() directly on the calling
	 * thread, without starting a new thread.
	 */
	private void reset()
	{
		socket = null;
		socketInput = null;
		socketOutput = null;
		dataOut = null;
		pendingStream = null;
		readBuffer = null;

		Log.d("R2Client", ">>>> reset !!!!!!!!!!");

		run();
	}

	/**
	 * dispatchRequest
	 *
	 * @param packet
	 *
	 * @see <pre>
	 *		reflect별 request 수신 수신 처리
	 * </pre>
	 */
	private void dispatchRequest(byte[] packet)
	{
		// The request type is read from index 2, so packets of 2 bytes or fewer are ignored.
		if (packet.length > 2)
		{
			// 앱 상태 요청
			if (packet[2] == 33)
			{
				// Reply layout: byte 0 is 17, byte 1 echoes the request's byte 1, byte 2 is -64,
				// byte 3 echoes the request type, byte 4 is 0, bytes 5-6 hold a 2-byte length, and
				// the package name bytes start at index 7.
				byte[] byteArray = new byte[bufferSize];
				byteArray[0] = 17;
				byteArray[1] = packet[1];
				byteArray[2] = -64;
				byteArray[3] = packet[2];
				byteArray[4] = 0;

				int workload = 7;
				// ByteBuffer writes big-endian, so a package name of 15 chars gives 0x00 then
				// 0x0F. The count is String.length(), while the bytes written below come from
				// getBytes() in the platform charset; the two agree for ASCII names.
				byte[] tempArray = ByteBuffer.allocate(2).putShort((short) (activity.getPackageName().length())).array();
				byteArray[5] = tempArray[0];
				byteArray[6] = tempArray[1];

				tempArray = activity.getPackageName().getBytes();

				for (byte tempByte : tempArray)
				{
					// Zero bytes from the name are skipped, so the written data holds no 0. That
					// lets the scan below use 0 as the end marker.
					if (tempByte != 0)
					{
						byteArray[workload++] = tempByte;
					}
				}

				int optChk = workload;

				// The buffer is freshly zero-filled and nothing is written at or past workload, so
				// this scan stops at once and optChk ends equal to workload.
				for (int i = optChk; i < byteArray.length; i++)
				{
					if (byteArray[i] == 0)
					{
						break;
					}

					optChk++;
				}

				// Only the used prefix is sent. Example: a 15-char ASCII package name gives 7 + 15
				// = 22 bytes on the wire.
				tempArray = new byte[optChk];

				for (int i = 0; i < optChk; i++)
				{
					tempArray[i] = byteArray[i];
				}

				try
				{
					dataOut.write(tempArray, 0, tempArray.length);
					dataOut.flush();
				}
				catch (IOException e)
				{
					Log.e("R2Client", ">>> appStatusResponse dos.write error : ", e);
				}

				// Each handled request drops any partial stream kept for a split data packet.
				pendingStream = null;
			}
			// 앱 정보 요청
			else if (packet[2] == 34)
			{
				// Same header and package name as the status reply, followed by a second 2-byte
				// length and the bytes of the application label.
				byte[] byteArray = new byte[bufferSize];
				byteArray[0] = 17;
				byteArray[1] = packet[1];
				byteArray[2] = -64;
				byteArray[3] = packet[2];
				byteArray[4] = 0;

				int workload = 7;
				byte[] tempArray = ByteBuffer.allocate(2).putShort((short) (activity.getPackageName().length())).array();
				byteArray[5] = tempArray[0];
				byteArray[6] = tempArray[1];

				tempArray = activity.getPackageName().getBytes();

				for (byte tempByte : tempArray)
				{
					if (tempByte != 0)
					{
						byteArray[workload++] = tempByte;
					}
				}

				// Here the length is the label's encoded byte count, not its char count as used
				// for the package name.
				tempArray = ByteBuffer.allocate(2).putShort((short) (activity.getString(activity.getApplicationInfo().labelRes).getBytes().length)).array();
				byteArray[workload++] = tempArray[0];
				byteArray[workload++] = tempArray[1];
				tempArray = activity.getString(activity.getApplicationInfo().labelRes).getBytes();

				for (byte tempByte : tempArray)
				{
					if (tempByte != 0)
					{
						byteArray[workload++] = tempByte;
					}
				}

				int optChk = workload;

				for (int i = optChk; i < byteArray.length; i++)
				{
					if (byteArray[i] == 0)
					{
						break;
					}

					optChk++;
				}

				tempArray = new byte[optChk];

				for (int i = 0; i < optChk; i++)
				{
					tempArray[i] = byteArray[i];
				}

				try
				{
					dataOut.write(tempArray, 0, tempArray.length);
					dataOut.flush();
				}
				catch (IOException e)
				{
					Log.e("R2Client", ">>> appInfoResponse dos.write error : ", e);
				}

				pendingStream = null;
			}
			// reflect 요청
			else if (packet[2] == 49)
			{
				// Only one reflect operation is tracked at a time. While transferBusy is set, the
				// busy branch below answers instead and currentRequest is kept.
				if (!transferBusy)
				{
					// An accepted request restarts the busy counter.
					busyCount = 0;
					this.currentRequest = new MessageBody(packet);

					// Type and version must both be nonzero. The subtype is only looked at when
					// choosing the error code in the reject branch.
					if ((this.currentRequest.getHeaderType() != 0x00) && (this.currentRequest.getHeaderVersion() != 0x00))
					{
						transferBusy = true;

						// flag : 1 = REMOVE, 2 = ADD, 3 = EDIT
						if (this.currentRequest.getFlagByte() == 1)
						{
							File file = resolveRequestFile(this.currentRequest);

							if ((file != null) && file.exists())
							{
								file.delete();
							}

							// The reply reuses the parsed request. Its code fields are filled from
							// the request's own header, with -64 in codeG; the reject branch uses
							// -63 there instead.
							this.currentRequest.setCodeE(this.currentRequest.getHeaderType());
							this.currentRequest.setCodeF(this.currentRequest.getHeaderSubType());
							this.currentRequest.setCodeG((byte) -64);
							this.currentRequest.setCodeH(this.currentRequest.getHeaderVersion());
							this.currentRequest.setCodeI((byte) 0);

							byte[] byteArray = currentRequest.toBytes();

							try
							{
								dataOut.write(byteArray, 0, byteArray.length);
								dataOut.flush();
							}
							catch (IOException e)
							{
								Log.e("R2Client", ">>> reqReflectResponse REMOVE dos.write error : ", e);
							}

							transferBusy = false;
						}
						else
						{
							// With a file size of zero no data packets follow, so ADD creates an
							// empty file here and EDIT replaces the file with an empty one.
							if (this.currentRequest.getFileSize() == 0x0000000000000000L)
							{
								File file;

								if (this.currentRequest.getFlagByte() == 2)
								{
									file = resolveRequestFile(this.currentRequest);
									// This ADD path makes no parent folders. If the folder is
									// missing, createNewFile throws, the error is only logged, and
									// the success reply below is still sent.
									if (file != null)
									{
										try
										{
											file.createNewFile();
										}
										catch (IOException e)
										{
											Log.e("R2Client", ">>> reqReflectResponse clientInfo.getFILE_SIZE() ==  0 file ADD error : ", e);
										}
									}
								}
								else if (this.currentRequest.getFlagByte() == 3)
								{
									file = resolveRequestFile(this.currentRequest);
									if (file == null)
									{
										Log.e("R2Client", ">>> reqReflectResponse file EDIT invalid path : " + this.currentRequest.getData());
									}
									else if (file.exists())
									{
										// The existing file is renamed to its name plus "_", an
										// empty file is created in its place, and the renamed copy
										// is then deleted.
										File copy = new File(file + "_");
										file.renameTo(copy);
										try
										{
											file.createNewFile();
										}
										catch (IOException e)
										{
											Log.e("R2Client", ">>> reqReflectResponse clientInfo.getFILE_SIZE() ==  0 file EDIT error : ", e);
										}
										copy.delete();
									}
									else
									{
										// getParentFile() is not null here, because
										// resolveRequestFile only returns paths strictly below
										// baseDir.
										file.getParentFile().mkdirs(); // 폴더를 만든다.
										try
										{
											file.createNewFile();
										}
										catch (IOException e)
										{
											Log.e("R2Client", ">>> reqReflectResponse clientInfo.getFILE_SIZE() ==  0 file EDIT but create error : ", e);
										}
									}
								}
							}

							// The success reply goes out for ADD and EDIT whether or not the
							// size-zero file step above worked.
							this.currentRequest.setCodeE(this.currentRequest.getHeaderType());
							this.currentRequest.setCodeF(this.currentRequest.getHeaderSubType());
							this.currentRequest.setCodeG((byte) -64);
							this.currentRequest.setCodeH(this.currentRequest.getHeaderVersion());
							this.currentRequest.setCodeI((byte) 0);

							byte[] byteArray = currentRequest.toBytes();

							try
							{
								dataOut.write(byteArray, 0, byteArray.length);
								dataOut.flush();
							}
							catch (IOException e)
							{
								Log.e("R2Client", ">>> reqReflectResponse else REMOVE dos.write error : ", e);
							}
						}

						// the file's data chunks follow: other reflect requests get the busy reply until the last one
						transferBusy = (this.currentRequest.getFlagByte() != 1) && (this.currentRequest.getFileSize() != 0);
					}
					else
					{
						// Reject path: the echo carries -63, then a separate error message names
						// the first zero field. The codes are 101 for type, 102 for subtype and
						// 103 for version; for example, nonzero type with zero subtype and zero
						// version gives 102. transferBusy stays false.
						this.currentRequest.setCodeE(this.currentRequest.getHeaderType());
						this.currentRequest.setCodeF(this.currentRequest.getHeaderSubType());
						this.currentRequest.setCodeG((byte) -63);
						this.currentRequest.setCodeH(this.currentRequest.getHeaderVersion());
						this.currentRequest.setCodeI((byte) 0);

						byte[] byteArray = currentRequest.toBytes();

						try
						{
							dataOut.write(byteArray, 0, byteArray.length);
							dataOut.flush();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}

						int errCode = 0;

						if (this.currentRequest.getHeaderType() == 0x00)
						{
							errCode = 101;
						}
						else if (this.currentRequest.getHeaderSubType() == 0x00)
						{
							errCode = 102;
						}
						else if (this.currentRequest.getHeaderVersion() == 0x00)
						{
							errCode = 103;
						}

						sendErrorResponse(packet, errCode);
					}
				}
				else
				{
					// Two messages go out: the request echoed with 0x10 in codeI, then a
					// MessageBody2 from the same packet carrying the incremented busyCount.
					// Example: the third reflect request rejected in a row sends 3.
					MessageBody requestInfo = new MessageBody(packet);
					requestInfo.setCodeE(requestInfo.getHeaderType());
					requestInfo.setCodeF(requestInfo.getHeaderSubType());
					requestInfo.setCodeG((byte) -64);
					requestInfo.setCodeH(requestInfo.getHeaderVersion());
					requestInfo.setCodeI((byte) 0x10);

					byte[] byteArray = requestInfo.toBytes();

					try
					{
						dataOut.write(byteArray, 0, byteArray.length);
						dataOut.flush();
					}
					catch (IOException e)
					{
						Log.e("R2Client", ">>> reqReflectResponse dos.write error (busy) : ", e);
					}

					Log.d("R2Client", ">>> error : busy");

					MessageBody2 responseInfo = new MessageBody2(packet);
					responseInfo.setChecksum(++busyCount);
					byteArray = responseInfo.toBytes();

					try
					{
						dataOut.write(byteArray, 0, byteArray.length);
						dataOut.flush();
					}
					catch (IOException e)
					{
						Log.e("R2Client", ">>> reqReflectResponse dos.write error (resp retry) : ", e);
					}

					Log.d("R2Client", ">>> resp retry : busyCount = " + busyCount);
				}

				pendingStream = null;

			}
			// reflect 파일 전송
			else if (packet[2] == 65)
			{
				// A full data packet is its payload length plus a fixed 23 bytes. Socket reads can
				// split or join packets, so the three branches handle a short buffer, an exact one
				// and a long one.
				SfileInfo txReflectSfileInfo = new SfileInfo(packet);

				if (packet.length < txReflectSfileInfo.getPayloadLength() + 23)
				{
					int bytesRead;

					try
					{
						// A short packet triggers one more read into readBuffer, which run has
						// already copied out into readChunk. If the joined bytes are still short,
						// they go back through dispatchRequest, which reads again, so a packet
						// spread over many reads is built up recursively. At end of stream the
						// partial bytes are dropped.
						if ((bytesRead = socketInput.read(readBuffer)) > 0)
						{
							pendingStream = new ByteArrayOutputStream();

							pendingStream.write(packet);

							readChunk = new byte[bytesRead];

							System.arraycopy(readBuffer, 0, readChunk, 0, bytesRead);

							pendingStream.write(readChunk);

							int expectedLength = txReflectSfileInfo.getPayloadLength() + 23;

							if (pendingStream.toByteArray().length == expectedLength)
							{
								handleTxSfile(pendingStream.toByteArray());
							}
							else if (pendingStream.toByteArray().length < expectedLength)
							{
								dispatchRequest(pendingStream.toByteArray());
							}
							else if (pendingStream.toByteArray().length > expectedLength)
							{
								// Bytes past the expected length belong to the next request.
								// Example: payload 100 gives an expected length of 123, so a
								// 150-byte buffer splits into 123 bytes for handleTxSfile and 27
								// dispatched on their own.
								byte[] tempArray1 = new byte[expectedLength];
								byte[] tempArray2 = new byte[pendingStream.toByteArray().length - expectedLength];
								System.arraycopy(pendingStream.toByteArray(), 0, tempArray1, 0, expectedLength);
								System.arraycopy(pendingStream.toByteArray(), expectedLength, tempArray2, 0, pendingStream.toByteArray().length - expectedLength);

								handleTxSfile(tempArray1);
								dispatchRequest(tempArray2);
							}

							pendingStream = null;
						}
					}
					catch (IOException e)
					{
						Log.e("R2Client", ">>> parseRequest TX_REFLECT_SFILE read error : ", e);
					}
				}
				else if (packet.length == txReflectSfileInfo.getPayloadLength() + 23)
				{
					handleTxSfile(packet);
				}
				else if (packet.length > txReflectSfileInfo.getPayloadLength() + 23)
				{
					// Same split as above, for a packet that arrived over-long in a single read.
					int expectedLength = txReflectSfileInfo.getPayloadLength() + 23;

					byte[] tempArray = new byte[expectedLength];
					System.arraycopy(packet, 0, tempArray, 0, expectedLength);

					handleTxSfile(tempArray);

					// 뒤에 이어 붙은 나머지 stream을 다음 request로 처리
					int remainLength = packet.length - expectedLength;

					if (remainLength > 0)
					{
						tempArray = new byte[remainLength];

						System.arraycopy(packet, expectedLength, tempArray, 0, remainLength);

						// A leftover of 2 bytes or fewer is dropped by dispatchRequest's length
						// check.
						dispatchRequest(tempArray);
					}
				}

			}
			// reflect 취소 요청
			else if (packet[2] == 50)
			{
				Log.d("R2Client", "received : (REQ)CANCEL_REFLECT ");

				// The acknowledgement is the parsed header with sequence taken from the type code,
				// status from the subtype and checksum from the length, plus -64 in the reserved
				// field.
				PacketHeader cancelReflectInfo = new PacketHeader(packet);
				cancelReflectInfo.setSequence(cancelReflectInfo.getTypeCode());
				cancelReflectInfo.setStatus(cancelReflectInfo.getSubType());
				cancelReflectInfo.resetReserved((byte) -64);
				cancelReflectInfo.setChecksum(cancelReflectInfo.getLength());

				byte[] byteArray = cancelReflectInfo.toBytes();

				try
				{
					dataOut.write(byteArray, 0, byteArray.length);
					dataOut.flush();
				}
				catch (IOException e)
				{
					Log.e("R2Client", ">>> cancelReflectProcess dos.write error (resp retry) : ", e);
				}

				// All transfer state is cleared, so the next reflect request is accepted. Data
				// packets that arrive afterwards take handleTxSfile's no-request branch, which
				// only clears transferBusy.
				currentRequest = null;

				transferBusy = false;

				pendingStream = null;

				lastFileSeq = 0;

				fileBuffer = null;
			}

		}
	}

	/**
	 * sendErrorResponse
	 *
	 * @param errorcode : 전송할 에러코드, buffer : 전송할 데이터
	 *
	 */
	private boolean sendErrorResponse(byte[] buffer, int errorcode)
	{
		// The error message is built from the request packet with the error code placed in its
		// sequence-number field. The method returns false only when the socket write throws.
		boolean isOK = true;
		PacketBuilder responseBuffer = new PacketBuilder(buffer);
		responseBuffer.setSequenceNumber(errorcode);

		byte[] byteArray = responseBuffer.toBytes();

		try
		{
			dataOut.write(byteArray, 0, byteArray.length);
			dataOut.flush();

			Log.d("R2Client", ">>> sendErrorResponse : errorcode = " + errorcode);
		}
		catch (IOException e)
		{
			isOK = false;
			Log.e("R2Client", ">>> sendErrorResponse : errorcode = " + errorcode, e);
		}

		return isOK;
	}

	/**
	 * closeConnection
	 *
	 * @see <pre>
	 *		종료 시 연결된 socket을 닫고 객체를 해제
	 * </pre>
	 */
	private void closeConnection()
	{
		// By java.net.Socket rules, closing the socket's output stream closes the socket, so
		// socket.close() below has no further effect in that case.
		if (dataOut != null)
		{
			try
			{
				dataOut.close();

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		if (socket != null)
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		// The fields are nulled, so this handler cannot read or reply again afterwards.
		socket = null;
		socketInput = null;
		socketOutput = null;
		dataOut = null;
		pendingStream = null;
		readBuffer = null;
	}

	/**
	 * Builds baseDir/<folder>/<data>, where folder is getText() when getTextLength() is positive
	 * and getUserId() otherwise. The canonical path must start with the canonical baseDir plus a
	 * separator. Example: data "../x" under folder "u" resolves to baseDir/x and is returned,
	 * while "../../x" leaves baseDir and gives null, as does any IOException.
	 */
	private File resolveRequestFile(MessageBody request)
	{
		File file = new File(new StringBuilder().append(baseDir).append("/").append(request.getTextLength() > 0 ? request.getText() : request.getUserId()).append("/").append(request.getData()).toString());

		try
		{
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();

			if (filePath.startsWith(basePath + File.separator))
			{
				return file;
			}
		}
		catch (IOException e)
		{
			Log.e("R2Client", ">>> resolveRequestFile getCanonicalPath error : ", e);
		}

		return null;
	}

	private void handleTxSfile(byte[] packet)
	{
		// Set again before any path is resolved, because the field is static and shared by every
		// handler.
		baseDir = new File(activity.getFilesDir(), "");

		SfileInfo txReflectSfileInfo = new SfileInfo(packet);

		// A data packet with no current reflect request gets no reply; only transferBusy is
		// cleared.
		if (this.currentRequest != null)
		{
			if ((this.currentRequest.getHeaderType() != 0x00) && (this.currentRequest.getHeaderVersion() != 0x00))
			{
				transferBusy = true;

				// A chunk count of 1 means the whole file is in this packet, so it is written at
				// once.
				if (txReflectSfileInfo.getChunkCount() == 1)
				{
					boolean isOK = false;

					// If ParseState.hasFreeSpace rejects the payload length, isOK stays false and
					// the NACK path runs.
					if (ParseState.hasFreeSpace(txReflectSfileInfo.getPayloadLength(), false))
					{
						File requestFile = resolveRequestFile(this.currentRequest);
						String fileName = (requestFile != null) ? requestFile.getPath() : null;

						if (fileName == null)
						{
							isOK = false;
						}
						else if (this.currentRequest.getFlagByte() == 3)
						{
							File file = new File(fileName);
							File copy = null;

							if (file.exists())
							{
								copy = new File(fileName + "_");
								file.renameTo(copy);
							}
							else
							{
								// getParentFile() is not null, because resolved paths lie strictly
								// below baseDir.
								file.getParentFile().mkdirs(); // 폴더를 만든다.

								try
								{
									file.createNewFile();
								}
								catch (IOException e)
								{
									// 생성 실패 시 아래 write에서 처리
								}
							}

							try
							{
								FileOutputStream fos = new FileOutputStream(new File(fileName));
								try
								{
									fos.write(txReflectSfileInfo.getPayload());
								}
								finally
								{
									fos.close();
								}

								if ((copy != null) && (copy.exists()))
								{
									copy.delete();
								}

								isOK = true;
							}
							catch (Exception e)
							{
								if ((copy != null) && (copy.exists()))
								{
									copy.renameTo(file);
								}

								isOK = false;
							}

						}
						else if (this.currentRequest.getFlagByte() == 2)
						{
							FileOutputStream fos;

							try
							{
								File file = new File(fileName);

								// An empty payload makes an empty file. createNewFile returns
								// false without error if the file already exists, which still
								// counts as success.
								if (txReflectSfileInfo.getPayloadLength() > 0)
								{
									fos = new FileOutputStream(file);
									try
									{
										fos.write(txReflectSfileInfo.getPayload());
									}
									finally
									{
										fos.close();
									}
								}
								else
								{
									file.createNewFile();
								}

								isOK = true;
							}
							catch (FileNotFoundException e)
							{
								Log.e("R2Client", ">>> txReflectSfileProcess ADD(single) FileNotFoundException : " + e.getMessage(), e);
							}
							catch (IOException e)
							{
								Log.e("R2Client", ">>> txReflectSfileProcess ADD(single) IOException : " + e.getMessage(), e);
							}

						}
						else if (this.currentRequest.getFlagByte() == 1)
						{
							// A data packet for a REMOVE request deletes the file and counts as
							// success whatever delete returns.
							File file = new File(fileName);
							file.delete();

							isOK = true;
						}
					}
					else
					{
						isOK = false;
					}

					if (isOK)
					{
						// Success sends two messages: an ACK routing message with subchannel 1,
						// then a completion message with -64. currentRequest and transferBusy are
						// cleared between the two, which ends the operation.
						txReflectSfileInfo.setChannel(txReflectSfileInfo.getHeaderA());
						txReflectSfileInfo.setSession(txReflectSfileInfo.getHeaderB());
						txReflectSfileInfo.setSubChannel((byte) 1);

						byte[] byteArray = txReflectSfileInfo.toRoutingBytes();

						try
						{
							dataOut.write(byteArray, 0, byteArray.length);
							dataOut.flush();
						}
						catch (IOException e)
						{
							Log.e("R2Client", ">>> txReflectSfileProcess ACK dos.write error : " + e.getMessage(), e);
						}

						this.currentRequest = null;

						transferBusy = false;

						txReflectSfileInfo.setChannel(txReflectSfileInfo.getHeaderA());
						txReflectSfileInfo.setSession(txReflectSfileInfo.getHeaderB());
						txReflectSfileInfo.setSubChannel((byte) -64);

						byte[] tempArray1 = txReflectSfileInfo.toBytes();

						try
						{
							dataOut.write(tempArray1, 0, tempArray1.length);
							dataOut.flush();
						}
						catch (IOException e)
						{
							Log.e("R2Client", ">>> txReflectSfileProcess file complete dos.write error : " + e.getMessage(), e);
						}

					}
					else
					{
						// Failure sends a NACK routing message with subchannel 2. On the last
						// chunk it is followed by a -63 completion message and error 202, and the
						// operation ends only if getPageCount() equals getPageSize().
						txReflectSfileInfo.setChannel(txReflectSfileInfo.getHeaderA());
						txReflectSfileInfo.setSession(txReflectSfileInfo.getHeaderB());
						txReflectSfileInfo.setSubChannel((byte) 2);

						byte[] byteArray = txReflectSfileInfo.toRoutingBytes();

						try
						{
							dataOut.write(byteArray, 0, byteArray.length);
							dataOut.flush();
						}
						catch (IOException e)
						{
							Log.e("R2Client", ">>> txReflectSfileProcess NACK dos.write error : " + e.getMessage(), e);
						}

						if (txReflectSfileInfo.getChunkCount() == txReflectSfileInfo.getChunkSeq())
						{
							if (txReflectSfileInfo.getPageCount() == txReflectSfileInfo.getPageSize())
							{
								this.currentRequest = null;

								transferBusy = false;
							}

							txReflectSfileInfo.setChannel(txReflectSfileInfo.getHeaderA());
							txReflectSfileInfo.setSession(txReflectSfileInfo.getHeaderB());
							txReflectSfileInfo.setSubChannel((byte) -63);

							byte[] tempArray1 = txReflectSfileInfo.toBytes();

							try
							{
								dataOut.write(tempArray1, 0, tempArray1.length);
								dataOut.flush();
							}
							catch (IOException e)
							{
								Log.e("R2Client", ">>> txReflectSfileProcess file complete dos.write error : " + e.getMessage(), e);
							}

							sendErrorResponse(packet, 202);
						}
					}
				}
				else if (txReflectSfileInfo.getChunkCount() > 1)
				{
					// The first multi-chunk packet records its sequence, and later ones advance it
					// only when it is exactly one higher. The appending below does not depend on
					// this value.
					if (lastFileSeq == 0)
					{
						lastFileSeq = txReflectSfileInfo.getChunkSeq();
					}
					else if (txReflectSfileInfo.getChunkSeq() == lastFileSeq + 1)
					{
						lastFileSeq = txReflectSfileInfo.getChunkSeq();
					}

					boolean isOK = false;

					// Each non-empty payload is appended by allocating an array of the old length
					// plus the payload length and copying both in. Example: chunks of 4096, 4096
					// and 1000 bytes leave a 9192-byte buffer. An empty payload gives a NACK and
					// error 0.
					if (txReflectSfileInfo.getPayloadLength() > 0)
					{
						if (fileBuffer == null)
						{
							fileBuffer = new byte[txReflectSfileInfo.getPayloadLength()];
							System.arraycopy(txReflectSfileInfo.getPayload(), 0, fileBuffer, 0, txReflectSfileInfo.getPayloadLength());
						}
						else
						{
							byte[] bufferClone = new byte[fileBuffer.length];
							System.arraycopy(fileBuffer, 0, bufferClone, 0, fileBuffer.length);
							fileBuffer = new byte[bufferClone.length + txReflectSfileInfo.getPayloadLength()];
							System.arraycopy(bufferClone, 0, fileBuffer, 0, bufferClone.length);
							System.arraycopy(txReflectSfileInfo.getPayload(), 0, fileBuffer, bufferClone.length, txReflectSfileInfo.getPayloadLength());
						}

						isOK = true;
					}

					if (isOK)
					{
						txReflectSfileInfo.setChannel(txReflectSfileInfo.getHeaderA());
						txReflectSfileInfo.setSession(txReflectSfileInfo.getHeaderB());
						txReflectSfileInfo.setSubChannel((byte) 1);

						byte[] byteArray = txReflectSfileInfo.toRoutingBytes();

						try
						{
							dataOut.write(byteArray, 0, byteArray.length);
							dataOut.flush();
						}
						catch (IOException e)
						{
							Log.e("R2Client", ">>> txReflectSfileProcess ACK dos.write error : " + e.getMessage(), e);
						}
					}
					else
					{
						txReflectSfileInfo.setChannel(txReflectSfileInfo.getHeaderA());
						txReflectSfileInfo.setSession(txReflectSfileInfo.getHeaderB());
						txReflectSfileInfo.setSubChannel((byte) 2);

						byte[] byteArray = txReflectSfileInfo.toRoutingBytes();

						try
						{
							dataOut.write(byteArray, 0, byteArray.length);
							dataOut.flush();
						}
						catch (IOException e)
						{
							Log.e("R2Client", ">>> txReflectSfileProcess ACK dos.write error : " + e.getMessage(), e);
						}

						sendErrorResponse(packet, 0);
					}

					// The last chunk is the one whose sequence equals the chunk count, and only
					// then is fileBuffer written to disk.
					if (txReflectSfileInfo.getChunkCount() == txReflectSfileInfo.getChunkSeq())
					{
						if (ParseState.hasFreeSpace(fileBuffer.length, false))
						{
							File file;
							FileOutputStream fos;
							boolean isWritten = true;

							File requestFile = resolveRequestFile(this.currentRequest);
							String fileName = (requestFile != null) ? requestFile.getPath() : null;

							if (fileName == null)
							{
								Log.e("R2Client", ">>> txReflectSfileProcess invalid file path : " + this.currentRequest.getData());
								isWritten = false;
							}
							else if (this.currentRequest.getFlagByte() == 3)
							{
								file = new File(fileName);
								File copy = null;

								if (file.exists())
								{
									copy = new File(fileName + "_");
									file.renameTo(copy);
								}

								try
								{
									fos = new FileOutputStream(new File(fileName));
									try
									{
										fos.write(fileBuffer);
									}
									finally
									{
										fos.close();
									}

									if ((copy != null) && (copy.exists()))
									{
										copy.delete();
									}
								}
								catch (FileNotFoundException e)
								{
									Log.e("R2Client", ">>> txReflectSfileProcess edit(multi) FileNotFoundException : " + e.getMessage(), e);
									isWritten = false;
									if ((copy != null) && (copy.exists()))
									{
										copy.renameTo(file);
									}
								}
								catch (IOException e)
								{
									Log.e("R2Client", ">>> txReflectSfileProcess edit(multi) IOException : " + e.getMessage(), e);
									isWritten = false;
									if ((copy != null) && (copy.exists()))
									{
										copy.renameTo(file);
									}
								}

							}
							else if (this.currentRequest.getFlagByte() == 2)
							{
								file = new File(fileName);

								if (!file.exists())
								{
									file.getParentFile().mkdirs(); // 폴더를 만든다.

									try
									{
										file.createNewFile();
									}
									catch (IOException e)
									{
										Log.e("R2Client", ">>> txReflectSfileProcess ADD(multi) createNewFile IOException : " + e.getMessage(), e);
									}

								}

								try
								{
									fos = new FileOutputStream(file);
									try
									{
										fos.write(fileBuffer);
									}
									finally
									{
										fos.close();
									}
								}
								catch (FileNotFoundException e)
								{
									Log.e("R2Client", ">>> txReflectSfileProcess ADD(multi) fos.write FileNotFoundException : " + e.getMessage(), e);
									isWritten = false;
								}
								catch (IOException e)
								{
									Log.e("R2Client", ">>> txReflectSfileProcess ADD(multi) fos.write IOException : " + e.getMessage(), e);
									isWritten = false;
								}
							}

							// The buffer is dropped before replying, so the next transfer starts
							// empty.
							fileBuffer = null;

							// The operation closes only when getPageCount() equals getPageSize();
							// otherwise currentRequest stays set for later data packets.
							if (txReflectSfileInfo.getPageCount() == txReflectSfileInfo.getPageSize())
							{
								this.currentRequest = null;

								transferBusy = false;

								lastFileSeq = 0;
							}

							txReflectSfileInfo.setChannel(txReflectSfileInfo.getHeaderA());
							txReflectSfileInfo.setSession(txReflectSfileInfo.getHeaderB());
							// -64 reports a written file and -63 a failure; a failure also sends
							// error 202.
							txReflectSfileInfo.setSubChannel(isWritten ? (byte) -64 : (byte) -63);

							byte[] tempArray1 = txReflectSfileInfo.toBytes();

							try
							{
								dataOut.write(tempArray1, 0, tempArray1.length);
								dataOut.flush();
							}
							catch (IOException e)
							{
								Log.e("R2Client", ">>> txReflectSfileProcess file complete dos.write error : " + e.getMessage(), e);
							}

							if (!isWritten)
							{
								sendErrorResponse(packet, 202);
							}
						}
						else
						{
							// The free-space check failed for the joined buffer: a -63 completion
							// message and error 202 are sent, and the collected data is discarded.
							txReflectSfileInfo.setChannel(txReflectSfileInfo.getHeaderA());
							txReflectSfileInfo.setSession(txReflectSfileInfo.getHeaderB());
							txReflectSfileInfo.setSubChannel((byte) -63);

							byte[] tempArray1 = txReflectSfileInfo.toBytes();

							try
							{
								dataOut.write(tempArray1, 0, tempArray1.length);
								dataOut.flush();
							}
							catch (IOException e)
							{
								Log.e("R2Client", ">>> txReflectSfileProcess file complete dos.write error : " + e.getMessage(), e);
							}

							sendErrorResponse(packet, 202);

							lastFileSeq = 0;

							fileBuffer = null;

							if (txReflectSfileInfo.getPageCount() == txReflectSfileInfo.getPageSize())
							{
								this.currentRequest = null;

								transferBusy = false;
							}
						}

					}
				}
				else
				{
					// A chunk count below 1 is rejected with a -63 completion message and error
					// 104.
					txReflectSfileInfo.setChannel(txReflectSfileInfo.getHeaderA());
					txReflectSfileInfo.setSession(txReflectSfileInfo.getHeaderB());
					txReflectSfileInfo.setSubChannel((byte) -63);

					byte[] tempArray1 = txReflectSfileInfo.toBytes();

					try
					{
						dataOut.write(tempArray1, 0, tempArray1.length);
						dataOut.flush();
					}
					catch (IOException e)
					{
						Log.e("R2Client", ">>> txReflectSfileProcess file complete dos.write error : " + e.getMessage(), e);
					}

					sendErrorResponse(packet, 104);

					Log.d("R2Client", ">>> error : txReflectSfileInfo.getFILE_TOTAL_SEQ() == 0");
				}

				// This last assignment overrides the earlier ones. The transfer stays busy while
				// the chunk sequence is below the chunk count and is not busy from the last chunk
				// on, even when currentRequest was kept.
				transferBusy = txReflectSfileInfo.getChunkSeq() < txReflectSfileInfo.getChunkCount();
			}
		}
		else
			transferBusy = false;

		pendingStream = null;
	}

	/**
	 * Builds the same reply as the app-info branch of dispatchRequest, except that the label's
	 * length field is taken from String.length().
	 */
	private void sendAppInfoResponse(byte[] packet)
	{
		byte[] byteArray = new byte[bufferSize];
		byteArray[0] = 17;
		byteArray[1] = packet[1];
		byteArray[2] = -64;
		byteArray[3] = packet[2];
		byteArray[4] = 0;

		int workload = 7;
		byte[] tempArray = ByteBuffer.allocate(2).putShort((short) (activity.getPackageName().length())).array();
		byteArray[5] = tempArray[0];
		byteArray[6] = tempArray[1];

		tempArray = activity.getPackageName().getBytes();

		for (byte tempByte : tempArray)
		{
			if (tempByte != 0)
			{
				byteArray[workload++] = tempByte;
			}
		}

		tempArray = ByteBuffer.allocate(2).putShort((short) (activity.getString(activity.getApplicationInfo().labelRes).length())).array();
		byteArray[workload++] = tempArray[0];
		byteArray[workload++] = tempArray[1];
		tempArray = activity.getString(activity.getApplicationInfo().labelRes).getBytes();

		for (byte tempByte : tempArray)
		{
			if (tempByte != 0)
			{
				byteArray[workload++] = tempByte;
			}
		}

		int optChk = workload;

		for (int i = optChk; i < byteArray.length; i++)
		{
			if (byteArray[i] == 0)
			{
				break;
			}

			optChk++;
		}

		tempArray = new byte[optChk];

		for (int i = 0; i < optChk; i++)
		{
			tempArray[i] = byteArray[i];
		}

		try
		{
			dataOut.write(tempArray, 0, tempArray.length);
			dataOut.flush();
		}
		catch (IOException e)
		{
			Log.e("R2Client", ">>> appInfoResponse dos.write error : ", e);
		}

		pendingStream = null;
	}

	/**
	 * Builds the same bytes as the app-status branch of dispatchRequest: the 7-byte header with
	 * the name length, then the package name, trimmed to the used prefix.
	 */
	private void sendAppStatusResponse(byte[] packet)
	{
		byte[] byteArray = new byte[bufferSize];
		byteArray[0] = 17;
		byteArray[1] = packet[1];
		byteArray[2] = -64;
		byteArray[3] = packet[2];
		byteArray[4] = 0;

		int workload = 7;
		byte[] tempArray = ByteBuffer.allocate(2).putShort((short) (activity.getPackageName().length())).array();
		byteArray[5] = tempArray[0];
		byteArray[6] = tempArray[1];

		tempArray = activity.getPackageName().getBytes();

		for (byte tempByte : tempArray)
		{
			if (tempByte != 0)
			{
				byteArray[workload++] = tempByte;
			}
		}

		int optChk = workload;

		for (int i = optChk; i < byteArray.length; i++)
		{
			if (byteArray[i] == 0)
			{
				break;
			}

			optChk++;
		}

		tempArray = new byte[optChk];

		for (int i = 0; i < optChk; i++)
		{
			tempArray[i] = byteArray[i];
		}

		try
		{
			dataOut.write(tempArray, 0, tempArray.length);
			dataOut.flush();
		}
		catch (IOException e)
		{
			Log.e("R2Client", ">>> appStatusResponse dos.write error : ", e);
		}

		pendingStream = null;
	}

	/**
	 * Handles a reflect request like the type-49 branch of dispatchRequest, except that after the
	 * ADD or EDIT reply it sets transferBusy back to false. Data packets that follow therefore do
	 * not cause later reflect requests to get the busy reply.
	 */
	private void handleReflectRequest(byte[] packet)
	{
		if (!transferBusy)
		{
			busyCount = 0;

			this.currentRequest = new MessageBody(packet);

			if ((this.currentRequest.getHeaderType() != 0x00) && (this.currentRequest.getHeaderVersion() != 0x00))
			{
				transferBusy = true;

				if (this.currentRequest.getFlagByte() == 1)
				{
					File file = resolveRequestFile(this.currentRequest);
					if ((file != null) && file.exists())
					{
						file.delete(); // 폴더 또는 파일을 지운다.
					}

					this.currentRequest.setCodeE(this.currentRequest.getHeaderType());
					this.currentRequest.setCodeF(this.currentRequest.getHeaderSubType());
					this.currentRequest.setCodeG((byte) -64);
					this.currentRequest.setCodeH(this.currentRequest.getHeaderVersion());
					this.currentRequest.setCodeI((byte) 0);

					byte[] byteArray = currentRequest.toBytes();

					try
					{
						dataOut.write(byteArray, 0, byteArray.length);
						dataOut.flush();
					}
					catch (IOException e)
					{
						Log.e("R2Client", ">>> reqReflectResponse REMOVE dos.write error : ", e);
					}

					transferBusy = false;

				}
				else
				{
					// The size-zero handling matches dispatchRequest: ADD creates an empty file
					// without making folders, and EDIT replaces the file with an empty one or
					// creates it with its folders.
					if (this.currentRequest.getFileSize() == 0x0000000000000000L)
					{
						File file;

						if (this.currentRequest.getFlagByte() == 2)
						{
							file = resolveRequestFile(this.currentRequest);
							if (file != null)
							{
								try
								{
									file.createNewFile();
								}
								catch (IOException e)
								{
									Log.e("R2Client", ">>> reqReflectResponse clientInfo.getFILE_SIZE() ==  0 file ADD error : ", e);
								}
							}

						}
						else if (this.currentRequest.getFlagByte() == 3)
						{
							file = resolveRequestFile(this.currentRequest);
							if (file == null)
							{
								Log.e("R2Client", ">>> reqReflectResponse file EDIT invalid path : " + this.currentRequest.getData());
							}
							else if (file.exists())
							{
								File copy = new File(file + "_");
								file.renameTo(copy);
								try
								{
									file.createNewFile();
								}
								catch (IOException e)
								{
									Log.e("R2Client", ">>> reqReflectResponse clientInfo.getFILE_SIZE() ==  0 file EDIT error : ", e);
								}
								copy.delete();
							}
							else
							{
								file.getParentFile().mkdirs(); // 폴더를 만든다.
								try
								{
									file.createNewFile();
								}
								catch (IOException e)
								{
									Log.e("R2Client", ">>> reqReflectResponse clientInfo.getFILE_SIZE() ==  0 file EDIT but create error : ", e);
								}
							}
						}
					}

					this.currentRequest.setCodeE(this.currentRequest.getHeaderType());
					this.currentRequest.setCodeF(this.currentRequest.getHeaderSubType());
					this.currentRequest.setCodeG((byte) -64);
					this.currentRequest.setCodeH(this.currentRequest.getHeaderVersion());
					this.currentRequest.setCodeI((byte) 0);

					byte[] byteArray = currentRequest.toBytes();

					try
					{
						dataOut.write(byteArray, 0, byteArray.length);
						dataOut.flush();
					}
					catch (IOException e)
					{
						Log.e("R2Client", ">>> reqReflectResponse else REMOVE dos.write error : ", e);
					}

				}

				transferBusy = false;
			}
			else
			{
				this.currentRequest.setCodeE(this.currentRequest.getHeaderType());
				this.currentRequest.setCodeF(this.currentRequest.getHeaderSubType());
				this.currentRequest.setCodeG((byte) -63);
				this.currentRequest.setCodeH(this.currentRequest.getHeaderVersion());
				this.currentRequest.setCodeI((byte) 0);

				byte[] byteArray = currentRequest.toBytes();

				try
				{
					dataOut.write(byteArray, 0, byteArray.length);
					dataOut.flush();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				// The error code names the first zero header field: 101 type, 102 subtype, 103
				// version.
				int errCode = 0;

				if (this.currentRequest.getHeaderType() == 0x00)
				{
					errCode = 101;
				}
				else if (this.currentRequest.getHeaderSubType() == 0x00)
				{
					errCode = 102;
				}
				else if (this.currentRequest.getHeaderVersion() == 0x00)
				{
					errCode = 103;
				}

				sendErrorResponse(packet, errCode); // 헤더 오류 시 error 응답
			}
		}
		else
		{
			// Busy reply: the request is echoed with 0x10 in codeI, then a retry message carries
			// the incremented busyCount.
			MessageBody requestInfo = new MessageBody(packet);
			requestInfo.setCodeE(requestInfo.getHeaderType());
			requestInfo.setCodeF(requestInfo.getHeaderSubType());
			requestInfo.setCodeG((byte) -64);
			requestInfo.setCodeH(requestInfo.getHeaderVersion());
			requestInfo.setCodeI((byte) 0x10);

			byte[] byteArray = requestInfo.toBytes();

			try
			{
				dataOut.write(byteArray, 0, byteArray.length);
				dataOut.flush();
			}
			catch (IOException e)
			{
				Log.e("R2Client", ">>> reqReflectResponse dos.write error (busy) : ", e);
			}

			Log.d("R2Client", ">>> error : busy");

			MessageBody2 responseInfo = new MessageBody2(packet);
			responseInfo.setChecksum(++busyCount);
			byteArray = responseInfo.toBytes();

			try
			{
				dataOut.write(byteArray, 0, byteArray.length);
				dataOut.flush();
			}
			catch (IOException e)
			{
				Log.e("R2Client", ">>> reqReflectResponse dos.write error (resp retry) : ", e);
			}

			Log.d("R2Client", ">>> resp retry : busyCount = " + busyCount);
		}

		pendingStream = null;
	}

	/**
	 * Sends the same acknowledgement as dispatchRequest's type-50 branch and clears currentRequest
	 * and transferBusy. Unlike that branch, it leaves lastFileSeq and fileBuffer as they are.
	 */
	private void cancelReflectProcess(byte[] packet)
	{
		PacketHeader cancelReflectInfo = new PacketHeader(packet);
		cancelReflectInfo.setSequence(cancelReflectInfo.getTypeCode());
		cancelReflectInfo.setStatus(cancelReflectInfo.getSubType());
		cancelReflectInfo.resetReserved((byte) -64);
		cancelReflectInfo.setChecksum(cancelReflectInfo.getLength());

		byte[] byteArray = cancelReflectInfo.toBytes();

		try
		{
			dataOut.write(byteArray, 0, byteArray.length);
			dataOut.flush();
		}
		catch (IOException e)
		{
			Log.e("R2Client", ">>> cancelReflectProcess dos.write error (resp retry) : ", e);
		}

		currentRequest = null;

		transferBusy = false;

		pendingStream = null;
	}

	/**
	 * run
	 *
	 * @see <pre>
	 *		thread 수행 중 socket stream을 읽어 request를 처리
	 * </pre>
	 */
	@Override
	public final void run()
	{
		try
		{
			// 8192 bytes, allocated on each run. dispatchRequest's data-packet branch reads into
			// the same array after the current bytes have been copied out.
			readBuffer = new byte[bufferSize];
			int bytesRead;
			while (R2DeviceEngineStatus.serverRunFlag)
			{
				// Each read is copied to an array of the exact received length, so dispatchRequest
				// sees only the bytes of that read. The inner loop also stops as soon as
				// serverRunFlag is cleared.
				while (((bytesRead = socketInput.read(readBuffer)) > 0) && (R2DeviceEngineStatus.serverRunFlag))
				{
					readChunk = new byte[bytesRead];
					System.arraycopy(readBuffer, 0, readChunk, 0, bytesRead);
					dispatchRequest(readChunk);
				}

				// A negative count means the peer closed the stream, which ends the outer loop as
				// well.
				if (bytesRead < 0)
				{
					break;
				}
			}

			closeConnection();
		}
		catch (Exception e)
		{
			// Any exception, including one thrown inside dispatchRequest, ends the thread. Only
			// the socket is closed here, and the fields keep their values.
			e.printStackTrace();
			try
			{
				socket.close();
			}
			catch (IOException ioexcep)
			{
				ioexcep.printStackTrace();
			}
		}
	}
}
