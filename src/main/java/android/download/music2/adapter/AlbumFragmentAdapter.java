/*
 * Shows folder items as album tiles in a RecyclerView, each with a name, a count and a picture
 * that Glide loads with rounded corners. Row taps go to the listener with the holder's current
 * adapter position. The adapter itself changes no data.
 */
package android.download.music2.adapter;

import android.content.Context;
import android.download.music2.R;
import android.download.music2.Utils;
import android.download.music2.object.FolderItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class AlbumFragmentAdapter extends RecyclerView.Adapter<AlbumFragmentAdapter.ViewHolder> {
    /**
     * Holds the tile's text and image views, found once when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtFolderName;
        TextView txtFolderCount;
        ImageView imgAlbum;

        public ViewHolder(View view) {
            super(view);
            txtFolderCount = (TextView) view.findViewById(R.id.txt_folder_count);
            txtFolderName = (TextView) view.findViewById(R.id.txt_folder_name);
            imgAlbum = (ImageView) view.findViewById(R.id.img_album);
        }
    }

    private Context mContext;
    private ArrayList<FolderItem> folderItems;
    private AlbumFragmentAdapterListener albumFragmentAdapterListener;

    public AlbumFragmentAdapter(Context mContext, ArrayList<FolderItem> folderItems, AlbumFragmentAdapterListener albumFragmentAdapterListener) {
        this.mContext = mContext;
        this.folderItems = folderItems;
        this.albumFragmentAdapterListener = albumFragmentAdapterListener;
    }

    /**
     * Inflates item_album_fragment without attaching it to the parent, because RecyclerView adds
     * the view itself.
     */
    public AlbumFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.mContext).inflate(R.layout.item_album_fragment, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // Set once per created holder. The position is read on each tap, so a recycled holder
        // reports the item it shows now.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final int position = viewHolder.getAdapterPosition();
                albumFragmentAdapterListener.onItemClick(v, position);
            }
        });
        return viewHolder;
    }

    public void onBindViewHolder(AlbumFragmentAdapter.ViewHolder holder, int position) {
        FolderItem folderItem =  folderItems.get(position);
        holder.txtFolderName.setText(folderItem.name);
        holder.txtFolderCount.setText(folderItem.count);
        // The picture comes from Utils.getRandomIcon(), not from the folder item, and is loaded
        // again on every bind. RoundedCorners(50) rounds each corner with a 50-pixel radius.
        Glide.with(mContext)
                .load(Utils.getRandomIcon())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(50)))
                .into(holder.imgAlbum);
    }

    /**
     * The row count follows the list passed in, so changes to that list show only after the
     * adapter is notified.
     */
    public int getItemCount() {
        return this.folderItems.size();
    }

    public interface AlbumFragmentAdapterListener {
        void onItemClick(View v, int position);
    }
}
