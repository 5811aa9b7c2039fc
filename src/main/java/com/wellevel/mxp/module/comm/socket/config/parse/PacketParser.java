/*
 * Splits a byte message into named fields following a tree of RequestConfig entries, and converts
 * the result to a JSONObject. Each decoded field is stored as a Packet in the shared PacketDecoder
 * singleton cache. buildResult checks the selection's condition with ConditionEvaluator, picks the
 * config list by selectIndex and walks it with parseField, which recurses into child configs. It
 * then turns the cache into JSON and clears the cache in a finally block, since any leftover
 * entries would show up in the next result. parseSelection builds the Repetition that buildResult
 * consumes.
 */
package com.wellevel.mxp.module.comm.socket.config.parse;

import com.wellevel.mxp.module.comm.socket.codec.Packet;
import com.wellevel.mxp.module.comm.socket.codec.PacketDecoder;
import com.wellevel.mxp.module.comm.socket.message.Argument;
import com.wellevel.mxp.module.comm.socket.message.ArgumentPair;
import com.wellevel.mxp.module.comm.socket.message.Repetition;
import com.wellevel.mxp.module.comm.socket.message.RequestConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.DataFormatException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PacketParser {
	
	private MessageProcessor state;
	private ConditionEvaluator conditionChecker;
	
	/**
	 * Lazily created singleton, set on the first getInstance call.
	 */
	private static PacketParser instance;
	private String tag;
	private String rootName;

	private PacketParser() {
		conditionChecker = ConditionEvaluator.getInstance();
		MessageProcessor.getInstance();
	}

	/**
	 * field로 쪼개고, 각 field별 tag 및 변환작업 처리
	 * @param 	config 		parsing대상 field 설정값
	 * @param 	position 	parsing 시작 위치
	 * @param 	parentObjectName 	tag(itemName)값 작업 대상인 parent 객체명
	 * @param 	array 				parsing 대상 message
	 * @return	다음 field 위치 (처리할 수 없으면 -1)
	 * @throws 	DataFormatException
	 * @throws 	IOException
	 * @throws 	JSONException
	 */
	private int parseField(RequestConfig config, int position, String parentObjectName, byte[] array)
													throws	DataFormatException, IOException, JSONException {

		// Stays -1 unless a source message exists and both dataType and itemName are set, so
		// callers see -1 for a field that produced no Packet.
		int nextPosition = -1;
		int fieldLength = -1;
		
		PacketDecoder packetDecoder = PacketDecoder.getInstance();
		
		String charset = config.getCharset();
		String byteOrder = config.getByteOrder();
		String itemName = config.getTag();
		Object itemLength = config.getValue();
		String dataType = config.getDataType();
		ArgumentPair argument = config.getPair();
		String itemId = config.getKey();
		// Number of bytes skipped before this field starts; it is added both to the copy offset
		// and to the returned position.
		int startOffSet = config.getRetryCount();
		ArrayList<RequestConfig> fields = config.getItems();

		// A non-null key means the bytes come from the data of a Packet already decoded under that
		// key rather than from the array argument.
		if (itemId != null) {
			byte[] field = null;
			if (itemLength != null) {
				if (itemLength instanceof Integer) {
					fieldLength = (Integer) itemLength;
				} else if (itemLength instanceof String) {
					String fLength = (String) itemLength;
					if (fLength != null && fLength.equals("$")) {
						// "$" takes the rest of the source after the position and offset, e.g.
						// data length 20, position 4, offset 2 gives 14 bytes.
						fieldLength = ((Packet) packetDecoder.get(itemId)).getData().length - position - startOffSet;
					}
				}
				field = new byte[fieldLength];
			}

			byte[] sourceMessage = ((Packet) packetDecoder.get(itemId)).getData();
			if (sourceMessage != null) {
				if (field != null) {
					System.arraycopy(sourceMessage, position + startOffSet, field, 0, fieldLength);
				}
				
				if (dataType != null && itemName != null) {
					Packet packet = new Packet(field, charset, byteOrder, dataType);
					
					// parent-child 관계 형성, 기존 childlist와 merge
					if (parentObjectName != null) {
						// The child name is appended once per occurrence, so a repeated group
						// leaves repeated names in the parent's item list; buildResult consumes
						// them in that order.
						Packet parentPacket = (Packet) packetDecoder.get(parentObjectName);
						ArrayList<String> children = parentPacket.getItems();
						children.add(itemName);
						parentPacket.setItems(children);

						// Child fields are kept as a list under their name, one Packet per
						// occurrence, while top-level fields are stored as a single Packet.
						if (packetDecoder.get(itemName) == null) {
							ArrayList<Packet> list = new ArrayList<Packet>();
							list.add(packet);
							packetDecoder.put(itemName, list);
						} else {
							ArrayList<Packet> list = (ArrayList<Packet>) packetDecoder.get(itemName);
							list.add(packet);
							packetDecoder.put(itemName, list);
						}
					} else {
						packetDecoder.put(itemName, packet);
					}

					// 논리작업 필요시, parsing된 field에 대한 변환 처리
					if (argument != null && (argument.getFirst() != null || argument.getSecond() != null)) {
						// If the first operand has no value yet, it is given this field's config
						// before the expression is evaluated; the evaluated data replaces the
						// packet's data.
						if (argument.getFirst() != null && argument.getFirst().getValue() == null) {
							argument.getFirst().setValue(config);
						}
						packet.setData(ExpressionEvaluator.getInstance().execute(argument, packet.getData()));
					}
					// Example: position 10, length 4, offset 2 returns 16; without a length only
					// the offset is skipped.
					if (fieldLength != -1) {
						nextPosition = position + fieldLength + startOffSet;
					} else {
						nextPosition = position + startOffSet;
					}
				}
			}
		} else {
			byte[] field = null;
			if (itemLength != null) {
				if (itemLength instanceof Integer) {
					fieldLength = (Integer) itemLength;
				} else if (itemLength instanceof String) {
					String fLength = (String) itemLength;
					if (fLength != null && fLength.equals("$")) {
						fieldLength = array.length - position - startOffSet;
					}
				}
				field = new byte[fieldLength];
			}

			if (array != null) {
				if (field != null) {
					System.arraycopy(array, position + startOffSet, field, 0, fieldLength);
				}
				if (dataType != null && itemName != null) {
					Packet packet = new Packet(field, charset, byteOrder, dataType);
					if (parentObjectName != null) {
						Packet parentPacket = (Packet) packetDecoder.get(parentObjectName);
						ArrayList<String> children = parentPacket.getItems();
						children.add(itemName);
						parentPacket.setItems(children);

						if (packetDecoder.get(itemName) == null) {
							ArrayList<Packet> list = new ArrayList<Packet>();
							list.add(packet);
							packetDecoder.put(itemName, list);
						} else {
							ArrayList<Packet> list = (ArrayList<Packet>) packetDecoder.get(itemName);
							list.add(packet);
							packetDecoder.put(itemName, list);
						}
					} else {
						packetDecoder.put(itemName, packet);
					}

					if (argument != null && (argument.getFirst() != null || argument.getSecond() != null)) {
						if (argument.getFirst() != null && argument.getFirst().getValue() == null) {
							argument.getFirst().setValue(config);
						}
						// In this branch the second operand is filled from the config as well as
						// the first.
						if (argument.getSecond() != null && argument.getSecond().getValue() == null) {
							argument.getSecond().setValue(config);
						}
						packet.setData(ExpressionEvaluator.getInstance().execute(argument, packet.getData()));
					}
					if (fieldLength != -1) {
						nextPosition = position + fieldLength + startOffSet;
					} else {
						nextPosition = position + startOffSet;
					}
				}
			}
		}

		// 하위 field는 현재 field의 시작 위치부터 parsing
		if (fields != null && fields.size() > 0) {
			// The repeat count for the child fields comes from extra: an Integer literal, "*" for
			// repeating until the data runs out, or the name of an earlier decoded field whose
			// value is the count. A decoded "$" also leaves the count at -1.
			Object objectId = config.getExtra();
			int size = -1;
			if (objectId instanceof Integer) {
				size = (Integer) objectId;
			} else if (objectId instanceof String) {
				if (((String) objectId).equals("*")) {
					size = -1;
				} else {
					Packet ppd = (Packet) packetDecoder.get((String) objectId);
					Object object = PacketDecoder.decode(ppd);
					if (object instanceof Integer) {
						size = (Integer) object;
					} else if (object instanceof String) {
						String temp = (String) object;
						if (temp != null && !temp.equals("$")) {
							size = Integer.parseInt(temp);
						}
					}
				}
			}
			// With a fixed count, each pass parses every child once and stops early when the
			// position reaches the end of the array.
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if (array != null && position >= array.length) {
						break;
					}
					for (RequestConfig requestConfig : fields) {
						position = parseField(requestConfig, position, itemName, array);
					}
				}
			} else {
				// Repeats the child group until the array is used up. A copy running past the end
				// ends parsing by nulling the local array reference. A pass that does not advance
				// the position stops the loop.
				while (array != null && array.length > position) {
					int start = position;
					for (RequestConfig field : fields) {
						try {
							position = parseField(field, position, itemName, array);
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
							array = null;
							break;
						}
					}
					if (position <= start) {
						break;
					}
				}
			}
		}

		// The positions reached by the children only move their own siblings along; the value
		// returned here covers just this field's length and offset.
		return nextPosition;
	}

	/**
	 * Returns the single shared parser, creating it on the first call.
	 */
	public static PacketParser getInstance() {
		if (instance == null) {
			instance = new PacketParser();
		}
		return instance;
	}

	/**
	 * selection field 정보로부터 Repetition 객체 생성
	 * @param 	object	condition 및 selectIndex 정보를 담은 JSON 객체
	 * @return	condition과 selectIndex를 담은 Repetition 객체, object가 null이면 null
	 * @throws 	JSONException
	 */
	public final Repetition parseSelection(JSONObject object) throws JSONException {
		Repetition rs = null;

		if (object != null) {
			Argument con = null;
			// Defaults to 0, so a missing selectIndex selects the first config list.
			int selectIndex = 0;
			if (object.has("condition")) {
				JSONObject item = object.getJSONObject("condition");
				con = conditionChecker.parse(item);
			}
			if (object.has("selectIndex")) {
				selectIndex = object.getInt("selectIndex");
			}

			// The condition is carried as the Repetition's argument and selectIndex as its count.
			rs = new Repetition.RepetitionBuilder().withArgument(con).withCount(selectIndex).build();
		}

		return rs;
	}

	/**
	 * condition을 만족하면 selectIndex에 해당하는 field 설정으로 message를 parsing하여 JSON 객체로 반환
	 * @param selection		condition 및 selectIndex 정보
	 * @param requests		selectIndex별 field 설정 목록
	 * @param array			parsing 대상 message
	 * @return	parsing 결과, condition이 없거나 만족하지 않으면 null
	 * @throws JSONException
	 * @throws DataFormatException
	 * @throws IOException
	 */
	public final JSONObject buildResult(Repetition selection, ArrayList<ArrayList<RequestConfig>> requests, byte[] array)
														throws JSONException, DataFormatException, IOException {
		JSONObject result = null;
		Argument con = null;
		int selectIndex = 0;

		con = selection.getArgument();
		selectIndex = selection.getCount();
		// Without a condition nothing is parsed and null is returned.
		if (con == null) {
			return result;
		}

		// 미리 정의된 parsing할 정보를 정의한 객체를 적용, field별 요청 message를 parsing
		if (conditionChecker.evaluate(con, array)) {
			try {
			int position = 0;
			// selectIndex chooses which list of field configs describes this message.
			ArrayList<RequestConfig> requestParams = requests.get(selectIndex);
			for (RequestConfig requestConfig : requestParams) {
				position = parseField(requestConfig, position, null, array);
				// Parsing stops at the first field that produced nothing.
				if (position == -1)
					break;
			}

			// parsing 된 field값을 JSON 객체에 할당
			PacketDecoder packetDecoder = PacketDecoder.getInstance();
			// Only Packet values become JSON keys, which means top-level fields; child lists are
			// reached through their parent's item names instead.
			HashMap<String, Object> cache = packetDecoder.getCache();
			Iterator<String> iter = cache.keySet().iterator();
			result = new JSONObject();
			while (iter.hasNext()) {
				String key = iter.next();
				Object object = cache.get(key);
				if (object instanceof Packet) {
					ArrayList<String> list = ((Packet) object).getItems();
					if (list != null && list.size() > 0) {
						JSONArray arr = new JSONArray();
						JSONObject temp = null;
						for (int i = 0; i < list.size(); i++) {
							String itemName = list.get(i);
							// remove(0) consumes child occurrences in the order parseField stored
							// them.
							Packet ppd = ((ArrayList<Packet>) packetDecoder.get(itemName)).remove(0);
							Object obj = PacketDecoder.decode(ppd);
							// A new object starts whenever the current one already has this name,
							// so each repetition of the child group becomes one array element,
							// e.g. names a, b, a, b give [{a,b},{a,b}].
							if (temp == null || temp.has(itemName)) {
								temp = new JSONObject();
								arr.put(temp);
							}
							temp.put(itemName, obj);
						}
						result.put(key, arr);
					} else {
						Object o = PacketDecoder.decode((Packet) object);
						result.put(key, o);
					}
				}
			}
			} finally {
				// Runs even when parsing throws, so the next call starts with an empty cache.
				PacketDecoder.getInstance().clear();
			}
		}
		return result;
	}
}
