/*
 * Fills a ListView with track rows, each showing a title, artist, duration, icon and download
 * button. A tap on the download button calls SongYApi.getDataY with the track id and tells the
 * listener about the download at once. When the parse listener is called, it passes the track's
 * url and title together with the result. A tap on the row reports the url and stores the position
 * as the index of MainActivity's curList.
 */
package android.download.music2.adapter;

import android.content.Context;
import android.download.music2.R;
import android.download.music2.Utils;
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

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Track rows for a ListView. Child views are looked up only when a new row view is inflated; text,
 * icon and listeners are set on every call, so a reused convertView shows its new track.
 */
public class DownloadAdapter extends ArrayAdapter<TrackItem>{
	
    Context context; 
    int layoutResourceId;  
    /**
     * Holds the same list passed to super; getView takes the shown track from data.get(position).
     */
    List<TrackItem> data;
    private DownloadAdapterListener downloadAdapterListener;

    /**
     * The raw List parameter is unchecked, so it must hold TrackItem objects, or the reads in
     * getView fail with a ClassCastException.
     */
    public DownloadAdapter(Context context, List data, DownloadAdapterListener downloadAdapterListener, int layoutResourceId) {
        super(context, layoutResourceId, data); 
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.downloadAdapterListener = downloadAdapterListener;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final TrackItem item = getItem(position);
  
        final DownloadItemHolder holder;
        // The tag set at inflation is what the reuse branch casts back, so every row view this
        // adapter returns carries a DownloadItemHolder.
        if (convertView == null) {

            holder = new DownloadItemHolder();
            convertView = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);

            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtArtist = (TextView) convertView.findViewById(R.id.txtArtist);
            holder.txtDuration = (TextView) convertView.findViewById(R.id.txtDuration);
            holder.btnDownload = (ImageButton) convertView.findViewById(R.id.btn_download_search_frg);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgThumbnail);
            convertView.setTag(holder);
        } else {
            holder = (DownloadItemHolder) convertView.getTag();
        }

        // The track is read from data, not taken from item above. It is effectively final, so the
        // anonymous listeners below can capture it.
        TrackItem itemData = data.get(position);
        holder.txtTitle.setText(itemData.title);
        holder.txtArtist.setText(itemData.artist);
        holder.txtDuration.setText(itemData.duration);

        Glide.with(MainActivity.getInstance())
                .load(Utils.getRandomIcon())
                .circleCrop()
                .into(holder.imgIcon);

        // Combines this row's url and title with the parsed result. The id argument is
        // ignored.
        final SongYApi.AsyncParseListener asyncParseListener = new SongYApi.AsyncParseListener(){
            @Override
            public void onResult(String id, String result) {
                downloadAdapterListener.onResult(itemData.url, itemData.title, result);
            }
        };

        // getDataY is called first, then onDownloadClick gets the url. The parsed result comes
        // back only through asyncParseListener.
        holder.btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SongYApi.getDataY(itemData.id, asyncParseListener);
                downloadAdapterListener.onDownloadClick(itemData.url);
			}
		});

        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                downloadAdapterListener.onItemClick(itemData.url);

                System.out.println("position Click: " + position);
                // The tapped position is written into curList through setIdx. That list must line
                // up with data for the index to name the same track.
                MainActivity.getInstance().curList.setIdx(position);
			}
		});
        return convertView;
    }
    
    class DownloadItemHolder
    {
        TextView txtTitle;
        TextView txtArtist;
        TextView txtDuration;
        ImageButton btnDownload;
        ImageView imgIcon;
    }

    public interface DownloadAdapterListener {
        void onItemClick(String url);
        void onDownloadClick(String url);
        void onResult(String url, String title, String result);
    }
}
