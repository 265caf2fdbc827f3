/*
 * Restarts the chat polling service through the shared manager whenever a broadcast carrying the
 * service-destroy action arrives. Any other action is ignored.
 */
package cn.jalsavel.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class BootReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // 收到服务销毁广播时重新启动服务
        if("cn.jalsavel.ksservice.destroy".equals(intent.getAction())){
            KSSDKManager.getInstance(context).startKSService();
        }
    }

    @Override
    public IBinder peekService(Context myContext, Intent service) {
        return super.peekService(myContext, service);
    }
}
