/*
 * Exposes database operations to a JavaScript caller as a plugin. execute dispatches on the action
 * string and reads SQL text and optional bind parameters from the JSON argument array. It forwards
 * them through thin private wrappers to a shared DbManager and turns results or failures into
 * PluginResult objects. setContext must run before execute, because it supplies the DbManager that
 * every action dereferences. Queries sent with execTransactionQuery are only queued in
 * pendingQueries; commit or endTransaction replays them in order and then clears the queue, while
 * rollback discards it. Error objects carry a code: "200" for a closed database, "300" for a
 * negative page argument, "1" for other failures.
 */
package com.wellevel.mxp.module.db.bridge;

import com.wellevel.mxp.module.cache.ListCache;
import com.wellevel.mxp.module.db.DbManager;
import com.solvador.api.MxpActivity;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.api.PluginResult.Status;
import com.solvador.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 데이터베이스 조작을 위해 자바스크립트에서 호출하기위해 Plugin을 구현
 */
public class BDBAccess extends Plugin {
	/** logging tag */
	private final static String TAG = "Core";

	/** 트렌젝션을 위해 사용되는 임시 쿼리 리스트 */
	private ArrayList pendingQueries = null;

	/**
	 * Assigned once in setContext and shared by every action; until then it is null, so any action
	 * reached before setContext fails on it.
	 */
	private DbManager database;
	private String dbPath;
	private String dbPassword;
	private String dbKey;

	/**
	 * Returns a ListCache that selectDataList turns into a JSON object, mapping each key from
	 * getKeys to an array of that key's getList values.
	 */
	private ListCache query(String query, Map bindParam) {
		return database.query(query, bindParam);
	}

	/**
	 * selectDataPage passes its third argument as limit and its fourth, which it calls page, as
	 * skip without any conversion; both have already been checked to be non-negative.
	 */
	private ListCache queryPage(String query, Map bindParam, int limit, int skip) {
		return database.queryPage(query, bindParam, limit, skip);
	}

	/**
	 * 단일 레코드 쿼리
	 * 
	 * @param query
	 *            Query
	 * @param bindParam
	 *            바인딩 받을 파라미터
	 * @return HashMap<String,Object>
	 */
	private Map querySingle(String query, Map bindParam) {
		// The map's keys are later cast to String when copied into the JSON reply, so the
		// DbManager must return string keys.
		return database.queryRow(query, bindParam);
	}

	/**
	 * 트렌젝션을 시작
	 * 
	 * @throws Exception
	 */
	private void beginTransaction() throws Exception {
		database.beginTransaction();
	}

	/**
	 * 현재 DB가 open됐는지 여부를 리턴
	 * 
	 * @return open되어 있으면 true, 아니면 false
	 */
	private boolean isOpen() {
		return database.isOpen();
	}

	/**
	 * 쿼리를 실행(Insert/Update/Delete)
	 * 
	 * @param query
	 *            실행할 쿼리
	 * @param bindParam
	 *            바인딩 받을 파라미터
	 * @return 성공 여부
	 * @throws Exception
	 *             DB Exception
	 */
	private boolean execQuery(String query, Map bindParam) throws Exception {
		// The execQuery action reports a false return as code "1" with the message "mismatch
		// argument number", not as a plain "false" message.
		return database.execute(query, bindParam);
	}

	/**
	 * DB를 open
	 * 
	 * @param path
	 *            DB 파일 경로
	 * @param isAutoCreate
	 *            자동 생성 여부
	 * @return DB 오픈 성공여부
	 */
	private boolean openDB(String path, boolean isAutoCreate) {
		return database.open(path, isAutoCreate);
	}

	/**
	 * 트렌젝션을 commit
	 * 
	 * @throws Exception
	 */
	private void commit() throws Exception {
		database.commit();
	}

	/**
	 * DB를 close
	 * 
	 * @return 성공 여부
	 */
	private boolean closeDB() {
		return database.close();
	}

	/**
	 * 쿼리를 실행(Batch)
	 * 
	 * @param query
	 *            실행할 쿼리
	 * @param paramList
	 *            바인딩 받을 파라미터(List)
	 * @return 성공 여부
	 * @throws Exception
	 *             DB Exception
	 */
	private boolean execQueryList(String query, Map paramList) throws Exception {
		// paramList maps each key to a String array built from the matching JSON array, for
		// example {"name":["a","b"]} becomes name → {"a","b"}.
		return database.executeBatch(query, paramList);
	}

	/**
	 * 트렌젝션 종료
	 * 
	 * @throws Exception
	 */
	private void endTransaction() throws Exception {
		database.endTransaction();
	}

	/**
	 * 트렌젝션을 rollback
	 */
	private void rollback() throws Exception {
		database.rollback();
	}

	/**
	 * Each branch either returns early with its own result or falls through to the shared end,
	 * which builds a result from rtnStatus and rtnMessage (default OK and ""). An action name that
	 * matches no branch therefore returns OK with an empty message and touches no database state.
	 */
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {

		PluginResult pResult = null;

		Status rtnStatus = PluginResult.Status.OK;
		String rtnMessage = "";

		try {

			if (action.equals("isOpen")) {
				boolean rtn = isOpen();
				return new PluginResult(PluginResult.Status.OK, rtn);
			} else if (action.equals("openDB")) {
				// Argument 0 is the path and argument 1 the auto-create flag; a missing or
				// mistyped argument raises JSONException, which the outer catch turns into
				// JSON_EXCEPTION.
				String dbName = args.getString(0);
				boolean isAutoCreate = args.getBoolean(1);
				boolean rtn = openDB(dbName, isAutoCreate);
				if (!rtn) {
					rtnStatus = PluginResult.Status.ERROR;
				}
				pResult = new PluginResult(rtnStatus, rtnMessage);
			} else if (action.equals("closeDB")) {
				boolean rtn = closeDB();
				if (!rtn) {
					rtnStatus = PluginResult.Status.ERROR;
				}
				// Unlike openDB, closeDB sends the result as the text "true" or "false".
				rtnMessage = Boolean.toString(rtn);
				pResult = new PluginResult(rtnStatus, rtnMessage);
			} else if (action.equals("execQuery")) {

				// Checked before any argument is read, so a closed database always yields code
				// "200" even when the arguments are malformed.
				if (!database.isOpen()) {
					JSONObject error = new JSONObject();
					error.put("code", "200");
					error.put("message", "database is not opened.");
					return new PluginResult(PluginResult.Status.ERROR, error);
				}

				try {
					boolean rtn = false;
					// A single argument means no bind values and null is passed. Otherwise
					// argument 1 must be a JSON object whose entries are copied into a HashMap;
					// for example ["sql", {"id":7}] binds id=7.
					if (args.length() == 1) {
						rtn = execQuery(args.getString(0), null);
					} else {
						JSONObject bindParam = args.getJSONObject(1);
						Iterator itr = bindParam.keys();
						Map bindData = new HashMap();
						while (itr.hasNext()) {
							String key = (String) itr.next();
							bindData.put(key, bindParam.get(key));
						}
						rtn = execQuery(args.getString(0), bindData);
					}
					// rtnStatus is set here, but the early return builds its own ERROR result, so
					// that assignment has no effect on the reply.
					if (!rtn) {
						rtnStatus = PluginResult.Status.ERROR;
						JSONObject error = new JSONObject();
						error.put("code", "1");
						error.put("message", "mismatch argument number");
						return new PluginResult(Status.ERROR, error);
					}
					rtnMessage = Boolean.toString(rtn);
					pResult = new PluginResult(rtnStatus, rtnMessage);

				} catch (Exception e) {
					JSONObject error = new JSONObject();
					error.put("code", "1");
					error.put("message", e.getMessage());
					return new PluginResult(Status.ERROR, error);
				}

			} else if (action.equals("execTransactionQuery")) {

				if (!database.isOpen()) {
					JSONObject error = new JSONObject();
					error.put("code", "200");
					error.put("message", "database is not opened.");
					return new PluginResult(PluginResult.Status.ERROR, error);
				}

				// The queue is created on first use and set back to null by commit, endTransaction
				// and rollback.
				if (pendingQueries == null) {
					pendingQueries = new ArrayList();
				}

				// Nothing runs against the database yet; the branch falls through to the shared
				// end and replies OK with an empty message. Parsing errors here reach the outer
				// catch, as there is no inner try.
				if (args.length() == 1) {
					pendingQueries.add(new PendingQuery(args.getString(0), null));
				} else {
					JSONObject bindParam = args.getJSONObject(1);
					Iterator itr = bindParam.keys();
					Map bindData = new HashMap();
					while (itr.hasNext()) {
						String key = (String) itr.next();
						bindData.put(key, bindParam.get(key));
					}
					pendingQueries.add(new PendingQuery(args.getString(0), bindData));
				}
			} else if (action.equals("execQueryList")) {

				if (!database.isOpen()) {
					JSONObject error = new JSONObject();
					error.put("code", "200");
					error.put("message", "database is not opened.");
					return new PluginResult(PluginResult.Status.ERROR, error);
				}

				try {
					boolean rtn = false;
					if (args.length() == 1) {
						rtn = execQueryList(args.getString(0), null);
					} else {
						JSONObject paramList = args.getJSONObject(1);
						Iterator itr = paramList.keys();
						Map paramData = new HashMap();
						while (itr.hasNext()) {
							String key = (String) itr.next();
							// Each value must be a JSON array; any other value fails the cast, and
							// the inner catch reports it as code "1".
							JSONArray bindParam = (JSONArray) paramList.get(key);
							String[] querys = new String[bindParam.length()];
							for (int j = 0; j < bindParam.length(); j++) {
								querys[j] = bindParam.getString(j);
							}
							paramData.put(key, querys);
						}
						rtn = execQueryList(args.getString(0), paramData);
					}
					if (!rtn) {
						rtnStatus = PluginResult.Status.ERROR;
					}
					rtnMessage = Boolean.toString(rtn);
					pResult = new PluginResult(rtnStatus, rtnMessage);
				} catch (Exception e) {
					JSONObject error = new JSONObject();
					error.put("code", "1");
					error.put("message", e.getMessage());
					return new PluginResult(Status.ERROR, error);
				}

			} else if (action.equals("selectSingleData")) {

				try {
					if (!database.isOpen()) {
						JSONObject error = new JSONObject();
						error.put("code", "200");
						error.put("message", "database is not opened.");
						return new PluginResult(PluginResult.Status.ERROR, error);
					}

					Map result = new HashMap();

					JSONObject jsObj = new JSONObject();

					if (args.length() == 1) {
						result = querySingle(args.getString(0), null);
					} else {
						JSONObject bindParam = args.getJSONObject(1);
						Iterator itr = bindParam.keys();
						Map bindData = new HashMap();
						while (itr.hasNext()) {
							String key = (String) itr.next();
							bindData.put(key, bindParam.get(key));
						}
						result = querySingle(args.getString(0), bindData);
					}

					// Copies every column of the row into the reply object, so a row {NAME="a",
					// AGE=3} becomes {"NAME":"a","AGE":3}.
					Object[] keys = result.keySet().toArray();

					for (int i = 0; i < keys.length; i++) {
						jsObj.put((String) keys[i], result.get(keys[i]));
					}

					return new PluginResult(PluginResult.Status.OK, jsObj);

				} catch (Exception e) {
					JSONObject error = new JSONObject();
					error.put("code", "1");
					error.put("message", e.getMessage());
					return new PluginResult(Status.ERROR, error);
				}

			} else if (action.equals("selectDataList")) {

				try {
					if (!database.isOpen()) {
						JSONObject error = new JSONObject();
						error.put("code", "200");
						error.put("message", "database is not opened.");
						return new PluginResult(PluginResult.Status.ERROR, error);
					}

					ListCache result = new ListCache();

					JSONObject jsObj = new JSONObject();
					if (args.length() == 1) {
						result = query(args.getString(0), null);
					} else {
						JSONObject bindParam = args.getJSONObject(1);
						Iterator itr = bindParam.keys();
						Map bindData = new HashMap();
						while (itr.hasNext()) {
							String key = (String) itr.next();
							bindData.put(key, bindParam.get(key));
						}
						result = query(args.getString(0), bindData);
					}

					// Each key becomes a JSON array of its values, for example key ID with values
					// 1 and 2 becomes "ID":[1,2].
					String keys[] = result.getKeys();

					for (String key : keys) {

						JSONArray jsArr = new JSONArray();

						for (Object obj : result.getList(key)) {
							jsArr.put(obj);
						}

						jsObj.put(key, jsArr);
					}

					return new PluginResult(PluginResult.Status.OK, jsObj);
				} catch (Exception e) {
					JSONObject error = new JSONObject();
					error.put("code", "1");
					error.put("message", e.getMessage());
					return new PluginResult(Status.ERROR, error);
				}
			} else if (action.equals("selectDataPage")) {
				try {
					if (!database.isOpen()) {
						JSONObject error = new JSONObject();
						error.put("code", "200");
						error.put("message", "database is not opened.");
						return new PluginResult(PluginResult.Status.ERROR, error);
					}

					Map bindData = new HashMap();

					ListCache result = new ListCache();

					JSONObject jsObj = new JSONObject();

					// This action has no single-argument form: it reads query, bind object, limit
					// and page at indexes 0 to 3. A missing one throws inside the inner try and is
					// reported as code "1".
					JSONObject bindParam = args.getJSONObject(1);
					Iterator itr = bindParam.keys();
					while (itr.hasNext()) {
						String key = (String) itr.next();
						bindData.put(key, bindParam.get(key));
					}
					int limitCount = args.getInt(2);
					int page = args.getInt(3);

					// Only negative values are rejected; a limit or page of 0 is passed on
					// unchanged.
					if (limitCount < 0 || page < 0) {
						JSONObject error = new JSONObject();
						error.put("code", "300");
						error.put("message", "invalid parameter value(limit or page)");
						return new PluginResult(PluginResult.Status.ERROR, error);
					}

					String query = args.getString(0);

					result = queryPage(query, bindData, limitCount, page);

					String keys[] = result.getKeys();

					for (String key : keys) {

						JSONArray jsArr = new JSONArray();

						for (Object obj : result.getList(key)) {
							jsArr.put(obj);
						}

						jsObj.put(key, jsArr);
					}

					return new PluginResult(PluginResult.Status.OK, jsObj);

				} catch (Exception e) {
					JSONObject error = new JSONObject();
					error.put("code", "1");
					error.put("message", e.getMessage());
					return new PluginResult(Status.ERROR, error);
				}

			} else if (action.equals("beginTransaction")) {

				if (!database.isOpen()) {
					JSONObject error = new JSONObject();
					error.put("code", "200");
					error.put("message", "database is not opened.");
					return new PluginResult(PluginResult.Status.ERROR, error);
				}
				try {

					beginTransaction();
					return new PluginResult(PluginResult.Status.OK);

				} catch (Exception e) {
					// The stack trace is printed, and the exception message is also returned in
					// the error object.
					e.printStackTrace();
					JSONObject error = new JSONObject();
					error.put("code", "1");
					error.put("message", e.getMessage());
					return new PluginResult(Status.ERROR, error);
				}

			} else if (action.equals("commit")) {

				if (!database.isOpen()) {
					JSONObject error = new JSONObject();
					error.put("code", "200");
					error.put("message", "database is not opened.");
					return new PluginResult(PluginResult.Status.ERROR, error);
				}
				// Replays the queue in order. The first query that returns false stops the loop,
				// so the database commit is skipped and the reply is ERROR with "false". An
				// exception skips the commit as well.
				if (pendingQueries != null && pendingQueries.size() > 0) {
					try {

						String query = null;
						Map paramMap = null;
						boolean rtn = false;
						for (int i = 0; i < pendingQueries.size(); i++) {

							query = ((PendingQuery) pendingQueries.get(i)).getSql();
							paramMap = ((PendingQuery) pendingQueries.get(i)).getArgs();

							rtn = database.execute(query, paramMap);
							if (!rtn) {
								rtnStatus = PluginResult.Status.ERROR;
								break;
							}
						}
						rtnMessage = Boolean.toString(rtn);
						pResult = new PluginResult(rtnStatus, rtnMessage);

						if (rtn) {
							database.commit();
						}
					} catch (Exception e) {
						JSONObject error = new JSONObject();
						error.put("code", "1");
						error.put("message", e.getMessage());
						return new PluginResult(Status.ERROR, error);
					} finally {
						// Runs on success, failure and exception alike, so a failed batch cannot
						// be replayed by calling commit again.
						pendingQueries = null;
					}

				} else {
					// With nothing queued, only the database commit runs, and the reply is OK with
					// an empty message.
					try {
						database.commit();

					} catch (Exception e) {
						JSONObject error = new JSONObject();
						error.put("code", "1");
						error.put("message", e.getMessage());
						return new PluginResult(Status.ERROR, error);
					}
				}
			} else if (action.equals("endTransaction")) {

				if (!database.isOpen()) {
					JSONObject error = new JSONObject();
					error.put("code", "200");
					error.put("message", "database is not opened.");
					return new PluginResult(PluginResult.Status.ERROR, error);
				}
				// Follows the same replay rules as commit, but the database's endTransaction is
				// called instead of commit, and only when every queued query returned true. The
				// reply is built at the shared end from rtnStatus and the "true" or "false"
				// message.
				if (pendingQueries != null && pendingQueries.size() > 0) {
					try {
						String query = null;
						Map paramMap = null;
						boolean rtn = false;
						for (int i = 0; i < pendingQueries.size(); i++) {
							query = ((PendingQuery) pendingQueries.get(i)).getSql();
							paramMap = ((PendingQuery) pendingQueries.get(i)).getArgs();
							rtn = database.execute(query, paramMap);
							if (!rtn) {
								rtnStatus = PluginResult.Status.ERROR;
								break;
							}
						}

						rtnMessage = Boolean.toString(rtn);
						if (rtn) {
							database.endTransaction();
						}
					} catch (Exception e) {
						JSONObject error = new JSONObject();
						error.put("code", "1");
						error.put("message", e.getMessage());
						return new PluginResult(Status.ERROR, error);
					} finally {
						pendingQueries = null;
					}

				} else {
					try {

						// Unlike the replay path, this returns OK with no message at all.
						database.endTransaction();
						return new PluginResult(PluginResult.Status.OK);

					} catch (Exception e) {
						e.printStackTrace();
						JSONObject error = new JSONObject();
						error.put("code", "1");
						error.put("message", e.getMessage());
						return new PluginResult(Status.ERROR, error);
					}
				}
			} else if (action.equals("rollback")) {
				if (!database.isOpen()) {
					JSONObject error = new JSONObject();
					error.put("code", "200");
					error.put("message", "database is not opened.");
					return new PluginResult(PluginResult.Status.ERROR, error);
				}
				// queries queued for this transaction are dropped with it
				pendingQueries = null;
				// The queue is cleared before the database call, so it is already empty even if
				// rollback throws.
				try {
					database.rollback();
				} catch (Exception e) {
					e.printStackTrace();
					JSONObject error = new JSONObject();
					error.put("code", "1");
					error.put("message", e.getMessage());
					return new PluginResult(Status.ERROR, error);
				}
			}

			// Reached by openDB, closeDB, execQuery, execQueryList, execTransactionQuery, commit,
			// the replay path of endTransaction, rollback and unmatched actions. Any pResult set
			// earlier is replaced here with the same status and message.
			pResult = new PluginResult(rtnStatus, rtnMessage);

			return pResult;

		} catch (JSONException e) {
			LogUtil.log(TAG, e);
			return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		}
	}

	@Override
	public boolean isSynch(String action) {
		// Every action reports itself as synchronous, regardless of its name.
		return true;
	}

	@Override
	public void setContext(MxpActivity activity) {
		super.setContext(activity);
		// Only the first context supplies the manager; later calls keep the existing instance.
		if (database == null)
			database = DbManager.getInstance(activity);
	}

	/**
	 * 트렌젝션에 사용할 임시 쿼리를 구현하기 위한 클래스
	 */
	final class PendingQuery {
		/**
		 * args stays null when the query was queued without a bind object, and is passed to
		 * database.execute as is.
		 */
		private String sql;
		private Map args;

		public PendingQuery(String sql, Map args) {
			this.sql = sql;
			this.args = args;
		}

		public final String getSql() {
			return sql;
		}

		public final Map getArgs() {
			return args;
		}
	}

}
