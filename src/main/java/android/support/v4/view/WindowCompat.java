/*
 * Holds three window feature constants and a lookup that returns a view by id from a window or
 * throws when none exists. The exception message is built by the private decode helper from a
 * character table. The constructor is private and every member is static, so the class is used
 * only through its static members.
 */
package android.support.v4.view;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;

public final class WindowCompat {
   public static final int FEATURE_ACTION_BAR = 8;
   public static final int FEATURE_ACTION_BAR_OVERLAY = 9;
   public static final int FEATURE_ACTION_MODE_OVERLAY = 10;
   /**
    * Character table read by decode; the requireViewById message is decoded from its whole
    * 47-entry range with one key.
    */
   private static short[] encoded = new short[]{28987, 28982, 29010, 28950, 28957, 28951, 28929, 29010, 28956, 28957, 28934, 29010, 28928, 28951, 28948, 28951, 28928, 28951, 28956, 28945, 28951, 29010, 28947, 29010, 28964, 28955, 28951, 28933, 29010, 28955, 28956, 28929, 28955, 28950, 28951, 29010, 28934, 28954, 28955, 28929, 29010, 28965, 28955, 28956, 28950, 28957, 28933};

   // Decodes the characters in [start, end) of the table by XOR with the key.
   private static String decode(int start, int end, int key) {
      // end - start gives the result length, so start must not exceed end and end must stay within
      // the table, or the allocation or indexing throws.
      char[] chars = new char[end - start];

      for(int i = 0; i < end - start; ++i) {
         chars[i] = (char)(WindowCompat.encoded[start + i] ^ key);
      }

      return new String(chars);
   }

   // XORs each byte of the value with a fixed key.
   private static int decodeInt(int value) {
      int[] bytes = new int[4];
      bytes[3] = value >> 24 & 255;
      bytes[2] = value >> 16 & 255;
      bytes[1] = value >> 8 & 255;
      bytes[0] = value & 255;

      for(int i = 0; i < bytes.length; ++i) {
         bytes[i] ^= 0xe1b01d39;
      }

      return bytes[0] & 255 | (bytes[1] & 255) << 8 | (bytes[2] & 255) << 16 | (bytes[3] & 255) << 24;
   }

   private WindowCompat() {
   }

   /**
    * Searches the window's view hierarchy for the id and casts the match to the caller's type T.
    * The cast is unchecked because of erasure, so a wrong T fails with ClassCastException where
    * the caller assigns the result, not here. A missing view throws IllegalArgumentException
    * instead of returning null.
    */
   @NonNull
   public static <T extends View> T requireViewById(@NonNull Window window, @IdRes int id) {
      View view = window.findViewById(id);
      if (view == null) {
         throw new IllegalArgumentException(decode(0, 47, 29042));
      } else {
         return (T)view;
      }
   }
}
