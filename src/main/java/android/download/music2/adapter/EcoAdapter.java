/*
 * Shows eco items as tiles with a rounded image and a name that can scroll. A tap starts a click
 * report for the item's url on a new thread and, without waiting for it, opens the same url
 * through MainActivity with an ACTION_VIEW intent.
 */
package android.download.music2.adapter;

import android.content.Context;
import android.content.Intent;
import android.download.music2.R;
import android.download.music2.activity.MainActivity;
import android.download.music2.network.EcoApi;
import android.download.music2.object.EcoItem;
import android.net.Uri;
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

public class EcoAdapter extends RecyclerView.Adapter<EcoAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<EcoItem> ecoItems;
    private EcoAdapterListener ecoAdapterListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        ImageView imgIcon;
        public ViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txt_name);
            imgIcon = view.findViewById(R.id.img_eco);
        }
    }

    public EcoAdapter(Context context, ArrayList<EcoItem> items, EcoAdapterListener listener) {
        mContext = context;
        ecoItems = items;
        ecoAdapterListener = listener;
    }

    @Override
    public EcoAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_eco_home, parent, false);
        final ViewHolder holder = new ViewHolder(itemView);
        // Set once per holder. The position is read on each tap, so a recycled tile opens its
        // current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition();
                System.out.println("position: " + position);
                // A tile with no valid adapter position, as during a refresh, ignores the tap.
                if (position == RecyclerView.NO_POSITION) return;

                // The report runs on its own thread so the tap does not wait for it. The thread
                // reads ecoItems at the captured position when it runs, not at tap time.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        EcoApi.sendClickEco(ecoItems.get(position).url, true);
                    }
                }).start();

                // Uri.parse does not check the url. If no app can handle the intent, startActivity
                // throws ActivityNotFoundException.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ecoItems.get(position).url));
                MainActivity.getInstance().startActivity(i);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(EcoAdapter.ViewHolder holder, final int position) {
        EcoItem item = ecoItems.get(position);
        // RoundedCorners(20) gives a 20-pixel corner radius, smaller than the 50 used for album
        // tiles.
        Glide.with(mContext)
                .load(item.img)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
                .into(holder.imgIcon);
        holder.txtName.setText(item.name);
        // The name is selected so that a marquee set in the layout can scroll long names.
        holder.txtName.setSelected(true);
    }

    @Override
    public int getItemCount() { return ecoItems.size(); }

    public interface EcoAdapterListener {
        void onItemClick(View v);
    }
}
