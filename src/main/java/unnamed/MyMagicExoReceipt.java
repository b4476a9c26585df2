/*
 * check is the entry point: it cancels any receipt still waiting for the same host, then either
 * reports a refused change at once or posts a new receipt to the main looper. Each receipt reposts
 * itself on that handler until it can report. The static pending map ties one live receipt to each
 * host, so run can tell when it has been superseded. Hosts are held weakly in both the map and
 * each receipt, so a queued check does not keep a dismissed host reachable.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Verifies an exo track change after it was requested: waits 500 ms, then
 * polls up to four times until the wanted track is the only selected one
 * (or, for id 0, until no track is selected), and reports the outcome in a
 * Toast.
 */
public final class MyMagicExoReceipt implements Runnable {

    /**
     * All receipts post through this one main-looper handler, so run always executes on the UI
     * thread, where it shows Toasts and reads the track list.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final WeakHashMap<PlayerHost, MyMagicExoReceipt> pending =
            new WeakHashMap<>();

    private final WeakReference<PlayerHost> owner;
    private final VideoPlayer player;
    private final int wanted;
    /**
     * Counts failed polls, and run gives up when the count reaches 4: checks fall at about 500,
     * 1000, 1500 and 2000 ms after the request.
     */
    private int attempts;

    private MyMagicExoReceipt(PlayerHost host, int wanted) {
        this.owner = new WeakReference<>(host);
        this.player = host.videoPlayer;
        this.wanted = wanted;
    }

    /**
     * Schedules verification of what the player actually activated. A newer
     * request replaces an older pending one — only the latest change matters.
     */
    public static void check(PlayerHost host, int wanted, boolean accepted) {
        MyMagicExoReceipt old = pending.remove(host);
        if (old != null) {
            MAIN.removeCallbacks(old);
        }
        if (!accepted) {
            // the track change was not accepted
            Toast.makeText(host.getContext(),
                    "Exo: эта дорожка сейчас недоступна",
                    Toast.LENGTH_LONG).show();
            return;
        }
        MyMagicExoReceipt next = new MyMagicExoReceipt(host, wanted);
        pending.put(host, next);
        MAIN.postDelayed(next, 500);
    }

    @Override
    public void run() {
        PlayerHost host = owner.get();
        // The player is captured at creation; if the host has since switched to another
        // VideoPlayer, the result would describe the wrong player, so the check ends silently.
        if (host == null || host.videoPlayer != player) return;
        if (pending.get(host) != this) return; // superseded by a newer request
        String active = "";
        boolean found = false;
        int selected = 0;
        // Example: wanted 5 with tracks 0 and 5 selected. Track 0 is skipped, so selected is 1 and
        // found is true, and the change counts as applied.
        for (MediaTrack track : host.getTracks()) {
            if (!track.selected || track.id == 0) continue;
            selected++;
            if (track.id == wanted) {
                found = true;
                active = track.title;
            }
        }
        // id 0 requests silence: no track may stay selected
        boolean ok = wanted == 0 ? selected == 0 : found && selected == 1;
        // not applied yet — keep watching a few more times before declaring failure
        if (!ok && ++attempts < 4) {
            MAIN.postDelayed(this, 500);
            return;
        }
        pending.remove(host);
        Toast.makeText(host.getContext(), ok
                        ? (wanted == 0 ? "Exo: звук выключен" : "Exo: выбрана дорожка " + active)
                        : "Exo: проигрыватель не применил дорожку",
                Toast.LENGTH_LONG).show();
    }
}
