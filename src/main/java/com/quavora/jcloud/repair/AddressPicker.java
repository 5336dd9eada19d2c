/*
 * Drives a three-level province, city and district picker over three TextViews, using the nested
 * name tables from BaseApplication.getDistricts(). Each dialog lists the names of one inner map,
 * writes the chosen name into its TextView and the matching key into that view's tag. The next
 * level uses the previous view's tag as its key into the same outer map, so the dialogs only work
 * in order: province, then city, then district. Changing a higher level clears the text and tags
 * below it.
 */
package com.quavora.jcloud.repair;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;

import com.quavora.jcloud.base.BaseApplication;

import java.util.HashMap;
import java.util.Map;

public class AddressPicker {

    private TextView provinceView;
    private TextView cityView;
    private TextView districtView;
    /**
     * Outer key is a parent entry's key, or "100000" for the top level; each inner map goes from
     * child key to display name. The constructor replaces this initial empty map.
     */
    private Map<String, Map<String, String>> dataMap = new HashMap<>();


    public AddressPicker(TextView provinceView, TextView cityView, TextView districtView) {
        this.provinceView = provinceView;
        this.cityView = cityView;
        this.districtView = districtView;
        this.dataMap = BaseApplication.getInstance().getDistricts();
    }

    /**
     * Reverse lookup by linear scan. If two entries share a name, the one the map iterates first
     * wins. Returns null when no entry matches.
     */
    private String findKeyByValue(Map<String, String> map, String value) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (TextUtils.equals(value, entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    public void showProvinceDialog() {
        if (dataMap != null) {
            final Map<String, String> provinces = dataMap.get("100000");
            final String names[] = new String[provinces.size()];
            provinces.values().toArray(names);
            // The list always opens with the first item checked, not the name currently shown.
            new AlertDialog.Builder(provinceView.getContext()).setSingleChoiceItems(names, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String name = names[which];
                    // Picking the province already shown does nothing, so the city and district
                    // below it are kept.
                    if (!name.equals(provinceView.getText().toString())) {
                        // An empty city tag makes showDistrictDialog return without a dialog until
                        // a new city is picked.
                        cityView.setText("");
                        cityView.setTag("");
                        districtView.setText("");
                        districtView.setTag("");
                        provinceView.setText(name);
                        provinceView.setTag(findKeyByValue(provinces, name));
                    }
                }
            }).create().show();
        }
    }

    public void showCityDialog() {
        // The province key stored by showProvinceDialog. When it is null or empty, no province is
        // chosen yet and no dialog opens.
        String key = (String) provinceView.getTag();
        if (!TextUtils.isEmpty(key)) {
            final Map<String, String> cities = dataMap.get(key);
            final String names[] = new String[cities.size()];
            cities.values().toArray(names);
            new AlertDialog.Builder(cityView.getContext()).setSingleChoiceItems(names, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String name = names[which];
                    if (!name.equals(cityView.getText().toString())) {
                        districtView.setText("");
                        districtView.setTag("");
                        cityView.setText(name);
                        cityView.setTag(findKeyByValue(cities, name));
                    }
                }
            }).create().show();
        }
    }

    public void showDistrictDialog() {
        String key = (String) cityView.getTag();
        if (!TextUtils.isEmpty(key)) {
            final Map<String, String> districts = dataMap.get(key);
            final String names[] = new String[districts.size()];
            districts.values().toArray(names);
            new AlertDialog.Builder(districtView.getContext()).setSingleChoiceItems(names, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Unlike the upper levels, the district is rewritten even when the same name
                    // is picked again.
                    String name = names[which];
                    districtView.setText(name);
                    districtView.setTag(findKeyByValue(districts, name));
                    dialog.dismiss();
                }
            }).create().show();
        }
    }
}
