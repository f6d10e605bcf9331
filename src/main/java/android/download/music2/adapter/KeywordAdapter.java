/*
 * Shows each KeywordItem's name as one row of a RecyclerView, with one row per entry in the list
 * passed in. Each row's click handler is attached once, when its view holder is created, and the
 * row's text is refilled on every bind. A tap on any row calls the listener with the tapped view
 * only, so no position or item is passed along.
 */
package android.download.music2.adapter;

import android.content.Context;
import android.download.music2.R;
import android.download.music2.object.KeywordItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class KeywordAdapter extends RecyclerView.Adapter<KeywordAdapter.ViewHolder> {

    private Context mContext;

    /**
     * Held by reference to the caller's list, so the caller must notify the adapter after changing
     * it for the rows to update.
     */
    private ArrayList<KeywordItem> keywordItems;
    private KeywordAdapterListener keywordAdapterListener;

    public KeywordAdapter(Context mContext, ArrayList<KeywordItem> keywordItems,
                          KeywordAdapterListener keywordAdapterListener){
        this.mContext = mContext;
        this.keywordItems = keywordItems;
        this.keywordAdapterListener = keywordAdapterListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView btnKeyword;
        public ViewHolder(View itemView) {
            super(itemView);

            btnKeyword = (TextView)itemView.findViewById(R.id.btn_keyword);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_keyword_home, parent, false);
        final ViewHolder viewHolder = new ViewHolder(v);

        // The handler does not read the holder's position, so the listener gets no index and must
        // identify the keyword from the view itself.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywordAdapterListener.onItemClick(v);
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        KeywordItem mItem = keywordItems.get(position);
        // Only the name is shown. Because holders are reused, this text is set on every bind.
        holder.btnKeyword.setText(mItem.name);

    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows and no crash.
        return keywordItems.size();
    }

    public interface KeywordAdapterListener {
        public void onItemClick(View v);
    }
}
