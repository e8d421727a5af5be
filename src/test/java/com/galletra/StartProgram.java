package com.galletra;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.galletra.ui.MainActivity;
import com.galletra.util.QiniuAdapter;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;

/**
 * Starts the program (README): the server stand-in, where another user has published a product with
 * a photo, then the launcher under Robolectric, through login to the main screen; saves
 * target/screen.png and prints the texts that show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
	@Test
	public void start() throws Exception {
		String other = Program.login("2000002", "Other");
		// its photo is stored through the upload stand-in under a key, as the app stores one
		File photo = File.createTempFile("bicycle", ".jpg");
		Bitmap shot = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.rgb(30, 120, 200));
		try (FileOutputStream out = new FileOutputStream(photo)) {
			shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		CountDownLatch stored = new CountDownLatch(1);
		IO.putFile("", photo.getName(), photo, new PutExtra(), new JSONObjectRet() {
			@Override
			public void onSuccess(JSONObject resp) {
				stored.countDown();
			}

			@Override
			public void onFailure(Exception ex) {
				throw new AssertionError(ex);
			}
		});
		stored.await();
		Program.post("/product/publish", other, "content", "A bicycle, hardly used", "price", "300", "stock", "1", "category", "[1,101]",
				"main_photo", QiniuAdapter.getMediaUrl(photo.getName()));
		MainActivity main = Program.start();
		Program.waitFor(() -> Program.texts(main).contains("A bicycle, hardly used")
				&& Program.showsPhoto(main.findViewById(R.id.tag_image_image), photo));

		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/screen.png\nTexts: " + Program.texts(main));
	}
}
