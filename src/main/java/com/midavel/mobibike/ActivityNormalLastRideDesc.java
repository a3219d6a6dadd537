/*
 * Shows the customer service screen as a list of fixed help topics, built from string resources
 * and rendered by SettingListAdapter. The activity registers itself as the list's item click
 * listener, so taps arrive in onItemClick with the row position.
 */
package com.midavel.mobibike;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midavel.mobibike.helper.SettingItem;
import com.midavel.mobibike.helper.SettingListAdapter;
import com.midavel.mobibike.utils.MobibikeBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityNormalLastRideDesc extends MobibikeBaseActivity implements AdapterView.OnItemClickListener {

    ListView question_list_view = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_last_ride_desc);

        configToolBar(getString(R.string.customer_service), R.drawable.up_arrow_style);
        init();
    }

    private void init() {
        question_list_view = (ListView) findViewById(R.id.question_list_view);

        List<SettingItem> datas  = new ArrayList<SettingItem>();
        datas.add(new SettingItem(getString(R.string.history)));
        datas.add(new SettingItem(getString(R.string.bike_failure)));
        datas.add(new SettingItem(getString(R.string.issue_unlock_fail)));
        datas.add(new SettingItem(getString(R.string.register_and_login)));
        datas.add(new SettingItem(getString(R.string.deposit_and_fee)));
        datas.add(new SettingItem(getString(R.string.question_credit)));
        datas.add(new SettingItem(getString(R.string.return_bike)));

        // Built with no title, this entry sits between the seven topic rows and the last customer
        // service row, which makes that last row position 8.
        datas.add(new SettingItem());
        datas.add(new SettingItem(getString(R.string.process_customer_service)));

        question_list_view.setAdapter(new SettingListAdapter(this, datas));
        question_list_view.setOnItemClickListener(this);

    }

    /**
     * position follows the order in which items were added to datas in init, starting from 0 for
     * the history entry.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


}
