/*
 * Stores chat data in a local SQLite database. It holds SDK and app configuration tables, a
 * dialogRecord table of messages keyed by visitor and company, and a customerInfo table of service
 * agents. saveRecord and saveRecords check recordExists before writing, so duplicates are skipped,
 * and saveRecords commits its inserts in batches. Reads rebuild ChatMessage objects from cursor
 * columns by position, so the column order in each query must match its setters. Customers are
 * upserted by the customerId and compId pair.
 */
package chat.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import chat.client.model.ChatMessage;
import chat.client.util.Logger;
import chat.client.util.ValueConverter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatDbHelper extends SQLiteOpenHelper {

	public ChatDbHelper(Context context) {
		// Schema version 2; a database stored at version 1 goes through onUpgrade instead of
		// onCreate.
		super(context, "ksSdkNew", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建SDK配置表
		db.execSQL("CREATE TABLE sdkConfig (id INTEGER PRIMARY KEY,corePath VARCHAR(100),bsPath VARCHAR(100),filePath VARCHAR(100),compId INTEGER);");
		// 创建应用信息表
		db.execSQL("CREATE TABLE appInfo (id INTEGER PRIMARY KEY,compId INTEGER,appId VARCHAR(100),appName VARCHAR(100),appKey VARCHAR(100),appSecret VARCHAR(100),appIcon VARCHAR(100));");
		// 创建聊天消息表
		db.execSQL("CREATE TABLE dialogRecord (id INTEGER PRIMARY KEY AUTOINCREMENT,recId NUMERIC(16),visitorId VARCHAR(100),compId INTEGER,customerId INTEGER,senderName VARCHAR(100),recType INTEGER,recContent TEXT,addTime DATETIME,localId VARCHAR(50));");

		// 创建客服信息表
		db.execSQL("CREATE TABLE customerInfo (id INTEGER PRIMARY KEY AUTOINCREMENT,compId INTEGER,customerId INTEGER,customerName VARCHAR(100),customerPortrait VARCHAR(500));");
		// 创建客服信息表索引
		db.execSQL("CREATE INDEX index_compId_customerId ON customerInfo(compId,customerId)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// With version 2, only a version-1 database reaches this point. That database lacks
		// customerInfo, so the table and its index are added while the other tables are kept.
		if (newVersion > 1) {
			// 创建客服信息表
			db.execSQL("CREATE TABLE customerInfo (id INTEGER PRIMARY KEY AUTOINCREMENT,compId INTEGER,customerId INTEGER,customerName VARCHAR(100),customerPortrait VARCHAR(500));");
			// 创建客服信息表索引
			db.execSQL("CREATE INDEX index_compId_customerId ON customerInfo(compId,customerId)");
		}
	}

	/**
	 * Returns false when an equal record is already stored; otherwise it inserts and returns true
	 * without checking the insert result.
	 */
	public boolean saveRecord(final ChatMessage chatMessage) {
		final SQLiteDatabase db = getWritableDatabase();
		if (recordExists(db, chatMessage.getRecId(),
				chatMessage.getAddTime(), chatMessage.getSenderName(),
				chatMessage.getRecContent(), chatMessage.getRecType(),
				chatMessage.getLocalId(),
				String.valueOf(chatMessage.getCompId()))) {
			return false;
		}
		insertRecord(db, chatMessage);
		return true;
	}

	/**
	 * Always returns true; rows are matched by the given localId, not by the message's own.
	 */
	public boolean updateRecord(ChatMessage chatMessage, String localId) {
		updateRecord(getWritableDatabase(), chatMessage, localId);
		return true;
	}

	/**
	 * 保存客服信息, 已存在时更新
	 */
	public void saveCustomer(SQLiteDatabase db, String customerId, String compId, String customerName, String customerPortrait) {
		// Upsert keyed by the customerId and compId pair, which the index created with the table
		// covers.
		if (!customerExists(db, customerId, compId)) {
			ContentValues values = new ContentValues();
			values.put("compId", compId);
			values.put("customerId", customerId);
			values.put("customerName", customerName);
			values.put("customerPortrait", customerPortrait);
			db.insert("customerInfo", null, values);
		} else {
			ContentValues values = new ContentValues();
			values.put("compId", compId);
			values.put("customerId", customerId);
			values.put("customerName", customerName);
			values.put("customerPortrait", customerPortrait);
			db.update("customerInfo", values, "customerId=? and compId=?", new String[] { customerId, compId });
		}
	}

	/**
	 * 客服信息是否存在
	 */
	public boolean customerExists(SQLiteDatabase db, String customerId, String compId) {
		// Bad ids only log a warning; the lookup still runs with them.
		if ("null".equals(compId) || "null".equals(customerId) || compId == null || customerId == null) {
			Logger.warn("检测客服信息是否存在, customerId、compId为空", new NullPointerException());
		}
		Cursor cursor = db.rawQuery("select * from customerInfo where customerId=? and compId=?", new String[] { customerId, compId });
		boolean exist = (cursor.getCount() > 0);
		cursor.close();
		return exist;
	}

	/**
	 * 消息记录是否存在
	 */
	public boolean recordExists(SQLiteDatabase db, Long recId, String addTime, String senderName, String recContent, Integer recType, String localId, String compId) {
		Cursor cursor = null;
		if ("null".equals(compId) || compId == null) {
			Logger.warn("保存SDK访客记录compId为空", new NullPointerException());
		}
		// With a localId, a record is identified by recId, localId and compId. Without one, it is
		// identified by recId, addTime, recContent, recType and compId. recId must be non-null in
		// both cases, and recType in the second, because toString is called on them.
		if (ValueConverter.isPresent(localId)) {
			cursor = db.rawQuery("select * from dialogRecord where recId=? and localId=? and compId=?", new String[] { recId.toString(), localId,
					compId });
		} else {
			cursor = db.rawQuery("select * from dialogRecord where recId=? and addTime=? and recContent=? and recType=? and compId=? ", new String[] {
					recId.toString(), addTime, recContent, recType.toString(), compId });
		}
		boolean exist = (cursor.getCount() > 0);
		cursor.close();
		return exist;
	}

	public void deleteRecord(String localId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("dialogRecord", "localId=?", new String[] { localId });
	}

	public ChatMessage findRecordByLocalId(String localId) {
		ChatMessage chatMessage = null;
		SQLiteDatabase db = this.getWritableDatabase();
		// When ValueConverter says localId is not present, null is returned without querying.
		if (!ValueConverter.isPresent(localId)) {
			return chatMessage;
		}
		Cursor cursor = db.rawQuery("select * from dialogRecord where localId=?", new String[] { localId });
		if (cursor.getCount() > 0) {
			chatMessage = new ChatMessage();
			// Positions follow the CREATE TABLE column order, from 1 for recId to 9 for localId;
			// only the first matching row is read.
			cursor.moveToPosition(0);
			chatMessage.setRecId(cursor.getLong(1));
			chatMessage.setVisitorId(cursor.getString(2));
			chatMessage.setCompId(cursor.getInt(3));
			chatMessage.setCustomerId(cursor.getInt(4));
			chatMessage.setSenderName(cursor.getString(5));
			chatMessage.setRecType(cursor.getInt(6));
			chatMessage.setRecContent(cursor.getString(7));
			chatMessage.setAddTime(cursor.getString(8));
			chatMessage.setLocalId(cursor.getString(9));
		}
		cursor.close();
		return chatMessage;
	}

	public List<ChatMessage> queryHistory(String visitorId, String lastTime, String compId) throws Exception {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] params = null;
		List<ChatMessage> chatList = new ArrayList<ChatMessage>();
		StringBuilder sb = new StringBuilder();
		sb.append("select * from(");
		sb.append("select id,recId,customerId,senderName,recType,recContent,addTime,localId,compId from ");
		sb.append("dialogRecord");
		sb.append(" where visitorId=? and compId=?");
		if (ValueConverter.isPresent(lastTime)) {
			// Strict less-than against the normalized lastTime, so passing the oldest loaded
			// addTime fetches the page before it.
			sb.append(" and addTime<datetime(?)");
			params = new String[] { visitorId, compId, lastTime };
		} else {
			params = new String[] { visitorId, compId };
		}
		// The inner query takes the newest 20 rows and the outer one re-sorts them oldest first,
		// with ties broken by id. For example, 30 matching rows return rows 11 to 30 in ascending
		// time.
		sb.append(" order by addTime desc limit ");
		sb.append(20);
		sb.append(" ) order by addTime asc,id asc");
		Logger.info("查询本地聊天记录 visitorId:" + visitorId + "  lastTime:" + lastTime);
		Logger.info("查询本地聊天记录 sql:" + sb.toString());
		Cursor cursor = db.rawQuery(sb.toString(), params);
		ChatMessage chatMessage;
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				chatMessage = new ChatMessage();
				// These indexes follow the inner select list, not the table layout: 1 is recId and
				// 8 is compId; visitorId is not read.
				chatMessage.setRecId(cursor.getLong(1));
				chatMessage.setCustomerId(cursor.getInt(2));
				chatMessage.setSenderName(cursor.getString(3));
				chatMessage.setRecType(cursor.getInt(4));
				chatMessage.setRecContent(cursor.getString(5));
				chatMessage.setAddTime(cursor.getString(6));
				chatMessage.setLocalId(cursor.getString(7));
				chatMessage.setCompId(cursor.getInt(8));
				chatList.add(chatMessage);
			}
		}
		cursor.close();
		return chatList;
	}

	/**
	 * 从本地数据中查询最后一条消息记录的时间和recId
	 */
	public String[] queryLastRecord(String compId) {
		try {
			SQLiteDatabase db = getReadableDatabase();
			// Picks the newest row by addTime, with the highest id breaking ties. Returns two
			// empty strings when the company has no rows, and null if anything throws.
			Cursor c = db.rawQuery("select addTime, recId from dialogRecord where compId=? order by addtime desc,id desc limit 1", new String[] { compId });
			c.moveToFirst();
			String addTime = "";
			String recId = "";
			if (c.getCount() > 0) {
				addTime = c.getString(0);
				recId = c.getString(1);
			}
			c.close();
			return new String[] { addTime, recId };
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * A null list is only logged and null entries are skipped. Each map's custId, nickName and
	 * portrait become customerId, customerName and customerPortrait.
	 */
	public void saveCustomers(List customerList, String compId) {
		if (customerList == null) {
			Log.e("DBHelper", "saveCustomerInfo customerList is null");
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		Map customer;
		for (int i = 0; i < customerList.size(); i++) {
			customer = (Map) customerList.get(i);
			if (customer != null) {
				saveCustomer(db, ValueConverter.toStr(customer.get("custId")), compId, ValueConverter.toStr(customer.get("nickName")),
						ValueConverter.toStr(customer.get("portrait")));
			}
		}
	}

	public void insertRecord(SQLiteDatabase db, ChatMessage chatMessage) {
		ContentValues values = new ContentValues();
		values.put("recId", chatMessage.getRecId());
		values.put("visitorId", chatMessage.getVisitorId());
		values.put("compId", chatMessage.getCompId());
		values.put("customerId", chatMessage.getCustomerId());
		values.put("senderName", chatMessage.getSenderName());
		values.put("recType", chatMessage.getRecType());
		values.put("recContent", chatMessage.getRecContent());
		values.put("addTime", chatMessage.getAddTime());
		values.put("localId", chatMessage.getLocalId());
		db.insert("dialogRecord", null, values);
	}

	/**
	 * Returns true once any insert ran; after an error, only when a batch with inserts was committed.
	 */
	public boolean saveRecords(final List<ChatMessage> chatMessageList) {
		final SQLiteDatabase db = this.getWritableDatabase();
		ChatMessage chatMessage;
		boolean hasNewRecord = false;
		boolean committed = false;
		try {

			db.beginTransaction();

			int i = 0;
			final int batchSize = 50;
			final Iterator<ChatMessage> iterator = chatMessageList.iterator();
			while (iterator.hasNext()) {
				chatMessage = iterator.next();
				if (recordExists(db, chatMessage.getRecId(), chatMessage.getAddTime(), chatMessage.getSenderName(), chatMessage.getRecContent(),
						chatMessage.getRecType(), chatMessage.getLocalId(), String.valueOf(chatMessage.getCompId()))) {
					continue;
				}

				insertRecord(db, chatMessage);

				// A batch is committed when an insert finds i already at 50, and i counts inserts
				// only, not skipped duplicates. Traced: inserts 1 to 50 raise i to 50, and the
				// 51st commits all 51 rows and resets i to 1. After that, each batch holds 50
				// rows.
				if (i >= batchSize) {
					db.setTransactionSuccessful();
					db.endTransaction();
					committed = true;
					db.beginTransaction();
					i = 0;
				}
				i = i + 1;
				hasNewRecord = true;
			}
			// Marks the last open batch for commit; the endTransaction in finally then writes it.
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			// 出错时返回已有的结果: the open batch is rolled back, so only committed batches count.
			hasNewRecord = committed;
		} finally {
			// Without setTransactionSuccessful, as after an exception, this rolls back the open
			// batch, while batches committed earlier stay.
			db.endTransaction();
		}
		return hasNewRecord;
	}

	public void updateRecord(SQLiteDatabase db, ChatMessage chatMessage, String localId) {
		ContentValues values = new ContentValues();
		values.put("recId", chatMessage.getRecId());
		values.put("visitorId", chatMessage.getVisitorId());
		values.put("compId", chatMessage.getCompId());
		values.put("customerId", chatMessage.getCustomerId());
		values.put("senderName", chatMessage.getSenderName());
		values.put("recType", chatMessage.getRecType());
		values.put("recContent", chatMessage.getRecContent());
		values.put("addTime", chatMessage.getAddTime());
		values.put("localId", chatMessage.getLocalId());
		// Concatenation turns a null localId into the text "null", which matches only rows storing
		// that text.
		db.update("dialogRecord", values, "localId=?", new String[] { "" + localId });
	}
}
