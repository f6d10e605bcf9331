/*
 * Shows folder items as rows with a name, a count and a background image. Taps go to the listener
 * with the row's current adapter position. Binding sets the background on every row, either the
 * special folder picture or none.
 */
package android.download.music2.adapter;

import android.content.Context;
import android.download.music2.R;
import android.download.music2.object.FolderItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {
    /**
     * Finds the three views once. imgFolder is the view with id img_state.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtFolderName;
        TextView txtFolderCount;
        ImageView imgFolder;

        public ViewHolder(View view) {
            super(view);
            txtFolderCount = (TextView) view.findViewById(R.id.txt_folder_count);
            txtFolderName = (TextView) view.findViewById(R.id.txt_folder_name);
            imgFolder = (ImageView) view.findViewById(R.id.img_state);
        }
    }

    private Context mContext;
    private ArrayList<FolderItem> folderItems;
    private FolderAdapterListener folderAdapterListener;

    public FolderAdapter(Context mContext, ArrayList<FolderItem> folderItems, FolderAdapterListener folderAdapterListener) {
        this.mContext = mContext;
        this.folderItems = folderItems;
        this.folderAdapterListener = folderAdapterListener;
    }

    public FolderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.mContext).inflate(R.layout.item_folder, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // There is one listener per holder. Calling getAdapterPosition at tap time keeps the index
        // in step with the item the row shows now.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final int position = viewHolder.getAdapterPosition();
                folderAdapterListener.onItemClick(v, position);
            }
        });
        return viewHolder;
    }

    public void onBindViewHolder(FolderAdapter.ViewHolder holder, int position) {
        // musicFolder.name must not be null, because it is both shown as text and compared with
        // equals below.
        FolderItem musicFolder =  folderItems.get(position);
        holder.txtFolderName.setText(musicFolder.name);
        holder.txtFolderCount.setText(musicFolder.count);

        // Only an exact, case-sensitive name match gets the img_folder_1 background; a recycled
        // row of another folder has it cleared.
        if (musicFolder.name.equals("Music Downloader Free")) {
            holder.imgFolder.setBackgroundResource(R.drawable.img_folder_1);
        } else {
            // Resource id 0 removes the background, because setBackgroundResource treats 0 as no
            // drawable.
            holder.imgFolder.setBackgroundResource(0);
        }
    }

    /**
     * The size of the list the constructor got. The adapter keeps that list object, not a copy.
     */
    public int getItemCount() {
        return this.folderItems.size();
    }

    public interface FolderAdapterListener {
        void onItemClick(View v, int position);
    }
}
