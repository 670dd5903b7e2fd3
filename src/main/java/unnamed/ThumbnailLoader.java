/*
 * Shows MediaStore thumbnails, looked up by an id string, in ImageViews. It uses the same pattern
 * as the URL loader: a weak view-to-id map, a memory cache, a pool of five worker threads, and a
 * Handler that posts results to the thread that built the loader. The worker fetches the image or
 * video MINI_KIND thumbnail, crops it to a THUMBSIZE square and caches it. Both worker and
 * displayer drop the result if the view has since asked for another id.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.jalnotec.ishare.MainActivity;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThumbnailLoader {
	MemoryCache memoryCache = new MemoryCache();
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	Handler handler = new Handler();
	ExecutorService executorService;

	public ThumbnailLoader(Context context) {
		executorService = Executors.newFixedThreadPool(5);
	}

	/**
	 * There is no empty-id check. Every call maps the view, and on a cache miss it sets the error
	 * resource as a placeholder.
	 */
	public final void DisplayImage(String id, ImageView imageView, boolean isImageType, int errorResouceId) {
		imageViews.put(imageView, id);
		Bitmap bitmap = memoryCache.get(id);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(errorResouceId);
			queuePhoto(id, imageView, isImageType);
		}
	}

	private void queuePhoto(String id, ImageView imageView, boolean isImageType){
		ThumbnailRequest p = new ThumbnailRequest(id, imageView, isImageType);
		executorService.submit(new ThumbnailLoaderTask(p));
	}

	private Bitmap getBitmap(String id, boolean mediaType) {
		// Checks the cache again because another task for the same id may have finished while this
		// one waited in the queue.
		Bitmap bmp = memoryCache.get(id);
		if(bmp == null){
			try {
				// true selects the image thumbnail table and false the video one. The id is
				// converted with CommonUtils.getInt.
				if(mediaType){
					bmp = MediaStore.Images.Thumbnails.getThumbnail(MainActivity.getInstance().getApplicationContext().getContentResolver(), CommonUtils.getInt(id), MediaStore.Images.Thumbnails.MINI_KIND, null);
					// extractThumbnail scales and center-crops to a square THUMBSIZE pixels on
					// each side.
					bmp = ThumbnailUtils.extractThumbnail(bmp, AppConstants.THUMBSIZE, AppConstants.THUMBSIZE);
				}else{
					bmp = MediaStore.Video.Thumbnails.getThumbnail(MainActivity.getInstance().getApplicationContext().getContentResolver(), CommonUtils.getInt(id), MediaStore.Video.Thumbnails.MINI_KIND, null);
					bmp = ThumbnailUtils.extractThumbnail(bmp, AppConstants.THUMBSIZE, AppConstants.THUMBSIZE);
				}
				memoryCache.put(id, bmp);
			} catch (Throwable e) {
				e.printStackTrace();
				// Running out of memory empties the whole cache before returning null.
				if (e instanceof OutOfMemoryError) {
					memoryCache.clear();
				}
				return null;
			}
		}
		
		return bmp;
	}

	//Task for the queue
	final class ThumbnailRequest {
		public String mId;
		public ImageView imageView;
		public boolean mIsImageOrVideo;

		public ThumbnailRequest(String u, ImageView i, boolean isImage) {
			mId = u;
			imageView = i;
			mIsImageOrVideo = isImage;
		}
	}

	final class ThumbnailLoaderTask implements Runnable {
		ThumbnailRequest photoToLoad;

		ThumbnailLoaderTask(ThumbnailRequest photoToLoad) {
			this.photoToLoad = photoToLoad;
		}

		@Override
		public final void run() {
			try {
				// Skips the MediaStore lookup if the view was rebound before the task started.
				if (imageViewReused(photoToLoad)) {
					return;
				}

				Bitmap bmp = getBitmap(photoToLoad.mId, photoToLoad.mIsImageOrVideo);
				memoryCache.put(photoToLoad.mId, bmp);
				
				// Checked again because the view may have been rebound during the lookup.
				if (imageViewReused(photoToLoad)) {
					return;
				}
				ThumbnailDisplayer bd = new ThumbnailDisplayer(bmp, photoToLoad);
				handler.post(bd);

			}catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true when the view has no mapping or now maps to a different id.
	 */
	final boolean imageViewReused(ThumbnailRequest photoToLoad) {
		String tag = imageViews.get(photoToLoad.imageView);
		if (tag == null || !tag.equals(photoToLoad.mId)) {
			return true;
		}
		return false;
	}

	//Used to display bitmap in the UI thread
	final class ThumbnailDisplayer implements Runnable {
		Bitmap bitmap;
		ThumbnailRequest photoToLoad;

		public ThumbnailDisplayer(Bitmap b, ThumbnailRequest p) {
			bitmap = b;
			photoToLoad = p;
		}

		@Override
		public final void run(){
			// Rechecked on the UI thread, since the view may be rebound after posting. A null
			// bitmap leaves the placeholder.
			if (imageViewReused(photoToLoad)) {
				return;
			}
			if (bitmap != null) {
				photoToLoad.imageView.setImageBitmap(bitmap);
			}
		}
	}

	public final void clearCache(){
		memoryCache.clear();
	}
}
