/*
 * Shows folder items as rows with a check box, for picking playlists. The adapter keeps the list
 * object the caller passed in, not a copy, and writes each row's checked flag straight into its
 * FolderItem, so anyone holding that list sees the picks. A tap on the row flips the flag, updates
 * the box and then gives the position to the listener; a tap on the box itself only stores its new
 * state. Every bind shows the check box and hides the option button of the shared row layout.
 */
package android.download.music2.adapter;

import android.content.Context;
import android.download.music2.R;
import android.download.music2.object.FolderItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AddToPlaylistAdapter extends RecyclerView.Adapter<AddToPlaylistAdapter.ViewHolder> {
    /**
     * Finds the row's child views once, when the holder is created, so binding does no view
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtFolderName;
        TextView txtFolderCount;
        CheckBox checkBox;
        ImageView btn_option;

        public ViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            txtFolderCount = (TextView) view.findViewById(R.id.txt_folder_count);
            txtFolderName = (TextView) view.findViewById(R.id.txt_folder_name);
            btn_option = (ImageView) view.findViewById(R.id.btn_option);
        }
    }

    private Context mContext;
    private ArrayList<FolderItem> folderItems;
    private AddToPlaylistAdapterListener addToPlaylistAdapterListener;

    public AddToPlaylistAdapter(Context mContext, ArrayList<FolderItem> folderItems, AddToPlaylistAdapterListener addToPlaylistAdapterListener) {
        this.mContext = mContext;
        this.folderItems = folderItems;
        this.addToPlaylistAdapterListener = addToPlaylistAdapterListener;
    }

    public AddToPlaylistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.mContext).inflate(R.layout.item_list_playlist, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // The click listener is attached once per holder, not on each bind, so it reads the
        // holder's current position at tap time instead of keeping an old one.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final int position = viewHolder.getAdapterPosition();

                // The model flag is flipped first and the box is set from it, so the two agree.
                // For example, a false flag becomes true, and the box shows checked before the
                // listener is told.
                folderItems.get(position).checkBox = !folderItems.get(position).checkBox;
                viewHolder.checkBox.setChecked(folderItems.get(position).checkBox);
                addToPlaylistAdapterListener.onItemClick(v, position);
            }
        });
        return viewHolder;
    }

    public void onBindViewHolder(final AddToPlaylistAdapter.ViewHolder holder, final int position) {
        FolderItem folderItem =  folderItems.get(position);

        holder.txtFolderName.setText(folderItem.name);
        holder.txtFolderCount.setText(folderItem.count);

        holder.checkBox.setVisibility(View.VISIBLE);
        holder.btn_option.setVisibility(View.GONE);

        // The listener of the item this holder showed before is taken off first, so this
        // setChecked call notifies no listener.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(folderItem.checkBox);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                folderItems.get(position).checkBox = isChecked;
            }
        });
    }

    public int getItemCount() {
        return this.folderItems.size();
    }

    public interface AddToPlaylistAdapterListener {
        void onItemClick(View v, int position);
    }
}
