/*
 * Shows search keywords as RecyclerView rows, each with an icon and a text line. The icon set is
 * chosen by the state given to the constructor: the recent-search image when it equals
 * SearchFragment.STATE_RECYCLE_RECENT, and the search image for any other value. Row taps pass the
 * view and the adapter position, read at click time, to the listener.
 */
package android.download.music2.adapter;

import android.content.Context;
import android.download.music2.R;
import android.download.music2.fragment.SearchFragment;
import android.download.music2.object.KeywordItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<KeywordItem> keywordItems;
    /**
     * Set only in the constructor, so showing the other icon set takes a new adapter.
     */
    private int state;

    private SearchAdapterListener searchAdapterListener;

    public SearchAdapter(Context mContext, ArrayList<KeywordItem> keywordItems, SearchAdapterListener searchAdapterListener,
                         int state){
        this.mContext = mContext;
        this.keywordItems = keywordItems;
        this.searchAdapterListener = searchAdapterListener;
        this.state = state;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView txtKey;
        ImageView imgState;

        public ViewHolder(View itemView) {
            super(itemView);
            txtKey = (TextView)itemView.findViewById(R.id.txt_key);
            imgState = (ImageView)itemView.findViewById(R.id.img_state);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_search, parent, false);
        final ViewHolder viewHolder = new ViewHolder(v);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No NO_POSITION check is made here, so the listener can receive -1 if the row has
                // no adapter position when tapped.
                int position = viewHolder.getAdapterPosition();
                System.out.println("position: " + position);
                searchAdapterListener.onItemClick(v, position);
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        KeywordItem mItem = keywordItems.get(position);

        if (this.state == SearchFragment.STATE_RECYCLE_RECENT) {
            // The background is set on every bind, so a recycled holder always shows the icon for
            // this adapter's state.
            holder.imgState.setBackgroundResource(R.drawable.img_recently_search);
        } else {
            holder.imgState.setBackgroundResource(R.drawable.img_search_search);
        }

        holder.txtKey.setText(mItem.name);
        // Selecting the TextView is what lets a marquee scroll when the layout enables one for
        // this view.
        holder.txtKey.setSelected(true);
    }

    @Override
    public int getItemCount() {
        // An empty keyword list gives zero rows.
        return keywordItems.size();
    }

    public interface SearchAdapterListener {
        void onItemClick(View view, int position);
    }
}
