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
		long end = System.currentTimeMillis() + 30000;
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

	/** Logs another client in on the server stand-in, binds it a phone, and returns its token. */
	public static String login(String weibo, String name) {
		try {
			return bindPhone(post("/user/login", null, "weibo", weibo, "access_token", "t" + weibo, "name", name).getJSONObject("auth").getString("token"));
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Binds the token's user a phone of its own through the server's endpoints (once); returns the token. */
	public static String bindPhone(String token) {
		String phone = "1370000" + server().tokens.get(token);
		if (post("/user/bind_phone_request", token, "phone", phone).optInt("status") == 0)
			post("/user/bind_phone", token, "phone", phone, "code", server().smsCode(phone));
		return token;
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

	/** The shown text view under the view whose text is the given one, or null. */
	public static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The list row under the view that shows the text (a user taps it there), or null. */
	public static View row(View root, String text) {
		View v = find(root, text);
		while (v != null && !(v.getParent() instanceof android.widget.AdapterView)) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		return v;
	}

	/** Taps the positive button of the latest alert dialog and forgets it. */
	public static void confirm() {
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.shadows.ShadowAlertDialog.reset();
	}

	/** Opens the settings screen from the Me tab's top-right entry. */
	public static com.galletra.ui.setting.SettingActivity settings(MainActivity main) {
		main.findViewById(R.id.main_user_bottom).performClick();
		main.findViewById(R.id.container4).findViewById(R.id.top_bar_right_layout).performClick();
		return next(main, com.galletra.ui.setting.SettingActivity.class);
	}

	/** Taps the home feed's post that shows the text, waits for its detail and taps buy there. */
	public static com.galletra.ui.order.BuyActivity buy(MainActivity main, String text) {
		waitFor(() -> find(main.findViewById(R.id.container1), text) != null);
		View v = find(main.findViewById(R.id.container1), text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		com.galletra.ui.product.ProductDetailActivity detail = next(main, com.galletra.ui.product.ProductDetailActivity.class);
		waitFor(() -> detail.findViewById(R.id.buy_button).isEnabled());
		detail.findViewById(R.id.buy_button).performClick();
		return next(detail, com.galletra.ui.order.BuyActivity.class);
	}

	/** Fills an address form: the first province, city and district from their dialogs, and the text fields. */
	public static void fillAddress(View form) {
		for (int id : new int[] { R.id.province_text, R.id.city_text, R.id.district_text }) {
			form.findViewById(id).performClick();
			shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		}
		((TextView) form.findViewById(R.id.road_edit)).setText("Road 1");
		((TextView) form.findViewById(R.id.postcode_edit)).setText("100000");
		((TextView) form.findViewById(R.id.name_edit)).setText("Me");
		((TextView) form.findViewById(R.id.phone_edit)).setText("13800000009");
	}

	/** The session token the server gave the app's logged-in user. */
	public static String myToken() {
		return server.tokens.entrySet().stream().filter(e -> e.getValue() == myId()).findFirst().get().getKey();
	}

	/** The server's record of a user (its wallet sits in "current" and "frozen"); change it inside synchronized(server()). */
	public static JSONObject user(long id) {
		return server.users.stream().filter(u -> u.optLong("id") == id).findFirst().get();
	}

	/** The list views under the view, in layout order. */
	public static List<android.widget.ListView> lists(View view) {
		List<android.widget.ListView> out = new ArrayList<>();
		if (view instanceof android.widget.ListView) {
			out.add((android.widget.ListView) view);
		}
		for (int i = 0; !(view instanceof android.widget.ListView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.addAll(lists(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}

	/** The texts of every row the list's adapter builds (shown or scrolled away), headers and footers left out. */
	public static List<List<String>> rows(android.widget.ListView list) {
		List<List<String>> out = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			out.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	/** Lets the main looper's clock run (frames, delayed posts) until the view shows the text somewhere. */
	public static void shows(View root, String text) {
		waitFor(() -> {
			idle(100);
			return texts(root).toString().contains(text);
		});
	}

	/** The image view shows the stored photo (its centre colour), not a placeholder. */
	public static boolean showsPhoto(View image, java.io.File photo) {
		android.graphics.drawable.Drawable d = ((android.widget.ImageView) image).getDrawable();
		android.graphics.Bitmap stored = android.graphics.BitmapFactory.decodeFile(photo.getPath());
		return d instanceof android.graphics.drawable.BitmapDrawable && stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 2)
				== ((android.graphics.drawable.BitmapDrawable) d).getBitmap().getPixel(d.getIntrinsicWidth() / 2, d.getIntrinsicHeight() / 2);
	}
}
