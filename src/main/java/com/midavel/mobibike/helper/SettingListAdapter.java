/*
 * Binds a list of SettingItem rows to the setting_item layout, reusing inflated rows through a
 * holder kept in each view's tag. Every getView call resets each visibility it touches, so a
 * recycled row never keeps the indicator or separator state of the item it showed before.
 */
package com.midavel.mobibike.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.midavel.mobibike.R;

import java.util.List;

public class SettingListAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	/**
	 * The list reference is held, not copied, so later changes to it show after
	 * notifyDataSetChanged.
	 */
	private List<SettingItem> data;
	public SettingListAdapter(Context context, List<SettingItem> data) {
		this.data = data;
		layoutInflater = LayoutInflater.from(context); // 初始化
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
		// The position doubles as the id, so an id stays with an item only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Zujian z=null;
		if(convertView==null) {
			z=new Zujian();
			// Inflated without a parent, so layout params on the root of setting_item are not
			// applied.
			convertView=layoutInflater.inflate(R.layout.setting_item, null);
			z.setting_item_title =(TextView) convertView.findViewById(R.id.setting_item_title);
			z.setting_item_content =(TextView) convertView.findViewById(R.id.setting_item_content);
			z.setting_item_indicator =(ImageView) convertView.findViewById(R.id.setting_item_indicator);
			z.list_item_content=(FrameLayout) convertView.findViewById(R.id.list_item_content);
			z.list_item_separator=convertView.findViewById(R.id.list_item_separator);

			// Storing the holder lets a recycled convertView skip the findViewById lookups.
			convertView.setTag(z);
		}else {
			z=(Zujian) convertView.getTag();
		}
		z.setting_item_title.setText(data.get(position).getTitle());
		z.setting_item_content.setText(data.get(position).getContent());

		if(data.get(position).isHasChild()){
			z.setting_item_indicator.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the indicator's space reserved in the row layout.
			z.setting_item_indicator.setVisibility(View.INVISIBLE);
		}

		// A separator hides the whole content frame and shows only the separator view; title and
		// content are still set above but not visible.
		if(data.get(position).isSeparator()){
			z.list_item_content.setVisibility(View.GONE);
			z.list_item_separator.setVisibility(View.VISIBLE);
		}else{
			z.list_item_content.setVisibility(View.VISIBLE);
			z.list_item_separator.setVisibility(View.GONE);
		}

		return convertView;
	}
	public final class Zujian {
		public ImageView setting_item_indicator;
		public FrameLayout list_item_content;
		public View list_item_separator;
		public TextView setting_item_title;
		public TextView setting_item_content;
	}
}
