/*
 * Shows each ServiceComment's text as one row and reports taps on that text to a single optional
 * listener by adapter position. The modal that creates it sets itself as that listener and uses
 * the position to index its own comment list.
 */
package cherry.android.com.cherry;

import Models.Service.ServiceComment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class DynamicCommentsAdapter extends RecyclerView.Adapter<DynamicCommentsAdapter.ViewHolder> {

    private ItemClickListener mClickListener;
    Context mContext;
    /**
     * The list given to the constructor is kept as is, so the row count and row text follow that
     * list.
     */
    List<ServiceComment> comments;


    DynamicCommentsAdapter(Context mContext, List<ServiceComment> comments) {
        this.mContext = mContext;
        this.comments = comments;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_dynamic_comment, parent, false);
        return new ViewHolder(view);
    }

    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ServiceComment currentComment = comments.get(position);

        holder.bindView(currentComment);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvCommentView;

        ViewHolder(View itemView) {
            super(itemView);

            tvCommentView = itemView.findViewById(R.id.tvCommentView);

            // The click handler is placed on the text view, not on itemView.
            tvCommentView.setOnClickListener(this);
        }

        private void bindView(ServiceComment currComment){
            tvCommentView.setText(currComment.getText());
        }

        @Override
        public void onClick(View view) {
            // With no listener set the tap is ignored; the position is the holder's current
            // adapter position.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
