package com.cyrano.modules.speech;

import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import j.j.a.b_2;
import j.j.a.c_2;
import j.j.a.e_2;
import j.j.a.g_2;
import j.j.a.j_2;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 语音
 */
public class SpeechModule extends ReactContextBaseJavaModule {

    /**
     * Static and overwritten by every constructed module.
     */
    private static ReactApplicationContext reactContext;
    private static String TAG = "SpeechModule";
    //语音听写
    private g_2 mIat;
    //语音听写UI
    private j.j.a.p.a_2 mIatDialog;
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults;

    /**
     * Callback from the latest startSpeech. A JS callback may be invoked once: with an init or
     * recognition error, or with the whole text at the last result chunk.
     */
    private Callback callback;

    public SpeechModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "SpeechModule";
    }

    /**
     * 获取语音识别结果
     *
     * @param results 原始结果
     */
    private String getSpeechResult(c_2 results) {
        // Empty when the chunk's JSON cannot be parsed. An empty string is then stored for it.
        String text = parseIatResult(results.a());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.a());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A repeated sn replaces that chunk's earlier text. If the JSON fails to parse, sn stays
        // null and all such chunks share the null key.
        mIatResults.put(sn, text);

        // LinkedHashMap keeps arrival order. Chunks with sn 1 "你好" and sn 2 "世界" give "你好世界". This
        // requires startSpeech to have created the map.
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        return resultBuffer.toString();
    }

    /**
     * 语音识别结果解析
     *
     * @param json 结果
     */
    private String parseIatResult(String json) {
        // Expects {"ws":[{"cw":[{"w":...}]}]}. A parse error stops the loop and returns whatever
        // text was gathered before it.
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    @ReactMethod
    public void autoInit() {
        j_2.k(reactContext, "appid=YOUR_APP_ID");
    }

    public void initRecognizerDialog() {
        //创建语音听写对象
        mIatDialog = new j.j.a.p.a_2(reactContext, mInitListener);
        mIatDialog.b("cloud_grammar", null);
        // 清空参数
        mIatDialog.b("subject", null);
        // 设置听写引擎
        mIatDialog.b("engine_type", "cloud");
        // 设置返回结果格式
        mIatDialog.b("result_type", "json");
        // 设置语言
        mIatDialog.b("language", "zh_cn");
        // 设置语言区域
        mIatDialog.b("accent", "mandarin");
        // 设置语音前端点:静音超时时间，单位ms，即用户多长时间不说话则当做超时处理
        mIatDialog.b("vad_bos", "5000");
        // 设置语音后端点:后端点静音检测时间，单位ms，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIatDialog.b("vad_eos", "1000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIatDialog.b("asr_ptt", "0");
        // 设置音频保存格式和路径
        mIatDialog.b("audio_format", "wav");
        // Audio is saved as msc/iat.wav under the app's external files directory.
        mIatDialog.b("asr_audio_path", reactContext.getExternalFilesDir("msc").getAbsolutePath() + "/iat.wav");
        // 显示听写对话框
        mIatDialog.a(mRecognizerDialogListener);
        mIatDialog.show();
    }

    public void initSpeechRecognizer() {
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        mIat = g_2.i(reactContext, mInitListener);

        // 清空参数
        mIat.d("cloud_grammar", null);

        // 清空参数
        mIat.d("subject", null);
        mIat.d("params", null);
        // 设置听写引擎
        mIat.d("engine_type", "cloud");
        // 设置返回结果格式
        mIat.d("result_type", "json");
        // 设置语言
        mIat.d("language", "zh_cn");
        // 设置语言区域
        mIat.d("accent", "mandarin");
        // 设置语音前端点:静音超时时间，单位ms，即用户多长时间不说话则当做超时处理
        mIat.d("vad_bos", "5000");
        // 设置语音后端点:后端点静音检测时间，单位ms，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.d("vad_eos", "1000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.d("asr_ptt", "0");
        // 设置音频保存格式和路径
        mIat.d("audio_format", "wav");
        mIat.d("asr_audio_path", reactContext.getExternalFilesDir("msc").getAbsolutePath() + "/iat.wav");
        int ret = mIat.l(mRecognizerListener);
        // Only a nonzero ret is reported here, unless an init failure already spent the callback.
        // With zero, later reporting is left to mRecognizerListener.
        if (callback != null && ret != 0) {
            callback.invoke(false, "听写失败，错误码：" + ret);
        }
    }

    @ReactMethod
    public void startSpeech(boolean dialog, Callback callback) {
        // Set before init, so the init listener reports to this call's callback.
        this.callback = callback;
        // A fresh map per session keeps text from earlier sessions out of the joined result.
        mIatResults = new LinkedHashMap<>();
        if (dialog) {
            initRecognizerDialog();
        } else {
            initSpeechRecognizer();
        }
    }

    @ReactMethod
    public void stopSpeech() {
        // Either object may be null if its mode was never started.
        if (null != mIat) {
            // 停止录音
            mIat.m();
            // 取消本次Session
            mIat.a();
        }
        if (null != mIatDialog) {
            mIatDialog.dismiss();
        }
    }

    private j.j.a.p.b_2 mRecognizerDialogListener = new j.j.a.p.b_2() {

        @Override
        public void b(c_2 result, boolean isLast) {
            Log.d(TAG, result.a());
            // Every chunk is gathered; the last one sends the full text accumulated so far.
            String text = getSpeechResult(result);
            if (callback != null && isLast) {
                callback.invoke(true, text);
            }
        }

        @Override
        public void a(e_2 error) {
            if (callback != null) {
                callback.invoke(false, error.c(true));
            }
        }
    };

    /**
     * 听写监听器
     */
    private b_2 mRecognizerListener = new b_2() {

        @Override
        public void d() {
            Log.d(TAG, "onBeginOfSpeech");
        }

        @Override
        public void f() {
            Log.d(TAG, "onEndOfSpeech");
        }

        @Override
        public void b(c_2 result, boolean isLast) {
            Log.d(TAG, result.a());
            // Every chunk is gathered; only the last one fires the callback.
            if (isLast) {
                Log.d(TAG, "onResult 结束");
            }
            String text = getSpeechResult(result);
            if (callback != null && isLast) {
                callback.invoke(true, text);
            }
        }

        @Override
        public void a(e_2 error) {
            // In non-dialog mode errors are only logged and never reach the callback.
            Log.d(TAG, "onError " + error.c(true));
        }

        @Override
        public void e(int volume, byte[] data) {
            Log.d(TAG, "当前正在说话，音量大小 = " + volume + " 返回音频数据 = " + data.length);
        }

        @Override
        public void c(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * 初始化监听
     */
    private j.j.a.a_2 mInitListener = new j.j.a.a_2() {

        @Override
        public void a(int code) {
            if (callback != null && code != 0) {
                // Code 0 is success and leaves the callback for the result. Any other code is
                // reported as a failure with that code, which spends the callback.
                callback.invoke(false, "初始化失败，错误码：" + code);
                callback = null;
            }
        }
    };
}
