/*
 * Lists seven help topics, and each row carries a value from the stored Setting. A tap passes that
 * row's value to ClientApi.direct. The Setting is loaded only once, in init, so values saved while
 * the screen is open appear only after it is recreated.
 */
package com.midavel.mobibike;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.core.db.Setting;
import com.midavel.mobibike.helper.SettingItem;
import com.midavel.mobibike.helper.SettingListAdapter;
import com.midavel.mobibike.utils.MobibikeBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 左侧菜单：使用手册
 */
public class ActivityUserManual extends MobibikeBaseActivity implements
        AdapterView.OnItemClickListener {

    ListView settings_listview = null;
    Setting setting = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listmenu);
        configToolBar(getString(R.string.user_manual),
                R.drawable.up_arrow_style);

        init();
    }

    private void init() {
        setting = Setting.load(this);
        // Nothing is saved before the first user refresh: the rows then carry no page.
        if (setting == null) {
            setting = new Setting();
        }
        settings_listview = (ListView) findViewById(R.id.settings_listview);
        List<SettingItem> datas = new ArrayList<SettingItem>();
        // setData returns the item itself, so each row is built and added in one call. Rows appear
        // in the order they are added here.
        datas.add(new SettingItem(getString(R.string.issue_unlock_fail)).setData(setting.issue_unlock_fail));
        datas.add(new SettingItem(getString(R.string.bike_failure)).setData(setting.bike_failure));
        datas.add(new SettingItem(getString(R.string.deposit_instruction)).setData(setting.deposit_instruction));
        datas.add(new SettingItem(getString(R.string.payment_instruction)).setData(setting.payment_instruction));
        datas.add(new SettingItem(getString(R.string.issue_report_illegal_parking)).setData(setting.issue_report_illegal_parking));
        datas.add(new SettingItem(getString(R.string.find_bike_failed)).setData(setting.find_bike_failed));
        datas.add(new SettingItem(getString(R.string.question_all)).setData(setting.question_all));        
        settings_listview.setAdapter(new SettingListAdapter(this, datas));
        settings_listview.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The item is read back from the list at the tapped position. This yields the same
        // SettingItem built in init, with its data still attached.
        ListView listView = (ListView) parent;
        SettingItem item = (SettingItem) listView.getItemAtPosition(position);
        // The row's data is handed to ClientApi as it is. What happens next is up to direct.
        ClientApi.getInstance(this).direct(item.getData());
    }
}
