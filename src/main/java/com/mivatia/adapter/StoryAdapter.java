package com.mivatia.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivatia.facebooklite.R;
import com.mivatia.model.StoryItem;

import java.util.ArrayList;

/**
 * A grid of stories, each cell the story's picture with the owner's name. With hasFooter, each
 * setLoading(true) appends a null entry to the caller's list, shown as a full-width footer row
 * with a spinner while loading; the caller removes it when results arrive.
 */
public class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onClick(int pos);
    }

    private static final int typeStory = 0, typeFooter = 1;

    public boolean hasFooter = false;

    private Context context;
    private ArrayList<StoryItem> stories;
    private ItemClickListener listener;
    private boolean loading = false;
    private String filter = "";

    public StoryAdapter(Context context, ArrayList<StoryItem> stories) {
        this.context = context;
        this.stories = stories;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading && hasFooter) {
            stories.add(null);
            notifyItemInserted(stories.size() - 1);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Marks the query in the names shown (bold, ignoring case).
     */
    public void setFilter(String query) {
        filter = query.toLowerCase();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return stories.get(position) == null ? typeFooter : typeStory;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == typeFooter ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeFooter) {
            return new FooterHolder(LayoutInflater.from(context).inflate(R.layout.item_story_footer, parent, false));
        }
        return new StoryHolder(LayoutInflater.from(context).inflate(R.layout.item_story, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).progress.setVisibility(loading ? View.VISIBLE : View.GONE);
            return;
        }

        StoryItem item = stories.get(position);
        StoryHolder storyHolder = (StoryHolder) holder;
        storyHolder.name.setText(markFilter(item.getName()));
        Glide.with(context.getApplicationContext()).load(item.getPhotoUrl()).into(storyHolder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onClick(holder.getAdapterPosition());
                }
            }
        });
    }

    private CharSequence markFilter(String name) {
        if (name == null || filter.length() == 0) {
            return name;
        }
        SpannableString text = new SpannableString(name);
        int start = name.toLowerCase().indexOf(filter);
        if (start >= 0) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, start + filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    static class StoryHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        StoryHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imgStory);
            name = itemView.findViewById(R.id.txtStoryName);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        View progress;

        FooterHolder(View itemView) {
            super(itemView);
            progress = itemView.findViewById(R.id.progressStory);
        }
    }
}
