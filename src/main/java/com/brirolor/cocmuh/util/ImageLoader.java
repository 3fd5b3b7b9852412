/*
 * Loads network images into callbacks, with a file cache. get first reports loading. It then
 * decodes a cached file named after the URL's MD5, or downloads to that file through the
 * application's request queue and decodes it on success. An unreadable file is deleted on both
 * paths, so the next call downloads again. getImageListener adapts the callbacks to an ImageView.
 */
package com.brirolor.cocmuh.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.brirolor.cocassistlib.solly.RequestQueue;
import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocassistlib.solly.util.DownloadRequest;
import com.brirolor.cocmuh.activity.TCApplication;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 网络图片加载: images are kept as files under the cache folder (Config.CACHE_PATH) and
 * downloaded through the app's request queue when missing.
 */
public class ImageLoader {

	/**
	 * Callbacks of one load, all on the main thread.
	 */
	public interface ImageListener {
		/** The load has started (show a placeholder). */
		void onLoading();

		void onSuccess(Bitmap bitmap);

		void onError();
	}

	private Context mContext;
	private RequestQueue mRequestQueue;

	public ImageLoader(Context context) {
		mContext = context.getApplicationContext();
		// The application context must be a TCApplication; the cast fails otherwise.
		mRequestQueue = ((TCApplication) mContext).getMainRequestQueue();
	}

	/**
	 * Shows the default image, then the cached or downloaded image, or the error image.
	 */
	public static ImageListener getImageListener(final ImageView view, final int defaultRes, final int errorRes) {
		return new ImageListener() {
			@Override
			public void onLoading() {
				// A resource id of 0 means no placeholder, and the view keeps what it showed.
				if (defaultRes != 0) {
					view.setImageResource(defaultRes);
				}
			}

			@Override
			public void onSuccess(Bitmap bitmap) {
				view.setImageBitmap(bitmap);
			}

			@Override
			public void onError() {
				if (errorRes != 0) {
					view.setImageResource(errorRes);
				}
			}
		};
	}

	/**
	 * Loads the image at url into the listener. Call on the main thread.
	 */
	public void get(String url, final ImageListener listener) {
		listener.onLoading();
		// An empty url still gets onLoading before onError, so callers always see a start.
		if (TCUtils.isEmpty(url)) {
			listener.onError();
			return;
		}
		File cacheDir = getCacheDir();
		final File file = new File(cacheDir, getFileName(url));
		if (file.exists()) {
			// Decoding runs on the calling thread, so a large cached file blocks it.
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				listener.onSuccess(bitmap);
				return;
			}
			// A broken cache file is fetched again.
			file.delete();
		}

		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			DLog.d("ImageLoader", "cannot create " + cacheDir.getPath());
			listener.onError();
			return;
		}
		mRequestQueue.add(new DownloadRequest(url, file.getPath(),
				new Response.Listener<DownloadRequest.DownloadCache>() {
					@Override
					public void onResponse(DownloadRequest.DownloadCache response) {
						// The image is decoded from the target file rather than from the response
						// object.
						Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
						if (bitmap == null) {
							file.delete();
							listener.onError();
						} else {
							listener.onSuccess(bitmap);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(SolleyException exception) {
						DLog.d("ImageLoader", url + " : " + exception.getMessage());
						listener.onError();
					}
				}));
	}

	/**
	 * The cache folder: on the SD card when mounted, else in the app's cache dir.
	 */
	private File getCacheDir() {
		String root = TCUtils.getRootSDCard();
		if (TCUtils.isEmpty(root)) {
			root = mContext.getCacheDir().getPath();
		}
		// CACHE_PATH is appended as plain text, so it must begin with its own separator.
		return new File(root + Config.CACHE_PATH);
	}

	/**
	 * The cache file name of a url: the MD5 of the url in hex.
	 */
	private static String getFileName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			// %032x pads the number to 32 hex digits. A digest whose first byte is 0x0a gives a
			// name starting "0a", where plain BigInteger.toString(16) would drop the leading zero
			// and start with "a".
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// In this case the name is the decimal hashCode, which may start with a minus sign and
			// can be shared by different urls.
			return String.valueOf(url.hashCode());
		}
	}
}
