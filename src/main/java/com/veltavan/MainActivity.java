/*
 * Wires three buttons to a file picker dialog and a file saver, and shows what either returns in
 * one text view. Each pick click builds a fresh dialog, in single or multi-selection mode
 * depending on the button, and its callback lists the chosen files. Saving goes through one
 * FileSaver made in onCreate; its outcome arrives through onActivityResult and comes back as
 * onFileCreated or onSaveCancelled.
 */
package com.veltavan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.WindowCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.List;

// The app's start: opens the file picker for one or several files, and saves a file.
public class MainActivity extends Activity
    implements View.OnClickListener,
        FilePickerDialog.FilePickerCallback,
        FileSaver.FileSaverCallback {
  private FileSaver fileSaver;
  private TextView resultView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    // Throws IllegalArgumentException rather than returning null if the layout lacks the id.
    resultView = WindowCompat.requireViewById(getWindow(), R.id.result);
    WindowCompat.requireViewById(getWindow(), R.id.pick_file).setOnClickListener(this);
    WindowCompat.requireViewById(getWindow(), R.id.pick_files).setOnClickListener(this);
    WindowCompat.requireViewById(getWindow(), R.id.save_file).setOnClickListener(this);
    fileSaver = new FileSaver(this).setCallback(this);
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.save_file) {
      fileSaver.createFile(getString(R.string.saved_file_name), "text/plain");
    } else {
      // Both pick_file and pick_files land here, and only pick_files turns on multi-selection.
      new FilePickerDialog(this)
          .enableMultiSelection(view.getId() == R.id.pick_files)
          .setCallback(this)
          .show();
    }
  }

  // Shows the path of each picked file, one a line
  @Override
  public void onFilesSelected(List<File> filesSelected) {
    resultView.setText(TextUtils.join("\n", filesSelected));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result is forwarded, and the saver ignores request codes that are not its own.
    fileSaver.handleActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onFileCreated(Uri fileUri) {
    String path = FUtils.getPath(this, fileUri);
    // getPath returns null for Uris it cannot map, such as a content Uri with no known provider,
    // so the raw Uri is shown instead.
    resultView.setText(path != null ? path : fileUri.toString());
  }

  @Override
  public void onSaveCancelled() {
    resultView.setText(R.string.nothing_saved);
  }
}
