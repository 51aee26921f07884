/*
 * Fetches an image over HTTP(S) into the disk cache, decodes it from the cached file and posts it
 * for display. run waits while the loader is paused and rechecks that the view still wants this
 * cache key. It holds the per-URI lock from ImageLoadingInfo across the download, decode and
 * memory-cache insert. Only a non-null bitmap for a still-current view is posted as a
 * DisplayBitmapTask.
 */
package com.baidu.platformsdk.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 从网络加载图片并进行回调 
 */
public final class NetworkLoadTask implements Runnable {

	private final Handler handler;

	// dependency
	private final ImageLoaderConfiguration configuration;
	private final UriStreamSource streamSource;
	private final String uri;
	private final String cacheKey;
	private final ImageView imageView;
	private final ImageSize targetSize;
	private final DisplayImageOptions displayOptions;
	private final ImageLoadingListener listener;
	private final ImageLoadingInfo loadingInfo;

	public NetworkLoadTask(ImageLoaderConfiguration configuration, ImageLoadingInfo loadingInfo,
			Handler handler) {
		this.configuration = configuration;
		this.loadingInfo = loadingInfo;
		this.handler = handler;

		this.streamSource = configuration.imageDownloader;
		this.uri = loadingInfo.encodedUri;
		this.cacheKey = loadingInfo.cacheKey;
		this.imageView = loadingInfo.imageView;
		this.targetSize = loadingInfo.targetSize;
		this.displayOptions = loadingInfo.displayOptions;
		this.listener = loadingInfo.listener;
	}

	// 检查LoadTask是否仍然是Active的
	private boolean isTaskNotActual() {
		String currentCacheKey = ImageLoader.getInstance().getLoadedUrl(imageView);
		boolean imageViewWasReused = !cacheKey.equals(currentCacheKey);
		if (imageViewWasReused) {
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		return imageViewWasReused;
	}

	// 尝试通过网络加载Bitmap
	private Bitmap tryLoadFromNetwork() {
		try {
			InputStream imageStream = null;
			try {
				if (uri.contains("http://") || uri.contains("https://")) {
					imageStream = this.streamSource.getStream(uri);
				}

				configuration.diskCache.put(uri, imageStream);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IoUtils.closeQuietly(imageStream);
			}

			File imageFile = configuration.diskCache.getFile(uri);
			if (imageFile != null) {
				String imageUri = UriStreamSource.UriScheme.FILE.toUri(imageFile.getAbsolutePath());
				BitmapDecoder decoder = new BitmapDecoder(imageUri, streamSource, displayOptions);
				int viewScaleType = ViewScaleType.fromImageView(imageView);
				Bitmap bitmap = decoder.decode(targetSize, displayOptions.imageScaleType, viewScaleType);				
				if(bitmap != null){
					return bitmap;
				}
			}
			
			fireLoadingFailed();
		} catch (IOException e) {
			e.printStackTrace();
			fireLoadingFailed();	
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			fireLoadingFailed();
		} catch (Throwable e) {
			e.printStackTrace();
			fireLoadingFailed();
		}

		return null;
	}

	// 未被中断时向主线程投递加载失败的回调（当前为空操作）
	private void fireLoadingFailed() {
		if (!Thread.interrupted()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	@Override
	public void run() {
		AtomicBoolean pause = ImageLoader.getInstance().paused;
		if (pause.get()) {
			synchronized (pause) {
				try {
					pause.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}

		// 判断当前URL ImageView控件的对应关系与当前ImageView存储的url是否一致，
		// 不一致则放弃此次任务
		if (isTaskNotActual()) {
			return;
		}

		 ReentrantLock lock = this.loadingInfo.lock;
		 lock.lock();
		Bitmap bitmap = null;
		try {
			// Rechecked after taking the lock because another task for the same URI may have held
			// it while the view was rebound.
			if (isTaskNotActual()) {
				return;
			}

			bitmap = tryLoadFromNetwork();
			if (bitmap == null) {
				fireLoadingFailed();
				return;
			}

			// Thread.interrupted clears the flag, so each check only sees an interrupt raised
			// since the previous one.
			if (isTaskNotActual() || Thread.interrupted()) {
				return;
			}

			// The post-processor applies only when the bitmap goes into the memory cache.
			if (displayOptions.cacheInMemory) {
				bitmap = displayOptions.postProcessor.process(bitmap);
				configuration.memoryCache.put(cacheKey, bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			 lock.unlock();
		}

		if (isTaskNotActual() || Thread.interrupted()) {
			return;
		}

		// Posted to the handler created on the thread that called displayImage.
		DisplayBitmapTask displayBitmapTask = new DisplayBitmapTask(bitmap, loadingInfo);
		handler.post(displayBitmapTask);
	}
}
