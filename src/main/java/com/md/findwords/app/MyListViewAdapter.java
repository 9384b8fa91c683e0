/*
 * Renders collection rows for a list view, each with a number, a name and a completed/total level
 * count such as "3/10". Row views are reused through a ViewHolder kept in the view's tag, so every
 * property is set on each call rather than only at inflation. A completed collection's name gets a
 * fixed color, and a row's text is disabled only when the collection is neither enabled nor
 * completed.
 */
package com.md.findwords.app;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class MyListViewAdapter extends ArrayAdapter<CollectionItem> {
	
	private LayoutInflater inflater;
	private boolean isDarkTheme;
	
	MyListViewAdapter(Context context, List<CollectionItem> list, boolean isDarkTheme) {
		super(context, R.layout.row_collection, list);
		this.inflater = LayoutInflater.from(context);
		this.isDarkTheme = isDarkTheme;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		CollectionItem collectionItem = getItem(position);
		
		// Inflates and caches the three text views once per new row; recycled rows take them from
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_collection, null);
			
			holder = new ViewHolder();
			holder.tvNum = convertView.findViewById(R.id.tv_num);
			holder.tvName = convertView.findViewById(R.id.tv_word);
			holder.tvCounts = convertView.findViewById(R.id.tv_counts);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.tvNum.setText(String.valueOf(collectionItem.getNum()));
		holder.tvName.setText(collectionItem.getName());
		holder.tvCounts.setText(
			String.format("%s/%s", collectionItem.getCountCompletedLevels(), collectionItem.getCountAllLevels())
		);
	
		// tvNum is never recolored here, so its color serves as the default for resetting tvName
		// on a recycled row that was colored before.
		ColorStateList textColorDefault = holder.tvNum.getTextColors();
		
		// Both branches apply the same colors, so the result does not depend on isDarkTheme.
		if (isDarkTheme) {
			if (collectionItem.isCompleted()) {
				holder.tvName.setTextColor(Color.parseColor("#689F38"));
			} else {
				holder.tvName.setTextColor(textColorDefault);
			}
		} else {
			if (collectionItem.isCompleted()) {
				holder.tvName.setTextColor(Color.parseColor("#689F38"));
			} else {
				holder.tvName.setTextColor(textColorDefault);
			}
		}
		
		// A completed collection stays enabled even when not enabled; both branches set state
		// explicitly because a recycled view keeps its previous state.
		if (!collectionItem.isEnabled() && !collectionItem.isCompleted()) {
			holder.tvNum.setEnabled(false);
			holder.tvName.setEnabled(false);
			holder.tvCounts.setEnabled(false);
			
		} else {
			holder.tvNum.setEnabled(true);
			holder.tvName.setEnabled(true);
			holder.tvCounts.setEnabled(true);
		}

		return convertView;
	}


	/**
	 * Caches the row's views so getView avoids repeated findViewById calls.
	 */
	private class ViewHolder {
		TextView tvNum, tvName, tvCounts;
	}

}
