package com.galletra.ui;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.ViewGroup;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	@Test
	public void launcherInflatesItsLayout() {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Only that a first child exists is checked, not what it holds.
		assertNotNull(content.getChildAt(0));
	}
}
