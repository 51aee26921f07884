/*
 * Singleton entry point that binds URLs to ImageViews and drives the load pipeline. init builds
 * the configuration with a disk cache under external storage and must run before displayImage.
 * displayImage computes a target size and cache key and records the key per view in viewUrls. It
 * then either shows a memory-cached bitmap at once or submits a DiskLoadTask, which falls back to
 * a NetworkLoadTask. The tasks read viewUrls and paused back from the singleton and share one lock
 * per URL from lockMap.
 */
package com.baidu.platformsdk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ImageLoader入口<br/>
 * 图片加载主类。更新{@link ImageView}控件显示，控制线程池等。。
 *
 */
public class ImageLoader {
    private final static String TAG = ImageLoader.class.getSimpleName();

    /**
     * 确保ImageLoader是单例
     */
    private static ImageLoader instance;
    /**
     * Set once by setConfiguration; later configurations are ignored.
     */
    private ImageLoaderConfiguration configuration;
    private ExecutorService taskExecutor;
    private ExecutorService networkExecutor;

    /**
     * 默认的加载监听者
     */
    private final ImageLoadingListener defaultListener = new DefaultImageLoadingListener();

    /**
     * 保存ImageView控件和其对应的图片url的字典（控件的hashcode做key） *
     */
    final Map<Integer, String> viewUrls = new ConcurrentHashMap<Integer, String>();

    /**
     * 缓存每个图片url对应的锁 *
     */
    private final Map<String, ReentrantLock> lockMap = new WeakHashMap<String, ReentrantLock>();

    /**
     * 用于标记图片加载状态，如果paused为true，线程池中的线程须停止加载图片 *
     */
    final AtomicBoolean paused = new AtomicBoolean(false);

    private ImageLoader() {
    }

    /**
     * Any reflection failure, a non-positive value or Integer.MAX_VALUE yields 0, so
     * createTargetSize moves on to its next source.
     */
    private static int getImageViewField(Object object, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取ImageLoader的单例对象
     * 
     * @return
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                instance = new ImageLoader();
            }
        }
        return instance;
    }

    /**
     * 获取当前url对应的锁
     * 
     * @param url
     * @return
     */
    private ReentrantLock getUrlLock(String url) {
        ReentrantLock lock = lockMap.get(url);
        if (lock == null) {
            lock = new ReentrantLock();
            lockMap.put(url, lock);
        }
        return lock;
    }

    /**
     * 初始化，构建图片缓存目录
     * 
     * @param context
     */
    public static void init(Context context) {
        File external = Environment.getExternalStorageDirectory();
        File fCacheDir = new File(external, "imagecache");
        ensureDirectory(fCacheDir);
        File uilImgCache = new File(fCacheDir, "uil-images");
        ensureDirectory(uilImgCache);

        ImageLoaderConfiguration configuration = null;
        try {
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
            ImageCache cache = new DiskImageCache(uilImgCache, new Md5FileNameGenerator());
            builder.diskCache = cache;
            configuration = builder.build();

        } catch (IOException e) {
            configuration = new ImageLoaderConfiguration.Builder(context).build();
            e.printStackTrace();
        }

        // Only the first configuration is kept, so repeated init calls leave the original in
        // place.
        ImageLoader.getInstance().setConfiguration(configuration);
    }

    /**
     * 初始化ImageLoaderConfiguration
     * 
     * @param c ImageLoader配置对象
     */
    private synchronized void setConfiguration(ImageLoaderConfiguration c) {
        if (c == null) {
            throw new IllegalArgumentException("ImageLoaderConfiguration 不能为空");
        }

        if (this.configuration == null) {
            this.configuration = c;
        }
    }

    /**
     * A plain file occupying the path is deleted and replaced by a directory; an existing
     * directory is left alone.
     */
    private static void ensureDirectory(File dir) {
        if (dir.exists()) {
            if (dir.isFile()) {
                dir.delete();
                dir.mkdirs();
            }
        } else {
            dir.mkdirs();
        }
    }
 
    /**
     * Each side takes the first positive value from the layout params, the view's max field, the
     * configuration's max (the screen size by default), then the screen. MATCH_PARENT and
     * WRAP_CONTENT are negative, so they are skipped: a WRAP_CONTENT width with no max width gives
     * the screen width.
     */
    private ImageSize createTargetSize(ImageView imageView) {
        DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();

        int width = 0;
        int height = 0;

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (width <= 0 && params != null) {
            width = params.width;
        }
        if (width <= 0) {
            width = getImageViewField(imageView, "mMaxWidth");
        }
        if (width <= 0) {
            width = this.configuration.maxImageWidth;
        }
        if (width <= 0) {
            width = displayMetrics.widthPixels;
        }

        if (height <= 0 && params != null) {
            height = params.height;
        }
        if (height <= 0) {
            height = getImageViewField(imageView, "mMaxHeight");
        }
        if (height <= 0) {
            height = this.configuration.maxImageHeight;
        }
        if (height <= 0) {
            height = displayMetrics.heightPixels;
        }

        return new ImageSize(width, height);
    }

    /**
     * Both pools are fixed-size with unbounded queues and are rebuilt if missing or shut down.
     * This is called lazily on a memory-cache miss.
     */
    private void initExecutors() {
        if (this.taskExecutor == null || this.taskExecutor.isShutdown()) {
            final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
            this.taskExecutor = new ThreadPoolExecutor(this.configuration.threadPoolSize,
                    this.configuration.threadPoolSize, 0L, TimeUnit.MILLISECONDS, queue,
                    this.configuration.taskThreadFactory);
        }

        if (this.networkExecutor == null || this.networkExecutor.isShutdown()) {
            final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
            this.networkExecutor = new ThreadPoolExecutor(this.configuration.networkPoolSize,
                    this.configuration.networkPoolSize, 0L, TimeUnit.MILLISECONDS, queue,
                    this.configuration.networkThreadFactory);
        }
    }

    /**
     * 当前ImageView 加载加载的图片url
     * 
     * @param imageView
     */
    public final String getLoadedUrl(ImageView imageView) {
        // Returns the cache key from this view's last displayImage, or null if there was none or
        // it was cleared.
        return viewUrls.get(imageView.hashCode());
    }

    /**
     * 加载显示图片
     * 
     * @param uri 图片url
     * @param imageView 显示图片的控件
     */
    public final void displayImage(String uri, ImageView imageView) {
        if (this.configuration == null) {
            throw new RuntimeException("ImageLoaderConfiguration 没有被初始化");
        }
        if (imageView == null) {
            return;
        }

        ImageLoadingListener listener = defaultListener;
        DisplayImageOptions options = this.configuration.displayOptions;

        // Clearing the mapping makes pending tasks for this view find no key and stop.
        if (uri == null || uri.length() == 0) {
            viewUrls.remove(imageView.hashCode());
            imageView.setImageBitmap(null);
            return;
        }

        ImageSize targetSize = createTargetSize(imageView);
        String cacheKey = ImageCacheKeys.generateKey(uri, targetSize, options);
        // Recorded before the cache lookup so any earlier task for this view sees the new key and
        // abandons its result.
        viewUrls.put(imageView.hashCode(), cacheKey);

        Bitmap bitmap = this.configuration.memoryCache.get(cacheKey);
        // A recycled bitmap cannot be drawn, so it counts as a miss.
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        } else {
            // 进行初始化和准备工作
            initExecutors();
            final ImageLoadingInfo loadingInfo = new ImageLoadingInfo(uri, imageView, targetSize,
                    options, listener, getUrlLock(uri));
            // new Handler() binds to the calling thread's Looper, so the caller needs one; results
            // are posted back to it.
            DiskLoadTask loadTask = new DiskLoadTask(this.configuration, loadingInfo, new Handler(),
                    this.taskExecutor);
            // The DiskLoadTask runs on the network pool and is given the task pool, where it
            // submits the NetworkLoadTask on a disk miss.
            this.networkExecutor.submit(loadTask);
        }
    }
}
