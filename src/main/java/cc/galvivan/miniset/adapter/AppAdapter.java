/*
 * RecyclerView adapter that lists plugin settings read from storage through FileUtils.listFiles,
 * passing 1 in normal mode and 0 in edit mode. Each row shows a letter icon, the name and a
 * switch. Toggling the switch only changes the in-memory Setting. When edit mode ends, each file
 * is renamed between .json and .json.bak to match its switch, and the list is read again. A long
 * press toggles the mode. A tap flips the switch in edit mode, or is passed to the ItemListener
 * otherwise.
 */
package cc.galvivan.miniset.adapter;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import cc.galvivan.miniset.R;
import cc.galvivan.miniset.beans.Setting;
import cc.galvivan.miniset.util.DrawableUtils;
import cc.galvivan.miniset.util.FileUtils;
import cc.galvivan.miniset.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends RecyclerView.Adapter {

    private List<Setting> apps;
    private ModeListener modeListener;
    private ItemListener listener;
    private boolean editMode = false;
    private Activity activity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public AppAdapter(Activity activity) {
        this.activity = activity;
        // Without storage permission the list starts empty, and reload fills it once permission is
        // granted.
        this.apps = PermissionUtils.hasStoragePermission(this.activity) ? FileUtils.listFiles(1) : new ArrayList<Setting>();
    }

    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(activity).inflate(R.layout.item_app, parent, false));
    }

    public void bindItem(final ItemHolder holder, int position) {
        // The row is looked up by the holder's adapter position, which also picks the card
        // background, so the colour depends on the row's index.
        final Setting setting = apps.get(holder.getAdapterPosition());
        // setBackground exists only from API 16; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.iconView.setBackground(DrawableUtils.getCardBackground(activity, holder.getAdapterPosition()));
        } else {
            holder.iconView.setBackgroundDrawable(DrawableUtils.getCardBackground(activity, holder.getAdapterPosition()));
        }
        holder.nameView.setText(setting.getKey());
        // The icon shows the key's first character, so "Notes" gives "N". A null or empty key is
        // skipped, which avoids a substring exception.
        if (!TextUtils.isEmpty(setting.getKey())) {
            holder.iconView.setText(setting.getKey().substring(0, 1));
        }
        // The listener must be replaced before setChecked below. Otherwise a recycled holder's old
        // listener would fire and change the previous row's Setting.
        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setting.setEnabled(isChecked);
                // Disabled rows are dimmed to 25% opacity, and enabled rows are fully opaque.
                holder.itemView.setAlpha(isChecked ? 1f : 0.25f);
            }
        });
        holder.switchView.setChecked(setting.getEnabled());
        holder.itemView.setAlpha(setting.getEnabled() ? 1f : 0.25f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    // Flipping the switch runs the change listener, which updates the Setting and
                    // the alpha.
                    holder.switchView.setChecked(!holder.switchView.isChecked());
                } else {
                    if (listener != null) {
                        listener.onItemClick(holder.itemView, holder.getAdapterPosition());
                    }
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press toggles the mode and returns true, which consumes the event so no
                // click follows.
                setEditMode(!editMode);
                if (listener != null) {
                    listener.onItemLongClick(holder.itemView, holder.getAdapterPosition());
                }
                return true;
            }
        });
    }

    /**
     * getItem relies on this check to return null for negative or too-large positions.
     */
    private boolean isValidPosition(int position) {
        return apps.size() > position && position >= 0;
    }

    public Setting getItem(int position) {
        return isValidPosition(position) ? apps.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public void setModeListener(ModeListener l) {
        this.modeListener = l;
    }

    /**
     * Leaving edit mode applies the switches to disk: an enabled setting whose file ends in
     * .json.bak is restored, and a disabled one ending in .json is backed up. Entering edit mode
     * skips the renames. In both cases the list is reloaded and the mode listener is told
     * afterwards.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            // Bring each plugin file in line with its switch state
            for (Setting setting : apps) {
                if (setting.getEnabled() && setting.getValue().endsWith(".json.bak")) {
                    FileUtils.restoreBackup(setting);
                } else if (!setting.getEnabled() && setting.getValue().endsWith(".json")) {
                    FileUtils.backupFile(setting);
                }
            }
        }
        // The list is re-read after renaming so that each Setting's value matches the new file
        // names.
        apps = FileUtils.listFiles(this.editMode ? 0 : 1);
        notifyDataSetChanged();
        if (modeListener != null) {
            modeListener.onModeChanged(editMode);
        }
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    /**
     * Without storage permission the current list is kept unchanged.
     */
    public void reload() {
        if (PermissionUtils.hasStoragePermission(activity)) {
            apps = FileUtils.listFiles(editMode ? 0 : 1);
            notifyDataSetChanged();
        }
    }

    public interface ModeListener {
        void onModeChanged(boolean editMode);
    }

    public interface ItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * This inner, non-static holder keeps references to the row's icon, name and switch views.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        TextView iconView;
        TextView nameView;
        Switch switchView;

        public ItemHolder(View itemView) {
            super(itemView);
            iconView = (TextView) itemView.findViewById(R.id.tv_item_app_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_item_app_name);
            switchView = (Switch) itemView.findViewById(R.id.s_item_op);
        }

    }

}
