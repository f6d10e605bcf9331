/*
 * Shows TrackItem rows with title, artist, duration and a circular Glide thumbnail, and a progress
 * bar for tracks being downloaded. The options button opens an OptionsFragment built from the
 * tapped position and the whole track list as JSON, using MainActivity's static instance. Row taps
 * and remove taps report the view and the adapter position to the listener. Each bind first resets
 * the remove button and the progress bar. Unless the list is a playlist, it then sets the progress
 * bar from the track's file path and from the songsDownload and downloadList maps in
 * MainActivity's stateApp.
 */
package android.download.music2.adapter;

import android.content.Context;
import android.download.music2.MainApplication;
import android.download.music2.R;
import android.download.music2.activity.MainActivity;
import android.download.music2.fragment.OptionsFragment;
import android.download.music2.object.Constant;
import android.download.music2.object.TrackItem;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Chooses whether bind checks download state. With Constant.STATE_PLAYLIST it skips the check,
     * and with any other value it runs it. The constructor always overwrites the default. The
     * field is public, but a change shows only on rows bound after it.
     */
    public int stateList = Constant.STATE_SEARCH;
    private ArrayList<TrackItem> trackItems;

    private SearchResultAdapterListener searchResultAdapterListener;

    public SearchResultAdapter(Context mContext, ArrayList<TrackItem> trackItems, int stateList, SearchResultAdapterListener searchResultAdapterListener){
        Log.d("on", "on reload list");
        this.mContext = mContext;
        this.trackItems = trackItems;

        this.searchResultAdapterListener = searchResultAdapterListener;
        this.stateList = stateList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView txtTitle;
        public TextView txtArtist;
        public TextView txtDuration;
        public ImageButton btnRemove;
        public RelativeLayout btn_option;
        public ProgressBar progressBar;
        ImageView imgThumbnail;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView)itemView.findViewById(R.id.txtTitle);
            txtArtist = (TextView)itemView.findViewById(R.id.txtArtist);
            txtDuration = (TextView)itemView.findViewById(R.id.txtDuration);
            btnRemove = (ImageButton)itemView.findViewById(R.id.btn_remove);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
            btn_option = itemView.findViewById(R.id.btn_more_song);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_search_result, parent, false);
        final ViewHolder viewHolder = new ViewHolder(v);

        viewHolder.btn_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewHolder.getAdapterPosition();
                // Unlike the folder options in PlaylistAdapter, the whole trackItems list is
                // serialised here, and the tapped position is passed alongside it. The position is
                // not checked against NO_POSITION.
                OptionsFragment optionsFragment = OptionsFragment.newInstance(position, MainApplication.gson.toJson(trackItems).toString());
                MainActivity.getInstance().changeFragment(optionsFragment, Constant.ACTION_ADD_FRAGMENT);
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = viewHolder.getAdapterPosition();
                // The position is read at click time and passed on without a NO_POSITION check,
                // both here and in the remove handler below.
                searchResultAdapterListener.onItemClick(v, position);
            }
        });

        viewHolder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewHolder.getAdapterPosition();
                searchResultAdapterListener.onRemoveClick(v, position);
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Log.d("on", "on bind view holder");
        TrackItem mItem = trackItems.get(position);
        holder.txtArtist.setText(mItem.artist);
        holder.txtDuration.setText(mItem.duration);
        holder.txtTitle.setText(mItem.title);

        // A null or empty thumbnail falls back to the bundled img_song drawable. Either way a
        // Glide load is issued for this ImageView on every bind, so a reused row replaces the
        // previous track's image request.
        if (mItem.thumbnail != null && mItem.thumbnail.length() != 0) {
            Glide.with(mContext).load(mItem.thumbnail).circleCrop().into(holder.imgThumbnail);
        } else {
            Glide.with(mContext).load(R.drawable.img_song).circleCrop().into(holder.imgThumbnail);

        }

        holder.txtTitle.setSelected(true);
        // Both views are hidden on every bind, so a recycled holder never carries over the
        // previous track's visibility. Nothing in this adapter makes the remove button visible
        // again.
        holder.btnRemove.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);

        // Playlist rows end here, with no progress bar and no stateApp lookups.
        if (stateList == Constant.STATE_PLAYLIST) return;

        // The state check runs only when the track has no usable file: either the path is empty or
        // nothing exists at it. mItem.path must not be null, because length() is called on it.
        if (mItem.path.length() <= 0
                || !(new File(mItem.path)).exists()) {

            String strId = mItem.id;

            // Called before any of the map lookups below, for this track's id.
            MainActivity.getInstance().stateApp.checkSongInDownload(strId);

            // Tracks whose id is a key in songsDownload never show the progress bar.
            if (!MainActivity.getInstance().stateApp.songsDownload.containsKey(strId)) {

                if (MainActivity.getInstance().stateApp.downloadList.containsKey(strId) &&
                        (new File(mItem.path)).exists()) {
                    if (MainActivity.getInstance().stateApp.downloadList.get(strId) == Constant.STATE_DOWNLOADING) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else if (MainActivity.getInstance().stateApp.downloadList.get(strId) == Constant.STATE_DOWNLOADED) {

                        if ((new File(mItem.path)).exists()) {

                        }
                    }
                } else if (MainActivity.getInstance().stateApp.downloadList.containsKey(strId)
                        && MainActivity.getInstance().stateApp.downloadList.get(strId) == Constant.STATE_DOWNLOADING) {
                    // Example: a track with an empty path, absent from songsDownload, whose
                    // downloadList entry is Constant.STATE_DOWNLOADING, reaches this line and
                    // shows the spinner. The same track with no downloadList entry keeps it
                    // hidden.
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty track list gives zero rows.
        return trackItems.size();
    }

    public int getItem(int mSelectPos) {
        return 1;
    }

    public interface SearchResultAdapterListener{
        void onItemClick(View view, int position);

        public void onDownloadClick(View view, int position);

        public void onDeleteClick(View view, int position);

        void onRemoveClick(View view, int position);
    }
}
