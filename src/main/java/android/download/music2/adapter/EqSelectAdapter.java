/*
 * Lists the given eqItems strings as text rows in a RecyclerView. A tap passes the row's current
 * adapter position to the listener, which decides what picking it does.
 */
package android.download.music2.adapter;

import android.content.Context;
import android.download.music2.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class EqSelectAdapter extends RecyclerView.Adapter<EqSelectAdapter.ViewHolder> {
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        ImageView imgEq;

        /**
         * Looks up both views once for each created row.
         */
        public ViewHolder(View view) {
            super(view);
            txtName = (TextView) view.findViewById(R.id.txt_name);
            imgEq = (ImageView) view.findViewById(R.id.img_state);
        }
    }

    private Context mContext;
    private ArrayList<String> eqItems;
    private EqSelectAdapterListener eqSelectAdapterListener;

    public EqSelectAdapter(Context mContext, ArrayList<String> eqItems, EqSelectAdapterListener eqSelectAdapterListener) {
        this.mContext = mContext;
        this.eqItems = eqItems;
        this.eqSelectAdapterListener = eqSelectAdapterListener;
    }

    public EqSelectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.mContext).inflate(R.layout.item_select_eq, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // Added once in onCreateViewHolder, not on each bind. The position is read at tap time, so
        // after the list shifts a tap reports the row's current index, or NO_POSITION (-1) if the
        // holder has none.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final int position = viewHolder.getAdapterPosition();
                eqSelectAdapterListener.onItemClick(v, position);
            }
        });
        return viewHolder;
    }

    public void onBindViewHolder(EqSelectAdapter.ViewHolder holder, int position) {
        // Each string is shown as it is, so two equal names make two identical rows that the
        // listener can tell apart only by position.
        String eqName =  eqItems.get(position);

        holder.txtName.setText(eqName);
    }

    public int getItemCount() {
        return this.eqItems.size();
    }

    public interface EqSelectAdapterListener {
        void onItemClick(View v, int position);
    }
}
