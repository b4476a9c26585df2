// Stand-in for ExoPlayer 2's Format (ExoPlayer is published only as Android archives): what
// describes one track.
package com.google.android.exoplayer2;

public final class Format {

    public final String id;
    public final String label;
    public final String language;
    public final String sampleMimeType;

    public Format(String id, String label, String language, String sampleMimeType) {
        this.id = id;
        this.label = label;
        this.language = language;
        this.sampleMimeType = sampleMimeType;
    }
}
