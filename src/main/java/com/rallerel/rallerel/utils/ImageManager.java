/*
 * Loads images from URLs into ImageViews in the background. displayImage serves a bitmap from the
 * in-memory map of soft references when allowed; otherwise it shows the placeholder and pushes a
 * request onto a shared stack, starting one worker thread on first use. The worker waits on that
 * stack, pops the newest request, gets the bitmap from the disk cache or the network, stores it in
 * the map, and posts it to the UI thread only if the view's tag still equals the URL. The stack's
 * monitor guards the queue and doubles as the wait/notify object, while mImageMap's monitor guards
 * the map.
 */
package com.rallerel.rallerel.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.webkit.URLUtil;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Stack;

public class ImageManager {
	
	/**
	 * Keyed by URL. Soft references let the VM drop bitmaps under memory pressure, so a hit can
	 * still yield null from get(), which is treated as a miss.
	 */
	private HashMap<String, SoftReference<Bitmap>> mImageMap = new HashMap<String, SoftReference<Bitmap>>();
	
	/**
	 * Holds one file per URL, named by the URL's hash code; set once in the constructor.
	 */
	private File mCacheDir;
	private ImageQueue mImageQueue = new ImageQueue();
	/**
	 * One worker serves every request of this instance; queueImage starts it lazily.
	 */
	private Thread mImageLoaderThread = new Thread(new ImageQueueManager());
	/**
	 * A value of -1 means no placeholder is ever shown.
	 */
	private int mPlaceholder;
	/**
	 * When false, getBitmap skips the disk cache and always downloads.
	 */
	private boolean shouldSaveToSdCard;

    public ImageManager(Context context, int placeholder, boolean shouldSaveToSdCard){
    	
    	this.shouldSaveToSdCard = shouldSaveToSdCard;
    	mPlaceholder = placeholder;
    	// Runs below normal priority so downloads compete less with the UI thread.
    	mImageLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
    	
    	// Find the dir to save cached images
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File sdDir = Environment.getExternalStorageDirectory();            
            // With external storage mounted, the cache is a fixed subfolder there; otherwise the
            // app's internal cache directory is used.
            mCacheDir = new File(sdDir, "sigfigcache"); 
    	} else mCacheDir = context.getCacheDir();
		
		// mkdirs also creates any missing parent folders.
		if (!mCacheDir.exists()) mCacheDir.mkdirs();
    }
    
    /*
     * 
     * This is the call to display an image in the view
     * 
     */
    public void displayImage(String url, Activity activity, ImageView imageView, boolean getFromCache) 
    {
            try 
            {
            	SoftReference<Bitmap> ref;
            	// A null url skips the lookup and falls through to the placeholder path.
            	synchronized (mImageMap) { ref = url != null ? mImageMap.get(url) : null; }
            	Bitmap cached = ref != null ? ref.get() : null;
            	// getFromCache false forces a reload even when a bitmap is still held.
            	if (cached != null && getFromCache == true) {
                    imageView.setImageBitmap(cached);
            	} else {
        			// Null or invalid URLs are never queued, so the view keeps only the
        			// placeholder.
        			if (url != null && URLUtil.isValidUrl(url)) queueImage(url, activity, imageView);
                
                    // The placeholder is set right away so the view does not show an old image
                    // while the download runs; the worker replaces it later.
                    if (mPlaceholder != -1) imageView.setImageResource(mPlaceholder);
            	}   
            } 
            catch (Exception e) 
            {
            	// Any failure above still leaves the placeholder shown.
            	if (mPlaceholder != -1) imageView.setImageResource(mPlaceholder);
           	
            }
    }    
    
    /*
     * 
     * This function queues up the work to be done downloading the image
     * 
     */
    private void queueImage(String url, Activity activity, ImageView imageView) 
    {
            //This ensures that we don't repeatedly work the same image:
            //any pending request for this imageView is replaced
            //with the new one
    		mImageQueue.Clean(imageView);
    		
            ImageRef p=new ImageRef(url, imageView);
            
            // Pushing and calling notifyAll under the stack's lock wakes the worker if it is
            // waiting in run().
            synchronized (mImageQueue.imageRefs) {
                    // Stack order means the most recent request is handled first (LIFO).
                    mImageQueue.imageRefs.push(p);
                    mImageQueue.imageRefs.notifyAll();
            }
        
            //Start thread if it's not started yet
            if (mImageLoaderThread.getState() == Thread.State.NEW){
                    // The getState check keeps start() from being called twice, which would throw
                    // IllegalThreadStateException.
                    mImageLoaderThread.start();
            }
    }
    
    /*
     * 
     * This will get the bitmap, and if allowed to save to offline cache, will save and try to use saved version 
     * 
     */
    private Bitmap getBitmap(String url) {
    	
    	Bitmap bitmap = null;
    	
    	if (shouldSaveToSdCard) {
			// The file name is the possibly negative decimal hash code of the URL, so the same URL
			// always maps to the same file.
			String filename = String.valueOf(url.hashCode());
			File f = new File(mCacheDir, filename);
			
			// Is the bitmap in our cache?
			FileInputStream is = null;
			// A missing file is expected on the first load and is ignored here; the download path
			// below covers it.
			try{is = new FileInputStream(f);}catch (FileNotFoundException e){}
			
			bitmap = BitmapFactory.decodeStream(new BufferedInputStream(is));
			try { if (is != null) is.close(); } catch (Exception e) {}
			
			// No? download it
			if (bitmap == null){
				try {
	                // Download the image
	                bitmap = downloadBitmap(url);

					// The fresh download is written so the next call can read it from disk.
					writeFile(bitmap, f);
	            } catch (Exception ex){
	                   // Any download or write failure yields null, and BitmapDisplayer then shows
	                   // the placeholder.
	                   return null;
	            }
			}
    	} else {
    		// Without disk caching, failures are swallowed and bitmap stays null.
    		try {
                // Download the image
                bitmap = downloadBitmap(url);

            } catch (Exception ex){}
    	}        
        
        return bitmap;
    }

    /**
     * Throws on connection or read errors; decodeStream returns null for data it cannot decode.
     */
    private Bitmap downloadBitmap(String url) throws Exception {
        URLConnection conn = new URL(url).openConnection();
        InputStream in = conn.getInputStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            // The stream and connection are released whether decoding succeeds or fails.
            try { in.close(); } catch (Exception e) {}
            if (conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();
        }
    }
    
    /*
     * 
     * This method takes any bitmap, and a file handle, and writes the bitmap to the file handle
     * 
     */
     
     private void writeFile(Bitmap bmp, File f) {
             FileOutputStream out = null;

             try {
                     out = new FileOutputStream(f);
                     // PNG is lossless, so the quality value 80 does not change the output.
                     bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
             } catch (Exception e) {
                     
             } finally { 
                     try { if (out != null ) out.flush();if ( out != null ) out.close(); } catch(Exception ex) {} 
             }
     }

    /**
     * One pending request: the URL and the view it is meant for.
     */
    private class ImageRef {
            public String url;
            public ImageView imageView;

            public ImageRef(String imageUrl, ImageView iView) {
                    url=imageUrl;
                    imageView=iView;
            }
    }
    
    
    /*
     * 
     * A Queue of images to manage
     * 
     */
    private class ImageQueue {
            /**
             * Shared by the UI thread (push and Clean) and the worker (pop); its own monitor is
             * also the wait/notify object.
             */
            private Stack<ImageRef> imageRefs=new Stack<ImageRef>();

            //removes all instances of this ImageView
            public void Clean(ImageView view) {
                    synchronized (imageRefs) {
            		// The index advances only when nothing is removed, because remove shifts later
            		// items down. For example, [A, v, B, v] with both v entries removed ends as
            		// [A, B].
            		int i = 0;
                    while (i < imageRefs.size()) {
                            // == compares identity, so only requests for this exact view object
                            // are dropped.
                            if (imageRefs.get(i).imageView == view) imageRefs.remove(i); else ++i;
                    }
                    }
            }
    }
    
    

    private class ImageQueueManager implements Runnable {
        @Override
        public void run() {
               
                try { do {
					
					synchronized (mImageQueue.imageRefs) {
                        if(mImageQueue.imageRefs.size() == 0) {
                                // Blocks until queueImage pushes and notifies. The check and the
                                // wait sit inside one lock, so a push cannot slip in between them.
                                mImageQueue.imageRefs.wait();
                        }
					}
					if (mImageQueue.imageRefs.size() != 0) {
						
                        ImageRef imageToLoad;

                        synchronized (mImageQueue.imageRefs) {
                                // Re-checks under the lock; continue goes to the always-true loop
                                // condition and so back to waiting.
                                if (mImageQueue.imageRefs.isEmpty()) continue;
                                imageToLoad=mImageQueue.imageRefs.pop();
                        }

                        try {
                        Bitmap bmp=getBitmap(imageToLoad.url);
                        // Even a null result is stored, wrapped in a soft reference; displayImage
                        // treats that entry as a miss and queues the URL again.
                        synchronized (mImageMap) {
                        mImageMap.put(imageToLoad.url, 
                                new SoftReference<Bitmap>(bmp));
                        }

                        // Only a view whose tag is a String equal to this URL receives the bitmap;
                        // a view with no tag or a different tag is skipped, though the bitmap
                        // stays cached. A non-String tag throws ClassCastException, which the
                        // catch below absorbs.
                        Object tag=imageToLoad.imageView.getTag();

                        //Make sure we have the right view - thread safety defender
                        if (tag!=null && ((String)tag).equals(imageToLoad.url)){
                                BitmapDisplayer bmpDisplayer=new BitmapDisplayer(bmp, imageToLoad.imageView);

                                // The view's context must be an Activity; otherwise the cast
                                // throws and the catch below drops this request.
                                Activity a=(Activity)imageToLoad.imageView.getContext();
                                // ImageViews may only be changed on the UI thread, hence the
                                // hand-off.
                                a.runOnUiThread(bmpDisplayer);
                        }
                        } catch (RuntimeException e) {}
					}

					// Thread.interrupted clears the flag and ends the loop; an interrupt during
					// wait() ends it through the outer catch instead.
					if (Thread.interrupted()) break;
					                        
                } while (true); } catch (InterruptedException e) {}
        }
    }
    
    /*
     * 
     * Used to display bitmap in the UI thread
     * 
     */
    
    private class BitmapDisplayer implements Runnable {
            Bitmap bitmap;
            ImageView imageView;
            public BitmapDisplayer(Bitmap b, ImageView i){bitmap=b;imageView=i;}

            /**
             * Runs on the UI thread; a null bitmap falls back to the placeholder unless the
             * placeholder is -1.
             */
            public void run() {
                    if(bitmap!=null) imageView.setImageBitmap(bitmap);
                    else if (mPlaceholder != -1) imageView.setImageResource(mPlaceholder);
            }
    }
}
