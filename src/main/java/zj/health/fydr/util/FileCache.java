/*
 * Keeps downloaded images as files in one directory and turns them into drawables. The constructor
 * picks that directory, under the given subfolder on external storage when it is mounted and
 * otherwise the app's internal cache, and stores it in a static field. The static load methods
 * therefore rely on an instance having been built first, and all instances share the most recently
 * chosen directory. loadImageFromUrl streams a URL into the file named by Util.getFileName and
 * decodes it, and loadImageFromDisk later decodes that same file.
 */
package zj.health.fydr.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FileCache {

	/**
	 * Static, so each new FileCache replaces the directory used by every caller of the static
	 * methods.
	 */
	private static File cacheDir;
	
	/**
	 * 选择缓存目录
	 */
	public FileCache(Context context,String subroot) {
		//如果sd卡可用就用sd卡进行存储，不可用就存储到手机上存储空间
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(),subroot);
		} else {
			cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}
	
	/**
	 * 如果缓存可用，直接加载图片
	 */
	@SuppressWarnings("deprecation")
	public static Drawable loadImageFromDisk(String imageUrl) {
		Drawable drawable = null;
		// A null or empty URL returns null without touching the disk.
		if (imageUrl == null || "".equals(imageUrl)) {
			return drawable;
		}
		String fileName = Util.getFileName(imageUrl);
		File f = new File(cacheDir, fileName);
		if (f.exists()) {
			drawable = new BitmapDrawable(BitmapFactory.decodeFile(f.getAbsolutePath()));
		}
		return drawable;
	}
	
	/**
	 * 如果文件不存在，则从网络上下载
	 */
	@SuppressWarnings("deprecation")
	public static Drawable loadImageFromUrl(String url) {
		BitmapDrawable d = null;
		InputStream is = null;
		FileOutputStream fos = null;
		File file = new File(cacheDir, Util.getFileName(url));
		try {
			URL m = new URL(url);
			is = (InputStream) m.getContent();
			fos = new FileOutputStream(file);
			// The body is copied in 5 KB chunks until read returns -1 at end of stream.
			byte[] buf = new byte[1024 * 5];
			if (is != null) {
				while (true) {
					int i = is.read(buf);
					if (i == -1) {
						break;
					}
					fos.write(buf, 0, i);
				}
				fos.flush();
				// The image is decoded from the saved file, so the returned drawable and the
				// cached copy come from the same bytes.
				d = new BitmapDrawable(BitmapFactory.decodeFile(file.getAbsolutePath()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 下载不完整的文件不留在缓存里
			file.delete();
			return null;
		} finally {
			// 关闭流
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return d;
	}
	
	/**
	 * 清空缓存
	 */
	public void clearCache() {
		// listFiles returns null when the path is not a readable directory. Only the top-level
		// entries are deleted, which on the internal fallback empties the app cache directory
		// itself.
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			f.delete();
		}
	}
}
