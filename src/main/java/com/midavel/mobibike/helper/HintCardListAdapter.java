package com.midavel.mobibike.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midavel.mobibike.R;

import java.util.List;

/**
 * Adapter for HintCardItem rows: image, title and content.
 */
public class HintCardListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<HintCardItem> data;

	public HintCardListAdapter(Context context, List<HintCardItem> data) {
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h = null;
		if (convertView == null) {
			h = new Holder();
			convertView = layoutInflater.inflate(R.layout.hint_card_item, parent, false);
			h.hint_card_image = (ImageView) convertView.findViewById(R.id.hint_card_image);
			h.hint_card_title = (TextView) convertView.findViewById(R.id.hint_card_title);
			h.hint_card_content = (TextView) convertView.findViewById(R.id.hint_card_content);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		HintCardItem item = data.get(position);
		h.hint_card_image.setImageResource(item.getImageRes());
		h.hint_card_title.setText(item.getTitle());
		h.hint_card_content.setText(item.getContent());
		return convertView;
	}

	private static final class Holder {
		ImageView hint_card_image;
		TextView hint_card_title;
		TextView hint_card_content;
	}
}
