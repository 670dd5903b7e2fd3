/*
 * Shows images from HTTP URLs in ImageViews, using a memory cache first and otherwise downloading
 * on a pool of five worker threads. Each DisplayImage call records in a weak, synchronized map
 * which URL a view now wants. The worker and the UI-thread displayer both check that map and drop
 * their result if the view has since been given another URL. Per-call options (the listener and
 * whether to cache) travel through shared fields that a new PhotoToLoad copies, so they must be
 * set before queuePhoto runs. Download, decoding and the listener callback all happen on a worker
 * thread, and only setImageBitmap is posted back through the Handler.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class ImageLoader {
	
    MemoryCache memoryCache = new MemoryCache();
    /**
     * Keyed weakly by view, so a view that is garbage collected drops out without an explicit
     * remove. The value is the URL the view last asked for, and imageViewReused judges every
     * pending result against it.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Bound to the Looper of the thread that builds this loader, which is where BitmapDisplayer
     * runs, so build the loader on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Read only by PhotoToLoad's field initializer. It is null after the error-resource overload
     * runs.
     */
    FinishedListener _actionListener;
	ExecutorService executorService;
	/**
	 * Set by each DisplayImage call; the PhotoToLoad it queues keeps both for its own load.
	 */
	boolean isPutMemoryCach = true;
    
    public ImageLoader(Context context){
		executorService = Executors.newFixedThreadPool(5);
    }
	
    public final void DisplayImage(String url, ImageView imageView, int errorResouceId)
    {
    	// Reset so that a load queued from this overload is cached and carries no listener,
    	// whatever an earlier call to the other overload left in these fields.
    	isPutMemoryCach = true;
    	_actionListener = null;
    	// An empty URL drops the view's earlier mapping, so a load still pending for it is not shown.
    	if(url == null || url.length() <= 0){
    		imageViews.remove(imageView);
    		if(errorResouceId != 0){
        		imageView.setImageResource(errorResouceId);
        	}
    		return;
    	}
        // Recorded before the cache check, so a pending load for an older URL on the same view
        // discards its result.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if(bitmap != null){
        	imageView.setImageBitmap(bitmap);
        }
        else
        {
        	// The error image serves as a placeholder while the download runs. A value of 0 leaves
        	// the view as it is.
        	if(errorResouceId != 0){
        		imageView.setImageResource(errorResouceId);
        	}
            queuePhoto(url, imageView);
        }
    }
    
    public final void DisplayImage(String url, ImageView imageView, FinishedListener listener)
    {
		_actionListener = listener;
		// Loads queued from this overload are never stored in the cache, though a bitmap that is
		// already cached is still used.
		isPutMemoryCach = false;
		// Unlike the other overload, an empty URL here leaves the view's mapping and image
		// untouched, and the listener is not called.
		if(url == null || url.length() <= 0){
    		return;
    	}
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if(bitmap != null){
            imageView.setImageBitmap(bitmap);
            // On a cache hit the listener runs on the calling thread. On a miss it runs later on a
            // worker thread.
            if(listener!=null){
            	listener.onfinished(true);
            }
        }
        else
        {
            queuePhoto(url, imageView);
        }
    }
        
    private void queuePhoto(String url, ImageView imageView)
    {
        // The PhotoToLoad constructor copies the current listener and cache flag, so this call
        // must follow the field writes in DisplayImage.
        PhotoToLoad p=new PhotoToLoad(url, imageView);
        executorService.submit(new PhotosLoader(p));
    }
    
    private Bitmap getBitmap(String url, FinishedListener listener) 
    {
        HttpClient client = null;
        try{
        	HttpParams httpParameters = new BasicHttpParams();
        	// Both connecting and reading time out after 30 seconds.
        	HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
        	HttpConnectionParams.setSoTimeout(httpParameters, 30000);
        	client = new DefaultHttpClient(httpParameters);
        			
        	HttpGet httpget = new HttpGet(url);

            HttpResponse response = client.execute(httpget);
            HttpEntity entity = response.getEntity();
            InputStream is=entity.getContent();

            Bitmap b = decodeFile(is);
            // The URL's hash, which can be negative, is the name passed to
            // CommonUtils.addThumbCacheFile. The downloaded bytes are not written anywhere by this
            // method.
            String fileName = String.valueOf(url.hashCode());
           
            CommonUtils.addThumbCacheFile(fileName);
            // Runs on the worker thread, before the bitmap is posted to the view. A reply that
            // gives no bitmap, such as an error page, is a failure.
            if(listener!= null){
            	listener.onfinished(b != null);
            }
            return b;
        } catch (Throwable ex){
           ex.printStackTrace();
           // Memory exhaustion empties the cache. Every failure reports false.
           if(ex instanceof OutOfMemoryError)
               memoryCache.clear();
           if(listener!=null){
        	   listener.onfinished(false);
           }
           return null;
        } finally {
           // Closes the connection, and with it a response stream left open by a failure.
           if(client != null)
               client.getConnectionManager().shutdown();
        }
    }

    private Bitmap decodeFile(InputStream inputStream) 
    {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            
            // The whole response body is buffered in memory before decoding.
            byte[] data = readFully(inputStream);
            double scale = data.length;
            double reqSize = CommonUtils.getMaxMemory();
            // The sample size grows with body size. A 3,000,000-byte body with getMaxMemory() at
            // 1,000,000 gives ceil(3.0) = 3, and the decoder rounds this down to the power of two
            // 2. A body no larger than that value gives 1, and an empty body gives 0, which the
            // decoder treats as 1.
            int scaleint = (int) Math.ceil((scale/reqSize));
            o.inSampleSize = scaleint;
            Bitmap bmp = BitmapFactory.decodeByteArray(data,0,data.length,o);

            // Closed here only on success; on an exception getBitmap's shutdown closes it.
            inputStream.close();
            return bmp;
        } 
        catch (FileNotFoundException e){} 
        catch (IOException e) {e.printStackTrace();}
        
        return null;
    }
    
    /**
     * Reads in 8 KB chunks until end of stream. It does not close the stream.
     */
    public static byte[] readFully(InputStream in) throws IOException {
    	 byte[] buffer = new byte[8192];
    	 ByteArrayOutputStream out = new ByteArrayOutputStream();
    	 while(true) {
    	 int len = in.read(buffer);
    	 if (len < 0) {
    	 break;
    	 }
    	 out.write(buffer, 0, len);
    	 }
    	 return out.toByteArray();
    	 } 
    //Task for the queue
    final class PhotoToLoad
    {
        public String url;
        public ImageView imageView;
        /**
         * These initializers run when the task is built, so they capture the values set by the
         * DisplayImage call that queued it.
         */
        public FinishedListener listener = _actionListener;
        public boolean isPutMemoryCach = ImageLoader.this.isPutMemoryCach;
        
        public PhotoToLoad(String u, ImageView i){
            url=u; 
            imageView=i;
        }
    }
    
    final class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;
        PhotosLoader(PhotoToLoad photoToLoad){
            this.photoToLoad=photoToLoad;
        }
        
        @Override
        public final void run() {
        	try{
	            // Skips the download if the view was rebound before a worker picked up the task.
	            // In that case the listener is never called.
	            if(imageViewReused(photoToLoad))
	                return;
	            
	            Bitmap bmp = getBitmap(photoToLoad.url, photoToLoad.listener);
	            // Only loads from the error-resource overload are cached. A null result from a
	            // failed download is passed to put as well.
	            if(photoToLoad.isPutMemoryCach){
	            	memoryCache.put(photoToLoad.url, bmp);
	            }
	            // Checked again because the view may have been rebound during the download.
	            if(imageViewReused(photoToLoad))
	                return;
	            BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
	            handler.post(bd);
	            
        	}catch (Throwable e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Returns true when the view has no mapping (cleared by an empty URL or collected) or now maps
     * to a different URL. For example, a list row that moved from URL A to URL B makes the task
     * for A drop its result.
     */
    final boolean imageViewReused(PhotoToLoad photoToLoad){
        String tag = imageViews.get(photoToLoad.imageView);
        if(tag == null || !tag.equals(photoToLoad.url))
            return true;
        return false;
    }
    
    //Used to display bitmap in the UI thread
    final class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;
        public BitmapDisplayer(Bitmap b, PhotoToLoad p){bitmap=b;photoToLoad=p;}
        @Override
        public final void run(){
            // Rechecked on the UI thread because another DisplayImage may have run between post
            // and run. A null bitmap leaves the placeholder in place.
            if(imageViewReused(photoToLoad))
                return;
            if(bitmap != null)
                photoToLoad.imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Clears only the in-memory cache. View mappings and queued tasks are untouched.
     */
    public final void clearCache() {
        memoryCache.clear();
    }

    
    /**
     * Copies in 1 KB chunks. Closes neither stream. Returns false when an exception ended the copy.
     */
    public static boolean CopyStream(InputStream is, OutputStream os)
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
              {
                int count=is.read(bytes, 0, buffer_size);
                if(count==-1)
                    break;
                os.write(bytes, 0, count);
              }
        }
        catch(Exception ex){return false;}
        return true;
    }
}
