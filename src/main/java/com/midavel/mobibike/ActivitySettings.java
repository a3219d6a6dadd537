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
 * Settings screen: the setting's pages that the user manual does not list.
 */
public class ActivitySettings extends MobibikeBaseActivity implements
        AdapterView.OnItemClickListener {

    ListView settings_listview = null;
    Setting setting = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listmenu);
        configToolBar(getString(R.string.settings_title),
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
        datas.add(new SettingItem(getString(R.string.settings_about_us)).setData(setting.about_us));
        datas.add(new SettingItem(getString(R.string.settings_user_guide)).setData(setting.user_guide));
        datas.add(new SettingItem(getString(R.string.settings_term_of_service)).setData(setting.term_of_service));
        datas.add(new SettingItem(getString(R.string.settings_term_of_payment)).setData(setting.term_of_payment));
        datas.add(new SettingItem(getString(R.string.settings_update)).setData(setting.update));
        settings_listview.setAdapter(new SettingListAdapter(this, datas));
        settings_listview.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        ListView listView = (ListView) parent;
        SettingItem item = (SettingItem) listView.getItemAtPosition(position);
        // ClientApi.direct opens the page screen, and ignores a row with no page.
        ClientApi.getInstance(this).direct(item.getData());
    }
}
