/*
 * Receives push messages and command results from the MiPush SDK. Pass-through messages have their
 * payload string handed to the notification controller through the application's handler. Other
 * messages open WelcomeActivity in push mode, carrying the integer "type" read from the JSON
 * payload. When a register command reports back with exactly one argument, the receiver sets the
 * push alias to the current user's id as a decimal string.
 */
package com.galletra.pusher;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.galletra.controller.ControllerFactory;
import com.galletra.ui.WelcomeActivity;
import com.galletra.util.Const;
import com.galletra.util.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushMessageReceiver extends PushMessageReceiver {
	private static final Logger logger = new Logger("mipush");
    
    @Override
    public void onReceiveMessage(Context context, MiPushMessage message){
    	logger.d("get content " + message.toString());
    	// The payload is read from the message's extras map under "payload" and cast to String.
    	String content = (String)message.getExtra().get("payload");
    	logger.d("get content " + content);
    	if (message.getPassThrough() == 1) {
			// Posting means handlePush runs later through the application's handler, not directly
			// inside this callback.
			Const.Application.getHandler().post(new Runnable() {
				@Override
				public void run() {
					ControllerFactory.self().getNotification().handlePush(content);
				}
			});
    	} else {
        	Intent intent = new Intent(context, WelcomeActivity.class);
			intent.putExtra("mode", WelcomeActivity.FROM_PUSH);
			// Starting an activity from a context that is not an activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			try {
				JSONObject json = new JSONObject(content);
				// optInt yields 0 when "type" is missing or not numeric; if the payload is not
				// valid JSON, startActivity is skipped and no screen opens.
				int type = json.optInt("type");
				intent.putExtra("type", type);
				context.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
    
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message){
    	String cmd = message.getCommand();
    	List<String> args = message.getCommandArguments();
    	if (args != null) {
	    	if ("register".equals(cmd) && args.size() == 1) {
				logger.d("set pusher alias " + Const.Application.getMyself().getId());
				// The alias is the user id formatted with %d, so an id of 42 becomes "42".
				MiPushClient.setAlias(Const.Application, String.format("%d", Const.Application.getMyself().getId()), null);
	    	} else if (("set-alias".equals(cmd) || "unset-alias".equals(cmd)) && args.size() == 1) {
	    		//opt ok, do nothing
	    	} else if ((MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(cmd) || MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(cmd)) && args.size() == 1) {
	    		//opt ok, do nothing
	    	} else if ("accept-time".equals(cmd)) {
	    		
	    	}
    	}
    	
    	int rc = message.getResultCode();
		String err = message.getReason();
    }
}
