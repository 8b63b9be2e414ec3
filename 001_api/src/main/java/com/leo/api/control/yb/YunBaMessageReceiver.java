/*
 * Listens for two broadcast actions: one starts a remote-video activity, the other carries a
 * pushed JSON message whose "message_body" object is handed to RequestProcesser. The context and
 * handler stored at construction, not the ones passed to onReceive, go to the processor, so the
 * receiver must be created with them before it is registered.
 */
package com.leo.api.control.yb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.leo.api.control.handler.RequestProcesser;

import org.json.JSONException;
import org.json.JSONObject;

public class YunBaMessageReceiver extends BroadcastReceiver {
    //保存内容的TAG标签
    private final String tag = "leo_2";

    private final String ALIAS = "alias";
    private final String MESSAGE_BODY = "message_body";

    private Context mContext = null;
    private Handler mServiceHandler = null;
    /**
     * Both references are kept for the receiver's lifetime and reused on every received message.
     */
    public YunBaMessageReceiver(Context context, Handler serviceHandler){
        mContext = context;
        mServiceHandler = serviceHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.control.ACTION_SHENGWANG_START".equals(action)){
            Intent intent1 = new Intent();
            intent1.setAction("android.intent.view.remotevideo");
            // A receiver's context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK or the start fails.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }else if("io.yunba.android.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())){
            String msg=intent.getStringExtra("message");
            Log.d(tag, "YunBaMessageReceiver: yun ba message, msg = " + msg);
            try {
                // Text that is not valid JSON throws JSONException, caught below, so the message
                // is logged and dropped without reaching the processor.
                JSONObject jsonMsgObj = new JSONObject(msg);
                String alias = jsonMsgObj.optString(ALIAS);
                // optJSONObject returns null when the key is missing or not an object, so process
                // can receive a null body.
                JSONObject jsonMsgBody = jsonMsgObj.optJSONObject(MESSAGE_BODY);
                //处理命令
                RequestProcesser.createInstance().process(mContext, mServiceHandler, jsonMsgBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
