// Stand-in for ExoPlayer 2's MediaItem (ExoPlayer is published only as Android archives): the
// address of the media a player is given.
package com.google.android.exoplayer2;

import android.net.Uri;

public final class MediaItem {

    public final PlaybackProperties playbackProperties;

    private MediaItem(Uri uri) {
        playbackProperties = new PlaybackProperties(uri);
    }

    public static MediaItem fromUri(String uri) {
        return new MediaItem(Uri.parse(uri));
    }

    public static final class PlaybackProperties {

        public final Uri uri;

        private PlaybackProperties(Uri uri) {
            this.uri = uri;
        }
    }
}
