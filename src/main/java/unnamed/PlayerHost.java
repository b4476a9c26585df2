/*
 * Owns the SurfaceView that video is drawn on and the single VideoPlayer playing on it, and keeps
 * the surface's size and place in step with the video and the page's chosen rectangle. play
 * replaces any current player with a VLC or Exo player chosen from the "player" preference.
 * Surface callbacks and both players' size callbacks are passed on to MyMagicVlcSurface and
 * MyMagicExoVideo. applyViewport stores a view rectangle in videoLayout, then layoutVideo fits the
 * surface inside it.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.IVLCVout;

/**
 * The video layer under the transparent portal page: its surface, its player and where the
 * video is laid out.
 */
public class PlayerHost implements SurfaceHolder.Callback, VideoListener, IVLCVout.OnNewVideoLayoutListener {

    /**
     * Always holds the same instance as player; both are set in play and cleared in stop.
     */
    public VideoPlayer videoPlayer;
    public VideoPlayer player;
    public SurfaceHolder surfaceHolder;
    public SurfaceView surfaceView;
    public View videoContainer;
    public final VideoLayout videoLayout = new VideoLayout();
    /**
     * When true, layoutVideo stretches the surface over the whole view rectangle and ignores the
     * video's aspect, as videoLayout.fill does.
     */
    public boolean forceFill;
    /**
     * The page's requested video rectangle; PlayerPlugin stores null here to mean the whole
     * screen.
     */
    public Viewport viewportRect;

    public PlayerHost(SurfaceView surfaceView, View videoContainer) {
        this.surfaceView = surfaceView;
        this.surfaceHolder = surfaceView.getHolder();
        this.videoContainer = videoContainer;
        surfaceHolder.addCallback(this);
    }

    public Context getContext() {
        return surfaceView.getContext();
    }

    /**
     * Starts the media in a new player of the kind the "player" setting names.
     */
    public void play(String url) {
        // Releasing the old player first keeps at most one player on the surface.
        stop();
        // Only the exact value "vlc" picks VLC; a missing or any other value gives the Exo player.
        boolean vlc = "vlc".equals(PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("player", "exo"));
        player = videoPlayer = new VideoPlayer(vlc);
        if (vlc) {
            // The current surface goes to MyMagicVlcSurface.created at once; if the surface is
            // created later, surfaceCreated repeats this call for the VLC player.
            MyMagicVlcSurface.created(player.vlc, surfaceView, surfaceHolder.getSurface(), this);
        } else {
            player.exo.addVideoListener(this);
            MyMagicExoVideo.bind(this);
        }
        player.play(url);
        MyMagicUpdates.playback();
    }

    public void stop() {
        if (player == null) {
            return;
        }
        MyMagicExoVideo.release(this);
        player.release();
        player = videoPlayer = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null && player.vlc != null) {
            MyMagicVlcSurface.created(player.vlc, surfaceView, holder.getSurface(), this);
        } else {
            MyMagicExoVideo.created(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        MyMagicExoVideo.destroyed(this);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        MyMagicExoVideo.size(this, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight,
                                 int sarNum, int sarDen) {
        // VLC gives the visible size and a sample aspect fraction: sarNum 16 over sarDen 15 gives
        // 1.0667. A zero denominator counts as 1.0, and rotation is passed as 0.
        MyMagicExoVideo.size(this, visibleWidth, visibleHeight, 0, sarDen == 0 ? 1f : (float) sarNum / sarDen);
    }

    /**
     * Places the surface in the view rectangle: the whole of it when filling, else the largest
     * centred box of the video's display aspect.
     */
    public void layoutVideo() {
        int width = videoLayout.viewWidth;
        int height = videoLayout.viewHeight;
        // Nothing can be fitted until a viewport of positive size is set.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (!videoLayout.fill && !forceFill && videoLayout.videoWidth > 0 && videoLayout.videoHeight > 0) {
            // Display aspect from the video's size and pixel ratio, in double so the ints neither
            // truncate nor overflow: 720x576 at 16/15 gives 720*16/15/576 = 1.333.
            double aspect = videoLayout.videoWidth * (double) videoLayout.aspectNumerator
                    / videoLayout.aspectDenominator / videoLayout.videoHeight;
            // Keeps the full height when the box is too wide, else the full width: with a 1280x720
            // view and aspect 1.333, 1280 > 960, so the surface becomes 960x720.
            if (width > height * aspect) {
                width = (int) Math.round(height * aspect);
            } else {
                height = (int) Math.round(width / aspect);
            }
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // Centres the box in the view rectangle: (1280 - 960) / 2 = 160 is added to viewX, and
        // integer division drops an odd leftover pixel.
        params.leftMargin = videoLayout.viewX + (videoLayout.viewWidth - width) / 2;
        params.topMargin = videoLayout.viewY + (videoLayout.viewHeight - height) / 2;
        surfaceView.setLayoutParams(params);
    }

    public void redraw() {
        surfaceView.requestLayout();
        surfaceView.invalidate();
    }

    public void applyViewport(int width, int height, int x, int y) {
        videoLayout.viewWidth = width;
        videoLayout.viewHeight = height;
        videoLayout.viewX = x;
        videoLayout.viewY = y;
        layoutVideo();
        redraw();
    }

    /**
     * The current media's audio tracks.
     */
    public List<MediaTrack> getTracks() {
        List<MediaTrack> tracks = new ArrayList<>();
        // No player or no mapping gives an empty list. The mapping's first entry holds one type
        // per renderer, and its second holds that renderer's track groups.
        Object[] mapping = player == null ? null : player.mapping();
        if (mapping == null) {
            return tracks;
        }
        int[] types = (int[]) mapping[0];
        TrackGroupArray[] groups = (TrackGroupArray[]) mapping[1];
        for (int r = 0; r < types.length; r++) {
            // Only renderers whose type entry is 1 are walked; for the others the group loop stops
            // at once.
            for (int g = 0; types[r] == 1 && g < groups[r].length; g++) {
                for (int t = 0; t < groups[r].get(g).length; t++) {
                    Format format = groups[r].get(g).getFormat(t);
                    String title = format.label != null ? format.label : format.language != null ? format.language : "";
                    tracks.add(new MediaTrack(MyMagicExoTracks.id(r, g, t), title, player.selected(r, g, t)));
                }
            }
        }
        return tracks;
    }

    public static final class VideoLayout {

        public int videoWidth;
        public int videoHeight;
        public int sourceWidth;
        public int sourceHeight;
        public int aspectNumerator = 1;
        public int aspectDenominator = 1;
        public int viewWidth;
        public int viewHeight;
        public int viewX;
        public int viewY;
        public boolean fill;
    }

    public static final class Viewport {

        public int left;
        public int top;
        public int width;
        public int height;
    }
}
