/*
 * Shows folder items as artist rows in a RecyclerView: a name, a count and a circle-cropped
 * picture loaded by Glide. Taps go to the listener with the holder's current adapter position.
 * Nothing in the list is changed here.
 */
package android.download.music2.adapter;

import android.content.Context;
import android.download.music2.R;
import android.download.music2.Utils;
import android.download.music2.activity.MainActivity;
import android.download.music2.object.FolderItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ArtistFragmentAdapter extends RecyclerView.Adapter<ArtistFragmentAdapter.ViewHolder> {
    /**
     * Keeps the row's views, found once at creation.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtFolderName;
        TextView txtFolderCount;
        ImageView imgArtist;

        public ViewHolder(View view) {
            super(view);
            txtFolderCount = (TextView) view.findViewById(R.id.txt_folder_count);
            txtFolderName = (TextView) view.findViewById(R.id.txt_folder_name);
            imgArtist = (ImageView) view.findViewById(R.id.img_artist);
        }
    }

    private Context mContext;
    private ArrayList<FolderItem> folderItems;
    private ArtistFragmentAdapterListener artistFragmentAdapterListener;

    public ArtistFragmentAdapter(Context mContext, ArrayList<FolderItem> folderItems, ArtistFragmentAdapterListener artistFragmentAdapterListener) {
        this.mContext = mContext;
        this.folderItems = folderItems;
        this.artistFragmentAdapterListener = artistFragmentAdapterListener;
    }

    public ArtistFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.mContext).inflate(R.layout.item_artist_fragment, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // There is one listener per holder. Reading getAdapterPosition at tap time keeps the
        // reported index right after the holder is rebound to another item.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final int position = viewHolder.getAdapterPosition();
                artistFragmentAdapterListener.onItemClick(v, position);
            }
        });
        return viewHolder;
    }

    public void onBindViewHolder(ArtistFragmentAdapter.ViewHolder holder, int position) {
        FolderItem folderItem =  folderItems.get(position);
        holder.txtFolderName.setText(folderItem.name);
        holder.txtFolderCount.setText(folderItem.count);

        // Glide is bound to MainActivity.getInstance() rather than mContext, so the load follows
        // that activity's lifecycle. The image is whatever Utils.getRandomIcon() returns, not
        // anything from the folder item, and circleCrop cuts it to a circle.
        Glide.with(MainActivity.getInstance())
                .load(Utils.getRandomIcon())
                .circleCrop()
                .into(holder.imgArtist);
    }

    /**
     * The size of the list handed to the constructor.
     */
    public int getItemCount() {
        return this.folderItems.size();
    }

    public interface ArtistFragmentAdapterListener {
        void onItemClick(View v, int position);
    }
}
