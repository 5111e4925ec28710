/*
 * Adapts a list of Option to list rows. Each row inflates single_choice_item and shows optionText_
 * in text1, grey when optionDisabled_ is set and black otherwise. isEnabled uses the same flag so
 * that disabled rows cannot be selected.
 */
package com.welmerex.gaea.client.html.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.gaea.client.R;

import java.util.ArrayList;

public class OptionBaseAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private ArrayList<Option> optionsList_;

	public OptionBaseAdapter(Context context, ArrayList<Option> optionsList) {
		mInflater = LayoutInflater.from(context);
		// Keeps the caller's list reference, so changes to it show after notifyDataSetChanged.
		optionsList_ = optionsList;
	}

	@Override
	public int getCount() {
		return optionsList_.size();
	}

	@Override
	public Object getItem(int position) {
		return optionsList_.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}
	
	@Override
	public boolean isEnabled(int position){
		return !optionsList_.get(position).optionDisabled_;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = mInflater.inflate(R.layout.single_choice_item, null);
		final TextView v = ((TextView) view.findViewById(android.R.id.text1));
		v.setText(optionsList_.get(position).optionText_);
		if(optionsList_.get(position).optionDisabled_){
			v.setTextColor(Color.GRAY);
		}else{
			v.setTextColor(Color.BLACK);
		}
		
		return view;
	}
}
