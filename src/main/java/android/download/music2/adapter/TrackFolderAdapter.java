/*
 * Shows a folder's tracks as RecyclerView rows with title, artist and duration, using the
 * item_listview_home_child_recent_play layout. Each holder gets one row click handler when it is
 * created. The handler reads the adapter position at tap time and passes it, with the view, to the
 * listener.
 */
package android.download.music2.adapter;

import android.content.Context;
import android.download.music2.R;
import android.download.music2.object.TrackItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class TrackFolderAdapter extends RecyclerView.Adapter<TrackFolderAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list, kept by reference. Positions sent to the listener index into it, so it
     * must match what the adapter was last notified of.
     */
    private ArrayList<TrackItem> trackItems;

    private TrackFolderAdapterListener trackFolderAdapterListener;

    public TrackFolderAdapter(Context mContext, ArrayList<TrackItem> trackItems, TrackFolderAdapterListener trackFolderAdapterListener){
        this.mContext = mContext;
        this.trackItems = trackItems;

        this.trackFolderAdapterListener = trackFolderAdapterListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView txtTitle;
        TextView txtArtist;
        TextView txtDuration;
        ImageView img;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView)itemView.findViewById(R.id.txtTitle);
            txtArtist = (TextView)itemView.findViewById(R.id.txtArtist);
            txtDuration = (TextView)itemView.findViewById(R.id.txtDuration);
            img = itemView.findViewById(R.id.imgThumbnail);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext).inflate(R.layout.item_listview_home_child_recent_play, parent, false);
        final ViewHolder viewHolder = new ViewHolder(v);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewHolder.getAdapterPosition();
                // No NO_POSITION guard is applied, so the listener can be handed -1 when a tapped
                // row has no adapter position.
                trackFolderAdapterListener.onItemClick(v, position);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position comes from RecyclerView and is within getItemCount, so this lookup stays in
        // range while the list and the notifications agree.
        TrackItem mItem = trackItems.get(position);
        holder.txtTitle.setText(mItem.title);
        holder.txtArtist.setText(mItem.artist);
        holder.txtDuration.setText(mItem.duration);
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return trackItems.size();
    }

    public interface TrackFolderAdapterListener{
        void onItemClick(View view, int position);
    }
}
