/*
 * Drives text publishing through the UI against the stub server. A long press on the main screen's
 * publish button opens the text composer, and its tip shows only on the first visit. An empty post
 * is refused with a dialog and stores no feed. A typed post is sent, closes the composer and
 * becomes the next entry of the server's feed list. It then shows on the feed tab that lists text
 * posts.
 */
package com.galletra.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PublishTextTest {
	@Test
	public void tipShowsOnceEmptyTextIsRefusedPostReachesServerAndFeed() {
		MainActivity main = Program.start();
		// Feed count before posting, so the new post is found at index feeds whatever the server
		// already held.
		int feeds = Program.server().feeds.size();
		longPress(main.findViewById(R.id.main_publish_bottom));
		PublishTextActivity a = Program.next(main, PublishTextActivity.class);
		assertNull(shadowOf(main).getNextStartedActivity()); // lifting the finger opens nothing else
		View tip = a.findViewById(R.id.button);
		assertTrue(tip.isShown());
		tip.performClick();
		assertFalse(tip.isShown());

		a.findViewById(R.id.top_bar_right_layout).performClick();
		assertTrue(Program.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("没有文字~怎么发布？"));
		// Gives any request sent by mistake time to reach the server before the counts are
		// compared.
		Program.idle(500);
		assertEquals(feeds, Program.server().feeds.size());

		((EditText) a.findViewById(R.id.edit)).setText("sunny day at the lake");
		a.findViewById(R.id.top_bar_right_layout).performClick();
		Program.waitFor(a::isFinishing);
		assertEquals("sunny day at the lake", Program.server().feeds.get(feeds).optString("content"));

		longPress(main.findViewById(R.id.main_publish_bottom));
		PublishTextActivity again = Program.next(main, PublishTextActivity.class);
		// On the second open the tip view is not in the layout at all, not merely hidden.
		assertNull(again.findViewById(R.id.button));

		Program.find(main.findViewById(R.id.container1), "朋友").performClick(); // the feed page that shows text posts
		Program.shows(main.findViewById(R.id.container1), "sunny day at the lake");
	}

	/** A finger held on the view past the long-press time, then lifted. */
	private static void longPress(View v) {
		// Finger down at (1,1) with event time 0; the idle that follows lets the view's long-press
		// timer fire while the finger stays down.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Waits 200 ms past the platform long-press timeout, e.g. 700 ms for a 500 ms timeout, so
		// the press is clearly long.
		Program.idle(ViewConfiguration.getLongPressTimeout() + 200);
		// The up event's time equals the time idled, so the gesture's timeline matches the clock.
		v.dispatchTouchEvent(MotionEvent.obtain(0, ViewConfiguration.getLongPressTimeout() + 200, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
