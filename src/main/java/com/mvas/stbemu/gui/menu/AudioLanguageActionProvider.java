package com.mvas.stbemu.gui.menu;

import android.content.Context;
import android.view.ActionProvider;
import android.view.SubMenu;
import android.view.View;

import com.google.android.exoplayer2.source.TrackGroupArray;

import com.mvas.stbemu.activities.MainActivity;

import unnamed.MediaTrack;
import unnamed.MyMagicExoReceipt;
import unnamed.MyMagicExoTracks;
import unnamed.PlayerHost;
import unnamed.VideoPlayer;

/**
 * Fills the audio language menu with the current player's audio tracks; choosing one selects it.
 */
public class AudioLanguageActionProvider extends ActionProvider {

    public final Context context;

    public AudioLanguageActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu menu) {
        menu.clear();
        PlayerHost host = ((MainActivity) context).playerHost;
        for (MediaTrack track : host.getTracks()) {
            menu.add(0, track.id, 0, track.title).setCheckable(true).setChecked(track.selected)
                    .setOnMenuItemClickListener(item -> {
                        VideoPlayer player = host.player;
                        Object[] mapping = player == null ? null : player.mapping();
                        boolean accepted = mapping != null && MyMagicExoTracks.select(player.selector(),
                                (TrackGroupArray[]) mapping[1], (int[][][]) mapping[2], (int[]) mapping[0], track.id);
                        MyMagicExoReceipt.check(host, track.id, accepted);
                        return true;
                    });
        }
    }
}
