package com.galletra;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galletra.ui.MainActivity;

/**
 * Starts the program (README): the server stand-in, then the launcher under Robolectric, through
 * login to the main screen; saves target/screen.png and prints the texts that show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
	@Test
	public void start() throws Exception {
		String other = Program.login("2000002", "Other");
		Program.post("/product/publish", other, "content", "A bicycle, hardly used", "price", "300", "stock", "1", "category", "[1,101]");
		MainActivity main = Program.start();
		Program.waitFor(() -> Program.texts(main).contains("A bicycle, hardly used"));

		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/screen.png\nTexts: " + Program.texts(main));
	}
}
