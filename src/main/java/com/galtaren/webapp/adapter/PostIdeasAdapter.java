/*
 * Serves four fixed post suggestions, each a localized title and an icon drawable, as rows for an
 * adapter view. The constructor builds the list from string resources, and getView inflates or
 * reuses a row, fills it from the idea at that position and gives it the click listener stored at
 * the same index in the list passed in.
 */
package com.galtaren.webapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtaren.webapp.R;

import java.util.ArrayList;

public class PostIdeasAdapter extends BaseAdapter {
    private Context mContext;

    private ArrayList<PostIdea> postIdeas = new ArrayList<PostIdea>();

    private ArrayList<View.OnClickListener> mOnClickListeners = new ArrayList<View.OnClickListener>();


    /**
     * The listener list must hold at least four entries, matched to the ideas by index, because
     * getView calls get(position) on it and a shorter list throws IndexOutOfBoundsException.
     */
    public PostIdeasAdapter(Context context,
                            ArrayList<View.OnClickListener> onClickListeners) {
        mContext = context;
        mOnClickListeners = onClickListeners;
        // The order of these adds fixes the row positions: recent photos is row 0, so listener 0
        // handles it.
        postIdeas.add(new PostIdea(context.getString(R.string.post_idea_recent_photos), R.drawable.ic_collections_grey600_24dp));
        postIdeas.add(new PostIdea(context.getString(R.string.post_ideas_welcome_video), R.drawable.ic_videocam_grey600_24dp));
        postIdeas.add(new PostIdea(context.getString(R.string.post_ideas_selfie), R.drawable.ic_mood_grey600_24dp));
        postIdeas.add(new PostIdea(context.getString(R.string.post_idea_happy_memory), R.drawable.ic_cake_grey600_24dp));
    }

    @Override
    public int getCount() {
        return postIdeas.size();
    }

    @Override
    public PostIdea getItem(int position) {
        return postIdeas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers cannot tell rows apart by id.
        return 0;
    }

    private ViewHolder holder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row already carries its holder as a tag, so only new rows pay for inflation
        // and findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_post_ideas, null);

            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(postIdeas.get(position).title);
        holder.icon.setImageResource(postIdeas.get(position).icon);

        convertView.setOnClickListener(mOnClickListeners.get(position));

        return convertView;
    }

    class ViewHolder {
        TextView title;
        ImageView icon;
    }

    class PostIdea {
        PostIdea(String title, int icon) {
            this.title = title;
            this.icon = icon;
        }

        String title;
        int icon;
    }
}
