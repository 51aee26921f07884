/*
 * Runs ImageLoader against a local HTTP server that draws a PNG of the size named in the request
 * path and counts downloads. A view is bound to two uris in a row and must end up showing the
 * second. The test then finds that image in the disk cache, and a second view for the same uri
 * must get it at once with no new download.
 */
package com.baidu.platformsdk.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void showsTheViewsLatestImageAndServesRepeatsFromTheCaches() throws Exception {
        final AtomicInteger downloads = new AtomicInteger();
        // Port 0 lets the system choose a free port, read back with getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            downloads.incrementAndGet();
            // the path names the size, e.g. /20x10.png
            String[] wh = exchange.getRequestURI().getPath().replaceAll("[^0-9x]", "").split("x");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]),
                    BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Context context = RuntimeEnvironment.getApplication();
            // the first init of the process keeps its cache folder: start from none (other tests ran in this JVM)
            ReflectionHelpers.setStaticField(ImageLoader.class, "instance", null);
            ImageLoader.init(context);
            ImageLoader loader = ImageLoader.getInstance();
            ImageView view = imageView(context);

            // the view is rebound before the first image arrives: only the second may show
            loader.displayImage(base + "/40x30.png", view);
            loader.displayImage(base + "/20x10.png", view);
            // The test sleeps and idles the main looper in turn, up to 500 rounds of 10 ms, until
            // the view has a drawable.
            for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A further pause and idle let a late result for the first uri arrive, so width 20
            // shows it did not replace the second.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(20, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
            // The disk file lies under external storage in imagecache/uil-images, named by the
            // Md5FileNameGenerator hash of the uri.
            File cached = new File(Environment.getExternalStorageDirectory(),
                    "imagecache/uil-images/" + new Md5FileNameGenerator().hash(base + "/20x10.png"));
            assertTrue(cached.isFile());

            // same uri and size: shown at once from memory, nothing downloaded
            int count = downloads.get();
            ImageView second = imageView(context);
            loader.displayImage(base + "/20x10.png", second);
            // No looper idle comes before this check: the memory hit sets the drawable within
            // displayImage itself.
            assertNotNull(second.getDrawable());
            assertEquals(count, downloads.get());
        } finally {
            server.stop(0);
        }
    }

    private static ImageView imageView(Context context) {
        ImageView view = new ImageView(context);
        // Layout params of 100 by 100 give each view a set size.
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        return view;
    }
}
