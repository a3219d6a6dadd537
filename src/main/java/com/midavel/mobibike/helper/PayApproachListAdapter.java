package com.midavel.mobibike.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.midavel.mobibike.R;

import java.util.List;

/**
 * Adapter for the payment approaches. It is also the list's item click listener: a click selects
 * that approach alone.
 */
public class PayApproachListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private LayoutInflater layoutInflater;
	private List<PayApproachItem> data;

	public PayApproachListAdapter(Context context, List<PayApproachItem> data, ListView listView) {
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
		listView.setOnItemClickListener(this);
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
			convertView = layoutInflater.inflate(R.layout.pay_approach_item, parent, false);
			h.pay_approach_icon = (ImageView) convertView.findViewById(R.id.pay_approach_icon);
			h.pay_approach_name = (TextView) convertView.findViewById(R.id.pay_approach_name);
			h.pay_approach_check = (RadioButton) convertView.findViewById(R.id.pay_approach_check);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		PayApproachItem item = data.get(position);
		h.pay_approach_icon.setImageResource(item.getIconRes());
		h.pay_approach_name.setText(item.getName());
		h.pay_approach_check.setChecked(item.isSelected());
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		for (int i = 0; i < data.size(); i++) {
			data.get(i).setSelected(i == position);
		}
		notifyDataSetChanged();
	}

	private static final class Holder {
		ImageView pay_approach_icon;
		TextView pay_approach_name;
		RadioButton pay_approach_check;
	}
}
