package com.mvas.stbemu.gui.menu;

import android.content.Context;
import android.view.ActionProvider;
import android.view.SubMenu;
import android.view.View;

import com.mvas.stbemu.activities.MainActivity;

import unnamed.MediaTrack;
import unnamed.PlayerHost;

/**
 * Fills the audio language menu with the current player's audio tracks.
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
        if (host == null) {
            return;
        }
        for (MediaTrack track : host.getTracks()) {
            menu.add(0, track.id, 0, track.title).setCheckable(true).setChecked(track.selected);
        }
    }
}
