// Stand-in for androidx.core's FileProvider: content:// URIs for files under the roots named in the provider's android.support.FILE_PROVIDER_PATHS xml, and serving those files.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The paths xml holds elements such as {@code <files-path name="n" path="p"/>} (also root-path,
 * cache-path, external-path, external-files-path, external-cache-path, external-media-path); a
 * file under root/p is served as content://authority/n/relative-path.
 */
public class FileProvider extends ContentProvider {

    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";
    private static final String[] COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
    private static final Map<String, Roots> ROOTS_BY_AUTHORITY = new HashMap<>();

    private String authority;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // androidx throws SecurityException here when the provider is exported or does not grant
        // URI permissions; this accepts any ProviderInfo.
        super.attachInfo(context, info);
        authority = info.authority.split(";")[0];
        synchronized (ROOTS_BY_AUTHORITY) {
            ROOTS_BY_AUTHORITY.remove(authority);
        }
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        return rootsFor(context, authority).uriFor(file);
    }

    private File fileFor(Uri uri) {
        return rootsFor(getContext(), authority).fileFor(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileFor(uri);
        if (projection == null) {
            projection = COLUMNS;
        }
        // Unknown projection columns stay in the cursor holding null; androidx drops every column
        // other than display name and size.
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(projection[i])) {
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        File file = fileFor(uri);
        int dot = file.getName().lastIndexOf('.');
        if (dot >= 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(dot + 1));
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return fileFor(uri).delete() ? 1 : 0;
    }

    private static Roots rootsFor(Context context, String authority) {
        synchronized (ROOTS_BY_AUTHORITY) {
            Roots roots = ROOTS_BY_AUTHORITY.get(authority);
            if (roots == null) {
                ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
                int xmlId = info == null || info.metaData == null ? 0 : info.metaData.getInt(META_DATA_FILE_PROVIDER_PATHS);
                if (xmlId == 0) {
                    throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
                }
                try (XmlResourceParser parser = context.getResources().getXml(xmlId)) {
                    roots = new Roots(authority);
                    readRoots(context, parser, roots);
                } catch (IOException | XmlPullParserException e) {
                    throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS + " meta-data", e);
                }
                ROOTS_BY_AUTHORITY.put(authority, roots);
            }
            return roots;
        }
    }

    private static void readRoots(Context context, XmlResourceParser parser, Roots roots)
            throws IOException, XmlPullParserException {
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            File base = null;
            switch (parser.getName()) {
                case "root-path":
                    base = new File("/");
                    break;
                case "files-path":
                    base = context.getFilesDir();
                    break;
                case "cache-path":
                    base = context.getCacheDir();
                    break;
                case "external-path":
                    base = Environment.getExternalStorageDirectory();
                    break;
                case "external-files-path":
                    base = context.getExternalFilesDir(null);
                    break;
                case "external-cache-path":
                    base = context.getExternalCacheDir();
                    break;
                case "external-media-path":
                    File[] media = context.getExternalMediaDirs();
                    base = media.length > 0 ? media[0] : null;
                    break;
                default:
                    break;
            }
            if (base != null) {
                String path = parser.getAttributeValue(null, "path");
                roots.add(parser.getAttributeValue(null, "name"), path == null ? base : new File(base, path));
            }
        }
    }

    /** Named root folders of one authority. */
    private static final class Roots {
        private final String authority;
        private final Map<String, File> roots = new HashMap<>();

        Roots(String authority) {
            this.authority = authority;
        }

        void add(String name, File root) {
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("Name must not be empty");
            }
            roots.put(name, canonical(root));
        }

        private static File canonical(File file) {
            try {
                return file.getCanonicalFile();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
            }
        }

        private static boolean isUnder(File file, File root) {
            String path = file.getPath();
            String rootPath = root.getPath();
            return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
        }

        Uri uriFor(File file) {
            File target = canonical(file);
            Map.Entry<String, File> best = null;
            for (Map.Entry<String, File> root : roots.entrySet()) {
                if (isUnder(target, root.getValue())
                        && (best == null || root.getValue().getPath().length() > best.getValue().getPath().length())) {
                    best = root;
                }
            }
            if (best == null) {
                throw new IllegalArgumentException("Failed to find configured root that contains " + target);
            }
            String relative = target.getPath().substring(best.getValue().getPath().length());
            if (relative.startsWith("/")) {
                relative = relative.substring(1);
            }
            return new Uri.Builder().scheme("content").authority(authority)
                    .encodedPath(Uri.encode(best.getKey()) + '/' + Uri.encode(relative, "/")).build();
        }

        File fileFor(Uri uri) {
            String path = uri.getEncodedPath();
            int split = path.indexOf('/', 1);
            // A path such as /name with no second slash fails here with IllegalArgumentException;
            // androidx calls substring unchecked and throws StringIndexOutOfBoundsException.
            if (split < 0) {
                throw new IllegalArgumentException("Unable to find configured root for " + uri);
            }
            File root = roots.get(Uri.decode(path.substring(1, split)));
            if (root == null) {
                throw new IllegalArgumentException("Unable to find configured root for " + uri);
            }
            File file = canonical(new File(root, Uri.decode(path.substring(split + 1))));
            if (!isUnder(file, root)) {
                throw new SecurityException("Resolved path jumped beyond configured root");
            }
            return file;
        }
    }
}
