/*
 * Resolves an image URL to a Drawable through three tiers: an in-memory map of soft references,
 * the file cache directory, and finally a network download on a new thread. A hit in either cache
 * is returned at once. On a miss, loadDrawable returns null and later delivers the downloaded
 * drawable through ImageCallback on the thread that made the call. The constructor builds the
 * FileCache whose static directory both load steps depend on.
 */
package zj.health.fydr.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageDownLoader {
    // 缓存下载过的图片的Map
    private Map<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
    private FileCache fileCache;
    /**
     * Instance field overwritten on every call and only used as a temporary for the disk lookup.
     */
    private Drawable  drawable;

    public ImageDownLoader(Context context,String subroot) {
        fileCache = new FileCache(context,subroot);
    }

    // 回调接口
    public interface ImageCallback {
       public void imageLoaded(Drawable drawable, String imageUrl);
    }

    public Drawable loadDrawable(final String imageUrl,final ImageCallback imageCallback) {
    	Drawable result = null;
    	if(imageUrl == null || "".equals(imageUrl))
    		return result;
        // 在内存缓存中，则返回Drawable对象
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            result = softReference.get();
            // A reference already cleared by the collector falls through to the disk lookup.
            if (result != null) {
               return result;
            }
        }
        // 如果文件缓存中有，则直接返回图片
        drawable = FileCache.loadImageFromDisk(imageUrl);
        // Disk hits are not added to the memory map, so each call re-decodes the file.
        if (drawable != null ) {
        	result = drawable;
        } else { //文件缓存中也没有则开一个线程去网络上获取
	        // The no-argument Handler binds to the calling thread's Looper, so loadDrawable must
	        // be called from a thread that has one, such as the main thread.
	        final Handler handler = new Handler() {
	            public void handleMessage(Message message) {
	               // Runs on the caller's thread and may receive null when the download failed.
	               imageCallback.imageLoaded((Drawable) message.obj,imageUrl);
	            }
	        };
	        new Thread() {
	            @Override
	            public void run() {
		            Drawable drawable = FileCache.loadImageFromUrl(imageUrl);
		            // A failed download stores a reference to null, which the next call treats as
		            // a miss and downloads again.
		            imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
	                Message message = handler.obtainMessage(0, drawable);
	                handler.sendMessage(message);
	               
	            }
	        }.start();
        }
        return result;
   }
}
