package com.galtaren.webapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtaren.webapp.R;
import com.galtaren.webapp.util.ShareHelper;

import java.util.ArrayList;

/**
 * The apps a recommendation can be sent through: each preferred app that is installed, then the
 * system chooser for any other. Each row's intent already carries the subject and message, so a
 * tap only has to start it.
 */
public class ShareAppsAdapter extends BaseAdapter {
    private Context mContext;

    private ArrayList<ShareHelper.ShareApp> mShareApps;

    /**
     * The installed apps are looked up once, here, with the same preferred list as the invite
     * dialog.
     */
    public ShareAppsAdapter(Context context, String subject, String message) {
        mContext = context;
        String[] preferredApps = context.getResources().getStringArray(R.array.preferred_invite_app_intents);
        mShareApps = ShareHelper.getShareApps(context, preferredApps, subject, message);
    }

    @Override
    public int getCount() {
        return mShareApps.size();
    }

    @Override
    public ShareHelper.ShareApp getItem(int position) {
        return mShareApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only fresh rows are inflated and looked up; recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_share_app, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(mShareApps.get(position).name);
        holder.icon.setImageDrawable(mShareApps.get(position).icon);

        return convertView;
    }

    private static class ViewHolder {
        private ImageView icon;
        private TextView title;
    }
}
