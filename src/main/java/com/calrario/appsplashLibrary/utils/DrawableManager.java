/*
 * Downloads images over HTTP, decodes them into drawables and keeps up to fifteen in a shared
 * in-memory cache, evicting the earliest stored first. fetchDrawable does the blocking work: cache
 * lookup, download, decode (optionally at a quarter of each dimension), store and evict. The
 * fetchDrawableOnThread overloads show a cached image at once, then start a worker thread that
 * calls fetchDrawable. The worker passes the result through a Handler to the requesting thread,
 * where the view is updated. A shared counter caps running workers at sixty; a request made at the
 * cap starts no download.
 */
package com.calrario.appsplashLibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DrawableManager {
	
    /**
     * Keys are URLs, with "_down" appended for downscaled copies, so the full and reduced versions
     * of one image are cached apart. drawableKeys keeps insertion order for eviction. Both are
     * read and changed only while holding drawableMap, as the download threads share them.
     */
    private static final Map<String, Drawable> drawableMap = new HashMap<String, Drawable>();
    private static final List<String> drawableKeys = new ArrayList<String>();
    /**
     * Eviction runs once the map grows past this, so at most 15 drawables remain after each store.
     */
    private static final int CACHE_SIZE = 15;
    private static final int MAX_THREADS = 60;
    /**
     * Counts workers started by fetchDrawableOnThread and not yet finished; incremented before
     * start, decremented at the end of run.
     */
    private static final AtomicInteger runningThreads = new AtomicInteger();
    
    /**
     * Downloads synchronously, so callers run it off the UI thread, as the thread overloads do.
     * Returns null for a null or empty URL, and when a malformed URL, an I/O error or running out
     * of memory is caught.
     */
    public static Drawable fetchDrawable(String urlString, boolean downscaledImage)
    {
        Drawable drawable = null;
        
        String originalUrl = urlString;
        if (downscaledImage) {
        	// Only the cache key gets the suffix; the download below still uses originalUrl.
        	urlString += "_down";
        }

    	// The lock is released between this check and the later store, so two threads can both
    	// miss and download the same image.
    	synchronized (drawableMap) {
    		if (drawableMap.containsKey(urlString)) {
    			return drawableMap.get(urlString);
    		}
    	}
    	
        try {
          InputStream is = fetch(originalUrl);
          
          if (is == null) {
        	  return null;
          }
          

          BitmapFactory.Options options = new BitmapFactory.Options();
          
          if (downscaledImage) {
        	  // A sample size of 4 keeps every fourth pixel in each direction: a 1600x1200 image
        	  // decodes to 400x300, a sixteenth of the memory.
        	  options.inSampleSize = 4;
          }
          
          options.inScaled = true;
          
          final Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);

          drawable = new BitmapDrawable(bitmap);
          
          synchronized (drawableMap) {
	          // Two threads may download the same image; its key is listed once.
	          if (drawableMap.put(urlString, drawable) == null) {
	        	  drawableKeys.add(urlString);
	          }
          
	          // Evict the oldest cached drawable once the cache is full
	          if (drawableMap.size() > CACHE_SIZE) {
        	  
	        	 // drawableKeys is in storage order, so index 0 is the oldest: after keys A to O
	        	 // fill the cache, storing P makes 16 entries and A is removed.
	        	 String oldestKey = drawableKeys.get(0);
	        	 BitmapDrawable oldDrawable = (BitmapDrawable) drawableMap.get(oldestKey);
        	  
	        	 drawableMap.remove(oldestKey);
	        	 drawableKeys.remove(oldestKey);
        	  
	        	 if (oldDrawable != null) {
	        		 oldDrawable.getBitmap();
	        	 }
        	  
	          }
          }
          
        } catch (MalformedURLException e) {
        
        } catch (IOException e) {
        	
        } catch (OutOfMemoryError e) {
        	
        }
        // Still null if a caught error happened before the drawable was built.
        return drawable;
    }
    
    
    /**
     * Full-size variant for an ImageView.
     */
    public static void fetchDrawableOnThread(final String urlString, final ImageView imageView) {
    	fetchDrawableOnThread(urlString, imageView, false);
    }
    
    /**
     * Downscaled variant for an ImageView.
     */
    public static void fetchDrawableSmallOnThread(final String urlString, final ImageView imageView) {
    	fetchDrawableOnThread(urlString, imageView, true);
    }
    
    public static void fetchDrawableOnThread(final String originalUrl, final ImageView imageView, final boolean downScale) {
    	
    	final String urlString;

    	if (downScale) {
    		urlString = originalUrl + "_down";
    	} else {
    		urlString = originalUrl;
    	}
    	
        // A hit is shown at once, but the method does not return; the worker below still runs,
        // finds the same entry in fetchDrawable without downloading, and sets it again.
        synchronized (drawableMap) {
        	if (drawableMap.containsKey(urlString)) {
        		Log.v("INN", Integer.toString(runningThreads.get()));
        		imageView.setImageDrawable(drawableMap.get(urlString));
        	}
        }

        // A Handler made without a Looper binds to the calling thread's Looper, so this must be
        // called from a thread that has one, normally the UI thread, where handleMessage then
        // updates the view.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageView.setImageDrawable((Drawable) message.obj);
            }
        };

        // At the cap no worker starts and the view keeps what it showed, including any cached
        // image set above.
        if (runningThreads.get() >= MAX_THREADS) {
        	return;
        }
        
        runningThreads.incrementAndGet();
        Log.v("Num Threads", Integer.toString(runningThreads.get()));
        
        Thread thread = new Thread() {
            @Override
            public void run() {
                //download the drawable
                Drawable drawable = fetchDrawable(originalUrl, downScale);
                // A failed fetch sends nothing, so the view keeps its previous image.
                if (drawable != null) {
	                Message message = handler
	                        .obtainMessage(1, drawable);
	                handler.sendMessage(message);
                }
                runningThreads.decrementAndGet();
            }
        };
        thread.start();
    }
    
    /**
     * Chosen over the ImageView overload whenever the argument's static type is ImageButton, and
     * it asks for the downscaled copy.
     */
    public static void fetchDrawableOnThread(final String urlString, final ImageButton imageView) {
    	fetchDrawableOnThread(urlString, imageView, true);
    }
    
    /**
     * Same flow as the ImageView version, without the verbose logging.
     */
    public static void fetchDrawableOnThread(final String originalUrl, final ImageButton imageView, final boolean downScale) {
    	
    	final String urlString;

    	if (downScale) {
    		urlString = originalUrl + "_down";
    	} else {
    		urlString = originalUrl;
    	}
    	
        synchronized (drawableMap) {
        	if (drawableMap.containsKey(urlString)) {
        		imageView.setImageDrawable(drawableMap.get(urlString));
        	}
        }

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageView.setImageDrawable((Drawable) message.obj);
            }
        };

        if (runningThreads.get() >= MAX_THREADS) {
        	return;
        }

        runningThreads.incrementAndGet();
        
        Thread thread = new Thread() {
            @Override
            public void run() {
                //download the drawable
                Drawable drawable = fetchDrawable(originalUrl, downScale);
                if (drawable != null) {
	                Message message = handler
	                        .obtainMessage(1, drawable);
	                handler.sendMessage(message);
                }
                runningThreads.decrementAndGet();
            }
        };
        thread.start();
    }

    /**
     * Returns null without a request for a null or empty URL. Each call builds its own client and
     * shuts its connection manager in finally, even when execute throws; the exception then
     * reaches fetchDrawable.
     */
    private static InputStream fetch(String urlString) throws MalformedURLException, IOException {
    	InputStream is = null;
    	
    	if (urlString != null && !"".equals(urlString)) {
	        DefaultHttpClient httpClient = new DefaultHttpClient();
	        HttpGet request = new HttpGet(urlString);
	        try {
	        	HttpResponse response = httpClient.execute(request);
	        	// The body is read whole, so the connection can be shut down before decoding.
	        	is = new BufferedHttpEntity(response.getEntity()).getContent();
	        } finally {
	        	httpClient.getConnectionManager().shutdown();
	        }
    	} 

    	return is;
	}
}
