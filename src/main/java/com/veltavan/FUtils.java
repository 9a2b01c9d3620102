/*
 * Turns a Uri into a file-system path string, or null when it cannot. getPath first checks for a
 * document Uri and handles it by which of three known authorities it has. Otherwise it goes by
 * scheme: one scheme is looked up through the content resolver, and another returns the Uri's own
 * path. getDataColumn reads one named column from the first row of a query and closes the cursor
 * on every exit.
 */
package com.veltavan;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FUtils {
   /**
    * Character table for decode; the schemes, authorities, type names, path prefix, base Uri,
    * column name and selection used here all come from slices of it.
    */
   private static short[] encoded = new short[]{23045, 23102, 23099, 23086, 23099, -15826, -5566, -5568, -5541, -5537, -5549, -5568,
         -5557, -15031, -15083, -15086, -15095, -15084, -15097, -15103, -15101, -15031, -15101, -15093, -15085,
         -15094, -15097, -15086, -15101, -15102, -15031, -15018, -15031, -9856, -9844, -9843, -9833, -9850, -9843,
         -9833, -9767, -9780, -9780, -9849, -9844, -9836, -9843, -9841, -9844, -9854, -9849, -9840, -9780, -9837,
         -9834, -9855, -9841, -9846, -9856, -9796, -9849, -9844, -9836, -9843, -9841, -9844, -9854, -9849, -9840,
         -9172, -10210, -10214, -10218, -10224, -10222, -13674, -13664, -13651, -13580, -13578, -15721, -15736,
         -15739, -15740, -15730, -13242, -13230, -13245, -13234, -13240, -10801, -10813, -10814, -10792, -10807,
         -10814, -10792, -13896, -13897, -13902, -13893, 21845, 21849, 21851, 21784, 21847, 21848, 21842, 21828,
         21849, 21855, 21842, 21784, 21830, 21828, 21849, 21824, 21855, 21842, 21843, 21828, 21829, 21784, 21842,
         21849, 21825, 21848, 21850, 21849, 21847, 21842, 21829, 21784, 21842, 21849, 21845, 21827, 21851, 21843,
         21848, 21826, 21829, 27172, 27176, 27178, 27241, 27174, 27177, 27171, 27189, 27176, 27182, 27171, 27241,
         27170, 27199, 27187, 27170, 27189, 27177, 27174, 27179, 27188, 27187, 27176, 27189, 27174, 27168, 27170,
         27241, 27171, 27176, 27172, 27186, 27178, 27170, 27177, 27187, 27188, -12095, -12083, -12081, -12148,
         -12093, -12084, -12090, -12080, -12083, -12085, -12090, -12148, -12078, -12080, -12083, -12076, -12085,
         -12090, -12089, -12080, -12079, -12148, -12081, -12089, -12090, -12085, -12093, -12148, -12090, -12083,
         -12095, -12073, -12081, -12089, -12084, -12074, -12079};

   // Decodes the characters in [start, end) of the table by XOR with the key.
   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];

      for(int i = 0; i < end - start; ++i) {
         chars[i] = (char)(FUtils.encoded[start + i] ^ key);
      }

      return new String(chars);
   }

   /**
    * The SDK check comes first, so DocumentsContract.isDocumentUri, which exists only from KitKat,
    * is not called on older versions. A document Uri with none of the three authorities yields
    * null and never reaches the scheme checks below.
    */
   public static String getPath(Context context, Uri uri) {
      String path = null;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
         if (isExternalStorageDocument(uri)) {
            // split takes a regex and cuts the document id at a one-character separator; parts[0]
            // is the type and parts[1] the rest. An id without the separator has no parts[1], and
            // reading it throws ArrayIndexOutOfBoundsException.
            String[] parts = DocumentsContract.getDocumentId(uri).split(decode(5, 6, -15852));
            String type = parts[0];
            // Only one storage type, compared ignoring case, gets a path, made of a fixed prefix
            // plus the rest of the id; other types leave the result null.
            if (decode(6, 13, -5582).equalsIgnoreCase(type)) {
               path = decode(13, 33, -15002) + parts[1];
            }
         } else if (isDownloadsDocument(uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            // Only a numeric document id is looked up; any other id leaves the result null.
            try {
               Uri contentUri = ContentUris.withAppendedId(Uri.parse(decode(33, 69, -9757)), Long.valueOf(documentId));
               path = getDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
            }
         } else if (isMediaDocument(uri)) {
            String[] parts = DocumentsContract.getDocumentId(uri).split(decode(69, 70, -9194));
            String type = parts[0];
            Uri contentUri = null;
            // The type picks the media table, and unlike the other type and scheme checks here the
            // comparison is case-sensitive.
            if (decode(70, 75, -10121).equals(type)) {
               contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if (decode(80, 85, -15647).equals(type)) {
               contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if (decode(85, 90, -13273).equals(type)) {
               contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }

            // parts[1] is passed as the only selection argument, so the resolver binds it into the
            // selection instead of it being pasted into the query text.
            String selection = decode(75, 80, -13623);
            String[] selectionArgs = new String[]{parts[1]};
            // Any other type has no table to look in, and leaves the result null.
            if (contentUri != null) {
               path = getDataColumn(context, contentUri, selection, selectionArgs);
            }
         }
      } else if (decode(90, 97, -10836).equalsIgnoreCase(uri.getScheme())) {
         path = getDataColumn(context, uri, null, null);
      } else if (decode(97, 101, -13858).equalsIgnoreCase(uri.getScheme())) {
         path = uri.getPath();
      }

      return path;
   }

   /**
    * Queries a single column with no sort order and returns its value from the first row, or null
    * when there is no cursor or no row. The finally block closes the cursor on every return, and
    * also when getColumnIndexOrThrow throws because the column is missing.
    */
   private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
      Cursor cursor = null;
      String column = decode(0, 5, 23130);
      String[] projection = new String[]{column};

      try {
         cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
         if (cursor != null && cursor.moveToFirst()) {
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
         } else {
            return null;
         }
      } finally {
         if (cursor != null) {
            cursor.close();
         }

      }
   }

   /**
    * Compares the Uri's authority with equals against a fixed string from the table, so a null
    * authority gives false; the two checks below work the same way.
    */
   private static boolean isExternalStorageDocument(Uri uri) {
      return decode(142, 179, 27207).equals(uri.getAuthority());
   }

   private static boolean isDownloadsDocument(Uri uri) {
      return decode(101, 142, 21814).equals(uri.getAuthority());
   }

   private static boolean isMediaDocument(Uri uri) {
      return decode(179, 216, -12126).equals(uri.getAuthority());
   }

   // XORs each byte of the value with a fixed key.
   private static int decodeInt(int value) {
      int[] bytes = new int[4];
      bytes[3] = value >> 24 & 255;
      bytes[2] = value >> 16 & 255;
      bytes[1] = value >> 8 & 255;
      bytes[0] = value & 255;

      for(int i = 0; i < bytes.length; ++i) {
         bytes[i] ^= 0x77e49bc1;
      }

      return bytes[0] & 255 | (bytes[1] & 255) << 8 | (bytes[2] & 255) << 16 | (bytes[3] & 255) << 24;
   }
}
