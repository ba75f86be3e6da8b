/*
 * Adapter backing the full-screen picture flow. Count and items come straight from the list passed
 * in. Each view is inflated from mediaitem_circle or recycled, and its imgView gets the item's
 * file URL through DrawableManager.
 */
package com.calrario.appsplashLibrary.model.Media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.utils.DrawableManager;

import java.util.List;

/**
 * One full screen picture per media item, for the {@link ViewFlow} of PhotoViewCircle.
 */
public class MediaItemCircleAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MediaItem> items;

	public MediaItemCircleAdapter(Context context, List<MediaItem> items) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is stored as given, not copied. Later changes to it change getCount and
		// getItem, and nothing here notifies observers of those changes.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.mediaitem_circle, parent, false);
		}
		ImageView image = (ImageView) v.findViewById(R.id.imgView);
		//Load the picture from the web on a separate thread
		DrawableManager.fetchDrawableOnThread(items.get(position).getMediaItemFileName(), image);
		return v;
	}
}
