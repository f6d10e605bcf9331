/*
 * Lists FolderItem entries as rows showing their name and count. Two click handlers are wired once
 * per holder in onCreateViewHolder. A tap on the row reports the view and its current position to
 * the listener. A tap on the options button serialises that folder with the shared Gson instance
 * and opens it in an OptionsFragment through MainActivity's static instance. Both handlers look up
 * the position at click time and drop the tap when it is RecyclerView.NO_POSITION.
 */
package android.download.music2.adapter;

import android.content.Context;
import android.download.music2.MainApplication;
import android.download.music2.R;
import android.download.music2.activity.MainActivity;
import android.download.music2.fragment.OptionsFragment;
import android.download.music2.object.Constant;
import android.download.music2.object.FolderItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list, kept by reference. Both binding and the options handler index into it by
     * adapter position, so it must stay in step with the notifications the adapter receives.
     */
    private ArrayList<FolderItem> folderItems;

    private PlaylistAdapterListener playlistAdapterListener;

    public PlaylistAdapter(Context mContext, ArrayList<FolderItem> folderItems, PlaylistAdapterListener playlistAdapterListener){
        this.mContext = mContext;
        this.folderItems = folderItems;

        this.playlistAdapterListener = playlistAdapterListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView txtFolderCount;
        TextView txtFolderName;
        RelativeLayout btnOptions;

        public ViewHolder(View itemView) {
            super(itemView);
            txtFolderCount = (TextView)itemView.findViewById(R.id.txt_folder_count);
            txtFolderName = (TextView)itemView.findViewById(R.id.txt_folder_name);
            // This is assigned without a cast to a RelativeLayout field, so the btn_more view in
            // item_list_playlist must be a RelativeLayout or the lookup throws a
            // ClassCastException.
            btnOptions = itemView.findViewById(R.id.btn_more);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext).inflate(R.layout.item_list_playlist, parent, false);
        final ViewHolder viewHolder = new ViewHolder(v);

        viewHolder.btnOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, so it follows inserts and
                // removals made since binding. It is RecyclerView.NO_POSITION while the row has no
                // valid adapter position, and the tap is then ignored.
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // Only the tapped folder is sent, as a JSON string built with the shared Gson
                // instance.
                OptionsFragment optionsFragment = OptionsFragment.newInstance(MainApplication.gson.toJson(folderItems.get(position)).toString());
                // MainActivity.getInstance() must return a live activity when the button is
                // tapped, because the fragment is added through it.
                MainActivity.getInstance().changeFragment(optionsFragment, Constant.ACTION_ADD_FRAGMENT);
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = viewHolder.getAdapterPosition();
                // With this guard, the listener never receives -1. Any position it gets indexes
                // folderItems at the time of the tap.
                if (position == RecyclerView.NO_POSITION) return;
                playlistAdapterListener.onItemClick(v, position);
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FolderItem mItem = folderItems.get(position);
        holder.txtFolderName.setText(mItem.name);
        holder.txtFolderCount.setText(mItem.count);

    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return folderItems.size();
    }

    public interface PlaylistAdapterListener{
        void onItemClick(View view, int position);
    }
}
