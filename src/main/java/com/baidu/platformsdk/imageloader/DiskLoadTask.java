/*
 * Tries to satisfy an image request from the disk cache and otherwise hands it to a network load.
 * run waits while the loader is paused and repeatedly checks that the ImageView still wants this
 * task's cache key. It holds the per-URI lock from ImageLoadingInfo around the disk read, EXIF
 * rotation and memory-cache insert. A hit is posted to the handler as a DisplayBitmapTask; a miss
 * submits a NetworkLoadTask to the executor given at construction.
 */
package com.baidu.platformsdk.imageloader;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 从磁盘的加载图片的任务 
 */
public final class DiskLoadTask implements Runnable {

	/**
	 * Receives the NetworkLoadTask on a disk miss; ImageLoader passes its task pool here.
	 */
	private final ExecutorService executor;
	private final Handler handler;

	// dependency
	private final ImageLoaderConfiguration configuration;
	private final UriStreamSource streamSource;
	final String uri;
	private final String cacheKey;
	private final ImageView imageView;
	private final ImageSize targetSize;
	private final DisplayImageOptions displayOptions;
	private final ImageLoadingListener listener;
	private final ImageLoadingInfo loadingInfo;

	public DiskLoadTask(ImageLoaderConfiguration configuration,
			ImageLoadingInfo loadingInfo, Handler handler,
			ExecutorService executorService) {
		this.configuration = configuration;
		this.loadingInfo = loadingInfo;
		this.handler = handler;
		this.executor = executorService;

		this.streamSource = configuration.imageDownloader;
		this.uri = loadingInfo.encodedUri;
		this.cacheKey = loadingInfo.cacheKey;
		this.imageView = loadingInfo.imageView;
		this.targetSize = loadingInfo.targetSize;
		this.displayOptions = loadingInfo.displayOptions;
		this.listener = loadingInfo.listener;
	}

	// 解码
	private Bitmap decodeFile(File imageFile) throws IOException {
		Bitmap bitmap = null;

		if (imageFile != null) {
			String imageUri = UriStreamSource.UriScheme.FILE.toUri(imageFile.getAbsolutePath());

			BitmapDecoder decoder = new BitmapDecoder(imageUri, streamSource,
					displayOptions);
			int viewScaleType = ViewScaleType
					.fromImageView(imageView);
			bitmap = decoder.decode(targetSize, displayOptions.imageScaleType,
					viewScaleType);

			ExifInterface exif = null;
			try {
				exif = new ExifInterface(imageFile.getPath());
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (exif != null) {
				int orientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, 1);
				// -1 means no rotation: normal orientation (1 is the default when the tag is
				// missing) and flip values leave the bitmap as decoded.
				int rotationAngle = -1;
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					rotationAngle = 90;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					rotationAngle = 180;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					rotationAngle = 270;
				}

				if (rotationAngle != -1) {
					Matrix m = new Matrix();
					m.postRotate(rotationAngle);

					Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
					// The rotated copy is a new bitmap, so the unrotated one is recycled at once
					// to free its pixels.
					bitmap.recycle();
					bitmap = b;
				}
			}
		}

		return bitmap;
	}

	// 检查LoadTask是否仍然是Active的,如果不是,则在主线程记录取消日志
	private boolean isTaskNotActual() {
		String currentCacheKey = ImageLoader.getInstance().getLoadedUrl(
				imageView);
		// viewUrls holds the key from the latest displayImage for this view. A different or
		// missing key means the view was rebound or cleared, so this result must not be shown.
		boolean imageViewWasReused = !cacheKey.equals(currentCacheKey);
		if (imageViewWasReused) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.i("imgtrace", "checkTaskIsNotActual onLoadingCancelled"
							+ uri);
				}
			});
		}
		return imageViewWasReused;
	}

	// 尝试从本地缓存中加载图片
	private Bitmap tryLoadFromDisk() {
		File imageFile = configuration.diskCache.getFile(uri);

		Bitmap bitmap = null;
		if (imageFile != null) {
			try {
				if (imageFile.exists()) {
					bitmap = decodeFile(imageFile);
					if (bitmap != null) {
						return bitmap;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				fireLoadingFailed();
				// A file that fails with an IOException is deleted so it is not read again and the
				// network load that follows can rewrite it.
				if (imageFile.exists()) {
					imageFile.delete();
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				fireLoadingFailed();
			} catch (Throwable e) {
				e.printStackTrace();
				fireLoadingFailed();
			}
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
			// Blocks on the flag's monitor until another thread notifies it; an interrupt abandons
			// the task.
			synchronized (pause) {
				try {
					pause.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}

		if (isTaskNotActual()) {
			return;
		}

		final ReentrantLock lock = this.loadingInfo.lock;
		lock.lock();
		Bitmap bitmap = null;
		try {
			// Rechecked after taking the lock because another task for the same URI may have held
			// it while the view was rebound.
			if (isTaskNotActual()) {
				return;
			}
			bitmap = tryLoadFromDisk();
			if (isTaskNotActual()) {
				return;
			}

			// Thread.interrupted clears the flag, so the final check only sees an interrupt raised
			// after this one.
			if (Thread.interrupted()) {
				return;
			}

			// The post-processor runs only on the memory-cache path; otherwise the decoded bitmap
			// is displayed unprocessed.
			if (displayOptions.cacheInMemory && bitmap != null) {
				bitmap = displayOptions.postProcessor.process(bitmap);
				configuration.memoryCache.put(this.cacheKey, bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}

		if (isTaskNotActual() || Thread.interrupted()) {
			return;
		}

		if (bitmap != null) {
			DisplayBitmapTask displayBitmapTask = new DisplayBitmapTask(bitmap, loadingInfo);
			// The handler was created on the thread that called displayImage, so display happens
			// there.
			handler.post(displayBitmapTask);
		} else {
			NetworkLoadTask task = new NetworkLoadTask(configuration, loadingInfo, handler);
			// Reuses the same loadingInfo, and so the same lock and cache key.
			executor.submit(task);
		}
	}
}
