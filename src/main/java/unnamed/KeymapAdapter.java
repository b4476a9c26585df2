/*
 * RecyclerView adapter listing stored remote-control key mappings and letting the user edit or
 * delete them. loadKeys rebuilds items from the database for every remote control and refreshes
 * the whole list. Each row's holder opens an edit screen on click and asks for confirmation before
 * deleting on long click. The delete path removes the row from both the database and items, so
 * both stay in step without a reload.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;

import com.mvas.stbemu.core.db.impl.models.DBRcKeyDao;
import com.mvas.stbemu.keymap.NewKeymapActivity;

import java.util.ArrayList;
import java.util.List;

import mymagic.stb.tv.R;

public class KeymapAdapter extends RecyclerView.Adapter {
	/**
	 * Backing list for binding and counting rows; loadKeys replaces its content while locked on
	 * the list itself.
	 */
	public final List<KeymapItem> items = new ArrayList<>();
	public Database dataStore;

	public KeymapAdapter() {
		this.dataStore = Injector.component.databaseProvider.get();
	}

	/**
	 * With defaults true every key of each remote is loaded; with false the query filters out keys
	 * flagged as default. Each RcKey becomes a KeymapItem whose label is the Android key code
	 * name, such as KEYCODE_DPAD_UP for code 19.
	 */
	public void loadKeys(boolean defaults) {
		List<RemoteControl> remoteControls = ((DatabaseImpl) this.dataStore).loadAll(RemoteControl.class);
		synchronized (this.items) {
			this.items.clear();
			this.items.addAll(Stream.of(remoteControls)
					.map(remoteControl -> {
						if (defaults) {
							return ((DatabaseImpl) this.dataStore).queryWhere(RcKey.class,
									DBRcKeyDao.Properties.RemoteControlId.eq(remoteControl.getId()));
						}
						return ((DatabaseImpl) this.dataStore).queryWhere(RcKey.class,
								DBRcKeyDao.Properties.RemoteControlId.eq(remoteControl.getId()),
								DBRcKeyDao.Properties.Is_default.eq(false));
					})
					.flatMap((Function<List<RcKey>, Stream<RcKey>>) Stream::of)
					.map(key -> new KeymapItem(key.getId(), KeyEvent.keyCodeToString(key.getKeyCode()), key.getAction(), key
							.getLongPress()))
					.toList());
		}
		// Full refresh, because the list may have changed in size and order.
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		return new KeyViewHolder(KeymapItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((KeyViewHolder) holder).binding.setItem(this.items.get(position));
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	final class KeyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		public Context context;
		public KeymapItemBinding binding;

		public KeyViewHolder(KeymapItemBinding itemBinding) {
			super(itemBinding.getRoot());
			this.binding = itemBinding;
			this.context = itemBinding.getRoot().getContext();
			itemBinding.getRoot().setOnClickListener(this);
			itemBinding.getRoot().setOnLongClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// The item is read from the binding, which onBindViewHolder sets each time the row is
			// recycled.
			KeymapItem item = this.binding.item;
			if (item == null) {
				AppLog.logger.e("Item not found");
				return;
			}
			// The edit screen gets only the key's database id, not its label or action.
			Intent intent = new Intent(this.context, NewKeymapActivity.class);
			intent.putExtra("rc_key_id", item.id);
			this.context.startActivity(intent);
		}

		@Override
		public boolean onLongClick(View view) {
			KeymapItem item = this.binding.item;
			if (item == null) {
				AppLog.logger.e("Item not found");
				return true;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			builder.setTitle(R.string.keymap_activity_remove_key_tile);
			builder.setMessage(R.string.keymap_activity_remote_key_message);
			// Deletes from the database first, then finds the row's position with indexOf, removes
			// it and notifies a single-item removal instead of reloading.
			builder.setPositiveButton(R.string.btn_remove_key, (dialogInterface, button) -> {
                ((DatabaseImpl) KeymapAdapter.this.dataStore).deleteByKey(RcKey.class, item.id);
                int index = KeymapAdapter.this.items.indexOf(item);
                KeymapAdapter.this.items.remove(index);
                KeymapAdapter.this.notifyItemRangeRemoved(index, 1);
                dialogInterface.dismiss();
            });
			builder.setNegativeButton(R.string.btn_cancel, (dialogInterface, button) -> dialogInterface.dismiss());
			builder.create().show();
			return true;
		}
	}
}
