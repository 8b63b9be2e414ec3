/*
 * Android service that, when started, registers a broadcast receiver for the io.yunba message
 * action and a start action, enables a Wi-Fi helper, and starts receive, search and send threads.
 * Those threads share the Handler created with the service. onStartCommand may run many times, so
 * each part is guarded so it is set up only once; onDestroy unregisters the receiver and closes
 * the helper and threads.
 */
package com.leo.api.control;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.leo.api.control.net.RemoteRecieveThread;
import com.leo.api.control.net.RemoteSendThread;
import com.leo.api.control.net.SearchServerReceiveThread;
import com.leo.api.control.wifi.WifiAdmin;
import com.leo.api.control.yb.YunBaMessageReceiver;

public class ControlService extends Service {

    RemoteRecieveThread recieveTask;
    SearchServerReceiveThread searchTask;
    WifiAdmin admin = null;
    YunBaMessageReceiver yunBaMessageReceiver = null;
    private Handler mHandler = new Handler();
    /**
     * Static, so the flag outlives one service instance within the process; onDestroy clears it
     * after unregistering.
     */
    private static boolean isRegistedYunBa = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("leo_2", "ControlService: onStartCommand(...)");

        if (!isRegistedYunBa) {
            yunBaMessageReceiver = new YunBaMessageReceiver(this, mHandler);
            // The second action is the same string as AgoraConstant.ACTION_SHENGWANG_START.
            IntentFilter filter = new IntentFilter("io.yunba.android.MESSAGE_RECEIVED_ACTION");
            filter.addAction("com.control.ACTION_SHENGWANG_START");
            Log.d("leo_2", "ControlService: packageName =" + getApplicationInfo().packageName);
            // The category only names this application; it does not stop other apps from sending.
            // From Android 13 the receiver is registered as not exported, so only this app reaches it.
            filter.addCategory(getApplicationInfo().packageName);
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(yunBaMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(yunBaMessageReceiver, filter);
            }
            isRegistedYunBa = true;
        }

        // The WifiAdmin and the receive and search threads are created on the first start only;
        // a later start keeps them, and onDestroy closes them.
        if (admin == null) {
            admin = new WifiAdmin(this);
            admin.registerWIFI(this);

            recieveTask = new RemoteRecieveThread(this, mHandler);
            recieveTask.start();

            searchTask = new SearchServerReceiveThread(this, mHandler);
            searchTask.start();
        }

        // The send thread from RemoteSendThread.createInstance() is started only when it reports
        // that it is not running, so a repeated start does not start it twice.
        if (!RemoteSendThread.createInstance().isRunning()) {
            RemoteSendThread.createInstance().start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d("leo_2", "ControlService: onDestroy()");
        if (isRegistedYunBa) {
            unregisterReceiver(yunBaMessageReceiver);
            isRegistedYunBa = false;
        }

        RemoteSendThread sendTask = RemoteSendThread.createInstance();
        if (sendTask != null && sendTask.isRunning()) {
            sendTask.close();
        }

        // onDestroy needs onStartCommand to have run first, because admin and both threads are
        // created only there.
        admin.unregisterWIFI(this);

        recieveTask.close();
        searchTask.close();
        RemoteSendThread.createInstance().close();
        super.onDestroy();
    }

    public static void startServer(Context context) {
        Intent service = new Intent(context, ControlService.class);
        // Calling this again only delivers another onStartCommand, and the guards there keep it
        // from adding receivers or threads a second time.
        service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(service);
    }
}
