package com.midavel.mobibike;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The map screen's menu. Each item is handed to the listener (by its id), then the menu closes.
 */
public class PopupWindowsMapMenu extends PopupWindow implements View.OnClickListener {

    View.OnClickListener mListener;

    public PopupWindowsMapMenu(Activity activity, View.OnClickListener listener) {
        super(activity);
        mListener = listener;

        View view = LayoutInflater.from(activity).inflate(R.layout.popup_map_menu, null);
        view.findViewById(R.id.unlock_failed).setOnClickListener(this);
        view.findViewById(R.id.find_bike_broken).setOnClickListener(this);
        view.findViewById(R.id.report_issue_item).setOnClickListener(this);
        view.findViewById(R.id.customer_service).setOnClickListener(this);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
    }

    @Override
    public void onClick(View view) {
        mListener.onClick(view);
        dismiss();
    }
}
