package com.veltavan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A customizable FilePickerDialog for Android to pick single or multiple files.
 *
 * Features:
 * - Sets the title and initial path. - Enables or disables multi-file selection.
 * - Excludes files by extensions. - Customizes background, title, path text, file list text, and
 * button colors in color strings. - Enables or disables icon borders. - Assigns icons to files by
 * extensions.
 */
class FilePickerDialog {
  /**
   * Used for toasts, dialog building, clipboard access and dp conversion, so it must stay alive
   * for as long as the dialog is shown.
   */
  private final Activity activity;
  /**
   * This is replaced on every successful navigation, so a long-click copies the directory
   * currently shown, not the initial one.
   */
  private File currentPath;
  private List<File> fileList =
      new ArrayList<>(); // List of files shown in the list view
  /**
   * This list is cleared on every navigation, so a selection never spans directories. The same
   * instance is handed to the callback, so a later show() empties it.
   */
  private List<File> selectedFiles =
      new ArrayList<>(); // List of selected files returned back to the callback
  /**
   * Keys are lowercased extensions. Setting an icon twice for the same extension replaces the
   * earlier one.
   */
  private HashMap<String, Object> customIcons =
      new HashMap<>(); // Map icons by extension key

  // Available Builder customization properties with defaults
  private FilePickerCallback callback;
  private String title = decodeString(0, 13, 8880);
  private boolean multiSelectionEnabled = false;
  /**
   * Entries must be given without a leading dot, because getFileExtension returns only the text
   * after the last dot. For example, "pdf" matches "a.PDF", while ".pdf" never matches anything.
   */
  private List<String> excludedExtensions = new ArrayList<>();
  private boolean useIconBorders = false;
  /**
   * All colour strings go through Color.parseColor, which throws IllegalArgumentException on a
   * malformed value. That happens in show() or when the dialog appears, not in the setter.
   */
  private String backgroundColor = decodeString(13, 20, 2663);
  private String titleColor = decodeString(20, 27, 4477);
  private String pathTextColor = decodeString(27, 34, 5982);
  private String fileListTextColor = decodeString(34, 41, 8076);
  private String buttonColor = decodeString(41, 48, 5894);

  // Components
  private AlertDialog dialog;
  private TextView pathTextView;
  private ListView listView;
  private CustomFileAdapter fileListAdapter;

  // Constructor with the required activity argument
  public FilePickerDialog(Activity activity) {
    this.activity = activity;
    this.currentPath =
        Environment.getExternalStorageDirectory().exists()
            ? Environment.getExternalStorageDirectory()
            : new File(decodeString(48, 49, 5895));
  }

  // Sets the custom title of the dialog
  public FilePickerDialog setTitle(String title) {
    this.title = title;
    return this;
  }

  // Sets the initial path starting which the file is to be picked, if it is an existing directory
  public FilePickerDialog setInitialPath(String initialPath) {
    // A null, missing or non-directory path is ignored without notice, and the previous start path
    // stays.
    if (initialPath != null) {
      File path = new File(initialPath);
      if (path.exists() && path.isDirectory()) {
        this.currentPath = path;
      }
    }
    return this;
  }

  // Turns on multi-selection of files (DIRS not included).Default is false
  public FilePickerDialog enableMultiSelection(boolean enableMultiSelection) {
    this.multiSelectionEnabled = enableMultiSelection;
    return this;
  }

  /**
   * Set file extensions to exclude from selection
   *
   * @param extensions Extensions to exclude
   * @return Current instance of the FilePickerDialog
   */
  public FilePickerDialog excludeExtensions(String... extensions) {
    // A null element throws NullPointerException here. Repeated extensions are stored twice, which
    // does no harm because only contains() is used on this list.
    for (String ext : extensions) {
      // Add in lowercase as extensions are case insensitive
      excludedExtensions.add(ext.toLowerCase(Locale.ROOT));
    }
    return this;
  }

  // Sets the callback that receives the selected files
  public FilePickerDialog setCallback(FilePickerCallback callback) {
    this.callback = callback;
    return this;
  }

  // Sets the background color of the dialog
  public FilePickerDialog setBackgroundColor(String color) {
    this.backgroundColor = color;
    return this;
  }

  // Sets the title color of the dialog
  public FilePickerDialog setTitleColor(String color) {
    this.titleColor = color;
    return this;
  }

  // Sets the color of the current path text view(top part of the dialog)
  public FilePickerDialog setPathTextColor(String color) {
    this.pathTextColor = color;
    return this;
  }

  // Sets the color of all texts in the main file list
  public FilePickerDialog setFileListTextColor(String color) {
    this.fileListTextColor = color;
    return this;
  }

  // Sets the color of the buttons at the bottom of the dialog
  public FilePickerDialog setButtonColor(String color) {
    this.buttonColor = color;
    return this;
  }

  /**
   * Enables icon borders
   *
   * @param enable Default is false
   * @return Current instance of the FilePickerDialog
   */
  public FilePickerDialog enableIconBorders(boolean enable) {
    this.useIconBorders = enable;
    return this;
  }

  /**
   * A map of integer (resource) type that enables you to add custom icons for different file types
   *
   * @param extension The file extension
   * @param iconResource This integer resource can map straight to android drawable
   * @return Current instance of the FilePickerDialog
   */
  public FilePickerDialog setIcon(String extension, int iconResource) {
    // A null extension throws NullPointerException.
    customIcons.put(extension.toLowerCase(Locale.ROOT), iconResource);
    return this;
  }

  /**
   * same as above except takes in the icon as a string value
   *
   * @param extension The file extension
   * @param imageUrl A string describing the icon
   * @return Current instance of the FilePickerDialog
   */
  public FilePickerDialog setIcon(String extension, String imageUrl) {
    customIcons.put(extension.toLowerCase(Locale.ROOT), imageUrl);
    return this;
  }

  /**
   * Sets the default icon for files
   *
   * @param defaultIcon A static resource to a drawable
   * @return Current instance of the FilePickerDialog
   */
  public FilePickerDialog setDefaultFileIcon(int defaultIcon) {
    customIcons.put(decodeString(79, 83, 19445), defaultIcon);
    return this;
  }

  /**
   * Sets the default icon for folders
   *
   * @param folderIcon A static resource to a drawable
   * @return Current instance of the FilePickerDialog
   */
  public FilePickerDialog setDefaultFolderIcon(int folderIcon) {
    customIcons.put(decodeString(83, 89, 7375), folderIcon);
    return this;
  }

  // Builds and displays the dialog
  public void show() {
    // Every call builds fresh views and a fresh adapter, but it reuses the same file and selection
    // lists.
    LinearLayout mainLayout = new LinearLayout(activity);
    mainLayout.setOrientation(LinearLayout.VERTICAL);

    // Add the custom header with title and path
    View headerView = createHeaderView();
    mainLayout.addView(headerView);

    // Prepare the list view of files
    listView = new ListView(activity);
    listView.setDivider(null); // Remove default dividers
    listView.setDividerHeight(0);
    listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

    // Create the adapter populating the files
    fileListAdapter =
        new CustomFileAdapter(
            activity,
            fileList,
            selectedFiles,
            multiSelectionEnabled,
            customIcons,
            fileListTextColor,
            useIconBorders,
            decodeInt(-58620968));
    listView.setAdapter(fileListAdapter);

    // Add item click listener for folder navigation or multi-file selection
    listView.setOnItemClickListener(new ItemClickListener());

    // Let the list fill the remaining height
    LinearLayout.LayoutParams listLayoutParams =
        new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0); // Height is 0 to let weight handle it
    // With a height of 0 and a weight of 1, the list takes only the space the header leaves, so
    // the header stays visible for long listings.
    listLayoutParams.weight = 1; // Make the list expand to fill available space

    mainLayout.addView(listView, listLayoutParams); // Add the list to the layout with params

    // Build and show the dialog with the main layout
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setView(mainLayout);
    builder.setCancelable(true);

    // Add custom buttons based on selection mode
    if (multiSelectionEnabled) {
      // The positive button exists only in multi-select mode. In single mode a file tap itself
      // completes the pick.
      builder.setPositiveButton(decodeString(89, 95, -14661), new PositiveClickListener());
    }
    builder.setNegativeButton(decodeString(95, 101, -10017), new NegativeClickListener());

    // Create the dialog
    dialog = builder.create();

    // Set button text colors after dialog is shown
    dialog.setOnShowListener(new ShowListener());

    // Set background color
    if (dialog.getWindow() != null) {
      // getWindow() can be null before the dialog is attached. In that case the background colour
      // is skipped.
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(backgroundColor)));
    }

    // Show dialog, with all configured parameters thus far
    dialog.show();
    // This must run after createHeaderView and after the adapter is set, because navigateTo writes
    // to pathTextView and notifies fileListAdapter.
    navigateTo(currentPath);
  }

  // Creates and returns the custom header view below
  private View createHeaderView() {
    LinearLayout headerLayout = new LinearLayout(activity);
    headerLayout.setOrientation(LinearLayout.VERTICAL);
    // dpToPx truncates. For example, 10dp at density 2.75 gives 27px, not 28.
    headerLayout.setPadding(dpToPx(16), dpToPx(10), dpToPx(16), dpToPx(10));

    // Title TextView
    TextView titleTextView = new TextView(activity);
    titleTextView.setText(title);
    titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
    titleTextView.setTextColor(Color.parseColor(titleColor));
    headerLayout.addView(titleTextView);

    // Path TextView
    pathTextView = new TextView(activity);
    pathTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    // The start of the path is ellipsized, so the deepest folder name stays readable.
    pathTextView.setEllipsize(TextUtils.TruncateAt.START);
    pathTextView.setSingleLine(true);
    pathTextView.setPadding(0, dpToPx(8), 0, 0);
    pathTextView.setTextColor(Color.parseColor(pathTextColor));

    // Copies the current path to clipboard on long clicking
    pathTextView.setOnLongClickListener(new PathLongClickListener());
    headerLayout.addView(pathTextView);
    return headerLayout;
  }

  // Navigates to the given directory and updates the list of files
  private void navigateTo(File directory) {
    // On an unreadable target the toast is shown and the current listing, path and selection are
    // left untouched.
    if (directory == null || !directory.canRead()) {
      Toast.makeText(activity, decodeString(52, 79, -26), Toast.LENGTH_SHORT).show();
      return;
    }
    currentPath = directory;
    pathTextView.setText(directory.getAbsolutePath());

    // Prepare the file and directory info based on current path
    File[] files = directory.listFiles();
    // Clearing happens even when listFiles fails, so an unlistable but readable directory shows
    // only the parent entry.
    fileList.clear();
    selectedFiles.clear();

    // listFiles returns null on an I/O error or when the target is not a directory.
    if (files == null) {
      files = new File[0];
    }
    // Sorting happens before the parent entry is inserted, so that entry always stays at position
    // 0.
    Arrays.sort(files, new FileComparator());

    // Add an entry to navigate to the parent directory with custom ParentDirectory (inner class)
    File parentDir = directory.getParentFile();
    if (parentDir != null) {
      // The entry's own path is the current directory. Only the getParentFile override leads
      // upward, so the click handler must check this entry before the general isDirectory branch.
      fileList.add(new ParentDirectory(directory.getAbsolutePath(), parentDir));
    }

    // Add remaining files and/or directories based on the filter set by user
    for (File file : files) {
      // Hidden entries are skipped whether they are files or directories.
      if (!file.isHidden()) {
        if (file.isFile()) {
          String fileExtension = getFileExtension(file);

          // Add if no exclusion is set OR specified file type is not excluded from selection
          if (excludedExtensions.isEmpty() || !excludedExtensions.contains(fileExtension)) {
            fileList.add(file);
          }
        } else {
          // Add every directory
          fileList.add(file);
        }
      }
    }
    fileListAdapter.notifyDataSetChanged();
    // Without this, the list would keep the scroll offset of the previous directory.
    listView.setSelection(0); // Scrolls to the top of the file list
  }

  // Returns the file extension or an empty string if no extension exists
  private String getFileExtension(File file) {
    if (file.getName().equals(decodeString(49, 51, 24878))) {
      return "";
    }
    // Only the last dot counts. For example, "a.tar.gz" gives "gz", and both "README" and "name."
    // give "".
    return file.getName().lastIndexOf(decodeString(51, 52, 32290)) == -1
        ? ""
        : file.getName().substring(file.getName().lastIndexOf(decodeString(51, 52, 32290)) + 1)
            .toLowerCase(Locale.ROOT);
  }

  // Converts dp value to pixels
  private int dpToPx(int dp) {
    float density = activity.getResources().getDisplayMetrics().density;
    // The value is truncated toward zero. For example, 16dp at density 2.75 gives 44px.
    return (int) (dp * density);
  }

  public interface FilePickerCallback {
    void onFilesSelected(List<File> filesSelected);
  }

  // Sorts files and directories to ensure folders appear before the files
  class FileComparator implements Comparator<File> {
    /**
     * Entries with the same name ignoring case compare as equal, so their relative order is not
     * defined.
     */
    @Override
    public int compare(File file, File file1) {
      // Put directories first
      if (file.isDirectory() && !file1.isDirectory()) {
        return -1;
      } else if (!file.isDirectory() && file1.isDirectory()) {
        return 1;
      } else {
        // Sort alphabetically within each group
        return file.getName().compareToIgnoreCase(file1.getName());
      }
    }
  }

  // Represents the parent directory entry
  class ParentDirectory extends File {
    private final File parent;

    /**
     * The path passed here is the current directory, so equals and contains compare by that path,
     * not by the parent.
     */
    ParentDirectory(String path, File parent) {
      super(path);
      this.parent = parent;
    }

    @Override
    public String getName() {
      return decodeString(0, 2, -3183);
    }

    @Override
    public boolean isDirectory() {
      return true;
    }

    @Override
    public File getParentFile() {
      return parent;
    }

    private static short[] encodedChars = {-3137, -3137};

    private static String decodeString(int start, int end, int key) {
      char[] out = new char[end - start];
      for (int i = 0; i < end - start; i++) out[i] = (char) (encodedChars[start + i] ^ key);
      return new String(out);
    }
  }

  // Handles item clicks in the file list
  class ItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The position indexes fileList directly. This relies on the adapter holding this same list
      // instance.
      File selectedFile = fileList.get(position);

      // This check must come before isDirectory, because the parent entry also reports itself as a
      // directory.
      if (selectedFile.getName().equals(decodeString(0, 2, -26030))) {
        // Navigate to the parent directory
        navigateTo(selectedFile.getParentFile());
      } else if (selectedFile.isDirectory()) {
        // Navigate to the selected directory
        navigateTo(selectedFile);
      } else {
        // Handle file selection
        if (multiSelectionEnabled) {
          // File.equals compares paths, so the same file tapped twice is found even through a new
          // File instance.
          if (selectedFiles.contains(selectedFile)) {
            // everytime a user selects the same file again(in mult-select mode) it toggles off
            selectedFiles.remove(selectedFile);
          } else {
            // if it doesn't exist in current list it is added!
            selectedFiles.add(selectedFile);
          }
          // Update the list view to reflect any changes above
          fileListAdapter.notifyDataSetChanged();
        } else {
          // Single file selection mode i.e. returns the selected file immediately
          selectedFiles.clear();
          selectedFiles.add(selectedFile);
          if (callback != null) {
            // With no callback the dialog still closes, and the pick is lost.
            callback.onFilesSelected(selectedFiles);
          }
          dialog.dismiss();
        }
      }
    }

    private static short[] encodedChars = {-25988, -25988};

    private static String decodeString(int start, int end, int key) {
      char[] out = new char[end - start];
      for (int i = 0; i < end - start; i++) out[i] = (char) (encodedChars[start + i] ^ key);
      return new String(out);
    }
  }

  // Handles setting the custom colors on the Buttons
  class ShowListener implements DialogInterface.OnShowListener {
    @Override
    public void onShow(DialogInterface dialogInterface) {
      // getButton returns a button only once the dialog is shown, which is why the colours are
      // applied here and not in show().
      dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor(buttonColor));
      if (multiSelectionEnabled) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor(buttonColor));
      }
    }
  }

  // Handles negative button click
  class NegativeClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
      dialogInterface.dismiss();
    }
  }

  // Handles positive button click (only in multi-select mode)
  class PositiveClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      if (callback != null) {
        // AlertDialog buttons dismiss the dialog on click, so an empty selection only produces a
        // toast and the dialog closes anyway. With no callback, the click does nothing beyond
        // dismissing.
        if (selectedFiles.isEmpty()) {
          Toast.makeText(activity, decodeString(0, 18, -29807), Toast.LENGTH_SHORT).show();
        } else {
          callback.onFilesSelected(selectedFiles);
        }
      }
    }

    private static short[] encodedChars = {
      -29729, -29698, -29775, -29705, -29704, -29699, -29708, -29726, -29775, -29726, -29708,
      -29699, -29708, -29710, -29723, -29708, -29707, -29761
    };

    private static String decodeString(int start, int end, int key) {
      char[] out = new char[end - start];
      for (int i = 0; i < end - start; i++) out[i] = (char) (encodedChars[start + i] ^ key);
      return new String(out);
    }
  }

  // Handles long click on the current path TextView
  class PathLongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View view) {
      ClipboardManager clipboard =
          (ClipboardManager) activity.getSystemService(decodeString(0, 9, -9382));
      ClipData clip =
          ClipData.newPlainText(decodeString(9, 17, -2469), currentPath.getAbsolutePath());
      // If there is no clipboard service, nothing is copied and no toast appears. The handler
      // still consumes the long click.
      if (clipboard != null) {
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, decodeString(17, 41, -1443), Toast.LENGTH_SHORT).show();
      }
      return true;
    }

    private static short[] encodedChars = {
      -9415, -9418, -9421, -9430, -9416, -9419, -9413, -9432, -9410, -2531, -2510, -2505, -2498,
      -2549, -2502, -2513, -2509, -1523, -1476, -1495, -1483, -1411, -1474, -1486, -1491, -1484,
      -1480, -1479, -1411, -1495, -1486, -1411, -1474, -1487, -1484, -1491, -1473, -1486, -1476,
      -1489, -1479
    };

    private static String decodeString(int start, int end, int key) {
      char[] out = new char[end - start];
      for (int i = 0; i < end - start; i++) out[i] = (char) (encodedChars[start + i] ^ key);
      return new String(out);
    }
  }

  private static short[] encodedChars = {
    8931, 8917, 8924, 8917, 8915, 8900, 8848, 8913, 8848, 8950, 8921, 8924, 8917, 2628, 2646, 2641,
    2646, 2597, 2645, 2645, 4446, 4411, 4411, 4411, 4411, 4411, 4411, 6013, 5914, 5999, 5914, 5999,
    5914, 5999, 8111, 8143, 8125, 8143, 8125, 8143, 8125, 5925, 5941, 5940, 5937, 5936, 5957, 5941,
    5928, 24832, 24832, 32268, -91, -121, -120, -120, -119, -110, -58, -108, -125, -121, -126, -58,
    -110, -114, -113, -107, -58, -126, -113, -108, -125, -123, -110, -119, -108, -97, -56, 19347,
    19356, 19353, 19344, 7337, 7328, 7331, 7339, 7338, 7357, -14616, -14626, -14633, -14626,
    -14632, -14641, -10084, -10050, -10063, -10052, -10054, -10061
  };

  // XORs each byte of the value with the low byte of the key and reassembles it
  private static int decodeInt(int value) {
    // The value is split into its four bytes, lowest first.
    int[] bs = new int[] {value & 255, value >> 8 & 255, value >> 16 & 255, value >> 24 & 255};

    for (int i = 0; i < bs.length; i++) {
      // Each byte is masked with 0xFF afterwards, so only the key's low byte 0x83 affects the
      // result.
      bs[i] ^= 0x5a42eb83;
    }
    return bs[0] & 0xFF
        | (bs[1] & 0xFF) << 8
        | (bs[2] & 0xFF) << 16
        | (bs[3] & 0xFF) << 24;
  }

  private static String decodeString(int start, int end, int key) {
    // Range start is inclusive and end is exclusive. For example, (13, 20) yields 7 chars.
    char[] out = new char[end - start];
    for (int i = 0; i < end - start; i++) out[i] = (char) (encodedChars[start + i] ^ key);
    return new String(out);
  }
}
