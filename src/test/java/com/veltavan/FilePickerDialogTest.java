/*
 * Drives FilePickerDialog through MainActivity's buttons and through its builder under
 * Robolectric, checking listing, navigation, selection, styling and error handling. setUp fills
 * the emulated external storage root with two folders and several files, including a hidden one
 * and mixed-case names. Each test opens a dialog, idles the main looper and reads the latest
 * dialog's views. The helpers rely on a fixed layout: the ListView's parent holds a header whose
 * first child is the title and second the path, and each row holds an icon, a name and a check
 * box, with position 0 the parent-folder entry.
 */
package com.veltavan;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilePickerDialogTest {
  private MainActivity activity;
  private File root;
  private File alpha;

  @Before
  public void setUp() throws Exception {
    root = Environment.getExternalStorageDirectory();
    alpha = new File(root, "alpha");
    assertTrue(alpha.mkdirs() && new File(root, "Beta").mkdir());
    for (String name : asList("b.txt", "A.txt", ".hidden", "c.PDF", "alpha/inner.txt", "alpha/skip.pdf",
        "alpha/readme", "alpha/doc.md")) {
      assertTrue(new File(root, name).createNewFile());
    }
    activity = Robolectric.setupActivity(MainActivity.class);
  }

  @Test
  public void pickOneFile() {
    AlertDialog dialog = open(R.id.pick_file);
    // Expected order is folders before files, each group sorted ignoring case (alpha before Beta,
    // A.txt before b.txt), with .hidden left out.
    assertEquals(asList("alpha", "Beta", "A.txt", "b.txt", "c.PDF"), names());
    // Position 0 is the parent of the folder shown, so tapping it, as done below, goes up a level.
    assertEquals(root.getParentFile(), item(0).getParentFile());
    tap("alpha");
    assertEquals(asList("doc.md", "inner.txt", "readme", "skip.pdf"), names());
    tap(item(0).getName());
    assertEquals(root.getPath(), pathView().getText().toString());
    // In single-selection mode one tap on a file closes the dialog and hands the file to the
    // callback.
    tap("b.txt");
    assertFalse(dialog.isShowing());
    assertEquals(new File(root, "b.txt").getPath(), result());
  }

  @Test
  public void cancelClosesWithoutCallback() {
    AlertDialog dialog = open(R.id.pick_file);
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle();
    assertFalse(dialog.isShowing());
    assertEquals("", result());
  }

  @Test
  public void pickSeveralFiles() {
    AlertDialog dialog = open(R.id.pick_files);
    // The parent entry has no check box.
    assertEquals(View.GONE, checkBox(0).getVisibility());
    tap("A.txt");
    // A second tap on the same file unticks it.
    tap("A.txt");
    tap("c.PDF");
    // Positions are 0 parent, 1 alpha, 2 Beta, 3 A.txt, 4 b.txt, 5 c.PDF; ticking the box also
    // selects the file.
    checkBox(4).performClick(); // b.txt
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    // Files come back in the order they were chosen, c.PDF then b.txt, not in list order.
    assertEquals(new File(root, "c.PDF") + "\n" + new File(root, "b.txt"), result());
  }

  @Test
  public void selectWithNoChoiceOnlyToasts() {
    AlertDialog dialog = open(R.id.pick_files);
    tap("A.txt");
    tap("alpha"); // opening another folder clears the choice
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    // An empty selection shows one toast and calls back nothing.
    assertEquals(1, ShadowToast.shownToastCount());
    assertEquals("", result());
  }

  @Test
  public void settingsReachTheDialog() {
    // Of the three initial paths only alpha, an existing folder, is expected to stick; the missing
    // folder and the file path leave it in place.
    new FilePickerDialog(activity)
        .setInitialPath(alpha.getPath())
        .setInitialPath(new File(root, "missing").getPath())
        .setInitialPath(new File(root, "b.txt").getPath())
        .excludeExtensions("PDF")
        .setTitle("Choose")
        .setTitleColor("#112233")
        .setPathTextColor("#223344")
        .setFileListTextColor("#334455")
        .setButtonColor("#445566")
        .setBackgroundColor("#556677")
        .setIcon("TXT", android.R.drawable.ic_menu_save)
        .setDefaultFileIcon(android.R.drawable.ic_menu_help)
        .setDefaultFolderIcon(android.R.drawable.ic_menu_add)
        .show();
    idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // skip.pdf is hidden although excludeExtensions got PDF, so extensions are expected to match
    // regardless of case.
    assertEquals(asList("doc.md", "inner.txt", "readme"), names());
    TextView title = (TextView) ((ViewGroup) pathView().getParent()).getChildAt(0);
    assertEquals("Choose", title.getText().toString());
    assertEquals(Color.parseColor("#112233"), title.getCurrentTextColor());
    assertEquals(alpha.getPath(), pathView().getText().toString());
    assertEquals(Color.parseColor("#223344"), pathView().getCurrentTextColor());
    assertEquals(Color.parseColor("#334455"), ((TextView) row(1).getChildAt(1)).getCurrentTextColor());
    assertEquals(Color.parseColor("#445566"), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getCurrentTextColor());
    assertEquals(Color.parseColor("#556677"), ((ColorDrawable) dialog.getWindow().getDecorView().getBackground()).getColor());
    // The parent entry uses the folder icon, row 2 (inner.txt) the icon set for TXT, and row 3
    // (readme, no extension) the default file icon.
    assertEquals(android.R.drawable.ic_menu_add, iconRes(0));
    assertEquals(android.R.drawable.ic_menu_save, iconRes(2));
    assertEquals(android.R.drawable.ic_menu_help, iconRes(3));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void defaultIconsColourTintsAndBorders() {
    new FilePickerDialog(activity).setInitialPath(alpha.getPath()).setIcon("md", "#FF0000").show();
    idle();
    assertEquals(R.drawable.ic_folder, iconRes(0));
    assertEquals(R.drawable.ic_file, iconRes(3));
    // doc.md carries the red tint set for md, while readme uses the same ic_file icon untinted.
    assertEquals(Color.RED, centrePixel(1)); // doc.md
    assertFalse(Color.RED == centrePixel(3)); // the tint stays on its own row
    new FilePickerDialog(activity).enableIconBorders(true).show();
    idle();
    // With borders enabled, the icon is expected to be wrapped in a LayerDrawable.
    assertTrue(icon(0).getDrawable() instanceof LayerDrawable);
  }

  @Test
  public void unparsableColourFails() {
    FilePickerDialog picker = new FilePickerDialog(activity).setTitleColor("dark");
    // Colours are parsed when the dialog is shown, not when set, so the failure comes from show.
    assertThrows(IllegalArgumentException.class, picker::show);
  }

  @Test
  public void longPressOnPathCopiesTheFolderShown() {
    open(R.id.pick_file);
    tap("alpha");
    // The long press reports itself handled, copies the path shown and shows one toast.
    assertTrue(pathView().performLongClick());
    ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
    assertEquals(alpha.getPath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals(1, ShadowToast.shownToastCount());
  }

  @Test
  public void unreadableFolderKeepsTheListing() {
    open(R.id.pick_file);
    tap("alpha");
    // Root can read any folder, so the parent folder is moved away to make it unreadable
    assertTrue(root.renameTo(new File(root.getPath() + "-moved")));
    // Going up now fails on the moved parent: a toast is shown, and the path and listing stay on
    // alpha.
    tap(item(0).getName());
    assertEquals(1, ShadowToast.shownToastCount());
    assertEquals(alpha.getPath(), pathView().getText().toString());
    assertEquals(asList("doc.md", "inner.txt", "readme", "skip.pdf"), names());
  }

  private AlertDialog open(int button) {
    // Idles after the click so the dialog is showing before it is fetched.
    activity.findViewById(button).performClick();
    idle();
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private static void idle() {
    // Robolectric's paused looper keeps posted work queued until it is idled.
    shadowOf(getMainLooper()).idle();
  }

  private String result() {
    return ((TextView) activity.findViewById(R.id.result)).getText().toString();
  }

  private static ListView list() {
    // Searches the newest dialog's decor view.
    return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
  }

  /**
   * Depth-first search that returns the first view of the type, the starting view included, or
   * null.
   */
  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static TextView pathView() {
    ViewGroup header = (ViewGroup) ((ViewGroup) list().getParent()).getChildAt(0);
    return (TextView) header.getChildAt(1);
  }

  /**
   * The adapter items are File objects, the parent entry included.
   */
  private static File item(int position) {
    return (File) list().getItemAtPosition(position);
  }

  // The names below the parent entry
  private static List<String> names() {
    List<String> names = new ArrayList<>();
    for (int i = 1; i < list().getCount(); i++) {
      names.add(item(i).getName());
    }
    return names;
  }

  private static void tap(String name) {
    ListView list = list();
    for (int i = 0; i < list.getCount(); i++) {
      if (item(i).getName().equals(name)) {
        // The row view is null and the id equals the position; idling lets the click's effects
        // land. A missing name fails with the name as message.
        list.performItemClick(null, i, i);
        idle();
        return;
      }
    }
    throw new AssertionError(name);
  }

  private static ViewGroup row(int position) {
    // getChildAt indexes the rows on screen, so this holds only while the list is unscrolled and
    // the row is visible.
    return (ViewGroup) list().getChildAt(position);
  }

  private static CheckBox checkBox(int position) {
    return (CheckBox) row(position).getChildAt(2);
  }

  private static ImageView icon(int position) {
    return (ImageView) row(position).getChildAt(0);
  }

  private static int centrePixel(int position) {
    // Renders the row's icon into a 48 by 48 bitmap and reads the middle pixel.
    Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
    Drawable drawable = icon(position).getDrawable();
    drawable.setBounds(0, 0, 48, 48);
    drawable.draw(new Canvas(bitmap));
    return bitmap.getPixel(24, 24);
  }

  private static int iconRes(int position) {
    // The resource id the drawable was loaded from, which tells icons apart without drawing them.
    return shadowOf(icon(position).getDrawable()).getCreatedFromResId();
  }
}
