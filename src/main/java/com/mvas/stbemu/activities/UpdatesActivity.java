/*
 * Lists stored updates through UpdateListAdapter and, on creation, asks UpdateManager to fetch
 * update info on an IO thread. Emitted items are ignored: only completion, delivered on the main
 * thread, rebuilds the list with the current showIgnored setting, and errors go to the log. The
 * subscription is kept so onDestroy can dispose it, and the menu toggles whether ignored updates
 * are shown.
 */
package com.mvas.stbemu.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import mymagic.stb.tv.R;
import unnamed.AppLog;
import unnamed.Injector;
import unnamed.UpdateListAdapter;
import unnamed.UpdateManager;

/**
 * The update list: fetches the updates on open and lists the stored ones.
 */
public class UpdatesActivity extends Activity {

    public UpdateListAdapter adapter;
    public Disposable fetch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        adapter = new UpdateListAdapter(this, R.layout.update_item);
        list.setAdapter(adapter);
        fetch = ((UpdateManager) Injector.component.updateInstallerProvider.get()).fetchUpdateInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updates -> { }, AppLog.logger::exception, () -> adapter.reload(adapter.showIgnored));
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a fetch that is still running, so its completion never reloads the
        // adapter of a destroyed activity.
        fetch.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.menu_show_ignored, 0, R.string.menu_show_ignored).setCheckable(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_show_ignored) {
            // For example, with showIgnored false the list reloads with true, and the item is then
            // checked to match.
            adapter.reload(!adapter.showIgnored);
            item.setChecked(adapter.showIgnored);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
