/*
 * Wraps a customer-chat HTTP API for an Android app. Most public methods send a form POST through
 * the OkHttpUtils singleton and report the outcome to a callback supplied by the caller, often
 * after writing the response into a SessionData. initSdk fills the default store with company
 * config, credentials and settings from the init endpoint. openChatWindow then gets a conversation
 * id and an agent list for one session and registers that session in the shared map. Most later
 * calls read bsPath, the credential fields and the conversation id back from the store, and return
 * without a request when the config or the id is missing. Some responses start plain threads that
 * save data locally through KSSDKManager.
 */
package chat.client;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.jalsavel.core.KSService;
import cn.jalsavel.core.KSSDKManager;

import chat.client.listener.InitCallback;
import chat.client.model.ChatMessage;
import chat.client.model.ChatResult;
import chat.client.model.GoodsInfo;
import chat.client.model.VipInfo;
import chat.client.task.MessageReceiveTask;
import chat.client.util.Logger;
import chat.client.util.ValueConverter;

import chat.core.callback.ActionCallback;
import chat.core.callback.ConnectCallback;
import chat.core.callback.MapCallback;
import chat.core.callback.ChatMessageCallback;
import chat.core.callback.StringResultCallback;
import chat.core.callback.TextCallback;
import chat.core.callback.ProgressCallback;
import chat.core.callback.UrlCallback;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Works with one default SessionData (store), which most methods read and write. openChatWindow
 * and receiveMessages instead take an explicit session and work on that one.
 */
public class ChatClient {

	private  String devServerUrl = "http://203.0.113.10:8889/OnlineReg";
	/**
	 * Read once from the system property chat.service.url, falling back to a built-in default. The
	 * derived URLs below are fixed when the object is created, so setting the property afterwards
	 * has no effect on this instance.
	 */
	private   String shopUrl = System.getProperty("chat.service.url", "https://chat-service.example");
	
	private String configsPath = "/app/configs/";
	private String initPath = "/app/init";
	/**
	 * Field initializers run in textual order, so devServerUrl, shopUrl and the two path fields
	 * must stay declared above these concatenations; otherwise they would see null.
	 */
	private  String devConfigsUrl = devServerUrl + configsPath;
	private  String shopConfigsUrl = shopUrl + configsPath;
	private  String devInitUrl = devServerUrl + initPath;
	private  String shopInitUrl = shopUrl + initPath;
	
	private  String configUrl = shopConfigsUrl;
	/**
	 * initSdk posts to initUrl, which defaults to the shop variant of the init endpoint.
	 */
	private  String initUrl = shopInitUrl;
	
    private SessionData store;
    private Context context;
	/**
	 * Holds the map given to the constructor itself, not a copy. The put calls in openChatWindow
	 * and cacheSession therefore change the caller's map in place. Keys are the company id as
	 * text, so a later session for the same company replaces the earlier entry.
	 */
	private AtomicReference<Map<String,SessionData>> sessions = new AtomicReference<Map<String, SessionData>>(null);

	/**
	 * OkHttpUtils.initClient replaces the library-wide client with 10-second connect and read
	 * timeouts. Building another ChatClient therefore resets the shared client for every user of
	 * OkHttpUtils, not just this instance.
	 */
	public ChatClient(Context context, SessionData store,Map<String,SessionData> sessions) {
		this.context=context;
		this.store=store;
		this.sessions.set(sessions);
		OkHttpUtils.initClient(new OkHttpClient.Builder().connectTimeout(10000L, TimeUnit.MILLISECONDS).readTimeout(10000L,TimeUnit.MILLISECONDS).build());
	}
	
	/**
	 * Reports only the store's online flag. It does not check whether initSdk has succeeded or
	 * whether a conversation is open.
	 */
	public boolean isReady(){
		return store.isOnline();
	}
	
	/**
	 * 初始化sdk
	 */
	public void initSdk(String appKey,String compId,final InitCallback callback) {
		// First call in the lifecycle: it fills the store with the config (including bsPath) and
		// the compConfig credentials that every later endpoint needs.
		OkHttpUtils.post().url(initUrl)
				.addParams("compId", compId)
				.addParams("appKey", appKey)
				.build().execute(new ChatResultParser() {
			@Override
			public void onError(Call call, Exception e, int i) {
				Logger.log("sdk初始化失败 i:" + i + " e:" + e.getMessage());
				// The int passed as i is the request id from OkHttpUtils, not a server status, so
				// callers get that id as the failure code on transport errors.
				callback.onFailure(i, "sdk初始化失败！");
			}
			
			@Override
			public void onResponse(ChatResult result, int i) {
				Logger.log("sdk初始化结果 i:" + i + "  model:" + result);
				// Success needs both a success flag in the result and a non-empty form map further
				// down; either missing leads to onFailure.
				if(result.isSuccess()){
					Map resultMap = result.getData();
					Map config = (Map) resultMap.get("config");
					Map appInfo = (Map) resultMap.get("form");
					Map appcfgStyle = (Map) resultMap.get("appcfgStyle");
					String shieldWord = ValueConverter.toStr(resultMap.get("shieldVisitorSWWords"));
					// Defaults to 1 and is overwritten only when the value converts to an Integer.
					// For example, "onlineFileNum": 3 stores 3, while a missing or non-numeric
					// value keeps 1.
					int onlineFileNum=1;
					if(ValueConverter.toInteger(resultMap.get("onlineFileNum"))!=null){
						onlineFileNum=ValueConverter.toInteger(resultMap.get("onlineFileNum"));
					}
					// A successful reply with an empty form still counts as failure. Clearing the
					// session key and company config makes later methods that check
					// getCompConfig() for null return early instead of posting half-configured
					// requests.
					if(appInfo==null || appInfo.isEmpty()){
						callback.onFailure(result.getCode(), "sdk初始化失败！");
						store.setSessionKey(null);
						store.setCompConfig(null);
					}else{
						Logger.log("sdk初始化结果 config:" + config);
						Logger.log("sdk初始化结果 appInfo:" + appInfo);
						store.setConfig(config);
						store.setCompConfig(appInfo);
						store.setShieldWords(shieldWord);
						store.setCount(onlineFileNum);
						store.setSettings(appcfgStyle);
						callback.onSuccess();
					}
				}else{
					// Non-success replies report the server code and leave the store untouched.
					callback.onFailure(result.getCode(), "sdk初始化失败！");
				}
			}
		});
	}
	
	/**
	 * 打开聊天窗口
	 */
	public void openChatWindow(final SessionData sto,final ActionCallback callback) {
		// A null session means initSdk never produced one; the caller gets onFailure and no
		// request is sent.
		if (sto == null) {
			Logger.warn("SDK未初始化");
			callback.onFailure();
			return;
		}
		// bsPath comes from the config that initSdk stored. It is the base address for this and
		// for all the dialog endpoints below.
		String url = sto.getConfigValue("bsPath") + "/app/gotoDialog.do";
		final Map config = sto.getCompConfig();
		if (config == null) {
			callback.onFailure();
			return;
		}
		// Sends the company credentials from compConfig together with device and app descriptors.
		// thirdBackUrl is replaced by an empty string when null, so the parameter is always
		// present.
		OkHttpUtils.post().url(url)
				.addParams("compId", ValueConverter.toStr(config.get("compId")))
				.addParams("appId", ValueConverter.toStr(config.get("appId")))
				.addParams("appKey", ValueConverter.toStr(config.get("appKey")))
				.addParams("appSecret", ValueConverter.toStr(config.get("appSecret")))
				.addParams("visitorId", sto.getVisitorId(context))
				.addParams("appEdition","1.9.07")
				.addParams("appName",Logger.getAppName(context))
				.addParams("appVersion",Logger.getAppVersion(context))
				.addParams("appSys",Logger.getOsVersion())
				.addParams("thirdBackUrl", sto.getThirdBackUrl()==null?"":sto.getThirdBackUrl())
				.addParams("appDevice",Logger.getDeviceBrand() + " " + Logger.getDeviceModel())
				.build().execute(new ChatResultParser() {
			@Override
			public void onError(Call call, Exception e, int i) {
				Logger.log("sdk打开聊天窗口失败 i:" + i + " e:" + e.getMessage());
				callback.onFailure();
			}

			@Override
			public void onResponse(ChatResult result, int i) {
				Logger.log("sdk打开聊天窗口结果 i:" + i + "  model:" + result);
				if (result.isSuccess()) {
					Map resultMap = result.getData();

					// The result field is the conversation id. It is stored through
					// setConversationResult and read back by later calls through getRecId.
					String recId = (String) resultMap.get("result");
					Map dialogConfig = (Map) resultMap.get("config");
					Map visitor = (Map) resultMap.get("visitor");
					final List custs = (List) resultMap.get("custs");
					Map vcaInfo = (Map) resultMap.get("vcaInfo");
					// When a virtual assistant is configured, a synthetic agent map is built from
					// its name, robot id and logo, with the name used for both nickName and
					// userName. Inserting it at index 0 makes it the first entry of the agent list
					// that is stored and saved.
					if(vcaInfo!=null) {
						Map vcaCust = new HashMap();
						vcaCust.put("nickName",vcaInfo.get("vcaName"));
						vcaCust.put("userName",vcaInfo.get("vcaName"));
						vcaCust.put("custId",vcaInfo.get("robotId"));
						vcaCust.put("portrait",vcaInfo.get("vcaLogo"));
						custs.add(0,vcaCust);
					}
					// The session is filled in and enabled before it goes into the shared map
					// under its company id, so it is complete by the time it is registered.
					sto.setConversationResult(recId);
					sto.setConfig(dialogConfig);
					sto.setSessionInfo(visitor);
					sto.setCustomers(custs);
					sto.setExtraInfo(vcaInfo);
					sto.setEnabled(true);
					sessions.get().put(String.valueOf(sto.getCompId()),sto);
					//保存客服坐席信息
					 new Thread(new Runnable() {
					 	@Override
					 	public void run() {
					 		 try {
					 			KSSDKManager.getInstance(context).saveCustomers(custs, ValueConverter.toStr(config.get("compId")));
					 		 }catch(Exception e){
					 			Log.e("KSHttp", "saveCustomerInfo", e);
					 		 }
					 	}
					 }).start();
					callback.onSuccess();
				} else {
					// The Toast and onFailure both report the server code; the session is left
					// unmodified on this path.
					Toast.makeText(context, "sdk窗口打开失败【" + result.getCode() + "】", Toast.LENGTH_LONG).show();
					callback.onFailure();
				}
			}
		});
	}
	
	/**
	 * 接收消息
	 */
	public void receiveMessages(final SessionData sto,final KSService.OnSuccessCallback callback) {
		// One polling step. callback.onSuccess is reached on every path: missing data, transport
		// error, and success or failure reply. A caller that schedules the next poll from
		// onSuccess therefore keeps polling.
		String url = sto.getConfigValue("bsPath") + "/app/requestMessage.do";
		final Map config = sto.getCompConfig();
		final String recId = ValueConverter.toStr(sto.getRecId());
		if (config == null || ValueConverter.isEmpty(recId)) {
			// With no config or no conversation id yet, it waits 3 seconds on a background thread
			// before reporting. This throttles a poll loop that would otherwise spin. An
			// interrupted sleep is ignored, and the finally block still calls onSuccess.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (Exception e) {

					} finally {
						callback.onSuccess();
					}
				}
			}).start();
		} else {
			OkHttpUtils.post().url(url)
					.addParams("recId", recId)
					.addParams("compId", ValueConverter.toStr(config.get("compId")))
					.addParams("appId", ValueConverter.toStr(config.get("appId")))
					.addParams("appKey", ValueConverter.toStr(config.get("appKey")))
					.addParams("appSecret", ValueConverter.toStr(config.get("appSecret")))
					.build().execute(new ChatResultParser() {
				@Override
				public void onError(Call call, Exception e, int i) {
					Logger.log("sdk接收消息失败 i:" + i + " e:" + e.getMessage());
					callback.onSuccess();
				}
				 @Override
				public void onResponse(ChatResult result, int i) {
					Logger.log("sdk接收消息结果 i:" + i + "  model:" + result);
					if(result.isSuccess()){
						final List list = result.getList();
						if(list != null && list.size() > 0){
							// MessageReceiveTask is run directly on the callback thread, not
							// started as a thread. Received messages are therefore handled before
							// onSuccess triggers the next poll.
							new MessageReceiveTask(context,sto, list).run();
						}
					}else{
						Toast.makeText(context, "sdk消息接收失败【" + result.getCode() + "】", Toast.LENGTH_LONG).show();
					}
					callback.onSuccess();
				}
			});
		}
	}
	
	/**
	 * 结束对话
	 */
	public void endDialog() {
		// Works on the default store and takes no callback. Missing config or conversation id
		// returns silently, and transport errors are ignored in onError.
		String url = store.getConfigValue("bsPath") + "/app/endDialog.do";
		Map config = store.getCompConfig();
		String recId = ValueConverter.toStr(store.getRecId());
		if (config == null || ValueConverter.isEmpty(recId)) {
			return;
		}
		OkHttpUtils.post().url(url)
				.addParams("recId", recId)
				.addParams("compId", ValueConverter.toStr(config.get("compId")))
				.addParams("appId", ValueConverter.toStr(config.get("appId")))
				.addParams("appKey", ValueConverter.toStr(config.get("appKey")))
				.addParams("appSecret", ValueConverter.toStr(config.get("appSecret")))
				.build().execute(new ChatResultParser() {
			@Override
			public void onResponse(ChatResult result, int i) {
				// Runs on any reply, successful or not: it clears the session info and sets the
				// conversation result to an empty string.
				store.setSessionInfo(null);
				store.setConversationResult("");
				// Loads every locally stored message (null argument) and deletes only those whose
				// recType is 10, matched by their localId. For example, of stored messages with
				// recType 1, 10 and 3, only the middle one is removed.
				List msgs = KSSDKManager.getInstance(context).loadMessages(null);
				for (int k = 0; k < msgs.size(); k++) {
					Map message = (HashMap)msgs.get(k);
					int recType = ValueConverter.toInteger(message.get("recType"));
					if(recType == 10) {
						KSSDKManager.getInstance(context).deleteMessage(ValueConverter.toStr(message.get("localId")));
					}
				}
			}

			@Override
			public void onError(Call call, Exception e, int i) {
			}
		});
	}

	/**
	 * 发送消息
	 */
	public void sendMessage(final String content,final MapCallback callback) {
		//检查是否敏感词
		String shieldWord =store.getShieldWords();
		// Shield words form one string separated by '|'. The pipe is escaped because split takes a
		// regular expression, in which a bare | means alternation. Matching is plain substring
		// containment.
		if(!ValueConverter.isEmpty(shieldWord)){
			String[] vagueWords=shieldWord.split("\\|");
			String keyWord = "";
			boolean flag = false;
			 for(int i=0;i<vagueWords.length;i++){
				 String vagueWord = vagueWords[i];
				 if(content.contains(vagueWord)) {
					 // Collects every matched word, not just the first. For example, words
					 // "abc|xyz" and content "xyzabc" build keyWord "abc,xyz,", and the substring
					 // below trims it to "abc,xyz" for the failure message.
					 keyWord += vagueWord + ",";
		             flag = true;
		         }
		    }
			 if(flag) {
				 // flag is true only after at least one word was appended, so keyWord ends with a
				 // comma and dropping its last character is within bounds. No request is sent for
				 // blocked content.
				 callback.onFailure("当前消息包含屏蔽敏感词【"+keyWord.substring(0, keyWord.length() - 1) + "】,无法成功发送");
				 return;
			 }
		}
		
		String url = store.getConfigValue("bsPath") + "/app/sendMessage.do";
		final Map config = store.getCompConfig();
		Map extra = store.getExtraInfo();
		String recId = ValueConverter.toStr(store.getRecId());
		// Unlike the blocked-word case, this early return never invokes the callback, so the
		// caller gets no result at all.
		if (config == null || ValueConverter.isEmpty(recId)) {
			return;
		}
		// solveStatus defaults to "0". When the extra info stored by openChatWindow exists, its
		// solve_status value is sent instead.
		String solveStatus = "0";
		if(extra!=null){
			solveStatus = ValueConverter.toStr(extra.get("solve_status")); //标识 标记问题是否被解决
		}
		OkHttpUtils.post().url(url)
				.addParams("recId", recId)
				.addParams("compId", ValueConverter.toStr(config.get("compId")))
				.addParams("appId", ValueConverter.toStr(config.get("appId")))
				.addParams("appKey", ValueConverter.toStr(config.get("appKey")))
				.addParams("appSecret", ValueConverter.toStr(config.get("appSecret")))
				.addParams("content", ValueConverter.toStr(content))
				.addParams("solveStatus", solveStatus)
				.build().execute(new ChatResultParser() {
			@Override
			public void onError(Call call, Exception e, int i) {
				Logger.log("sdk发送消息失败 i:" + i + " e:" + e.getMessage());
				callback.onFailure("发送消息失败");
			}

			@Override
			public void onResponse(ChatResult result, int i) {
				Logger.log("sdk发送消息结果 i:" + i + "  model:" + result);
				if(result.isSuccess()) {
					callback.onSuccess(result.getData());
				}else{
					callback.onFailure("发送消息失败");
				}
			}
		});
	}
	
	/**
	 * 发送预测
	 */
	public void sendPrediction(String content){
		// Fire-and-forget: execute(null) registers no callback, so neither the reply nor any error
		// reaches the caller.
		String url = store.getConfigValue("bsPath") + "/app/sendPredicte.do";
		final Map config = store.getCompConfig();
		String recId = ValueConverter.toStr(store.getRecId());
		if (config == null || ValueConverter.isEmpty(recId)) {
			return;
		}
		OkHttpUtils.post().url(url)
				.addParams("recId", recId)
				.addParams("compId", ValueConverter.toStr(config.get("compId")))
				.addParams("appId", ValueConverter.toStr(config.get("appId")))
				.addParams("appKey", ValueConverter.toStr(config.get("appKey")))
				.addParams("appSecret", ValueConverter.toStr(config.get("appSecret")))
				.addParams("content", ValueConverter.toStr(content))
				.build().execute(null);
	}

	/**
	 * 发送机器人表单反馈
	 */
	public void submitRobotFormFeedback(String faqId, String type, String formId,final StringResultCallback callback){
		// formId is sent under the parameter name localId.
		String url = store.getConfigValue("bsPath") + "/app/answerFeedback";
		final Map config = store.getCompConfig();
		String recId = ValueConverter.toStr(store.getRecId());
		if (config == null || ValueConverter.isEmpty(recId)) {
			return;
		}
		Map extra = store.getExtraInfo();
		String solve_status = "0";
		if(extra!=null){
			solve_status = ValueConverter.toStr(extra.get("solve_status"));
		}
		OkHttpUtils.post().url(url)
				.addParams("compId", ValueConverter.toStr(config.get("compId")))
				.addParams("appId", ValueConverter.toStr(config.get("appId")))
				.addParams("appKey", ValueConverter.toStr(config.get("appKey")))
				.addParams("appSecret", ValueConverter.toStr(config.get("appSecret")))
				.addParams("visitorId", store.getVisitorId(context))
				.addParams("recId", recId)
				.addParams("faqId", faqId)
				.addParams("type", type)
				.addParams("solveStatus", solve_status)
				.addParams("localId", formId)
				.build().execute(new ChatResultParser() {
			@Override
			public void onError(Call call, Exception e, int i) {
				Logger.log("sdk机器人表单反馈 i:" + i + " e:" + e.getMessage());
				callback.onFailure(e.getMessage());
			}

			// Any reply, successful or not, is reported as onSuccess("success"). Only transport
			// errors reach onFailure, with the exception message.
			@Override
			public void onResponse(ChatResult result, int i) {
				Logger.log("sdk机器人表单反馈 i:" + i + "  model:" + result);
				callback.onSuccess("success");
			}
		});
	}

	/**
	 * 机器人表单转人工
	 */
	public void transferRobotFormToManual(final TextCallback callback){
		// Returns without invoking the callback when config or conversation id is missing.
		String url = store.getConfigValue("bsPath") + "/app/robotToManualService";
		final Map config = store.getCompConfig();
		String recId = ValueConverter.toStr(store.getRecId());
		if (config == null || ValueConverter.isEmpty(recId)) {
			return;
		}
		OkHttpUtils.post().url(url)
				.addParams("compId", ValueConverter.toStr(config.get("compId")))
				.addParams("appId", ValueConverter.toStr(config.get("appId")))
				.addParams("appKey", ValueConverter.toStr(config.get("appKey")))
				.addParams("appSecret", ValueConverter.toStr(config.get("appSecret")))
				.addParams("visitorId", store.getVisitorId(context))
				.addParams("recId", recId)
				.build().execute(new ChatResultParser() {
			@Override
			public void onError(Call call, Exception e, int i) {
				callback.onFailure(e.getMessage());
				Logger.log("sdk机器人表单转人工 i:" + i + " e:" + e.getMessage());
			}

			@Override
			public void onResponse(ChatResult result, int i) {
				Logger.log("sdk机器人表单转人工 i:" + i + "  model:" + result);
				if(result.isSuccess()){
					callback.onSuccess("success");
				}else{
					// A server rejection is reported as the message with the code appended
					// directly after it, for example "busyerrorCode:7".
					callback.onFailure(result.getMessage()+"errorCode:"+result.getCode());
				}
			}
		});
	}
	
	/**
	 * 查询访客状态和对话记录
	 */
	public void queryVisitorStatusAndRecords(final String addTime,final ConnectCallback callback) {
		// Sends addTime through unchanged with the current conversation id. On success it both
		// refreshes the session info and saves the returned records locally.
		String url = store.getConfigValue("bsPath") + "/app/queryInfoAndRecord.do";
		Map config = store.getCompConfig();
		final String recId = ValueConverter.toStr(store.getRecId());
		if(config==null || ValueConverter.isEmpty(recId)){
			return;
		}
		OkHttpUtils.post().url(url)
				.addParams("recId", recId)
				.addParams("compId", ValueConverter.toStr(config.get("compId")))
				.addParams("appId", ValueConverter.toStr(config.get("appId")))
				.addParams("appKey", ValueConverter.toStr(config.get("appKey")))
				.addParams("appSecret", ValueConverter.toStr(config.get("appSecret")))
				.addParams("addTime", addTime)
				.build().execute(new ChatResultParser() {
			@Override
			public void onError(Call call, Exception e, int i) {
				Logger.log("sdk查询访客状态和对话记录 i:" + i + " e:" + e.getMessage());
				callback.onFailure(e.getMessage());
			}
			@Override
			public void onResponse(ChatResult result, int i) {
				Logger.log("sdk查询访客状态和对话记录 i:" + i + "  model:" + result);
				if(result.isSuccess()){
					Map resultMap = result.getData();
					final Map viInfo = (Map)resultMap.get("viInfo");
					final List list = (List) resultMap.get("viRecords");
					// Work moves to a new thread. As a result, updateSessionInfo, the batch save
					// and callback.onComplete all run off the callback thread, and onComplete gets
					// the boolean result of saveMessageList.
					new Thread(new Runnable() {
						@Override
						public void run() {
							store.updateSessionInfo(viInfo);
							final List<ChatMessage> recs = new ArrayList<ChatMessage>();
							// Each record map is converted field by field into a ChatMessage.
							// visitorId comes from the store, not from the record, so every saved
							// message carries the current visitor.
							for(Object arrayInfo:list){
								ChatMessage info = new ChatMessage();
								Map infoMap = (Map)arrayInfo;
								Long recId = ValueConverter.toLong(infoMap.get("recId"));
								String addTime = ValueConverter.toStr(infoMap.get("addTime"));
								final String senderName = ValueConverter.toStr(infoMap.get("senderName"));
								final String recContent = ValueConverter.toStr(infoMap.get("recContent"));
								final Integer recType = ValueConverter.toInteger(infoMap.get("recType"));
								info.setCompId(ValueConverter.toInteger(infoMap.get("compId")));
								info.setSenderId(ValueConverter.toInteger(infoMap.get("senderId")));
								info.setRecId(recId);
								info.setVisitorId(store.getVisitorId(context));
								info.setRecType(recType);
								info.setRecContent(recContent);
								info.setSenderName(senderName);
								info.setAddTime(addTime);
								info.setLocalId(ValueConverter.toStr(infoMap.get("localId")));
								recs.add(info);
							}
							boolean success = KSSDKManager.getInstance(context).saveMessageList(recs);
							callback.onComplete(success);
						}
					}).start();
				}else{
					Toast.makeText(context, "sdk查询访客状态和对话记录失败【"	+ result.getCode() + "】", Toast.LENGTH_LONG).show();
					callback.onFailure(result.getMessage());
				}
			}
		});
	}
	
	/**
	 * 查询上次对话记录
	 */
	public void queryLastChatRecords(final String lastTime,final String lastRecId,final ConnectCallback callback) {
		// Same endpoint as queryVisitorStatusAndRecords. It differs in using the caller's
		// lastRecId and lastTime instead of the store's conversation id, and in leaving session
		// info unchanged.
		String url = store.getConfigValue("bsPath") + "/app/queryInfoAndRecord.do";
		Map config = store.getCompConfig();
		Logger.log("sdk查询上次对话记录lastTime:" + lastTime + "  lastRecId:" + lastRecId + "info："+ ValueConverter.toStr(config));
		final String recId = ValueConverter.toStr(lastRecId);
		if(config==null || ValueConverter.isEmpty(recId)){
			return;
		}
		OkHttpUtils.post().url(url)
				.addParams("recId", recId)
				.addParams("compId", ValueConverter.toStr(config.get("compId")))
				.addParams("appId", ValueConverter.toStr(config.get("appId")))
				.addParams("appKey", ValueConverter.toStr(config.get("appKey")))
				.addParams("appSecret", ValueConverter.toStr(config.get("appSecret")))
				.addParams("addTime", lastTime)
				.build().execute(new ChatResultParser() {
			@Override
			public void onError(Call call, Exception e, int i) {
				Logger.log("sdk查询上次对话记录 i:" + i + " e:" + e.getMessage());
				callback.onFailure(e.getMessage());
			}
			@Override
			public void onResponse(ChatResult result, int i) {
				Logger.log("sdk查询上次对话记录 i:" + i + "  model:" + result);
				if(result.isSuccess()){
					Map resultMap = result.getData();
					final Map viInfo = (Map)resultMap.get("viInfo");
					final List records = (List) resultMap.get("viRecords");
					// Records are converted and saved in one batch on a new thread, exactly as in
					// queryVisitorStatusAndRecords; onComplete gets the save result from that
					// thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							final List<ChatMessage> recs = new ArrayList<ChatMessage>();
			            	for (Object arrayInfo : records) {
			            		ChatMessage info = new ChatMessage();
			            		Map infoMap = (Map)arrayInfo;
			            		Long recId = ValueConverter.toLong(infoMap.get("recId"));
			            		String addTime = ValueConverter.toStr(infoMap.get("addTime"));
			            		final String senderName = ValueConverter.toStr(infoMap.get("senderName"));
			            		final String recContent = ValueConverter.toStr(infoMap.get("recContent"));
			            		final Integer recType =  ValueConverter.toInteger(infoMap.get("recType"));
			            		info.setCompId(ValueConverter.toInteger(infoMap.get("compId")));
			            		info.setSenderId(ValueConverter.toInteger(infoMap.get("senderId")));
			            		info.setRecId(recId);
			            		info.setVisitorId(store.getVisitorId(context));
			            		info.setRecType(recType);
			            		info.setRecContent(recContent);
			            		info.setSenderName(senderName);
			            		info.setAddTime(addTime);
			            		info.setLocalId(ValueConverter.toStr(infoMap.get("localId")));
			            		recs.add(info);
							}
							boolean success = KSSDKManager.getInstance(context).saveMessageList(recs);
							callback.onComplete(success);
						}
					}).start();
				}else{
					// A non-success code is logged and reported as a failure.
					Logger.log("sdk查询上次对话记录失败【" + result.getCode() + "】");
					callback.onFailure(result.getMessage());
				}
			}
		});
	}
	
	/**
	 * 发送服务评价
	 */
	public void sendServiceEvaluate(final String serviceEvaluate,String serviceEvaluateDesc,final ChatMessageCallback callback) {
		// On success the evaluation is not saved here. Instead, a local ChatMessage describing it
		// is handed to the caller.
		String url = store.getConfigValue("bsPath") + "/app/sendServiceEvaluate.do";
		final Map config = store.getCompConfig();
		String recId = ValueConverter.toStr(store.getRecId());
		if(config==null || ValueConverter.isEmpty(recId)){
			return;
		}
		OkHttpUtils.post().url(url)
				.addParams("recId", recId)
				.addParams("compId", ValueConverter.toStr(config.get("compId")))
				.addParams("appId", ValueConverter.toStr(config.get("appId")))
				.addParams("appKey", ValueConverter.toStr(config.get("appKey")))
				.addParams("appSecret", ValueConverter.toStr(config.get("appSecret")))
				.addParams("serviceEvaluate", serviceEvaluate)
				.addParams("serviceEvaluateDesc", serviceEvaluateDesc)
				.build().execute(new ChatResultParser() {
			@Override
			public void onError(Call call, Exception e, int i) {
				Logger.log("sdk发送服务评价 i:" + i + " e:" + e.getMessage());
				Toast.makeText(context, "sdk发送服务评价失败", Toast.LENGTH_LONG).show();
				// Transport errors show a Toast and call onFailure with null. A non-success reply
				// further down shows a Toast only and never calls the callback.
				callback.onFailure(null);
			}

			@Override
			public void onResponse(ChatResult result, int i) {
				Logger.log("sdk发送服务评价 i:" + i + "  model:" + result);
				if(result.isSuccess()){
					Map resultMap = result.getData();
					ChatMessage info = new ChatMessage();
					info.setRecId(store.getRecId());
					info.setVisitorId(store.getVisitorId(context));
					info.setAddTime(ValueConverter.toStr(resultMap.get("addTime")));
					// recType 3 together with the marker content below is how this client labels a
					// successful evaluation message. addTime comes from the reply, and the ids
					// come from the store and config.
					info.setRecType(3);
					info.setCompId(ValueConverter.toInteger(config.get("compId")));
					// The rating is wrapped between fixed markers. For example, serviceEvaluate
					// "5" gives the content ┣sdk_content_valuate_success§5┫.
					info.setRecContent("┣sdk_content_valuate_success§"+serviceEvaluate+"┫");
					callback.onSuccess(info);
				}else{
					Toast.makeText(context, "sdk发送服务评价失败【" + result.getCode()+ "】", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * 发送商品咨询
	 */
	public void sendGoodsConsult(final VipInfo vip,final GoodsInfo goodsInfo,final  UrlCallback callback) {
		// GoodsInfo and VipInfo are serialized to JSON strings with fastjson and sent as ordinary
		// form parameters next to the credentials and device descriptors.
		String url = store.getConfigValue("bsPath") + "/app/ecGoodsConsult.do";
		String goodString = JSON.toJSONString(goodsInfo);
		final Map config = store.getCompConfig();
		if (config == null) {
			callback.onFailure("SDK初始化失败");
			return;
		}
		// No conversation id is needed here; only a missing company config stops the request, and
		// that case calls onFailure.
		final String vipInfo = JSON.toJSONString(vip);
		OkHttpUtils.post().addHeader("Content-Type","application/json").url(url)
				.addParams("compId", ValueConverter.toStr(config.get("compId")))
				.addParams("appId", ValueConverter.toStr(config.get("appId")))
				.addParams("goodsInfo", ValueConverter.toStr(goodString))
				.addParams("appSecret", ValueConverter.toStr(config.get("appSecret")))
				.addParams("visitorId", store.getVisitorId(context))
				.addParams("vipInfo", vipInfo)
				.addParams("appEdition","1.9.07")
				.addParams("appName",Logger.getAppName(context))
				.addParams("appVersion",Logger.getAppVersion(context))
				.addParams("appSys",Logger.getOsVersion())
				.addParams("appDevice",Logger.getDeviceBrand() + " " + Logger.getDeviceModel())
				.build().execute(new ChatResultParser() {
			@Override
			public void onError(Call call, Exception e, int i) {
				callback.onFailure("sdk发送商品咨询结果失败 i:" + i + " e:" + e.getMessage());
			}
			
			@Override
			public void onResponse(ChatResult model, int i) {
				Logger.log("sdk发送商品咨询结果 i:" + i + "  model:" + model);
				String call="";
				// Both outcomes go to onSuccess: "success" after storing the reply as session
				// info, or the server message otherwise. Callers must inspect the string, since
				// onFailure is used only for missing config and transport errors.
				if(model.isSuccess()){
					store.setSessionInfo(model.getData());
					call="success";
				}else{
					call=model.getMessage();
				}
				
				callback.onSuccess(call);
			}
		});
	}

	/**
	 * 商品信息发送给客服
	 */
	public void sendGoodsInfoToService(String goodsId, final MapCallback callback) {
		// Sends the current conversation id without checking it, so it may be sent empty when no
		// dialog is open.
		String url = store.getConfigValue("bsPath") + "/sdk/app/sendGoodsInfoToCustomer";
		final Map config = store.getCompConfig();
		if (config == null) {
			callback.onFailure("SDK初始化失败");
			return;
		}
		String recId = ValueConverter.toStr(store.getRecId());
		OkHttpUtils.post().addHeader("Content-Type","application/json").url(url)
				.addParams("compId", ValueConverter.toStr(config.get("compId")))
				.addParams("recId", recId)
				.addParams("goodsId", goodsId)
				.build().execute(new ChatResultParser() {
			@Override
			public void onError(Call call, Exception e, int i) {
				callback.onFailure("sdk发送商品信息给客服结果失败 i:" + i + " e:" + e.getMessage());
			}
			@Override
			public void onResponse(ChatResult result, int i) {
				Logger.log("sdk发送商品信息给客服结果成功 i:" + i + "  model:" + result);
				if(result.isSuccess()){
					callback.onSuccess(result.getData());
				}else{
					callback.onFailure("fail");
				}
			}
		});
	}
	
	/**
	 * 获取当前浏览商品 html
	 */
	public void fetchCurrentGoodsHtml(String goodsId,final UrlCallback callback) {
		String url = store.getConfigValue("bsPath") + "/sdk/app/getCurrentViewGoodsInfo";
		final Map config = store.getCompConfig();
		if (config == null) {
			callback.onFailure("SDK初始化失败");
			return;
		}
		// The goods id is sent under the parameter name recId.
		OkHttpUtils.post().addHeader("Content-Type","application/json").url(url)
				.addParams("compId", ValueConverter.toStr(config.get("compId")))
				.addParams("recId", goodsId)
				.build().execute(new ChatResultParser() {
			@Override
			public void onError(Call call, Exception e, int i) {
				callback.onFailure("sdk获取当前浏览商品html结果失败 i:" + i + " e:" + e.getMessage());
			}

			@Override
			public void onResponse(ChatResult result, int i) {
				Logger.log("sdk获取当前浏览商品html i:" + i + "  model:" + result);
				String call="";
				if (result.isSuccess()) {
					// On success the value passed on is the toString of the reply data's json
					// entry. On a rejection it is the server message; both go through onSuccess.
					call=result.getData().get("json").toString();
				} else {
					call=result.getMessage();
				}
				callback.onSuccess(call);
			}
		});
	}


	/**
	 * 绑定会员
	 */
	public void bindMember(final VipInfo vip, final UrlCallback callback) {
		// Binds the serialized VipInfo to the visitor and stores the reply as session info on
		// success.
		String url = store.getConfigValue("bsPath") + "/app/ecBindVip.do";
		String vipInfo = JSON.toJSONString(vip);
		final Map config = store.getCompConfig();
		if (config == null) {
			callback.onFailure("SDK初始化失败");
			return;
		}
		OkHttpUtils.post().addHeader("Content-Type","application/json").url(url)
				.addParams("compId", ValueConverter.toStr(config.get("compId")))
				.addParams("appId", ValueConverter.toStr(config.get("appId")))
				.addParams("vipInfo", ValueConverter.toStr(vipInfo))
				.addParams("appSecret", ValueConverter.toStr(config.get("appSecret")))
				.addParams("visitorId", store.getVisitorId(context))
				.addParams("appEdition","1.9.07")
				.addParams("appName",Logger.getAppName(context))
				.addParams("appVersion",Logger.getAppVersion(context))
				.addParams("appSys",Logger.getOsVersion())
				.addParams("appDevice",Logger.getDeviceBrand() + " " + Logger.getDeviceModel())
				.build().execute(new ChatResultParser() {
			@Override
			public void onError(Call call, Exception e, int i) {
				String text="sdk绑定会员结果失败 i:" + i + " e:" + e.getMessage();
				Logger.log(text);
				callback.onFailure(text);
			}

			@Override
			public void onResponse(ChatResult result, int i) {
				Logger.log("sdk绑定会员结果 i:" + i + "  model:" + result);
				String call="";
				if (result.isSuccess()) {
					store.setSessionInfo(result.getData());
					call="success";
				} else {
					// A null server message becomes "fail", so onSuccess always receives a
					// non-null string on this path.
					call=(result.getMessage()==null?"fail":result.getMessage());
				}
				
				callback.onSuccess(call);
			}
		});
	}

	/**
	 * 下载文件
	 */
	public void downloadFile(String url, String downloadDir, String fileName){
		// FileCallBack writes the body to downloadDir/fileName. Both outcomes are ignored, so the
		// caller learns nothing about completion or failure.
		OkHttpUtils.get().url(url)
				.build()
				.execute(new FileCallBack(downloadDir,fileName) {
					@Override
					public void onError(Call call, Exception e, int i) {
					}
					@Override
					public void onResponse(File file, int i) {

					}

				});
	}

	public void downloadFileWithProgress(String url, String downloadDir, String fileName,final ProgressCallback progress){
		OkHttpUtils.get().url(url)
				.build()
				.execute(new FileCallBack(downloadDir, fileName) {
					@Override
					public void inProgress(float value, long total, int id) {
						super.inProgress(value, total, id);
						progress.onProgress(value,total,id);
					}

					@Override
					public void onError(Call call, Exception e, int i) {
						progress.onFailure();
					}

					@Override
					public File parseNetworkResponse(Response response, int id) throws Exception {
						return super.parseNetworkResponse(response, id);
					}

					@Override
					public void onResponse(File file, int i) {
						// Completion is signalled as progress 1 of 1, not by a separate callback.
						// A ProgressCallback must treat that value as "done".
						progress.onProgress(1,1,i);
					}

				});
	}
	
	/**
	 * 缓存session
	 */
	public void cacheSession(SessionData session){
		// Registers the session under its company id as text, replacing any session already stored
		// for that company, the same key scheme that openChatWindow uses.
		sessions.get().put(String.valueOf(session.getCompId()),session);
	}
	
	/**
	 * 上传文件
	 */
	public void uploadFile(String reqType, String filePath,String fileName,final MapCallback callback){
		// Uploads the file at filePath as a multipart part named file, with fileName as the part's
		// file name. reqType is passed as the type field, and the callback is skipped when there
		// is no config or conversation id.
		String url = store.getConfigValue("bsPath")+"/app/uploadFile.do";
		final Map config = store.getCompConfig();
		String recId = ValueConverter.toStr(store.getRecId());
		if(config==null || ValueConverter.isEmpty(recId)){
			return;
		}
		
		OkHttpUtils.post().url(url)
				.addParams("type", reqType)
				.addParams("recId", recId)
				.addParams("compId", ValueConverter.toStr(config.get("compId")))
				.addParams("appId", ValueConverter.toStr(config.get("appId")))
				.addParams("appKey", ValueConverter.toStr(config.get("appKey")))
				.addParams("appSecret", ValueConverter.toStr(config.get("appSecret")))
				.addFile("file", fileName, new File(filePath))
				.build().execute(new ChatResultParser() {
			@Override
			public void onError(Call call, Exception e, int i) {
				Logger.log("sdk发送文件失败 i:" + i + " e:" + e.getMessage());
				callback.onFailure("发送文件失败");
			}

			@Override
			public void onResponse(ChatResult result, int i) {
				Logger.log("sdk发送文件结果 i:" + i + "  model:" + result);
				if (result.isSuccess()) {
					callback.onSuccess(result.getData());
				} else {
					Toast.makeText(context, "sdk文件上传失败【" + result.getCode() + "】", Toast.LENGTH_LONG).show();
					callback.onFailure("发送文件失败");
				}
			}
		});
	}

	/**
	 * 上传语音
	 */
	public void uploadVoiceFile(String reqType, String filePath,final MapCallback callback) {
		String url = store.getConfigValue("bsPath")+"/app/uploadFile.do";
		final Map config = store.getCompConfig();
		String recId = ValueConverter.toStr(store.getRecId());
		if(config==null || ValueConverter.isEmpty(recId)){
			return;
		}

		// Same endpoint and fields as uploadFile, but the part's file name is always file.amr,
		// whatever name the local file has.
		OkHttpUtils.post().url(url)
				.addParams("type", reqType)
				.addParams("recId", recId)
				.addParams("compId", ValueConverter.toStr(config.get("compId")))
				.addParams("appId", ValueConverter.toStr(config.get("appId")))
				.addParams("appKey", ValueConverter.toStr(config.get("appKey")))
				.addParams("appSecret", ValueConverter.toStr(config.get("appSecret")))
				.addFile("file", "file.amr", new File(filePath))
				.build().execute(new ChatResultParser() {
			@Override
			public void onError(Call call, Exception e, int i) {
				Logger.log("sdk发送文件失败 i:" + i + " e:" + e.getMessage());
				callback.onFailure("发送文件失败");
			}

			@Override
			public void onResponse(ChatResult result, int i) {
				Logger.log("sdk发送文件结果 i:" + i + "  model:" + result);
				if (result.isSuccess()) {
					callback.onSuccess(result.getData());
				} else {
					Toast.makeText(context, "sdk文件上传失败【" + result.getCode() + "】", Toast.LENGTH_LONG).show();
					callback.onFailure("发送文件失败");
				}
			}
		});
	}

	/**
	 * 用户反馈
	 */
	public void sendUserFeedback(final Map feedback) {
		// Reports every outcome only through Toasts, since no callback is taken. The feedback map
		// must contain linkman and content entries; absent ones are converted by
		// ValueConverter.toStr.
		String url = store.getConfigValue("bsPath") + "/app/sendLeaveWord.do";
		final Map config = store.getCompConfig();
		if (config == null) {
			Toast.makeText(context, "sdk用户反馈失败", Toast.LENGTH_LONG).show();
			return;
		}
		// Requires only the company config, not an open conversation, so feedback can be sent
		// before any dialog exists.
		OkHttpUtils.post().url(url)
				.addParams("compId", ValueConverter.toStr(config.get("compId")))
				.addParams("appId", ValueConverter.toStr(config.get("appId")))
				.addParams("appKey", ValueConverter.toStr(config.get("appKey")))
				.addParams("appSecret", ValueConverter.toStr(config.get("appSecret")))
				.addParams("visitorId", store.getVisitorId(context))
				.addParams("linkman", ValueConverter.toStr(feedback.get("linkman")))
				.addParams("content", ValueConverter.toStr(feedback.get("content")))
				.build().execute(new ChatResultParser() {
			@Override
			public void onError(Call call, Exception e, int i) {
				Logger.log("sdk用户反馈 i:" + i + " e:" + e.getMessage());
				Toast.makeText(context, "sdk用户反馈失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onResponse(ChatResult result, int i) {
				Logger.log("sdk用户反馈 i:" + i + "  model:" + result);
				if(result.isSuccess()) {
					Toast.makeText(context,"提交成功，感谢您的反馈！", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(context, "sdk用户反馈失败【" + result.getCode() + "】", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
}
