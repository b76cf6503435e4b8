/*
 * Checks ImageLoaderAdvanced's asynchronous loading against a local HTTP server that answers every
 * path with one small PNG. Two views ask for pictures, and one is retagged before its answer
 * lands, as a reused list row would be. The assertions expect only the view whose tag still
 * matches its URL to get the bitmap, with its progress view hidden.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	@Test
	public void aLoadedPictureShowsAndHidesTheProgressUnlessTheRowWasRecycled() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4x4 ARGB bitmap is compressed to PNG, which is lossless, so the quality of 100 has no
		// effect; these bytes are sent for every request.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] picture = png.toByteArray();
		// Port 0 lets the system pick a free port, which is read back for the base URL; a backlog
		// of 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, picture.length);
				exchange.getResponseBody().write(picture);
				exchange.close();
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		ImageView shown = new ImageView(RuntimeEnvironment.getApplication());
		ImageView recycled = new ImageView(RuntimeEnvironment.getApplication());
		LinearLayout progress = new LinearLayout(RuntimeEnvironment.getApplication());
		shown.setVisibility(View.GONE);
		shown.setTag(base + "a.png");
		recycled.setTag(base + "b.png");

		ImageLoaderAdvanced loader = new ImageLoaderAdvanced(RuntimeEnvironment.getApplication());
		loader.DisplayImage(base + "a.png", null, shown, progress);
		loader.DisplayImage(base + "b.png", null, recycled, null);
		// The tag now differs from the URL that b.png was requested with, so the assertions expect
		// that picture to be dropped.
		recycled.setTag(base + "c.png");
		ServiceRule.waitFor(() -> shown.getVisibility() == View.VISIBLE);
		// The sleep gives the b.png download time to finish, and idling the main looper runs the
		// UI updates that both loads posted before the checks.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		server.stop(0);

		assertEquals(View.VISIBLE, shown.getVisibility());
		assertEquals(View.GONE, progress.getVisibility());
		assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
		assertNull(recycled.getDrawable());
	}
}
