/*
 * Binds StatusModel rows to a RecyclerView and narrows them by contact name. It keeps the full
 * list it was given and a shown list that starts as the same reference. Filtering builds a new
 * list from the full one and swaps it in, so every filter searches all rows, not just the last
 * result. Names are looked up in the contact database on every bind and every filter comparison.
 * All interaction is reported through one OnListClickListener.
 */
package com.chat.android.status.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.android.R;
import com.chat.android.app.utils.AppUtils;
import com.chat.android.core.CoreController;
import com.chat.android.status.controller.StatusUtil;
import com.chat.android.status.controller.interfaces.OnListClickListener;
import com.chat.android.status.model.StatusModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per user's latest status: picture, the contact's name, time. A tap reports the status,
 * a long tap reports it as a mute click; a filter by name reports its result count.
 */
public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.Holder> implements Filterable {

    private final Context context;
    /**
     * Never replaced; the filter always searches this list, whatever is currently shown.
     */
    private final List<StatusModel> allStatuses;
    /**
     * The list that is bound and counted; publishResults replaces it.
     */
    private List<StatusModel> statuses;
    private final String typeName;
    /**
     * On a muted list, pictures are drawn at half opacity.
     */
    private final boolean isMutedList;
    private final OnListClickListener listener;

    public StatusAdapter(Context context, List<StatusModel> statuses, String typeName, boolean isMutedList,
                         OnListClickListener listener) {
        this.context = context;
        this.allStatuses = statuses;
        this.statuses = statuses;
        this.typeName = typeName;
        this.isMutedList = isMutedList;
        this.listener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView name, time;

        Holder(View view) {
            super(view);
            picture = view.findViewById(R.id.status_picture);
            name = view.findViewById(R.id.status_name);
            time = view.findViewById(R.id.status_time);
        }
    }

    /**
     * Falls back to the user id when the contact database has no name, so unknown contacts can
     * still be found by their id.
     */
    private String name(StatusModel status) {
        String name = CoreController.getContactSqliteDBintstance(context).getUserName(status.getUserId());
        return name != null ? name : status.getUserId();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_status, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final StatusModel status = statuses.get(position);
        StatusUtil.setImage(context, holder.picture, status);
        holder.picture.setAlpha(isMutedList ? 0.5f : 1f);
        holder.name.setText(name(status));
        holder.time.setText(AppUtils.getStatusTime(context, status.getTimeUploaded(), true));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time rather than taken from the bind, so it
                // reflects moves made since binding.
                listener.onItemClick(holder.getAdapterPosition(), status, false);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemClick(holder.getAdapterPosition(), status, true);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                List<StatusModel> found = new ArrayList<>();
                for (StatusModel status : allStatuses) {
                    // A case-insensitive substring match; an empty query matches every row.
                    if (name(status).toLowerCase().contains(query.toString().toLowerCase())) {
                        found.add(status);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                statuses = (List<StatusModel>) results.values;
                notifyDataSetChanged();
                // Reuses onItemClick for the result: position carries the match count and o the
                // typeName, so two matches give onItemClick(2, typeName, false).
                listener.onItemClick(results.count, typeName, false);
            }
        };
    }
}
