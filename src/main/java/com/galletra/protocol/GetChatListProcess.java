/*
 * Fetches the messages of one chat session, whose id comes from setId and is sent as the target
 * query parameter. onResult turns each element of the reply's list into a Message with direction,
 * text and time.
 */
package com.galletra.protocol;

import com.galletra.model.Message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChatListProcess extends BaseProcess {
	private static final String URL = "http://api.shopserver.example/message/session";

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	/**
	 * Never reassigned, so each successful reply appends; reusing one instance for a second
	 * request keeps the earlier messages ahead of the new ones.
	 */
	private ArrayList<Message> messageList = new ArrayList<Message>();

	public ArrayList<Message> getMessageList() {
		return messageList;
	}

	/**
	 * Defaults to 0 when setId is not called, and is then sent as target=0.
	 */
	private long id;

	public void setId(long id) {
		this.id = id;
	}

	@Override
	protected void addGetParams(StringBuilder sb) {
		sb.append("&target=" + String.valueOf(id));
	}

	@Override
	protected int getMethod() {
		return 2;
	}

	@Override
	protected void onResult(JSONObject result) throws JSONException {
		if (!result.has("list")) {
			this.setStatus(-1);
			return;
		}
		JSONArray array = result.optJSONArray("list");
		if (array == null) {
			this.setStatus(-1);
			return;
		}

		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);

			Message message = new Message();
			message.setDirection(json.optBoolean("direction"));
			message.setContent(json.optString("message"));
			// The reply gives seconds; multiplying by 1000 gives milliseconds, e.g. 1500 becomes
			// 1500000.
			message.setTime(json.optLong("time") * 1000);
			
			
			messageList.add(message);
		}
	}

}
