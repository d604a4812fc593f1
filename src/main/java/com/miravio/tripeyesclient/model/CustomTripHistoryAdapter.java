/*
 * Renders each trip-history row from a string map, filling in address, time, cost, driver and
 * vehicle text and loading a static map image. For each row, the map URL under the map key has its
 * 300x300 size rewritten to the list width. DownloadImageTask then fetches that image on a
 * background thread and sets it on the row's ImageView. Every getView call inflates a new row view
 * and starts a new download.
 */
package com.miravio.tripeyesclient.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miravio.tripeyesclient.activity.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class CustomTripHistoryAdapter extends ArrayAdapter<HashMap<String, String>> {

	Context context;
	/**
	 * Screen width in pixels from the activity, used to size the map requests.
	 */
	int width;
	public CustomTripHistoryAdapter(Context context, int resourceId,
			List<HashMap<String, String>> items,int width) {
		super(context, resourceId, items);
		this.context = context;
		this.width= width;
	}

	/**
	 * Groups the row's views while getView fills them; a new one is built for every row and is not
	 * kept on the view.
	 */
	private class ViewHolder {
		TextView st_adr, ed_adr,tp_tm,tp_id,tp_cost;
		TextView drive_name, drive_no, vhcldtl, vehicle_no;
		ImageView img;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		HashMap<String, String> listPassenger = getItem(position);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		holder = new ViewHolder();

		// The recycled convertView is ignored and a fresh row is inflated each time, so each time
		// a row is displayed the lookups and the download run again.
		convertView = mInflater.inflate(R.layout.list_item_trip_history, null);
		holder.st_adr = (TextView) convertView.findViewById(R.id.st_adr);
		holder.ed_adr = (TextView) convertView.findViewById(R.id.ed_adr);
		holder.tp_tm = (TextView) convertView.findViewById(R.id.tp_tm);
		holder.tp_cost= (TextView) convertView.findViewById(R.id.tp_cost);
		holder.img = (ImageView) convertView.findViewById(R.id.img);
		holder.drive_name = (TextView) convertView.findViewById(R.id.drive_name);
		holder.drive_no = (TextView) convertView.findViewById(R.id.drive_no);
		holder.vhcldtl = (TextView) convertView.findViewById(R.id.vhcldtl);
		holder.vehicle_no = (TextView) convertView.findViewById(R.id.vehicle_no);
		holder.st_adr.setText(listPassenger.get("st_adr"));
		holder.ed_adr.setText(listPassenger.get("ed_adr"));
		holder.tp_tm.setText(listPassenger.get("ts"));
		holder.tp_cost.setText(listPassenger.get("trip_cost"));
		// A missing key gives null, and string concatenation then shows it as the text null, for
		// example Driver Name : null.
		holder.drive_name.setText("Driver Name : "+listPassenger.get("drive_name"));
		holder.drive_no.setText("Driver Number : "+listPassenger.get("drive_no"));
		holder.vhcldtl.setText("Vehicle : "+listPassenger.get("made")+" "+listPassenger.get("model"));
		holder.vehicle_no.setText("Vehicle Number : "+listPassenger.get("vehicle_no"));
		
		String s = listPassenger.get("map");
		
		// scale the map image to the screen width
		try {
			// With a width of 1080, the requested size becomes 1080x540, a 2:1 image; a URL
			// without the size=300x300 text is left unchanged.
			s = s.replace("size=300x300", "size="+width+"x"+width/2);
		} catch (Exception e) {
			e.printStackTrace(); 
			s = listPassenger.get("map");
		}
		DownloadImageTask obj = new DownloadImageTask(holder.img, s);
		// The argument is ignored; the URL comes from the constructor.
		obj.execute("");

		
		return convertView;
	}

	/**
	 * Downloads one image. doInBackground fetches and decodes it on a worker thread into bmp, and
	 * onPostExecute sets it on the UI thread afterwards.
	 */
	public class DownloadImageTask extends AsyncTask<String, String, String> {
		String strUrl;
		Bitmap bmp;
		ImageView img;

		public DownloadImageTask(ImageView img, String url) {
			this.img = img;
			this.strUrl = url;
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				URL url = new URL(strUrl);
				InputStream is = new BufferedInputStream(url.openStream());
				bmp = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null bmp clears the image view.
				img.setImageBitmap(bmp);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}



}
