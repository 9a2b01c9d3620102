package com.veltavan;

public final class BuildConfig {
   private static short[] encoded = new short[]{2390, 2394, 2392, 2331, 2391, 2380, 2369, 2384, 2373, 2388, 2369, 2390, 2397, 8683, 8682, 8685, 8698, 8680, 13421, 13424, 13420};
   public static String APPLICATION_ID;
   public static String BUILD_TYPE;
   public static final boolean DEBUG = true;
   public static String VERSION_NAME;
   public static final long VERSION_CODE = 32L;

   // Decodes the characters in [start, end) of the table by XOR with the key.
   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];

      for(int i = 0; i < end - start; ++i) {
         chars[i] = (char)(BuildConfig.encoded[start + i] ^ key);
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
         bytes[i] ^= 0x530ec06d;
      }

      return bytes[0] & 255 | (bytes[1] & 255) << 8 | (bytes[2] & 255) << 16 | (bytes[3] & 255) << 24;
   }

   static {
      APPLICATION_ID = decode(0, 13, 2357);
      BUILD_TYPE = decode(13, 18, 8591);
      VERSION_NAME = decode(18, 21, 13406);
   }
}
