/*
 * Keeps a receive loop running for every enabled session in the manager's shared map. A checker on
 * this service's handler scans the map every second. For each enabled session that is not yet
 * online, it marks the session online, caches it and posts a PollTask. Each PollTask asks the
 * manager to receive messages and re-posts itself after every success. The stopped flag, set by
 * onDestroy or onUnbind, ends both loops: the checker stops rescheduling, and each task marks its
 * session offline on its next success.
 */
package cn.jalsavel.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import chat.client.SessionData;
import chat.client.util.Logger;

import java.util.Map;

public class KSService extends Service {
    private KSSDKManager manager;
    public static String packageName = "com.jalsavel.cn";
    private Context context;
    private Handler handler;
    private boolean stopped = false;

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            Map<String,  SessionData> sessions = KSSDKManager.getInstance(context).getSessions();
            if(!stopped){
                for(String comId : sessions.keySet()) {
                    SessionData info = sessions.get(comId);
                    // Marking the session online before posting keeps the next scan, one second
                    // later, from starting a second task for the same session.
                    if(info != null && info.isEnabled() && !info.isOnline()){
                        info.setOnline(true);
                        KSSDKManager.getInstance(context).cacheSession(info);
                        PollTask task = new PollTask(info);
                        handler.postDelayed(task, 500);
                    }
                }
                // 每秒钟重新检查一次
                handler.postDelayed(pollRunnable, 1000);
            }
        }
    };

    private void startPolling(){
        handler.postDelayed(pollRunnable, 500);
    }

    @Override
    public void onCreate() {
        Logger.log("===KSService onCreate");
        this.stopped = false;
        this.context = this;
        this.manager = KSSDKManager.getInstance(KSService.this);
        // Bound to the looper of the thread running onCreate, which for a service is the main
        // thread. The checker and every PollTask therefore run on the same thread that sets
        // stopped.
        handler = new Handler();
        startPolling();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log( "KSService was Destroyed");
        this.stopped = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("===KSService onStartCommand handler:"+ handler + "  thread:" + pollRunnable +"  flags:" + flags);
        // The received flags are only logged. The base call is given START_FLAG_REDELIVERY
        // instead.
        return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        this.stopped = true;
        Logger.log( "KSService was Unbind");
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Re-posts itself 500 ms after each successful receiveMessages while the service runs. Once
     * stopped, it marks the session offline and caches it, so a later poll can start it again.
     */
    public class PollTask implements Runnable{
        private SessionData info;
        /**
         * Kept so that the anonymous callback below can re-post this same task; inside that
         * callback, this would refer to the callback itself.
         */
        private Runnable self;
        private PollTask(SessionData info) {
            this.info = info;
            this.self = this;
        }
        @Override
        public void run() {
            manager.receiveMessages(info, new OnSuccessCallback() {
                @Override
                public void onSuccess() {
                    if(!stopped){
                        handler.postDelayed(self, 500);
                    } else {
                        info.setOnline(false);
                        KSSDKManager.getInstance(context).cacheSession(info);
                    }
                }
            });
        }
    }

    public interface OnSuccessCallback {
        void onSuccess();
    }
}
