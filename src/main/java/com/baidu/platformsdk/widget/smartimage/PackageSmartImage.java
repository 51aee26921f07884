/*
 * Turns an installed package's icon into a Bitmap, cached by package name in a static
 * soft-reference map shared by every instance. A hit returns the cached bitmap. A miss loads the
 * icon through PackageManager, draws it into a new bitmap and caches it, except in the
 * two-argument getBitmap when isHighQuality is false, where only the cache is read. An unknown
 * package yields null and nothing is cached, so later calls look it up again.
 */
package com.baidu.platformsdk.widget.smartimage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class PackageSmartImage implements SmartImage {

    /**
     * Soft references let the collector reclaim bitmaps under memory pressure, and a cleared
     * reference reads as null, so the icon is then reloaded.
     */
    private static ConcurrentHashMap<String, Reference<Bitmap>> memoryCache = 
        new ConcurrentHashMap<String, Reference<Bitmap>>();

    private String mPkgIdentifer;

    public PackageSmartImage(String pkgIdentifer) {
        mPkgIdentifer = pkgIdentifer;
    }

    @Override
    public void setOrientation(int orientation) {

    }

    private Bitmap drawable2Bitmap(Drawable drawable) {
        // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w * 1, h * 1, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // The bounds match the bitmap so the drawable fills it exactly at its intrinsic size.
        drawable.setBounds(0, 0, w * 1, h * 1);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public Bitmap getBitmap(Context context) {
        // Try getting bitmap from memory cache
        final Reference<Bitmap> bitmapRef = memoryCache.get(mPkgIdentifer);
        if (bitmapRef != null){
            final Bitmap bitmap = (Bitmap)bitmapRef.get();
            // Reaching past this means either no entry yet or a reference the collector has
            // cleared, and both lead to a fresh load.
            if (bitmap != null) return bitmap;
        }

        final PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(mPkgIdentifer, 0);
            Bitmap bitmap = drawable2Bitmap(info.applicationInfo.loadIcon(pm));
            // 缓存图片，以免重复从本地获取
            memoryCache.put(mPkgIdentifer, new SoftReference<Bitmap>(bitmap));
            return bitmap;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        return null;
    }

    @Override
    public Bitmap getBitmap(Context context, boolean isHighQuality) {
        // Try getting bitmap from memory cache
        final Reference<Bitmap> bitmapRef = memoryCache.get(mPkgIdentifer);
        if (bitmapRef != null){
            final Bitmap bitmap = bitmapRef.get();
            if (bitmap != null) return bitmap;
        }

        if (isHighQuality) {
            final PackageManager pm = context.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(mPkgIdentifer, 0);
                Bitmap bitmap = drawable2Bitmap(info.applicationInfo.loadIcon(pm));
                // 缓存图片，以免重复从本地获取
                memoryCache.put(mPkgIdentifer, new SoftReference<Bitmap>(bitmap));
                return bitmap;
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }
        }
        
        return null;
    }

}
