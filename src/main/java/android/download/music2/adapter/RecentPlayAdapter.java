/*
 * Fills ListView rows with each track's title, artist and duration, reusing inflated rows through
 * a holder stored in the view's tag. On every bind, getView attaches fresh click handlers that
 * capture the row's track and position. The download button calls SongYApi.getDataY with the track
 * id and then tells the listener of the click. When SongYApi calls back, the listener gets the
 * track's url and title together with the returned path. A row tap reports the url to the listener
 * and then points MainActivity's current list at its listTemp, with this row's position as the
 * index.
 */
package android.download.music2.adapter;

import android.content.Context;
import android.download.music2.R;
import android.download.music2.activity.MainActivity;
import android.download.music2.network.SongYApi;
import android.download.music2.object.TrackItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class RecentPlayAdapter extends ArrayAdapter<TrackItem> {

    private RecentPlayAdapterListener recentPlayAdapterListener;

    int layoutResourceId;
    Context context;
    /**
     * getView takes each row's displayed track from this list by position, so it must line up with
     * the list given to the ArrayAdapter superclass.
     */
    List<TrackItem> data = null;

    /**
     * data is a raw List, so its elements are not type-checked here. Any element that is not a
     * TrackItem throws a ClassCastException when getView reads it as one.
     */
    public RecentPlayAdapter(Context context, List data,
                             RecentPlayAdapterListener recentPlayAdapterListener,
                             int layoutResourceId) {
        super(context, layoutResourceId, data);

        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;

        this.recentPlayAdapterListener = recentPlayAdapterListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        final TrackItem item = getItem(position);

        // Child views are looked up only when a row is first inflated; every call fills them.
        RecentPlayItemHolder holder;
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new RecentPlayItemHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
            holder.txtArtist = (TextView) row.findViewById(R.id.txtArtist);
            holder.txtDuration = (TextView) row.findViewById(R.id.txtDuration);
            holder.btnDownload = (ImageButton) row.findViewById(R.id.btn_download_search_frg);
            row.setTag(holder);
        } else {
            holder = (RecentPlayItemHolder) row.getTag();
        }

        // itemData and position are captured by the click handlers below each time the row is
        // bound, so a reused row acts on the track it now shows.
        final TrackItem itemData = data.get(position);
        holder.txtTitle.setText(itemData.title);
        holder.txtArtist.setText(itemData.artist);
        holder.txtDuration.setText(itemData.duration);

        // The id argument is dropped. Only the path is passed on, paired with this
        // row's url and title.
        final SongYApi.AsyncParseListener asyncParseListener = new SongYApi.AsyncParseListener() {
            @Override
            public void onResult(String id, String path) {
                recentPlayAdapterListener.onResult(itemData.url, itemData.title, path);
            }
        };

        holder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDataY is called first, and onDownloadClick follows as soon as getDataY
                // returns. onResult reaches the listener only when SongYApi invokes
                // asyncParseListener.
                SongYApi.getDataY(itemData.id, asyncParseListener);
                recentPlayAdapterListener.onDownloadClick(itemData.url);
            }
        });

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recentPlayAdapterListener.onItemClick(itemData.url);

                // curList is replaced with listTemp after the listener has run. The row's position
                // is then used as the index into that list, so listTemp must hold the tracks in
                // this adapter's order for the index to point at the tapped track. For example,
                // tapping the third row calls setIdx(2).
                MainActivity.getInstance().curList.setList(MainActivity.getInstance().curList.listTemp);
                MainActivity.getInstance().curList.setIdx(position);
            }
        });

        return row;
    }

    class RecentPlayItemHolder
    {
        ImageView imgIcon;
        TextView txtTitle;
        TextView txtArtist;
        TextView txtDuration;
        ImageButton btnDownload;
    }

    /**
     * Callbacks for row taps, download taps and the parse result from SongYApi. onResult pairs the
     * row's url and title with the path that SongYApi returned.
     */
    public interface RecentPlayAdapterListener {
        public void onItemClick(String url);
        public void onDownloadClick(String url);
        public void onResult(String url, String title, String path);
    }
}
