/*
 * Runs a private-message conversation end to end against the stub server. Bob sends two messages,
 * and the third carries three app links. The messages tab lists the conversation, and opening it
 * shows the thread, where a reply is sent and a later message arrives after a broadcast. tap turns
 * a text offset into touch coordinates and returns the activity that the tap started. views
 * flattens a view tree, and listShowing polls it for a list that shows a given text; PushTest
 * reuses listShowing.
 */
package com.galletra.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.model.User;
import com.galletra.ui.MainActivity;
import com.galletra.ui.order.OrderDetailActivity;
import com.galletra.ui.sns.UserActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivateMessageTest {
	@Test
	public void listThreadSendAndLinks() {
		MainActivity main = Program.start();
		String bob = Program.login("3000001", "Bob");
		// server().tokens maps a login token to its user id, so bobId is Bob's id and me is the
		// signed-in user's id, used below as the message target.
		long bobId = Program.server().tokens.get(bob), me = Program.myId();
		Program.post("/message/send", bob, "target", "" + me, "message", "hello there");
		Program.post("/message/send", bob, "target", "" + me, "message", "see <a href=\"youxian://at_user/" + bobId
				+ "/\">Bob</a>, <a href=\"youxian://view_order/77/\">order 77</a>, <a href=\"youxian://phone/555/\">555</a>");
		main.findViewById(R.id.main_msg_bottom).performClick();
		// The newest message shows in the conversation row, so that text is what identifies the
		// list.
		ListView list = listShowing(main.findViewById(R.id.container3), "see Bob, order 77, 555");
		assertTrue(Program.texts(list).contains("Bob"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		ChatActivity chat = Program.next(main, ChatActivity.class);
		Program.waitFor(() -> Program.texts(chat).contains("hello there"));
		// Checks that the thread lists the earlier message above the later one.
		assertTrue(Program.texts(chat).indexOf("hello there") < Program.texts(chat).indexOf("see Bob, order 77, 555"));

		((EditText) chat.findViewById(R.id.edit)).setText("hi Bob");
		chat.findViewById(R.id.send_button).performClick();
		// The server records each message with its sender id, so this confirms the reply typed in
		// the UI reached it.
		Program.waitFor(() -> Program.server().messages.stream().anyMatch(m -> m.optLong("from") == me && m.optString("message").equals("hi Bob")));
		Program.waitFor(() -> Program.texts(chat).contains("hi Bob"));
		// The reply must be in both Bob's session with me and his conversation list.
		assertTrue(Program.post("/message/session", bob, "target", "" + me).toString().contains("hi Bob"));
		assertTrue(Program.post("/message/get_list", bob).toString().contains("hi Bob"));

		Program.post("/message/send", bob, "target", "" + me, "message", "one more");
		// "one more" goes only to the server, so the chat is sent the new-message broadcast to
		// make it fetch again.
		chat.sendBroadcast(new Intent("com.galletra.ACTION.NEW_MESSAGE"));
		Program.waitFor(() -> Program.texts(chat).contains("one more"));

		// Scans the whole window and keeps the last shown TextView whose text matches exactly.
		TextView link = null;
		for (View v : views(chat.getWindow().getDecorView()))
			if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().equals("see Bob, order 77, 555"))
				link = (TextView) v;
		Spanned text = (Spanned) link.getText();
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		// Expects one clickable span for each of the three anchors.
		assertEquals(3, spans.length);
		Intent user = tap(chat, link, text.getSpanStart(spans[0]));
		assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(bobId, User.fromBundle(user.getBundleExtra("user")).getId());
		// The order and phone spans are located by the start of their anchor text within the plain
		// string.
		Intent order = tap(chat, link, text.toString().indexOf("order 77"));
		assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("77", order.getStringExtra("id"));
		Intent dial = tap(chat, link, text.toString().indexOf("555"));
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:555", dial.getDataString());
	}

	/**
	 * Clicks the character at offset by sending a down and then an up event at its position. It
	 * returns the next activity that the chat started, or null if there is none.
	 */
	static Intent tap(ChatActivity chat, TextView link, int offset) {
		Layout l = link.getLayout();
		// Layout positions leave out padding, so the total padding is added; the +2 moves the
		// point just inside the glyph. For example, offset 0 with 8 px padding gives (10, 10).
		int x = link.getTotalPaddingLeft() + (int) l.getPrimaryHorizontal(offset) + 2;
		int y = link.getTotalPaddingTop() + l.getLineTop(l.getLineForOffset(offset)) + 2;
		link.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		link.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// getNextStartedActivity takes the intent off the queue, so each tap reads only its own
		// launch.
		return shadowOf(chat).getNextStartedActivity();
	}

	/**
	 * Polls until a ListView somewhere under root shows text and returns it; if several do, the
	 * last in depth-first order is kept.
	 */
	static ListView listShowing(View root, String text) {
		// The one-slot array lets the lambda hand back its find, because captured locals must be
		// effectively final.
		ListView[] found = new ListView[1];
		Program.waitFor(() -> {
			for (View v : views(root))
				if (v instanceof ListView && Program.texts(v).contains(text))
					found[0] = (ListView) v;
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Returns v and all its descendants in pre-order, with each parent before its children.
	 */
	static java.util.List<View> views(View v) {
		java.util.List<View> out = new java.util.ArrayList<>();
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(views(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
