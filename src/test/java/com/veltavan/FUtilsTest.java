/*
 * Checks how FUtils.getPath turns Uris into file system paths under Robolectric. setUp registers
 * the three document authorities as documents providers and installs DataProvider under the
 * downloads and media authorities. Lookups that query those providers then get a predictable path
 * built from the queried Uri and the first selection argument. Each test compares getPath's
 * answer, or null, for one kind of Uri.
 */
package com.veltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FUtilsTest {
  /**
   * Authorities of the platform's external storage, downloads and media documents providers.
   */
  private static final String STORAGE = "com.android.externalstorage.documents";
  private static final String DOWNLOADS = "com.android.providers.downloads.documents";
  private static final String MEDIA = "com.android.providers.media.documents";
  private final Context context = RuntimeEnvironment.getApplication();

  // Answers the column asked for with the path of the queried Uri and the bound id, if any
  public static class DataProvider extends ContentProvider {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      // Each row holds one value, so the projection must name exactly one column, since
      // MatrixCursor rejects a row of another width; only the first selection argument is
      // appended.
      MatrixCursor cursor = new MatrixCursor(projection);
      cursor.addRow(new Object[] {uri.getPath() + (args == null ? "" : "/" + args[0])});
      return cursor;
    }

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  @Before
  public void setUp() {
    // Makes each authority resolve as a documents provider, which DocumentsContract checks before
    // treating a Uri as a document Uri.
    for (String authority : new String[] {STORAGE, DOWNLOADS, MEDIA}) {
      ResolveInfo info = new ResolveInfo();
      info.providerInfo = new ProviderInfo();
      info.providerInfo.authority = authority;
      shadowOf(context.getPackageManager())
          .addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), info);
    }
    Robolectric.setupContentProvider(DataProvider.class, "downloads");
    Robolectric.setupContentProvider(DataProvider.class, "media");
  }

  private String path(String authority, String documentId) {
    return FUtils.getPath(context, DocumentsContract.buildDocumentUri(authority, documentId));
  }

  @Test
  public void externalStorageDocuments() {
    assertTrue(path(STORAGE, "primary:Download/a.txt").endsWith("/Download/a.txt"));
    // Only the primary volume is expected to map to a path; another volume id gives null.
    assertNull(path(STORAGE, "1234-ABCD:Music/a.mp3"));
  }

  @Test
  public void downloadsDocumentIsLookedUpById() {
    assertTrue(path(DOWNLOADS, "42").endsWith("/42"));
    // A downloads id that carries a prefix is expected to yield null rather than a lookup.
    assertNull(path(DOWNLOADS, "msf:42"));
  }

  @Test
  public void mediaDocumentsAreLookedUpByTypeAndId() {
    // DataProvider echoes the collection's path plus the bound id, so image:7 must query
    // Images.Media.EXTERNAL_CONTENT_URI with 7 as the selection argument; video and audio follow
    // the same rule.
    assertEquals(Images.Media.EXTERNAL_CONTENT_URI.getPath() + "/7", path(MEDIA, "image:7"));
    assertEquals(Video.Media.EXTERNAL_CONTENT_URI.getPath() + "/8", path(MEDIA, "video:8"));
    assertEquals(Audio.Media.EXTERNAL_CONTENT_URI.getPath() + "/9", path(MEDIA, "audio:9"));
  }

  @Test
  public void plainUris() {
    // No selection arguments reach DataProvider here, so the answer is just the Uri's path; a file
    // Uri maps to its own path and an https Uri to null.
    assertEquals("/external/file/3", FUtils.getPath(context, Uri.parse("content://media/external/file/3")));
    File file = new File(context.getFilesDir(), "a.txt");
    assertEquals(file.getPath(), FUtils.getPath(context, Uri.fromFile(file)));
    assertNull(FUtils.getPath(context, Uri.parse("https://example.com/a.txt")));
  }
}
