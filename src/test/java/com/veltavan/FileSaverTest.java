/*
 * Checks FileSaver as MainActivity uses it: the intent a save click starts and how each kind of
 * activity result reaches the result view. Results are fed either through Robolectric's
 * receiveResult or by calling onActivityResult directly.
 */
package com.veltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class FileSaverTest {
  private MainActivity activity;

  @Before
  public void setUp() {
    activity = Robolectric.setupActivity(MainActivity.class);
  }

  private String result() {
    return ((TextView) activity.findViewById(R.id.result)).getText().toString();
  }

  @Test
  public void saveAFile() {
    activity.findViewById(R.id.save_file).performClick();
    IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    // The saver is expected to use request code 201 and a create-document intent for an openable
    // text/plain file titled from saved_file_name.
    assertEquals(201, started.requestCode);
    assertEquals(Intent.ACTION_CREATE_DOCUMENT, started.intent.getAction());
    assertTrue(started.intent.hasCategory(Intent.CATEGORY_OPENABLE));
    assertEquals("text/plain", started.intent.getType());
    assertEquals("notes.txt", started.intent.getStringExtra(Intent.EXTRA_TITLE));
    File file = new File(activity.getFilesDir(), "notes.txt");
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    // A file Uri maps to its path, which onFileCreated shows.
    assertEquals(file.getPath(), result());
  }

  @Test
  public void resultsThatSaveNothing() {
    Intent created = new Intent().setData(Uri.parse("content://nowhere/doc/1"));
    // 202 is not the saver's request code, so the view is left unchanged.
    activity.onActivityResult(202, Activity.RESULT_OK, created);
    assertEquals("", result());
    activity.onActivityResult(201, Activity.RESULT_OK, created); // no path for this Uri
    assertEquals("content://nowhere/doc/1", result());
    // OK without data is treated like a cancel.
    activity.onActivityResult(201, Activity.RESULT_OK, new Intent());
    assertEquals(activity.getString(R.string.nothing_saved), result());
    activity.onActivityResult(201, Activity.RESULT_CANCELED, created);
    assertEquals(activity.getString(R.string.nothing_saved), result());
    // Without a callback, the result must be dropped without throwing.
    new FileSaver(activity).handleActivityResult(201, Activity.RESULT_OK, created); // no callback
  }
}
