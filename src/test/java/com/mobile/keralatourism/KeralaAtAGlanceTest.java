/*
 * Checks that the glance screen downloads its four slideshow images and cross-fades them through
 * two stacked image views: while the top view shows image n, the bottom view already holds image
 * n+1. glance reads the downloaded bitmaps from the shared DataStore map by URL. bitmap yields
 * null for any non-bitmap drawable, so shows stays false until a real image is in place.
 */
package com.mobile.keralatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

public class KeralaAtAGlanceTest extends AppTest {
	private static final String GLANCE = "http://tourapp.tourism.example/images/kerala_glance_";

	@Test
	public void glanceImagesAreDownloadedAndCrossFadedInTurn() {
		KeralaAtAGlance glance = open(KeralaAtAGlance.class);
		idleFor(1000);
		settle();
		for (int i = 1; i <= 4; i++) {
			assertEquals(320, glance(i).getWidth());
		}
		ImageView bottom = (ImageView) glance.findViewById(R.id.imageView1);
		ImageView top = (ImageView) glance.findViewById(R.id.imageView2);

		waitFor(() -> shows(top, glance(1)));
		assertSame(glance(2), bitmap(bottom));
		waitFor(() -> shows(top, glance(2)));
		assertSame(glance(3), bitmap(bottom));
	}

	private static Bitmap glance(int n) {
		return DataStore.m_pBitmapImageMap.get(GLANCE + n + ".png");
	}

	private static boolean shows(ImageView view, Bitmap image) {
		return image != null && bitmap(view) == image;
	}

	private static Bitmap bitmap(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}
}
