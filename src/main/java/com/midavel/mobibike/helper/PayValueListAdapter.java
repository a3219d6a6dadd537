package com.midavel.mobibike.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;

import com.midavel.mobibike.R;

import java.util.List;

/**
 * Adapter for the preset amounts. It is also the grid's item click listener: a click selects
 * that amount alone. Subclasses overriding onItemClick call super and may read data.
 */
public class PayValueListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private LayoutInflater layoutInflater;
	protected List<PayValueItem> data;

	public PayValueListAdapter(Context context, List<PayValueItem> data, GridView gridView) {
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
		gridView.setOnItemClickListener(this);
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
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.pay_value_item, parent, false);
		}
		CheckedTextView pay_value_text = (CheckedTextView) convertView;
		PayValueItem item = data.get(position);
		pay_value_text.setText(item.getText());
		pay_value_text.setChecked(item.isSelected());
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		for (int i = 0; i < data.size(); i++) {
			data.get(i).setSelected(i == position);
		}
		notifyDataSetChanged();
	}

	public void unselectAll() {
		for (PayValueItem item : data) {
			item.setSelected(false);
		}
		notifyDataSetChanged();
	}
}
