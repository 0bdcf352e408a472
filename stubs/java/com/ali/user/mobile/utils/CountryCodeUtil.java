// Stand-in for the Ali user SDK's CountryCodeUtil (not served): sorts the regions for the picker by their
// first letter.
package com.ali.user.mobile.utils;

import android.text.TextUtils;

import com.ali.user.mobile.model.RegionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CountryCodeUtil {

    /**
     * Returns the regions sorted by name; letterList gets each first letter once and letterMap
     * the position of its first region. The title names the list in the picker (unused here).
     */
    public static ArrayList<RegionInfo> fillData(String title, List<RegionInfo> countryCodes,
                                                 HashMap<String, Integer> letterMap, ArrayList<String> letterList) {
        ArrayList<RegionInfo> regions = new ArrayList<RegionInfo>();
        if (countryCodes == null) {
            return regions;
        }
        regions.addAll(countryCodes);
        Collections.sort(regions, new Comparator<RegionInfo>() {
            @Override
            public int compare(RegionInfo a, RegionInfo b) {
                return letterOf(a).compareTo(letterOf(b));
            }
        });
        letterMap.clear();
        letterList.clear();
        for (int i = 0; i < regions.size(); i++) {
            String letter = letterOf(regions.get(i));
            if (!letterMap.containsKey(letter)) {
                letterMap.put(letter, i);
                letterList.add(letter);
            }
        }
        return regions;
    }

    private static String letterOf(RegionInfo region) {
        return TextUtils.isEmpty(region.regionName) ? "#" : region.regionName.substring(0, 1).toUpperCase(Locale.US);
    }

    public static RegionInfo convertDefaultCountryToRegionInfo(RegionInfo defaultCountry) {
        return defaultCountry;
    }
}
