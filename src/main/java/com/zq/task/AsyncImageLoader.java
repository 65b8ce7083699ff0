package com.zq.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.zq.util.Common;
import com.zq.util.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads images by URL. One this loader already holds is returned at once; otherwise null is
 * returned and the image, read from the disk cache or downloaded into it, is handed to the
 * callback on the main thread.
 */
public class AsyncImageLoader {
	public interface ImageCallback {
		void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}

	private final Map<String, SoftReference<Bitmap>> cache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
	}

	public Bitmap loadBitmap(final String imageUrl, final ImageCallback imageCallback) {
		SoftReference<Bitmap> held = cache.get(imageUrl);
		if (held != null && held.get() != null) {
			return held.get();
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final File file = fetch(imageUrl);
				if (file != null) {
					// decoded on the main thread, where the bitmap is used
					handler.post(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
							if (bitmap != null) {
								cache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
								imageCallback.imageLoaded(bitmap, imageUrl);
							}
						}
					});
				}
			}
		});
		return null;
	}

	/** The disk cache file of the image, downloaded into it first when missing; null on failure. */
	private static File fetch(String url) {
		File file = new File(Common.PATH + Common.CACHE_PATH, MD5Utils.MD5(url));
		if (!file.exists()) {
			try {
				file.getParentFile().mkdirs();
				byte[] data = HttpRequest.request(url, null, null);
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			} catch (Exception e) {
				file.delete();
				return null;
			}
		}
		return file;
	}
}
