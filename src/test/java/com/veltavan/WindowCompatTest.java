/*
 * Checks that WindowCompat.requireViewById returns the same view as findViewById for an id in the
 * activity's layout, and throws IllegalArgumentException for an id that is absent from it.
 */
package com.veltavan;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.support.v4.view.WindowCompat;
import android.view.Window;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WindowCompatTest {
  @Test
  public void requireViewById() {
    Window window = Robolectric.setupActivity(MainActivity.class).getWindow();
    assertSame(window.findViewById(R.id.result), WindowCompat.requireViewById(window, R.id.result));
    assertThrows(IllegalArgumentException.class, () -> WindowCompat.requireViewById(window, android.R.id.list));
  }
}
