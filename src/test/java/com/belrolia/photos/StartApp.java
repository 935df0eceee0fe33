/*
 * Starts the main screen under Robolectric, then keeps building whichever screen the current one
 * started, until a screen starts nothing that names a class. It prints the last screen's class,
 * its title and every visible non-empty text. It then renders that screen's window at 480×800 into
 * target/start.png; NATIVE graphics mode lets the drawing produce real pixels.
 */
package com.belrolia.photos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrolia.photos.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: MainActivity on the Robolectric host, following the screens it opens;
 * prints the texts on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Fixtures.device();
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next;
		// The loop stops at the first screen whose next started intent is missing or implicit,
		// since an implicit intent has no class to build.
		while ((next = shadowOf(screen).getNextStartedActivity()) != null && next.getComponent() != null) {
			screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		System.out.println("== " + screen.getClass().getName() + ": " + screen.getTitle());
		View root = screen.getWindow().getDecorView();
		print(root);
		Bitmap bm = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// The decor view is measured exactly and laid out at the bitmap's size before draw, so it
		// fills the 480×800 bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bm));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screenshot: target/start.png");
	}

	private static void print(View v) {
		// A view that is not visible is skipped along with its whole subtree, so no text inside a
		// hidden group is printed.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
