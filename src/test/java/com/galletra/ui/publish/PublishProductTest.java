package com.galletra.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.ui.MainActivity;
import com.galletra.ui.me.MyProductActivity;
import com.galletra.ui.product.ProductDetailActivity;
import com.galletra.ui.product.SearchProductActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishProductTest {
	private static List<String> dialogTexts() {
		// Reads every text in the latest alert dialog, used where the screen reports through a
		// dialog instead of a toast.
		return Program.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
	}

	/** Takes a photo the way the screen asks the camera for one and runs it through the filter screen with the given filter. */
	private static String addPhoto(PublishActivity publish, int color, int filter) throws Exception {
		// Expects the photo source dialog to be open already; item 0 asks the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(publish).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(publish).getNextStartedActivity().getAction());
		Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		shot.eraseColor(color);
		// Stands in for the camera app by writing the shot as JPEG to the EXTRA_OUTPUT path from
		// the screen's capture intent.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// RESULT_OK is sent with no data, since the photo already sits at the output path. The
		// screen then starts ImageFilterActivity.
		shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Peeking keeps the filter intent queued, so Program.next can take it while its request
		// intent is kept for the result.
		ShadowActivity.IntentForResult toFilter = shadowOf(publish).peekNextStartedActivityForResult();
		ImageFilterActivity f = Program.next(publish, ImageFilterActivity.class);
		AdapterView<?> filters = (AdapterView<?>) f.findViewById(R.id.filter_listView);
		// Both position and id are given the filter index.
		filters.performItemClick(null, filter, filter);
		// The filter runs behind a dialog, and the photo is ready once that dialog has closed.
		Program.waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
		f.findViewById(R.id.ok_button).performClick();
		assertTrue(f.isFinishing());
		shadowOf(publish).receiveResult(toFilter.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		// The filter screen's result intent carries the path of the filtered file.
		return shadowOf(f).getResultIntent().getStringExtra("imagePath");
	}

	private static ListView list(Activity a) {
		return Program.lists(a.getWindow().getDecorView()).get(0);
	}

	private static File uploaded(File uploads, String url) {
		// Maps an upload URL to its file in the upload directory by the URL's last path segment.
		return new File(uploads, url.substring(url.lastIndexOf('/') + 1));
	}

	/** Drags the page by dy and lets go; past an eighth of the screen the other page slides in. */
	private static void pull(PublishActivity publish, int page, int dy) {
		View v = publish.findViewById(page);
		// With dy of -200, the finger moves from y 300 through 250, 200, 150 and 100 in four moves
		// 20 ms apart, then lifts at 100.
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
		for (int i = 1; i <= 4; i++)
			v.onTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, 10, 300 + dy * i / 4, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
		// 600 ms of looper time lets the slide finish before the dragged page is checked to be
		// invisible.
		Program.idle(600);
		assertEquals(View.INVISIBLE, v.getVisibility());
	}

	private static void pick(Activity a, int button, int item) {
		a.findViewById(button).performClick();
		// The dialog opened by the button lists its choices by index.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Holds the record button while the microphone hears a tone, then plays the clip back. */
	private static void recordVoice(PublishActivity publish) throws Exception {
		// the host has no AMR-NB encoder: a codec registered with Robolectric lets AmrInputStream open (it passes the PCM through)
		MediaFormat amr = new MediaFormat();
		amr.setString(MediaFormat.KEY_MIME, "audio/3gpp");
		amr.setInteger(MediaFormat.KEY_SAMPLE_RATE, 8000);
		amr.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
		// Registers an encoder for audio/3gpp at 8000 Hz mono. The next line gives it 320-byte
		// buffers that copy input to output.
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("amrnb-enc").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(amr).setIsEncoder(true).build()).build());
		ShadowMediaCodec.addEncoder("audio/3gpp", new ShadowMediaCodec.CodecConfig(320, 320, (in, out) -> out.put(in)));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// The sample counter carries over between reads, so the tone stays continuous from one
			// buffer to the next.
			int t;

			@Override
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				// Writes 16-bit little-endian samples of a 440 Hz sine at 8000 Hz with amplitude
				// 20000. With an odd len, the last byte is left as it was.
				for (int i = off; i + 1 < off + len; i += 2, t++) {
					short v = (short) (20000 * Math.sin(t * 2 * Math.PI * 440 / 8000));
					b[i] = (byte) v;
					b[i + 1] = (byte) (v >> 8);
				}
				try {
					// Paces reads to real time: 8000 two-byte samples a second is 16 bytes per ms,
					// so a 320-byte read sleeps 20 ms.
					Thread.sleep(len / 16);
				} catch (InterruptedException e) {
					// An interrupt ends the read with 0 bytes.
					return 0;
				}
				return len;
			}
		});
		// The assertion below shows the screen appending this text to the content inside
		// full-width brackets.
		System.setProperty("galletra.speech.text", "with a bell");
		View button = publish.findViewById(R.id.recoder_button);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		// The touch lands one pixel inside the button's window position. It is dispatched so the
		// button's own touch handling runs.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
		View meter = publish.findViewById(R.id.voice_view);
		// Waits until the level meter's bottom-left pixel is drawn in rgb(240,108,85), which shows
		// the tone is reaching the meter.
		Program.waitFor(() -> {
			Bitmap b = Bitmap.createBitmap(meter.getWidth(), meter.getHeight(), Bitmap.Config.ARGB_8888);
			meter.draw(new Canvas(b));
			return b.getPixel(1, meter.getHeight() - 1) == Color.rgb(240, 108, 85);
		});
		Thread.sleep(2100); // the screen times the clip by the wall clock
		// Lifting after about 2 s of wall time gives a clip that shows as 2''.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
		Program.idle(100);
		// The positive button of the dialog that follows keeps the clip.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Program.idle(100);
		assertEquals("blue bike, barely ridden（with a bell）", ((EditText) publish.findViewById(R.id.content_edit)).getText().toString());
		assertTrue(Program.texts(publish).contains("2''"));

		// the host decodes no audio: Robolectric's player plays the clip for the length it is told
		String clip = ControllerFactory.self().getResource().getRecordFileName();
		// Robolectric's player is told the clip lasts 2000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ImageView play = (ImageView) publish.findViewById(R.id.play_image);
		((View) play.getParent()).performClick();
		// The icon shows publish_pause while playing. 2100 ms of looper time outlasts the 2000 ms
		// clip, so the icon flips back to publish_play.
		assertEquals(R.drawable.publish_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
		Program.idle(2100);
		assertEquals(R.drawable.publish_play, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aNewPublishKeepsItsTradeModeWhenRecreated() {
		MainActivity main = Program.start();
		main.findViewById(R.id.main_publish_bottom).performClick();
		// Building the activity from the intent main started gives an ActivityController, whose
		// recreate rebuilds the screen through saved state.
		ActivityController<PublishActivity> publish = Robolectric.buildActivity(PublishActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		// Item 2 of the trade mode dialog shows as 当面交易, and that text must come back after
		// recreate.
		pick(publish.get(), R.id.trade_mode_layout, 2);
		publish.recreate();
		assertEquals("当面交易", ((TextView) publish.get().findViewById(R.id.trade_mode_text)).getText().toString());
	}

	@Test
	public void publishAProductWithPhotosVoiceAndCategory() throws Exception {
		// NATIVE graphics decode files through java.io internals: the JVM needs --add-opens java.base/java.io=ALL-UNNAMED
		File uploads = Files.createTempDirectory("uploads").toFile();
		// Uploaded files land in this directory, and uploaded reads them back later.
		System.setProperty("galletra.upload.dir", uploads.getPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Program.start();
		Program.bindPhone(Program.myToken());
		main.findViewById(R.id.main_publish_bottom).performClick();
		PublishActivity publish = Program.next(main, PublishActivity.class);
		// The count before publishing is the index the new product takes in the server's list. It
		// is also the count that must hold while the form is refused.
		int products = Program.server().products.size();

		publish.findViewById(R.id.publish_button).performClick();
		// With no photo, publish is refused with a dialog.
		assertTrue(dialogTexts().contains("至少要有一张照片才可以哦~"));

		publish.findViewById(R.id.take_pic_button).performClick();
		// A 300x200 shot with red 200 and blue 40 goes through filter 6. The result must be
		// square, and its centre must have red and blue within 8 of each other.
		String bw = addPhoto(publish, Color.rgb(200, 40, 40), 6);
		Bitmap photo = BitmapFactory.decodeFile(bw);
		assertEquals(photo.getWidth(), photo.getHeight());
		int px = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
		assertTrue(Math.abs(Color.red(px) - Color.blue(px)) < 8);

		String last = null;
		// Adds three more shots through attach_image3 with filter 0, in blue with green 40, 100
		// and 160. last keeps the path of the fourth photo.
		for (int i = 0; i < 3; i++) {
			publish.findViewById(R.id.attach_image3).performClick();
			last = addPhoto(publish, Color.rgb(40, 40 + 60 * i, 200), 0);
		}
		// four photos fill every slot: the last slot now shows its photo instead of adding one
		publish.findViewById(R.id.attach_image3).performClick();
		ShadowActivity.IntentForResult toWatch = shadowOf(publish).peekNextStartedActivityForResult();
		ImageWatchActivity watch = Program.next(publish, ImageWatchActivity.class);
		// The watch screen receives the fourth photo's path.
		assertEquals(last, toWatch.intent.getStringExtra("imagePath"));
		watch.findViewById(R.id.watch_image_activity_bottom_deletelayout).performClick();
		// Confirming the delete and then idling lets the watch screen set its result before the
		// result is handed back.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Program.idle(100);
		shadowOf(publish).receiveResult(toWatch.intent, shadowOf(watch).getResultCode(), shadowOf(watch).getResultIntent());
		publish.findViewById(R.id.attach_image3).performClick();
		// The source dialog's item 1 reads 从相册选择, so the last slot adds a photo again after the
		// delete.
		assertEquals("从相册选择", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1].toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		publish.findViewById(R.id.category_button).performClick();
		ShadowActivity.IntentForResult toCategory = shadowOf(publish).peekNextStartedActivityForResult();
		CategoryActivity top = Program.next(publish, CategoryActivity.class);
		// Picks item 0 at each level. The pair shows as 数码-手机 and is stored as category [1,101].
		list(top).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult toSub = shadowOf(top).peekNextStartedActivityForResult();
		CategoryActivity sub = Program.next(top, CategoryActivity.class);
		list(sub).performItemClick(null, 0, 0);
		shadowOf(top).receiveResult(toSub.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		// The top level finishes once the sub level's result reaches it.
		assertTrue(top.isFinishing());
		// both levels start CategoryActivity alike, which Robolectric's receiveResult cannot tell apart
		publish.onActivityResult(toCategory.requestCode, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
		assertEquals("数码-手机", ((TextView) publish.findViewById(R.id.category_text)).getText().toString());

		((EditText) publish.findViewById(R.id.price_edit)).setText("88");
		publish.findViewById(R.id.publish_button).performClick();
		// A price without a description is refused with a toast, and after 500 ms no product has
		// reached the server.
		assertEquals("请输入商品描述", ShadowToast.getTextOfLatestToast());
		Program.idle(500);
		assertEquals(products, Program.server().products.size());

		((EditText) publish.findViewById(R.id.content_edit)).setText("blue bike, barely ridden");
		// Pulling the first page up by 200 slides in the second page, where the option dialogs
		// below are picked.
		pull(publish, R.id.base_layout1, -200);
		// Items 2, 1, 0 and 1 are stored as stock 3, express_fee 2, depreciation 1 and trade_mode
		// 1.
		pick(publish, R.id.amount_layout, 2);
		pick(publish, R.id.trans_price_layout, 1);
		pick(publish, R.id.oldnew_layout, 0);
		pick(publish, R.id.trade_mode_layout, 1);
		// Pulling the second page down by 200 returns to the first page.
		pull(publish, R.id.base_layout2, 200);
		publish.findViewById(R.id.synch_button5).performClick(); // sync to RenRen too (Sina Weibo is on from last time)
		Program.idle(100);
		// The clip appends （with a bell） to the content and gives a voice_length of 2.
		recordVoice(publish);
		publish.findViewById(R.id.publish_button).performClick();
		Program.waitFor(() -> {
			Program.idle(100); // the upload step polls on the main looper's clock
			return shadowOf(publish).peekNextStartedActivity() != null;
		});
		PublishSuccessActivity success = Program.next(publish, PublishSuccessActivity.class);
		// The new product sits at the index counted before publishing.
		JSONObject p = Program.server().products.get(products);
		assertEquals("blue bike, barely ridden（with a bell）", p.getString("content"));
		assertEquals(88.0, p.getDouble("price"), 0);
		assertEquals(3, p.getInt("stock"));
		assertEquals(2, p.getInt("express_fee"));
		assertEquals(1, p.getInt("depreciation"));
		assertEquals(1, p.getInt("trade_mode"));
		assertEquals("[1,101]", p.getJSONArray("category").toString());
		// Four photos were added and one deleted. Of the three left, one is stored as main_photo
		// and two are stored in photos.
		assertEquals(2, p.getJSONArray("photos").length());
		assertEquals(2, p.getInt("voice_length"));
		// The uploaded voice file keeps the AMR file header.
		assertTrue(new String(Files.readAllBytes(uploaded(uploads, p.getString("voice")).toPath())).startsWith("#!AMR\n"));
		Bitmap main0 = BitmapFactory.decodeFile(uploaded(uploads, p.getString("main_photo")).getPath());
		assertEquals(main0.getWidth(), main0.getHeight());
		assertTrue(Program.server().snsPosts.get(0).getString("text").contains("blue bike"));

		View page = success.getWindow().getDecorView();
		assertTrue(page.findViewWithTag("RenRen") == null && page.findViewWithTag("DouBan").isShown());
		success.findViewById(R.id.publish_success_copybutton).performClick();
		ClipboardManager clip = (ClipboardManager) success.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link arrives asynchronously, so the clipboard is polled before its short-link
		// prefix is checked.
		Program.waitFor(clip::hasPrimaryClip);
		assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("http://t.example/"));
		success.onBackPressed();
		// Pressing back on the success page starts MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.main_user_bottom).performClick();
		main.findViewById(R.id.container4).findViewById(R.id.myproduct_button).performClick();
		Program.shows(Program.next(main, MyProductActivity.class).getWindow().getDecorView(), "blue bike");
		// The find tab's search entry is reached by clicking the parent of its 搜索宝贝 label.
		main.findViewById(R.id.main_search_bottom).performClick();
		((View) Program.find(main.findViewById(R.id.container2), "搜索宝贝").getParent()).performClick();
		SearchProductActivity search = Program.next(main, SearchProductActivity.class);
		((EditText) search.findViewById(R.id.search_edit)).setText("bike");
		search.findViewById(R.id.cancel_text).performClick();
		Program.shows(search.getWindow().getDecorView(), "blue bike");
		main.findViewById(R.id.main_home_bottom).performClick();
		Program.shows(main.findViewById(R.id.container1), "blue bike");

		// the stored photos show from the server stand-in: the main one in the home row, all of them on the detail
		File mainPhoto = uploaded(uploads, p.getString("main_photo"));
		File photo1 = uploaded(uploads, p.getJSONArray("photos").getString(0)), photo2 = uploaded(uploads, p.getJSONArray("photos").getString(1));
		View row = Program.row(main.findViewById(R.id.container1), p.getString("content"));
		// Images load asynchronously, so the home row is polled until its image shows the stored
		// main photo file.
		Program.waitFor(() -> Program.showsPhoto(row.findViewById(R.id.tag_image_image), mainPhoto));
		row.performClick();
		ProductDetailActivity detail = Program.next(main, ProductDetailActivity.class);
		// The detail shows the main photo in tag_image_image and the two other stored photos in
		// attach_image1 and attach_image2.
		Program.waitFor(() -> Program.showsPhoto(detail.findViewById(R.id.tag_image_image), mainPhoto)
				&& Program.showsPhoto(detail.findViewById(R.id.attach_image1), photo1) && Program.showsPhoto(detail.findViewById(R.id.attach_image2), photo2));
	}
}
