/*
 * Adapter for picture grid cells. Each cell is inflated once from the layout resource given to the
 * constructor and then recycled. Each call resets the ImageView to the icon placeholder and passes
 * the item's picture URL to DrawableManager with that ImageView as the target.
 */
package com.calrario.appsplashLibrary.model.Media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.utils.DrawableManager;

import java.util.List;

/**
 * Grid cells of ShowPicturesActivity: each cell, inflated from the given layout, shows the
 * picture of one media item in grid_item_image.
 */
public class MediaItemAdapter extends ArrayAdapter<MediaItem> {

	/**
	 * The layout id of each cell; the layout must contain grid_item_image.
	 */
	private int resource;

	public MediaItemAdapter(Context context, int resource, List<MediaItem> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated against the parent without attaching, so the grid's layout params apply and
			// the grid adds the view itself.
			v = vi.inflate(resource, parent, false);
		}
		MediaItem m = getItem(position);
		ImageView image = (ImageView) v.findViewById(R.id.grid_item_image);
		// The placeholder is set first, so a recycled cell does not show the previous item's
		// picture while the new one downloads.
		image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon));
		//The list icon is the small picture; items without one show the file itself
		String imageUrl = m.getMediaItemListIconFileName();
		// Only null falls back to the file itself; an empty icon name is passed on as it is.
		if (imageUrl == null) {
			imageUrl = m.getMediaItemFileName();
		}
		DrawableManager.fetchDrawableOnThread(imageUrl, image);
		return v;
	}
}
