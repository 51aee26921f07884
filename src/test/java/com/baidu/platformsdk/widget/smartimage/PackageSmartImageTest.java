/*
 * Shows PackageSmartImage's loading rule: a low-quality request answers null until a high-quality
 * one has loaded the package's icon. After that, a new instance for the same package gets the very
 * same Bitmap from a shared cache, and an unknown package gives null.
 */
package com.baidu.platformsdk.widget.smartimage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageSmartImageTest {

    @Test
    public void iconIsLoadedOnlyInHighQualityThenServedFromCache() {
        Context context = RuntimeEnvironment.getApplication();
        PackageSmartImage image = new PackageSmartImage(context.getPackageName());
        assertNull(image.getBitmap(context, false));
        Bitmap icon = image.getBitmap(context, true);
        assertNotNull(icon);
        assertSame(icon, new PackageSmartImage(context.getPackageName()).getBitmap(context, false));
        assertNull(new PackageSmartImage("no.such.package").getBitmap(context));
    }
}
