/*
 * Robolectric tests of ImageCache: its 32-pixel-wide placeholder, first-added-wins keys, recycling
 * on remove and clear, and least-recently-used eviction without recycling. JUnit gives each test a
 * fresh cache.
 */
package app.image;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

  private final ImageCache cache = new ImageCache(RuntimeEnvironment.getApplication());

  // 256 ARGB pixels make one kilobyte.
  private static Bitmap bitmap(int kilobytes) {
    // The height is the size in kilobytes, so bitmap(3) is 256 by 3 pixels.
    return Bitmap.createBitmap(256, kilobytes, Bitmap.Config.ARGB_8888);
  }

  @Test
  public void loadsPlaceholder() {
    assertEquals(32, cache.placeholder.getWidth());
  }

  @Test
  public void addKeepsFirstBitmapOfKey() {
    Bitmap first = bitmap(1), second = bitmap(1);
    cache.addBitmap("a", first);
    cache.addBitmap("a", second);
    assertSame(first, cache.getBitmap("a"));
    assertFalse(second.isRecycled());
  }

  @Test
  public void removeRecycles() {
    Bitmap bitmap = bitmap(1);
    cache.addBitmap("a", bitmap);
    cache.removeBitmap("a");
    assertNull(cache.getBitmap("a"));
    assertTrue(bitmap.isRecycled());
  }

  @Test
  public void clearRecyclesAllAndPlaceholder() {
    Bitmap bitmap = bitmap(1), placeholder = cache.placeholder;
    cache.addBitmap("a", bitmap);
    cache.clear();
    assertTrue(bitmap.isRecycled() && placeholder.isRecycled());
    assertNull(cache.placeholder);
  }

  @Test
  public void evictsLeastRecentlyUsed() {
    // One third plus one kilobyte of a twelfth of max memory, so two bitmaps fit in that budget
    // but a third overflows it.
    int third = (int) (Runtime.getRuntime().maxMemory() / 1024) / 12 / 3 + 1;
    Bitmap a = bitmap(third), b = bitmap(third);
    cache.addBitmap("a", a);
    cache.addBitmap("b", b);
    // Reading "a" makes "b" least recently used, so "b" is evicted.
    cache.getBitmap("a");
    cache.addBitmap("c", bitmap(third));
    assertNull(cache.getBitmap("b"));
    // Eviction drops the entry but, unlike removeBitmap, leaves it unrecycled.
    assertFalse(b.isRecycled());
    assertSame(a, cache.getBitmap("a"));
  }
}
