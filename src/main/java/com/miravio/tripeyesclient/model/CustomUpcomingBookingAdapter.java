/*
 * Renders each upcoming-booking row from a string map into the list_item_later layout. Start and
 * end addresses, time and id are copied as they are, while status, driver and vehicle number get
 * text labels. getView inflates a new row on every call instead of reusing convertView.
 */
package com.miravio.tripeyesclient.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miravio.tripeyesclient.activity.R;

import java.util.HashMap;
import java.util.List;

public class CustomUpcomingBookingAdapter extends ArrayAdapter<HashMap<String, String>> {

	Context context;
	int width;
	public CustomUpcomingBookingAdapter(Context context, int resourceId,
			List<HashMap<String, String>> items,int width) {
		super(context, resourceId, items);
		this.context = context;
		this.width= width;
	}

	/**
	 * Holds the row's text views while getView fills them; it is not attached to the view for
	 * reuse.
	 */
	private class ViewHolder {
		TextView st_adr, ed_adr,tp_tm,tp_id,sta;
		TextView chuffername, car_no;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		HashMap<String, String> listPassenger = getItem(position);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		holder = new ViewHolder();

		convertView = mInflater.inflate(R.layout.list_item_later, null);
		holder.st_adr = (TextView) convertView.findViewById(R.id.st_adr);
		holder.ed_adr = (TextView) convertView.findViewById(R.id.ed_adr);
		holder.tp_tm = (TextView) convertView.findViewById(R.id.tp_tm);
		holder.tp_id= (TextView) convertView.findViewById(R.id.tp_id);
		holder.sta = (TextView) convertView.findViewById(R.id.sta);
		holder.chuffername = (TextView) convertView.findViewById(R.id.chuffername);
		holder.car_no = (TextView) convertView.findViewById(R.id.car_no);
		// Values are read by key; a missing key yields null, so a labelled line shows, for
		// example, Status : null.
		holder.st_adr.setText(listPassenger.get("st_adr"));
		holder.ed_adr.setText(listPassenger.get("ed_adr"));
		holder.tp_tm.setText(listPassenger.get("ts"));
		// The id is shown as text exactly as held in the map.
		holder.tp_id.setText(listPassenger.get("id"));
		holder.sta.setText("Status : "+listPassenger.get("sta"));
		holder.chuffername.setText("Driver Name : "+listPassenger.get("chuffername"));
		holder.car_no.setText("Vehicle No : "+listPassenger.get("car_no"));
		return convertView;
	}




}
