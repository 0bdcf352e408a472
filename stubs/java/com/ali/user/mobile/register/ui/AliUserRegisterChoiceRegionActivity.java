// Stand-in for the Ali user SDK's AliUserRegisterChoiceRegionActivity (not served): lists the regions of the
// "region" extra and returns the one tapped as the "region" result extra.
package com.ali.user.mobile.register.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ali.user.mobile.model.RegionInfo;

import java.util.ArrayList;

public class AliUserRegisterChoiceRegionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<RegionInfo> regions = getIntent().getParcelableArrayListExtra("region");
        ArrayList<String> names = new ArrayList<String>();
        if (regions != null) {
            for (RegionInfo region : regions) {
                names.add(region.regionName + " " + region.regionNumber);
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("region", regions.get(position)));
                finish();
            }
        });
        setContentView(list);
    }
}
