/*
 * Publishes a product without a bound phone and checks that the publish is held back until a phone
 * is bound, after which it goes through. The form gets a photo from a simulated camera run, passed
 * through the filter screen, and a category from two nested category screens. Results between
 * screens are handed back by hand. Tapping publish opens the phone-binding request screen with
 * request code 99 and adds no product. After the code from the stub server is entered and the
 * result dialog confirmed, the form opens its success screen. The server then holds the phone and
 * one more product with the typed text.
 */
package com.galletra.ui.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.publish.CategoryActivity;
import com.galletra.ui.publish.ImageFilterActivity;
import com.galletra.ui.publish.PublishActivity;
import com.galletra.ui.publish.PublishSuccessActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneNeededToPublishTest {
	@Test
	public void publishWithoutPhoneBindsOneThenPublishes() throws Exception {
		// Uploads go to a fresh temp directory, and external storage is marked mounted for the
		// camera and publish flow.
		System.setProperty("galletra.upload.dir", Files.createTempDirectory("uploads").toString());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StubServer server = Program.server();
		com.galletra.ui.MainActivity main = Program.start();
		main.findViewById(R.id.main_publish_bottom).performClick();
		// Built through a controller so the form can be paused and resumed later.
		ActivityController<PublishActivity> form = Robolectric.buildActivity(PublishActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		PublishActivity publish = form.get();
		// The product count before publishing, against which the held-back and completed publishes
		// are checked.
		int products = server.products.size();

		publish.findViewById(R.id.take_pic_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(publish).getNextStartedActivityForResult();
		// Also drops the camera launch from the plain started-activity list, so later peeks see
		// the next screen.
		shadowOf(publish).getNextStartedActivity();
		Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		// Writes a 300 by 200 JPEG to the path the form gave as EXTRA_OUTPUT, as a camera app
		// would; the result then carries no data.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult toFilter = shadowOf(publish).peekNextStartedActivityForResult();
		ImageFilterActivity filter = Program.next(publish, ImageFilterActivity.class);
		filter.findViewById(R.id.ok_button).performClick();
		shadowOf(publish).receiveResult(toFilter.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

		publish.findViewById(R.id.category_button).performClick();
		ShadowActivity.IntentForResult toCategory = shadowOf(publish).peekNextStartedActivityForResult();
		CategoryActivity top = Program.next(publish, CategoryActivity.class);
		// The first item at each category level is chosen.
		Program.lists(top.getWindow().getDecorView()).get(0).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult toSub = shadowOf(top).peekNextStartedActivityForResult();
		CategoryActivity sub = Program.next(top, CategoryActivity.class);
		Program.lists(sub.getWindow().getDecorView()).get(0).performItemClick(null, 0, 0);
		// The sub-level result goes to the top level, whose result then goes to the form under the
		// request code captured when it was opened.
		shadowOf(top).receiveResult(toSub.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		shadowOf(publish).callOnActivityResult(toCategory.requestCode, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
		form.pause().resume(); // back on the form, as after the sub-screens close

		((EditText) publish.findViewById(R.id.content_edit)).setText("green lamp");
		((EditText) publish.findViewById(R.id.price_edit)).setText("15");
		publish.findViewById(R.id.publish_button).performClick();
		// The clock advances 100 ms per poll until the form starts another screen.
		Program.waitFor(() -> {
			Program.idle(100);
			return shadowOf(publish).peekNextStartedActivity() != null;
		});
		// Request code 99 is the phone-binding request, and no product has been added yet.
		assertEquals(99, shadowOf(publish).peekNextStartedActivityForResult().requestCode);
		assertEquals(products, server.products.size());
		BindPhoneRequestActivity request = Program.next(publish, BindPhoneRequestActivity.class);
		((EditText) request.findViewById(R.id.input_phoneedit)).setText("13900000005");
		request.findViewById(R.id.input_button).performClick();
		Program.confirm();
		Program.waitFor(() -> shadowOf(request).peekNextStartedActivity() != null);
		BindPhoneActivity bind = Program.next(request, BindPhoneActivity.class);
		((EditText) bind.findViewById(R.id.phone_vericode_code_edit)).setText(server.smsCode("13900000005"));
		bind.findViewById(R.id.phone_vericode_submit_button).performClick();
		// A progress dialog shows while binding, so the wait is for the next alert that is not
		// one, which is then confirmed.
		Program.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		Program.confirm();

		// After binding, the form goes on with the publish and opens the success screen.
		Program.waitFor(() -> shadowOf(publish).peekNextStartedActivity() != null);
		Program.next(publish, PublishSuccessActivity.class);
		assertEquals("13900000005", Program.user(Program.myId()).optString("phone"));
		assertEquals(products + 1, server.products.size());
		assertEquals("green lamp", server.products.get(products).getString("content"));
	}
}
