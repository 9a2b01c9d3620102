package com.veltavan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class FileSaver {
  private final Activity activity;
  private FileSaverCallback callback;

  /**
   * The hosting activity must not use this request code for another call, or its results will be
   * routed here.
   */
  public static final int REQUEST_CODE_CREATE_FILE = 201;

  public interface FileSaverCallback {
    void onFileCreated(Uri fileUri);

    void onSaveCancelled();
  }

  // Constructor
  public FileSaver(Activity activity) {
    this.activity = activity;
  }

  public FileSaver setCallback(FileSaverCallback callback) {
    this.callback = callback;
    return this;
  }

  /**
   * Initiates the process of saving a file
   *
   * @param fileName The name of the file to be created
   * @param mimeType The MIME type for the file
   */
  public void createFile(String fileName, String mimeType) {
    // The system picker creates the document and returns its Uri. This class writes no content.
    Intent intent = new Intent(decodeString(0, 37, 12850));
    intent.addCategory(decodeString(37, 69, 13242));
    intent.setType(mimeType);
    intent.putExtra(decodeString(69, 95, 9748), fileName);

    activity.startActivityForResult(intent, REQUEST_CODE_CREATE_FILE);
  }

  /**
   * Handles the result of the file creation request
   *
   * @param requestCode The request code originally supplied
   * @param resultCode The result code returned by the child activity
   * @param data An intent, which can return result data to the caller
   */
  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    // The activity must forward its onActivityResult here. Results are dropped without notice when
    // no callback is set, and other request codes are ignored.
    if (requestCode == REQUEST_CODE_CREATE_FILE && callback != null) {
      if (resultCode == Activity.RESULT_OK) {
        // A successful result with no Uri is reported as a cancellation, so callers see exactly
        // one of the two callbacks.
        if (data != null && data.getData() != null) {
          Uri fileUri = data.getData();
          callback.onFileCreated(fileUri);
        } else {
          callback.onSaveCancelled();
        }
      } else {
        callback.onSaveCancelled();
      }
    }
  }

  private static short[] encodedChars = {
    12883, 12892, 12886, 12864, 12893, 12891, 12886, 12828, 12891, 12892, 12870, 12887, 12892,
    12870, 12828, 12883, 12881, 12870, 12891, 12893, 12892, 12828, 12913, 12896, 12919, 12915,
    12902, 12919, 12909, 12918, 12925, 12913, 12903, 12927, 12919, 12924, 12902, 13275, 13268,
    13278, 13256, 13269, 13267, 13278, 13204, 13267, 13268, 13262, 13279, 13268, 13262, 13204,
    13273, 13275, 13262, 13279, 13277, 13269, 13256, 13251, 13204, 13301, 13290, 13311, 13300,
    13307, 13304, 13302, 13311, 9845, 9850, 9840, 9830, 9851, 9853, 9840, 9786, 9853, 9850, 9824,
    9841, 9850, 9824, 9786, 9841, 9836, 9824, 9830, 9845, 9786, 9792, 9821, 9792, 9816, 9809
  };

  private static String decodeString(int start, int end, int key) {
    char[] out = new char[end - start];
    for (int i = 0; i < end - start; i++) out[i] = (char) (encodedChars[start + i] ^ key);
    return new String(out);
  }
}
