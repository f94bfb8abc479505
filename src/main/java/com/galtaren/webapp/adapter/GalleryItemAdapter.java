/*
 * Feeds a sticky-header grid of local photos and videos, grouped into one section per date string
 * with the newest section first. addToMap keeps three structures in step: the header list, the
 * per-date item lists and the flat item list. getView indexes the flat list by position, and
 * getCountForHeader cuts it into sections. Selections are kept as local ids in the order they were
 * made, and each selected tile shows its place in that order. The optional listener hears each
 * toggle before the selection list changes.
 */
package com.galtaren.webapp.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtaren.webapp.R;
import com.galtaren.webapp.api.galtaren.model.GalleryItem;
import com.galtaren.webapp.ui.view.SelectableMediaView;
import com.galtaren.webapp.util.GraphicsUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class GalleryItemAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	
	private final int mColumnWidthDp;
	
	/**
	 * Keyed by the item itself, so lookups depend on how GalleryItem defines equality.
	 */
	private HashMap<GalleryItem, Bitmap> cacheBitmap = new HashMap<GalleryItem, Bitmap>();
	private HashMap<String, ArrayList<GalleryItem>> galleryItems = new HashMap<String, ArrayList<GalleryItem>>();
	private ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
	private List<Header> headers = new ArrayList<Header>();
	/**
	 * Order matters: a tile's badge number is its index here plus one.
	 */
	private AbstractList<Long> mSelectedItems = new ArrayList<>();

    OnItemSelectedListener mOnItemSelectedListener;

	private class Header {
		private String date;
		private int count;
		private DateTime dateTime;
	}

	public GalleryItemAdapter(Context contexxt, int columnWidthDp) {
		mContext = contexxt;
		inflater = LayoutInflater.from(contexxt);
		mColumnWidthDp = columnWidthDp;
	}
	
	public void clearHeaders() {
		headers.clear();
	}
	
	public void clearGalleryItems() {
		galleryItems.clear();
	}
	
	public void clearItems() {
		items.clear();
	}
	
	public void clear() {
		clearHeaders();
		clearGalleryItems();
		clearItems();
	}
	
	/**
	 * A new date string creates its header and an empty list before the item is added. An item
	 * already in that date's list is skipped, so adding it twice leaves counts unchanged. The
	 * header count goes up only when some header's date equals the item's own dateString, which is
	 * what getCountForHeader reports to the grid.
	 */
	public void addToMap(String dateString, GalleryItem gItem) {
		if (!galleryItems.containsKey(dateString)) {
			final Header h = new Header();
			h.date = dateString;
			h.count = 0;
			h.dateTime = gItem.dateTaken;
			headers.add(h);
			galleryItems.put(dateString, new ArrayList<GalleryItem>());
		}
		if (galleryItems.get(dateString) == null || galleryItems.get(dateString).contains(gItem)) {
			return;
		}
		for (int x=0; x<headers.size(); x++) {
			if (headers.get(x).date.equals(gItem.dateString)) {
				headers.get(x).count = ++(headers.get(x).count);
				break;
			}
		}
		galleryItems.get(dateString).add(gItem);

		// Headers are resorted on every add, and items is rebuilt to follow header order.
		Collections.sort(headers, new HeaderComparator());
		// Rebuilding from the sorted headers keeps each section contiguous, so the grid's header
		// counts line up with positions in items.
		items.clear();
		for (Header h : headers) {
			items.addAll(galleryItems.get(h.date));
		}
	}
	/**
	 * Compares in reverse, newest first: a header from the 5th sorts before one from the 3rd
	 * because the 3rd compared to the 5th is negative.
	 */
	public class HeaderComparator implements Comparator<Header> {
		@Override
		public int compare(Header header, Header header2) {
			return header2.dateTime.compareTo(header.dateTime);
		}
	}
	/**
	 * Returns the cached thumbnail if present. Otherwise it loads the MediaStore mini video
	 * thumbnail, stores a 120x120 crop of it, recycles the source and reads the cache again. It
	 * returns null when no source thumbnail was loaded.
	 */
	private Bitmap getThumbFromCache(GalleryItem item) {
		if (cacheBitmap.get(item) != null) {
			return cacheBitmap.get(item);
		}
		
		ContentResolver crThumb = mContext.getContentResolver();
		Bitmap curThumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb, item.localId,
													MediaStore.Video.Thumbnails.MINI_KIND, GraphicsUtil.getIdealSampleSize(120,120));
		cacheBitmap.put(item, ThumbnailUtils.extractThumbnail(
				curThumb, 120, 120));
		if (curThumb != null) {
			curThumb.recycle();
			return getThumbFromCache(item);
		}
		
		return null;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SelectableMediaView view;
		
		if (convertView == null) {
			view = new SelectableMediaView(mContext);
			view.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidthDp, mColumnWidthDp));
        }
		else {
            view = (SelectableMediaView) convertView;
        }
		
		
		// Recycled tiles keep state from their last item, so they are reset before every bind.
		view.resetView();
		// With selected ids [7, 3], the item with id 3 shows badge 2 and id 7 shows 1.
		if (mSelectedItems.contains(items.get(position).localId)) {
			view.setCount(mSelectedItems.indexOf(items.get(position).localId)+1);
			view.setState(true);
		}
		else {
			view.setCount(0);
			view.setState(false);
		}
		if (items.get(position).type == GalleryItem.TYPE_IMAGE) { // photo
			view.setThumbnail("file:" + items.get(position).url);
		}
		else if (items.get(position).type == GalleryItem.TYPE_VIDEO) { // video
			if (items.get(position).thumbBmp != null) {
				view.setThumbnail(items.get(position).thumbBmp);
			} else {
				// Videos use the in-memory bitmap when present and otherwise load their thumbnail
				// file.
				view.setThumbnail("file:" + items.get(position).thumbPath);
			}
			view.setRuntime(items.get(position).duration);
		}

        final SelectableMediaView view1 = view;
        view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // switchState returns the new state, so true means the tile was just selected.
                    if (view1.switchState()) { // selected
                        if (mOnItemSelectedListener != null) {
                            mOnItemSelectedListener.onSelected(items.get(position));
                        }
                        mSelectedItems.add(items.get(position).localId);
                    }
                    else { // de selected
                        if (mOnItemSelectedListener != null) {
                            mOnItemSelectedListener.onDeselected(items.get(position));
                        }
                        mSelectedItems.remove(items.get(position).localId);
                    }
                    // Redraws every tile so the other tiles' badge numbers move up after a
                    // deselection.
                    notifyDataSetChanged();
                }
            }
        );
		
		return view;
	}

	@Override
	public int getCountForHeader(int headerPosition) {
		return headers.get(headerPosition).count;
	}
	
	@Override
	public int getNumHeaders() {
		return headers.size();
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.galler_header_view, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		tv.setText(headers.get(position).date);
		return convertView;
	}

    /**
     * Deselects an item from outside the grid; the listener is not told.
     */
    public void removeSelectedItem(long localId) {
        mSelectedItems.remove(localId);
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored, so once set, the listener cannot be cleared here.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        if (onItemSelectedListener != null) {
            mOnItemSelectedListener = onItemSelectedListener;
        }
    }

    public interface OnItemSelectedListener {
        public void onSelected(GalleryItem item);
        public void onDeselected(GalleryItem item);
    }
}
