/*
 * Exposes the player to the portal page's JavaScript through methods that run on the web view's
 * bridge thread. Calls that change playback or layout are posted to the UI thread with
 * runOnUiThread. The getters read the host's current player directly and turn its milliseconds
 * into whole seconds, giving 0 when nothing plays. host() works only while the contract's activity
 * is a MainActivity.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import com.mvas.stbemu.activities.MainActivity;

/**
 * The set-top box's player as the portal page calls it (myStb): play, stop, seek, media length
 * and position, in seconds, and the video window.
 */
public final class PlayerPlugin extends JavascriptBridgeBase {

    public PlayerPlugin(WebViewContract contract) {
        super(contract);
    }

    private PlayerHost host() {
        return ((MainActivity) contract.getActivity()).playerHost;
    }

    /**
     * Takes a URL, or a player solution followed by the URL ("ffmpeg http://...").
     */
    @JavascriptInterface
    public void Play(String solution) {
        String url = solution.trim().replaceFirst("^\\S+\\s+(?=\\S+://)", "");
        contract.getActivity().runOnUiThread(() -> host().play(url));
    }

    @JavascriptInterface
    public void Stop() {
        contract.getActivity().runOnUiThread(() -> host().stop());
    }

    @JavascriptInterface
    public void SetPosTime(int seconds) {
        VideoPlayer player = host().player;
        if (player != null) {
            // Captures the player at call time; seconds become milliseconds in long arithmetic, so
            // large values don't overflow int.
            contract.getActivity().runOnUiThread(() -> player.seekTo(seconds * 1000L));
        }
    }

    @JavascriptInterface
    public int GetMediaLen() {
        VideoPlayer player = host().player;
        // Integer division truncates, so 90500 ms gives 90.
        return player == null ? 0 : (int) (player.getDuration() / 1000);
    }

    @JavascriptInterface
    public int GetPosTime() {
        VideoPlayer player = host().player;
        return player == null ? 0 : (int) (player.getCurrentPosition() / 1000);
    }

    /**
     * Shows the video in this rectangle of the screen.
     */
    @JavascriptInterface
    public void SetViewport(int width, int height, int x, int y) {
        PlayerHost.Viewport rect = new PlayerHost.Viewport();
        rect.width = width;
        rect.height = height;
        rect.left = x;
        rect.top = y;
        setViewport(rect);
    }

    /**
     * State 1 shows the video on the whole screen again.
     */
    @JavascriptInterface
    public void SetPIG(int state, int scale, int x, int y) {
        // Other states are ignored, and so are scale, x and y.
        if (state == 1) {
            setViewport(null);
        }
    }

    private void setViewport(PlayerHost.Viewport rect) {
        contract.getActivity().runOnUiThread(() -> {
            host().viewportRect = rect;
            MyMagicExoVideo.viewport(host());
        });
    }
}
