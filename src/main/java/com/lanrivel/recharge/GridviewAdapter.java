/*
 * Backs a grid with two parallel lists. Position i shows listLabel's i-th string above listIcon's
 * i-th drawable resource. getItem returns the label, which lets callers such as HistoryTest find a
 * tile by its text. Both lists are kept by reference, not copied.
 */
package com.lanrivel.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GridviewAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<String> listLabel;
	/**
	 * Must hold at least as many entries as listLabel. getCount uses only listLabel's size, so a
	 * shorter icon list makes getView throw IndexOutOfBoundsException for the extra positions.
	 */
	private final ArrayList<Integer> listIcon;

	public GridviewAdapter(Context context, ArrayList<String> listLabel, ArrayList<Integer> listIcon) {
		this.context = context;
		this.listLabel = listLabel;
		this.listIcon = listIcon;
	}

	@Override
	public int getCount() {
		return listLabel.size();
	}

	@Override
	public String getItem(int position) {
		return listLabel.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so an id names the same tile only while the lists keep
		// their order.
		return position;
	}

	// One tile a label, with its icon.
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A tile recycled by the grid is reused, and only its text and icon are replaced.
		// Inflating with attachToRoot false leaves it to the grid to add the tile.
		View tile = convertView;
		if (tile == null)
			tile = LayoutInflater.from(context).inflate(R.layout.gridview_row, parent, false);
		((TextView) tile.findViewById(R.id.label)).setText(listLabel.get(position));
		((ImageView) tile.findViewById(R.id.icon)).setImageResource(listIcon.get(position));
		return tile;
	}
}
