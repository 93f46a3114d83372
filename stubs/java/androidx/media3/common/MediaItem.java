// Stand-in for media3's MediaItem: a media source given by its URI.
package androidx.media3.common;

import android.net.Uri;

public final class MediaItem {

    /** Where the media is read from. */
    public static final class LocalConfiguration {
        public final Uri uri;

        LocalConfiguration(Uri uri) {
            this.uri = uri;
        }
    }

    public final LocalConfiguration localConfiguration;

    private MediaItem(Uri uri) {
        localConfiguration = new LocalConfiguration(uri);
    }

    public static MediaItem fromUri(Uri uri) {
        return new MediaItem(uri);
    }
}
