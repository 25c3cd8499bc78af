// Host stand-in (tests only) for the media store provider (authority "media"), which Robolectric
// lacks: it keeps the inserted rows in memory and each row's bytes in a file of its own, so an
// image saved through MediaStore can be queried, opened and read back. A caller-given _data path
// is kept as the row's file. A row's streams
// (ContentResolver.openOutputStream / openInputStream) go straight to its file. Register it in a
// test with Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY).
package shadows;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

public class FakeMediaProvider extends ContentProvider {
    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private final Map<Long, Uri> rowUris = new LinkedHashMap<>();
    private long nextId = 1;
    private File dir;

    @Override
    public boolean onCreate() {
        dir = new File(getContext().getCacheDir(), "fake-media");
        dir.mkdirs();
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns._ID, id);
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        if (values.getAsString(MediaStore.MediaColumns.DATA) == null) {
            row.put(MediaStore.MediaColumns.DATA, new File(dir, id + "_" + (name == null ? "item" : name)).getAbsolutePath());
        }
        rows.put(id, row);
        Uri itemUri = ContentUris.withAppendedId(uri, id);
        rowUris.put(id, itemUri);
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        ShadowContentResolver resolver = Shadows.shadowOf(getContext().getContentResolver());
        resolver.registerOutputStreamSupplier(itemUri, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        resolver.registerInputStreamSupplier(itemUri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                return null;
            }
        });
        return itemUri;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Selection and selectionArgs are ignored and only a single row's uri matches: a
        // collection uri gives an id of -1 and so 0 rows, where the platform's media provider
        // applies the selection across the collection and can update many rows.
        ContentValues row = rows.get(idOf(uri));
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        // As in update, only a row uri deletes anything and the selection is ignored, so at most
        // one row goes, unlike the platform's provider, which deletes every row the selection
        // matches.
        long id = idOf(uri);
        ContentValues row = rows.remove(id);
        rowUris.remove(id);
        if (row == null) {
            return 0;
        }
        new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
        return 1;
    }

    /**
     * A row's uri gives that row; a collection uri gives every row inserted into it. Selections
     * are not evaluated.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<ContentValues> matches = new ArrayList<>();
        for (Map.Entry<Long, ContentValues> entry : rows.entrySet()) {
            Uri rowUri = rowUris.get(entry.getKey());
            if (rowUri.equals(uri) || uri.equals(parentOf(rowUri))) {
                matches.add(entry.getValue());
            }
        }
        String[] columns = projection;
        if (columns == null) {
            Set<String> all = new LinkedHashSet<>();
            for (ContentValues row : matches) {
                all.addAll(row.keySet());
            }
            columns = all.toArray(new String[0]);
        }
        // sortOrder is ignored, so rows come back in insertion order, whereas the platform's
        // provider sorts by it.
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : matches) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = rows.get(idOf(uri));
        if (row == null) {
            throw new FileNotFoundException("no row for " + uri);
        }
        return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.MediaColumns.DATA)),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(idOf(uri));
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    private static long idOf(Uri uri) {
        try {
            return ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Uri parentOf(Uri rowUri) {
        List<String> segments = rowUri.getPathSegments();
        Uri.Builder builder = rowUri.buildUpon().path(null);
        for (String segment : segments.subList(0, segments.size() - 1)) {
            builder.appendPath(segment);
        }
        return builder.build();
    }
}
