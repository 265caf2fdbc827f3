/*
 * Routes chat operations either to one ChatClient for network work or to one ChatDbHelper for
 * local records. Both are built once around a single shared SessionData and session map. A lazily
 * created process-wide instance holds the application context, so activities, the polling service
 * and the restart receiver all see the same config and sessions. Most methods pass straight
 * through. A few combine both sides, such as reading the last stored record before a network
 * query, or storing and broadcasting an evaluation message once the network reports success.
 * getSessions and getConfig return the live shared objects themselves.
 */
package cn.jalsavel.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import chat.client.ChatClient;
import chat.client.SessionData;
import chat.client.listener.InitCallback;
import chat.client.model.ChatMessage;
import chat.client.model.GoodsInfo;
import chat.client.model.VipInfo;
import chat.client.util.Logger;
import chat.client.util.ValueConverter;
import chat.core.callback.ActionCallback;
import chat.core.callback.ChatMessageCallback;
import chat.core.callback.ConnectCallback;
import chat.core.callback.MapCallback;
import chat.core.callback.ProgressCallback;
import chat.core.callback.StringResultCallback;
import chat.core.callback.TextCallback;
import chat.core.callback.UrlCallback;
import chat.core.db.ChatDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The only scheduling done here is through the main-looper handler. Storage calls made by these
 * methods run synchronously on whatever thread calls them.
 */
public class KSSDKManager {
	private Context context;
	private Handler handler;
	private ChatDbHelper storage;
	private ChatClient network;
	private Activity activity;
	/**
	 * This same object is given to ChatClient in the constructor, so assigning a new one to this
	 * field would leave the client holding the old instance.
	 */
	private SessionData config;
	/**
	 * Also given to ChatClient and exposed through getSessions to KSService, which scans it every
	 * second and starts one receive loop per enabled session.
	 */
	private Map<String, SessionData> sessions;
	private static KSSDKManager instance;

	/**
	 * Double-checked lazy creation. Only the first caller's context is used, and it is reduced to
	 * the application context before being kept. Later calls ignore their argument.
	 */
	public static KSSDKManager getInstance(Context context) {
		if(instance == null){
			synchronized (KSSDKManager.class) {
				if(instance == null){
					instance = new KSSDKManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化
	 */
	private KSSDKManager(Context context) {
		this.context = context;
		// Bound to the main looper, so sendPrediction's delayed work runs on the main thread
		// whatever thread calls it.
		this.handler = new Handler(Looper.getMainLooper());
		// Both must exist before the client is constructed below, because the client receives
		// these exact instances.
		this.config = new SessionData();
		this.sessions = new HashMap<>();
		// 初始化存储器
		this.storage = new ChatDbHelper(context);
		// 初始化连接
		this.network = new ChatClient(context, config, sessions);
 	}

	public boolean isShielded(){
		return config.isShielded();
	}

	/**
	 * Any exception from starting the service is logged and swallowed, so callers such as the
	 * restart receiver get no signal that the start failed.
	 */
	public void startKSService(){
		Intent intent = new Intent(context, KSService.class);
		try {
			context.startService(intent);
		} catch (Exception e){
			Log.e("KSSDK", e.getMessage());
		}
	}
	/**
	 * 打开聊天窗口
	 *
	 */
	public void openChatWindow(ActionCallback callback) {
		if(config == null){
			Logger.error("SDK未初始化");
		}
		network.openChatWindow(config, callback);

	}

	public void queryVisitorStatusAndRecords(String compId, ConnectCallback callback){
		// Expects at least two elements. When the first is empty, nothing is queried and the
		// callback completes with nothing saved.
		String[] infoAndRecord = storage.queryLastRecord(compId);
		Logger.log("queryInfoAndRecord:" + infoAndRecord[0] + "," + infoAndRecord[1]);
		if(ValueConverter.isEmpty(infoAndRecord[0])){
			callback.onComplete(false);
			return;
		}
		network.queryVisitorStatusAndRecords(infoAndRecord[0], callback);
	}

	/**
	 * Uses the same stored-record lookup and the same early exit on an empty first element as
	 * queryVisitorStatusAndRecords.
	 */
	public void queryLastChatRecords(String compId, ConnectCallback callback){
		String[] infoAndRecord = storage.queryLastRecord(compId);
		Logger.log("queryInfoAndRecord:" + infoAndRecord[0] + "," + infoAndRecord[1]);
		if(ValueConverter.isEmpty(infoAndRecord[0])){
			callback.onComplete(false);
			return;
		}
		// Passes both stored values, the first and the second element, unlike
		// queryVisitorStatusAndRecords, which passes only the first.
		network.queryLastChatRecords(infoAndRecord[0], infoAndRecord[1], callback);
	}

	/**
	 * KSService's poll tasks call this repeatedly. A task re-posts itself only from the callback's
	 * onSuccess, so polling for a session continues only while the client keeps invoking it.
	 */
	public void receiveMessages(SessionData session, KSService.OnSuccessCallback callback) {
		network.receiveMessages(session, callback);
	}

	/**
	 * 初始化链接
	 *
	 * @param appKey   应用appKey
	 * @param compId   公司id
	 * @param callback 初始化结果
	 */
	public void connectWith(String appKey, String compId, InitCallback callback) {
		// 初始化连接
		network.initSdk(appKey, compId, callback);
	}

	public void transferRobotFormToManual(TextCallback callback) {
		network.transferRobotFormToManual(callback);
	}

	/**
	 * 发送机器人表单反馈
	 *
	 */
	public void submitRobotFormFeedback(String faqId, String type, String formId, StringResultCallback callback) {
		network.submitRobotFormFeedback(faqId, type, formId, callback);
	}

	/**
	 * 保存客服坐席信息
	 *
	 */
	public void saveCustomers(List customers, String compId) {
		storage.saveCustomers(customers, compId);
	}

	/**
	 * 保存消息
	 *
	 */
	public boolean saveMessage(Map info) {
		// Record id, visitor, company and current agent come from the shared config. Sender, type,
		// content, time and local id are read from the map under the keys below. Any exception,
		// including a failed conversion, is logged and yields false; otherwise storage's result is
		// returned.
		try {
			ChatMessage message = new ChatMessage();
			message.setRecId(config.getRecId());
			message.setVisitorId(config.getVisitorId(context));
			message.setCompId(config.getCompId());
			message.setCustomerId(config.getCurCsId());
			message.setSenderName(ValueConverter.toStr(info.get("senderName")));
			message.setRecType(ValueConverter.toInteger(info.get("recType")));
			message.setRecContent(ValueConverter.toStr(info.get("recContent")));
			message.setAddTime(ValueConverter.toStr(info.get("addTime")));
			message.setLocalId(ValueConverter.toStr(info.get("localId")));
			return storage.saveRecord(message);
		} catch (Exception ex) {
			Logger.error(Log.getStackTraceString(ex));
		}
		return false;
	}

	/**
	 * 保存消息
	 *
	 */
	public boolean saveMessageList(List<ChatMessage> messagelist) {
		// An empty list returns false without touching storage. A null list throws here.
		if(messagelist.size() == 0){
			return false;
		}
		return storage.saveRecords(messagelist);
	}

	public void sendUserFeedback(Map feedback) {
		network.sendUserFeedback(feedback);
	}

	public void sendGoodsInfoToService(String goodsId, MapCallback callback) {
		network.sendGoodsInfoToService(goodsId, callback);
	}

	public void sendMessage(String content, MapCallback callback) {
		network.sendMessage(content, callback);
	}

	/**
	 * 发送预测
	 *
	 */
	public void sendPrediction(final String text) {
		// Each call schedules its own send 500 ms later, and earlier pending sends are not
		// cancelled. Three calls 100 ms apart therefore produce three sends, at 500, 600 and 700
		// ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				network.sendPrediction(text);
			}
		}, 500);
	}

	/**
	 * 发送服务评价
	 *
	 */
	public void sendServiceEvaluate(String serviceEvaluate, String serviceEvaluateDesc) {
		// On success the returned message is stored first, then broadcast as a one-element list
		// under the same action name used for received messages.
		network.sendServiceEvaluate(serviceEvaluate, serviceEvaluateDesc, new ChatMessageCallback() {
			@Override
			public void onSuccess(ChatMessage message) {
				storage.saveRecord(message);
				List list = new ArrayList();
				list.add(message);
				Logger.broadcast(context, "ksaction.receiveMessages", list);
			}

			// Failures are dropped: nothing is stored or broadcast.
			@Override
			public void onFailure(String errorMsg) {

			}
		});
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public boolean updateMessage(ChatMessage message, String localId) {
		return storage.updateRecord(message, localId);
	}

	public void cacheSession(SessionData info) {
		network.cacheSession(info);
	}

	public void uploadFile(String filename, String filePath, MapCallback callback) {
		// The client takes the path before the name, the reverse of this method's parameter order.
		network.uploadFile("file", filePath, filename, callback);
	}

	public void uploadImage(String filePath, MapCallback callback) {
		// Images use the same client upload call as voice and differ only in the type string
		// passed.
		network.uploadVoiceFile("image", filePath, callback);
	}

	public void uploadVoice(String filePath, MapCallback callback) {
		network.uploadVoiceFile("voice", filePath, callback);
	}

	public void bindMember(VipInfo vip, UrlCallback callback) {
		network.bindMember(vip, callback);
	}

	public void release() {
		network.endDialog();
	}

	public void deleteMessage(String localId) {
		storage.deleteRecord(localId);
	}

	public void downloadFile(String url, String downloadDir, String fileName) {
		network.downloadFile(url, downloadDir, fileName);
	}

	public void downloadFileWithProgress(String url, String downloadDir, String fileName, ProgressCallback callback) {
		network.downloadFileWithProgress(url, downloadDir, fileName, callback);
	}

	/**
	 * 获取当前浏览商品 html
	 *
	 */
	public void fetchCurrentGoodsHtml(UrlCallback callback) {
		network.fetchCurrentGoodsHtml(String.valueOf(config.getRecId()), callback);
	}

	/**
	 * 获取发送者的头像地址
	 *
	 */
	public String getPortrait(Integer custId) {
		// A null id or any exception during lookup yields an empty string.
		if (custId == null) {
			return "";
		}
		try {
			Map result = config.findCustomer(custId);
			return ValueConverter.toStr(result.get("portrait"));
		}catch (Exception ex) {}
		return "";
	}

	/**
	 * 获取公司logo
	 *
	 */
	public String getCompLogo() {
		return ValueConverter.toStr(getSetting("compLogo"));
	}

	/**
	 * 查找一条指定localId的消息
	 *
	 */
	public ChatMessage findMessage(String localId) {
		return storage.findRecordByLocalId(localId);
	}

	/**
	 * 加载消息列表
	 *
	 */
	public List loadMessages(String addTime) {
			// Each stored record for the config's visitor and company becomes a map keyed recId,
			// customerId, senderName, recType, recContent, addTime, localId and compId. If an
			// exception occurs, the maps built so far are returned, possibly none.
			List<Map> list = new ArrayList<Map>();
			try {
				List<ChatMessage> tempList = storage.queryHistory(config.getVisitorId(context), addTime, String.valueOf(config.getCompId()));
				for(ChatMessage message : tempList){
					Map map = new HashMap();
					map.put("recId", message.getRecId());
					map.put("customerId", message.getCustomerId());
					map.put("senderName", message.getSenderName());
					map.put("recType", message.getRecType());
					map.put("recContent", message.getRecContent());
					map.put("addTime", message.getAddTime());
					map.put("localId", message.getLocalId());
					map.put("compId", message.getCompId());
					list.add(map);
				}
				return list;
			}catch (Exception ex) {}
			return list;
	}
	/**
	 * 获取上传文件路径
	 *
	 */
	public String getFilePath() {
		return ValueConverter.toStr(getSetting("filePath"));
	}

	/**
	 * Shared by getCompLogo and getFilePath. The raw config value is returned, so those callers
	 * convert it to text with ValueConverter.
	 */
	public Object getSetting(String name) {
		return config.getConfigValue(name);
	}
	/**
	 * 获取token
	 *
	 */
	public String getToken() {
		return config.getConversationResult();
	}

	public String getNickName() {
		return config.getNickName();
	}

	/**
	 * 获取当前坐席id
	 *
	 */
	public Integer getSenderFlag() {
		return config.getCurStatus();
	}

	/**
	 * Callers get the live map that ChatClient and KSService also use, not a snapshot.
	 */
	public Map<String, SessionData> getSessions() {
		return sessions;
	}

	/**
	 * 获取配置信息
	 */
	public SessionData getConfig() {
		return config;
	}

	/**
	 * 获取长连接状态
	 */
	public boolean isConnected() {
		// Reflects only the client's readiness, not whether KSService is running.
		return network.isReady();
	}

	/**
	 * 获取未读信息总数
	 */
	public int getUnreadCount() {
		return config.getCount();
	}

	public void sendGoodsConsult(VipInfo vip, GoodsInfo goodsInfo, UrlCallback callback) {
		network.sendGoodsConsult(vip, goodsInfo, callback);
	}

}
