/*
 * Stand-in for xUtils' BitmapUtils (no registry serves it), with the members the app calls:
 * display() shows "assets/<file>" from the app's assets at once, and downloads "http..." pictures
 * on a worker thread, showing the configured loading image meanwhile. Pictures are scaled down to
 * the configured maximum size. Without a callback the picture goes into the ImageView. A download
 * is dropped when its view no longer waits for it: the view was given another address or picture
 * since.
 */
package com.priteno.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.priteno.xutils.bitmap.callback.BitmapLoadCallBack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps no memory or disk cache, unlike xUtils' BitmapUtils: every display() decodes the asset or
 * downloads the picture again.
 */
public class BitmapUtils {

	private static final String ASSETS_PREFIX = "assets/";
	private static final ExecutorService WORKERS = Executors.newFixedThreadPool(2);

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int loadingImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	private Point maxSize;
	/** Each view's pending download: a holder of the picture that the view showed when it began. */
	private final Map<View, Object[]> waiting = new WeakHashMap<View, Object[]>();

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		this.loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		this.bitmapConfig = config;
		return this;
	}

	public BitmapUtils configDefaultBitmapMaxSize(Point maxSize) {
		this.maxSize = maxSize;
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		if (callBack != null) {
			callBack.onLoadStarted(container, uri);
		}
		if (uri != null && uri.startsWith(ASSETS_PREFIX)) {
			waiting.remove(container);
			Bitmap bitmap = null;
			try {
				bitmap = decode(HttpUtils.readAll(context.getAssets().open(uri.substring(ASSETS_PREFIX.length()))));
			} catch (IOException e) {
				bitmap = null;
			}
			deliver(container, uri, bitmap, callBack);
			return;
		}
		if (loadingImage != 0 && container instanceof ImageView) {
			((ImageView) container).setImageResource(loadingImage);
		}
		final Object[] wait = {picture(container)};
		waiting.put(container, wait);
		// Every uri other than an asset is fetched as a URL, so a local file path fails and
		// reaches onLoadFailed, where xUtils' BitmapUtils reads paths starting with "/" from the
		// file.
		WORKERS.execute(new Runnable() {
			public void run() {
				Bitmap bitmap;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					bitmap = conn.getResponseCode() == 200 ? decode(HttpUtils.readAll(conn.getInputStream())) : null;
					conn.disconnect();
				} catch (Exception e) {
					bitmap = null;
				}
				final Bitmap loaded = bitmap;
				mainHandler.post(new Runnable() {
					public void run() {
						if (waiting.get(container) == wait && picture(container) == wait[0]) {
							waiting.remove(container);
							deliver(container, uri, loaded, callBack);
						}
					}
				});
			}
		});
	}

	private <T extends View> void deliver(T container, String uri, Bitmap bitmap, BitmapLoadCallBack<T> callBack) {
		if (callBack != null) {
			if (bitmap != null) {
				callBack.onLoadCompleted(container, uri, bitmap);
			} else {
				callBack.onLoadFailed(container, uri, null);
			}
		} else if (bitmap != null && container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		}
	}

	private static Object picture(View container) {
		return container instanceof ImageView ? ((ImageView) container).getDrawable() : null;
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = bitmapConfig;
		if (maxSize != null && maxSize.x > 0 && maxSize.y > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= maxSize.x || options.outHeight / (sample * 2) >= maxSize.y) {
				sample *= 2;
			}
			options.inSampleSize = sample;
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
