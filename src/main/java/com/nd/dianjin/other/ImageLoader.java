/*
 * Shows images in ImageViews by key. It looks first in a memory cache, then in a file cache, and
 * otherwise downloads the key as a URL on an AsyncTask. One loader exists per asset file name;
 * that asset is decoded once and serves as the placeholder while loading and as the fallback when
 * a download fails or is cancelled. Each pending load is tied to its view through an AsyncDrawable
 * set as the view's drawable. A request for another key therefore cancels the old task, and a
 * finished task draws only if it is still the view's current one.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageLoader {
    private Drawable drawable = null;
    private Bitmap bitmap = null;
	/**
	 * Holds one loader per asset file name; access goes through getInstance's class lock.
	 */
	private static HashMap<String,ImageLoader> cache = new HashMap<String,ImageLoader>();

	private BitmapCache memoryCache;
	ImageFileCache fileCache;

	private ImageLoader(Context pContext,String filename) {
		memoryCache = BitmapCache.getInstance();
		fileCache = new ImageFileCache(pContext);
        InputStream in = null;
        try {
            in = pContext.getResources().getAssets().open(filename);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            drawable = new BitmapDrawable(bitmap);
        } catch (IOException e) {
           e.printStackTrace();
        }
        
	}

	/**
	 * The context is used only when the first loader for a file name is created; later calls with
	 * the same name return that loader whatever context is passed.
	 */
	public synchronized static ImageLoader getInstance(Context context,String filename) {
	    ImageLoader imageForLoader = cache.get(filename);
	    if(imageForLoader == null) {
	    	imageForLoader = new ImageLoader(context,filename);
		cache.put(filename,imageForLoader);
	    }
	    return imageForLoader;
	}

	public void display(String key, ImageView imageView) {
		Bitmap bitmap = getBitmap(key);

		if (bitmap == null) {
			startLoad(key, imageView);
		} else {
			// On a cache hit, a pending task for a different key on this view is cancelled so its
			// download stops. Setting the bitmap also replaces the AsyncDrawable, so that task can
			// no longer draw here.
			cancelPreviousTask(key, imageView);
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 开启加载图片的工作
	 * 
	 * @param key
	 * @param imageView
	 */
	private void startLoad(String key, ImageView imageView) {
		// A null key has no address to load, so the asset placeholder is shown directly.
		if (key == null) {
			imageView.setImageDrawable(this.drawable);
			return;
		}

		// A false result means this view is already loading the same key, so no second task is
		// started.
		if (cancelPreviousTask(key, imageView)) {
			LoadImageTask task = new LoadImageTask(imageView);
			task.key = key;
			AsyncDrawable asyncDrawable = null;
			try {
				asyncDrawable = new AsyncDrawable(task);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The AsyncDrawable is installed before execute so that the view already points at
			// this task when onPostExecute checks it.
			imageView.setImageDrawable(asyncDrawable);
			task.execute(key);
		}
	}

	/**
	 * 从网络下载图片
	 * 
	 * @param key 图片地址
	 * @return
	 */
	final Bitmap downloadBitmap(String key) {
		Bitmap bitmap = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(key);
		try {
			// A non-200 status, a missing entity or any thrown exception leaves the result null.
			// Each call's client is shut down in finally, so every download opens and closes its
			// own connections.
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream is = null;
					try {
						is = entity.getContent();
						bitmap = BitmapUtils.decodeSampledBitmap(DownloadController.readStream(is), true);
					} finally {
						if (is != null) {
							is.close();
						}
						entity.consumeContent();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpGet.abort();
			httpClient.getConnectionManager().shutdown();
		}
		return bitmap;
	}

	/**
	 * ImageView是否已经开启了加载图片的任务.
	 * 
	 * @param key
	 * @param imageView
	 * @return
	 */
	private static boolean cancelPreviousTask(String key, ImageView imageView) {
		LoadImageTask loadImageTask = getLoadTask(imageView);
		if (loadImageTask != null) {
			String loadUrl = loadImageTask.key;
			// A task with no key or a different key is cancelled, and true tells the caller to
			// start a new one. For example, a view loading "a" that is asked for "b" has its "a"
			// task cancelled and gets a new one; asked for "a" again, it keeps the running task.
			if (loadUrl == null || !loadUrl.equals(key)) {
				loadImageTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取ImageView绑定的加载图片的任务.
	 * 
	 * @param imageView
	 * @return
	 */
	private static LoadImageTask getLoadTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			// Only a view whose drawable is an AsyncDrawable has a task, and the weak reference
			// may also yield null once the task has been collected.
			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getLoadTask();
			}
		}
		return null;
	}

	class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private String key;

		public LoadImageTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return download(params);
		}

		protected Bitmap download(String... params) {
			// The key is set again from the argument; startLoad has already set it to the same
			// value before execute.
			key = params[0];
			return downloadBitmap(key);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			showBitmap(bitmap);
		}

		protected void showBitmap(Bitmap bitmap) {
			Bitmap showBitmap = null;
			// On success the bitmap is stored in both caches before it is shown. When the task was
			// cancelled or the download failed, the asset bitmap is shown instead.
			if (!isCancelled() && bitmap != null) {
				//缓存到内存里
				memoryCache.put(key, bitmap);

				//缓存到文件里
				fileCache.saveBitmap(bitmap, key);

				showBitmap = bitmap;
			} else {
				showBitmap = ImageLoader.this.bitmap;
			}
			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				LoadImageTask loadImageTask = getLoadTask(imageView);
				// The task draws only if the view still points at it, so a reused view now loading
				// another key is left alone. If the view was collected, getLoadTask(null) returns
				// null and nothing is drawn.
				if (this == loadImageTask) {
					imageView.setImageBitmap(showBitmap);
				}
			}
		}
	}

	class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<LoadImageTask> loadImageTaskReference;

		public AsyncDrawable(LoadImageTask loadImageTask) throws IOException {
			// The asset bitmap is shown as the placeholder while the task runs. The task is held
			// weakly, so this drawable does not keep it reachable.
			super(getPlaceholder());
			loadImageTaskReference = new WeakReference<LoadImageTask>(loadImageTask);
		}

		public LoadImageTask getLoadTask() {
			return loadImageTaskReference.get();
		}
	}

	/**
	 * 从缓存中读取bitmap
	 * 
	 * @param key
	 * @return bitmap
	 */
	public Bitmap getCachedBitmap(String key) {
		// Reads only the file cache, with no memory-cache lookup and no download.
		return fileCache.loadBitmap(key);
	}

	/**
	 * 图片的预加载
	 * 
	 * @param key
	 */
	public void preload(String key) {
		PreloadCallback callback = new PreloadCallback(this, key);
		new PreloadThread(this, callback, key).start();
	}

	/**
	 * 先从内存中读取如果有就返回,如果没有则去硬盘缓存中读取.

	 * @param key
	 * @return
	 */
	private Bitmap getBitmap(String key) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(key)) {
			memoryCache.scheduleClear();

			bitmap = memoryCache.get(key);
			// A file-cache hit is copied into the memory cache so the next display of this key
			// avoids the disk.
			if (bitmap == null) {
				bitmap = fileCache.loadBitmap(key);

				if (bitmap != null) {
					memoryCache.put(key, bitmap);
				}
			}

		}
		return bitmap;
	}

	private Bitmap getPlaceholder() {
		// Returns null when the asset failed to open, since drawable is then never assigned.
		if (drawable != null) {
			return bitmap;
		}
		return null;
	}

}
