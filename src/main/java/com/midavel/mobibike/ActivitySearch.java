package com.midavel.mobibike;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.midavel.mobibike.utils.MobibikeBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Place search: the typed name goes to the Geocoder; a picked result returns RESULT_OK with the
 * doubles "lat" and "lng".
 */
public class ActivitySearch extends MobibikeBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private final static int MAX_RESULTS = 10;

    EditText search_edit;
    ListView search_result_list;
    ArrayAdapter<String> mAdapter;

    Geocoder mGeocoder;
    List<Address> mAddresses = new ArrayList<Address>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        configToolBar(getString(R.string.search_title), R.drawable.up_arrow_style);
        init();
    }

    private void init() {
        search_edit = (EditText) findViewById(R.id.search_edit);
        search_result_list = (ListView) findViewById(R.id.search_result_list);

        mGeocoder = new Geocoder(this);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        search_result_list.setAdapter(mAdapter);
        search_result_list.setOnItemClickListener(this);

        findViewById(R.id.search_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_btn:
                // the lookup runs in the location service; the answer comes on another thread
                mGeocoder.getFromLocationName(search_edit.getText().toString(), MAX_RESULTS, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(final List<Address> addresses) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showResults(addresses);
                            }
                        });
                    }
                });
                break;
        }
    }

    private void showResults(List<Address> addresses) {
        mAddresses = addresses;
        mAdapter.clear();
        for (Address address : addresses) {
            if (address.getMaxAddressLineIndex() >= 0) {
                mAdapter.add(address.getAddressLine(0));
            } else {
                mAdapter.add(address.getFeatureName());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Address address = mAddresses.get(position);
        Intent intent = new Intent();
        intent.putExtra("lat", address.getLatitude());
        intent.putExtra("lng", address.getLongitude());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
