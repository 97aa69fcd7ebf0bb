/*
 * Keeps decoded bitmaps in an LRU cache whose budget is a twelfth of the maximum heap, counted in
 * kilobytes, and holds a placeholder bitmap decoded from resources. Callers add, get and remove
 * bitmaps by string key, and clear() recycles every bitmap.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.yodesoft.android.game.yopuzzleSurf.R;

/**
 * Image memory cache for reusing same image.
 */
public class ImageCache {

  private final LruCache<String, Bitmap> cache;

  public Bitmap placeholder = null;

  /**
   * For example, a 262144K heap gives a 21845K budget.
   */
  public ImageCache(Context context) {
    // 使用端末の最大メモリー使用量を取得
    int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    // 一部の値をイメージキャッシュで使用するようにする
    final int cacheSize = maxMemory / 12;

    cache = new LruCache<String, Bitmap>(cacheSize) {

      @Override
      protected int sizeOf(String key, Bitmap bitmap) {
        // The cache size will be measured in kilobytes rather than
        // number of items.
        return bitmap.getByteCount() / 1024;
      }

      // remove() and replacing puts pass evicted as false, so those bitmaps are recycled here.
      @Override
      protected void entryRemoved(boolean evicted, String key,
          Bitmap oldValue, Bitmap newValue) {
        Log.d("ImageCache", "Remove " + key);

        // Evicted bitmaps may still be shown; clear() recycles them.
        if (!evicted) oldValue.recycle();

        logUsage();
      }
    };

    placeholder = BitmapFactory.decodeResource(context.getResources(),
        R.drawable.ico_image_placeholder);
  }

  private void logUsage() {
    Log.d("ImageCache", "Image Cache Usages: " + cache.size() + "K/" + cache.maxSize() + "K");
  }

  public void addBitmap(String key, Bitmap bitmap) {
    Log.d("ImageCache", "Add " + key);
    // When the key already holds a bitmap, the new one is neither stored nor recycled. The lookup
    // also marks the key as recently used.
    if (getBitmap(key) == null) {
      cache.put(key, bitmap);
    }

    logUsage();
  }

  public void clear() {
    // evictAll reports each entry as evicted, so entryRemoved leaves recycling to this loop.
    for (Bitmap bitmap : cache.snapshot().values()) bitmap.recycle();
    cache.evictAll();
    if (placeholder != null &&
        placeholder.isRecycled() == false) {
      placeholder.recycle();
      placeholder = null;
    }
  }

  public void removeBitmap(String key) {
    cache.remove(key);
  }

  public Bitmap getBitmap(String key) {
    return cache.get(key);
  }
}
