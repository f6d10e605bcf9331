/*
 * Shows artist items on the home screen as circle-cropped pictures with a name that can scroll. An
 * item's own url is loaded when it is non-empty; otherwise Utils.getRandomIcon() supplies the
 * picture. Taps reach the listener with only the tapped view.
 */
package android.download.music2.adapter;

import android.content.Context;
import android.download.music2.R;
import android.download.music2.Utils;
import android.download.music2.object.ArtistItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ArtistHomeAdapter extends RecyclerView.Adapter<ArtistHomeAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<ArtistItem> artists;
    private ArtistAdapterListener artistAdapterListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        ImageView imgIcon;
        public ViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txt_name);
            imgIcon = view.findViewById(R.id.img_artist);
        }
    }

    public ArtistHomeAdapter(Context context, ArrayList<ArtistItem> artists, ArtistAdapterListener listener) {
        mContext = context;
        this.artists = artists;
        artistAdapterListener = listener;
    }

    @Override
    public ArtistHomeAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_artist_home, parent, false);
        final ViewHolder holder = new ViewHolder(itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No position or item is passed on here; the listener gets only the view that was
                // tapped.
                artistAdapterListener.onItemClick(v);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ArtistHomeAdapter.ViewHolder holder, final int position) {
        ArtistItem item = artists.get(position);
        // A url of length 0 takes the fallback icon branch. item.url must not be null, because
        // length() is called on it directly.
        if (item.url.length() == 0) {
            Glide.with(mContext)
                    .load(Utils.getRandomIcon())
                    .circleCrop()
                    .into(holder.imgIcon);
        } else {
            Glide.with(mContext)
                    .load(item.url)
                    .circleCrop()
                    .into(holder.imgIcon);
        }
        holder.txtName.setText(item.name);
        // Selecting the name view is what lets a marquee ellipsize run, so long names scroll if
        // the layout sets that mode.
        holder.txtName.setSelected(true);
    }

    @Override
    public int getItemCount() { return artists.size(); }

    public interface ArtistAdapterListener {
        void onItemClick(View v);
    }
}
