package com.galletra;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galletra.ui.LoginActivity;
import com.galletra.ui.MainActivity;
import com.galletra.ui.WelcomeActivity;

import stubserver.StubServer;

/**
 * Drives the program from its launcher against the server stand-in, as a user would. The app keeps
 * its singletons in static fields, so each test class starts the program once (a JVM per class).
 */
public final class Program {
	private static StubServer server;

	/** The server stand-in of this JVM; the app's requests are pointed at it. */
	public static StubServer server() {
		if (server == null) {
			server = StubServer.start(0);
		}
		System.setProperty("galletra.server", server.baseUrl());
		return server;
	}

	/** Runs the main looper until the condition holds, letting the app's background requests finish. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main looper's clock run on by the given time. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** The activity that the given one started last, created and resumed. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the launcher, logs in on the login screen when it shows, and returns the main screen. */
	public static MainActivity start() {
		server();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idle(1100);
		Intent intent = shadowOf(welcome).peekNextStartedActivity();
		if (intent != null && LoginActivity.class.getName().equals(intent.getComponent().getClassName())) {
			LoginActivity login = next(welcome, LoginActivity.class);
			login.findViewById(R.id.welcome_activity_loginlayout).performClick();
			waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
			return next(login, MainActivity.class);
		}
		return next(welcome, MainActivity.class);
	}

	/** The texts of the shown text views under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(texts(group.getChildAt(i)));
			}
		}
		return out;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** Logs another client in on the server stand-in and returns its token. */
	public static String login(String weibo, String name) {
		try {
			return post("/user/login", null, "weibo", weibo, "access_token", "t" + weibo, "name", name).getJSONObject("auth").getString("token");
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** The id the server gave the logged-in user of the app. */
	public static long myId() {
		return com.galletra.util.Const.Application.getMyself().getId();
	}

	/** Sends a form request to the server stand-in as another client would and returns its reply. */
	public static JSONObject post(String path, String token, String... params) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < params.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path + "?token=" + token).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			try (InputStream in = c.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
