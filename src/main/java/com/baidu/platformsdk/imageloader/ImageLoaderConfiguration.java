/*
 * Immutable settings for ImageLoader, produced by Builder.build. build calls applyDefaults to fill
 * in any missing cache, downloader or display options, then copies the builder's fields into final
 * fields. The thread factories made here give pool threads the builder's priorities.
 */
package com.baidu.platformsdk.imageloader;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.concurrent.ThreadFactory;

/**
 * ImageLoader的配置类
 */
public final class ImageLoaderConfiguration {

    final BitmapCache memoryCache;
    final ImageCache diskCache;
    final UriStreamSource imageDownloader;
    final DisplayImageOptions displayOptions;
    final FileNameGenerator listener;

    final int threadPoolSize;
    final int threadPriority;
    final int networkPoolSize;
    final int networkPriority;

    final int maxImageWidth;
    final int maxImageHeight;

    final ThreadFactory taskThreadFactory;
    final ThreadFactory networkThreadFactory;

    /**
     * Fields are package-visible so ImageLoader.init can inject a disk cache before build.
     */
    public static final class Builder {
        private Context context;

        private int memoryCacheSize = 0;
        /**
         * 100 MB; used only when applyDefaults has to create the disk cache itself.
         */
        private int diskCacheSize = 100 * 1024 * 1024;
        private int diskCacheFileCount = 100;
        BitmapCache memoryCache;
        ImageCache diskCache;
        UriStreamSource imageDownloader;
        DisplayImageOptions displayOptions;
        FileNameGenerator listener;

        int threadPoolSize = 3;
        /**
         * One below Thread.NORM_PRIORITY, i.e. 4.
         */
        int threadPriority = Thread.NORM_PRIORITY - 1;

        int networkPoolSize = 4;
        int networkPriority = Thread.NORM_PRIORITY - 1;

        int maxImageWidth;
        int maxImageHeight;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Max width and height are always overwritten with the screen size. The disk cache, memory
         * cache, downloader and options are created only if missing, and the MD5 name generator
         * defaults only when the disk cache is built here.
         */
        private void applyDefaults() {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            maxImageWidth = metrics.widthPixels;
            maxImageHeight = metrics.heightPixels;

            if (diskCache == null) {
                if (listener == null) {
                    listener = new Md5FileNameGenerator();
                }
                diskCache = CacheFactory.createDiskCache(context, listener, diskCacheSize,
                        diskCacheFileCount);
            }

            if (memoryCache == null) {
                memoryCache = CacheFactory.createMemoryCache(context, memoryCacheSize);
            }

            if (imageDownloader == null) {
                imageDownloader = new BaseImageDownloader();
            }
            if (displayOptions == null) {
                displayOptions = DisplayImageOptions.getDefault();
            }
        }

        public ImageLoaderConfiguration build() {
            applyDefaults();
            return new ImageLoaderConfiguration(this);
        }
    }

    private ImageLoaderConfiguration(final Builder builder) {
        memoryCache = builder.memoryCache;
        diskCache = builder.diskCache;
        imageDownloader = builder.imageDownloader;
        displayOptions = builder.displayOptions;
        listener = builder.listener;

        threadPoolSize = builder.threadPoolSize;
        threadPriority = builder.threadPriority;
        networkPoolSize = builder.networkPoolSize;
        networkPriority = builder.networkPriority;

        maxImageWidth = builder.maxImageWidth;
        maxImageHeight = builder.maxImageHeight;

        // The priority is read from the builder each time a thread is created, so the factories
        // keep the builder reachable.
        taskThreadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setPriority(builder.threadPriority);
                return thread;
            }
        };
        networkThreadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setPriority(builder.networkPriority);
                return thread;
            }
        };
    }
}
