/*
 * Hands the notification controller a push of type 6 and checks that the message tab's icon takes
 * the dotted background.
 */
package com.galletra.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.controller.ControllerFactory;

@RunWith(RobolectricTestRunner.class)
public class MessageTipTest {
	@Test
	public void anUnreadTipPutsTheDotOnTheMessageTab() {
		MainActivity main = Program.start();
		ControllerFactory.self().getNotification().handlePush("{\"id\":1,\"type\":6}");
		// Runs the main-looper tasks that are due now, so the icon change posted by the push
		// handler happens before the background is compared.
		Program.idle(0);
		View icon = main.findViewById(R.id.main_msg_image);
		assertEquals(main.getDrawable(R.drawable.main_msg_dot).getConstantState(), icon.getBackground().getConstantState());
	}
}
