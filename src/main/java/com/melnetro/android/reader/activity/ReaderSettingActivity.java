/*
 * Reader settings screen offering three options: volume-key page turning, horizontal mode and the
 * screen-off timeout. onCreate styles the screen from the reader's night-mode flag.
 * onCreatePreferenceItems builds the items under string keys, each starting from the value stored
 * in ReaderSettings or ReaderStorage. onPause looks up the same keys again and, for the items that
 * report a change, writes the new value back and records a statistics event.
 */
package com.melnetro.android.reader.activity;

import android.os.Bundle;

import com.melnetro.android.app.preference.ChoicePreferenceItem;
import com.melnetro.android.app.preference.PreferenceActivity;
import com.melnetro.android.app.preference.PreferenceItem;
import com.melnetro.android.app.preference.SwitchPreferenceItem;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.util.ReaderStorage;
import com.melnetro.android.reader.view.ChoiceSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReaderSettingActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSlideable(false);
        super.onCreate(savedInstanceState);

        // Night mode is read once here; the day and night branches set the same five properties,
        // so any newly styled property must be added to both.
        if (ReaderSettings.getInstance(this).isNightMode()) {
            getRootContainer().setBackgroundColor(getResources().getColor(R.color.title_bg_night));
            setActionBarBackgroundColor(getResources().getColor(R.color.title_bg_night));
            setActionBarTitleColorResource(R.color.reader_textcolor_n_night);
            setActionBarLeftZoneImageSrc(com.melnetro.android.readerlib.R.drawable.reader_back_selector_night);
            setActionBarShadowColor(getResources().getColor(R.color.item_line_dark));
        } else {
            getRootContainer().setBackgroundColor(getResources().getColor(R.color.title_bg_day));
            setActionBarBackgroundColor(getResources().getColor(R.color.title_bg_day));
            setActionBarTitleColorResource(R.color.reader_textcolor_n_day);
            setActionBarLeftZoneImageSrc(com.melnetro.android.readerlib.R.drawable.reader_back_selector_day);
            setActionBarShadowColor(getResources().getColor(R.color.item_line_white));
        }

    }

    @Override
    protected List<PreferenceItem> onCreatePreferenceItems() {
        List<PreferenceItem> pfItemList = new ArrayList<>();
        ReaderSettings readerSettings = ReaderSettings.getInstance(ReaderSettingActivity.this);

        boolean nightMode = readerSettings.isNightMode();

        boolean isVolumeKeyPageTurning = readerSettings.isVolumeKeyPageTurningOpen();
        // onPause finds this item by the key "volume_key_page_turning" and casts it to
        // SwitchPreferenceItem, so key and type must stay in step. Checked and default-checked
        // both start at the stored value, giving the baseline the item compares against when
        // reporting a change.
        SwitchPreferenceItem itemVolumn = new SwitchPreferenceItem(this, "volume_key_page_turning");
        itemVolumn.setNightMode(nightMode).setChecked(isVolumeKeyPageTurning).setDefaultChecked(isVolumeKeyPageTurning)
                .setOnChangeListener((PreferenceItem.OnChangeListener) null).setCallback(this).setTitle(getString(R.string.reader_more_volume_key_page_turning)).setDividerVisible(true).setSummaryVisible(false).setArrowVisible(false);
        pfItemList.add(itemVolumn);

        // The switch shows the inverse of the stored vertical flag, so a vertical reader shows it
        // off; onPause inverts the value again when saving.
        boolean isHorizontalMode = !readerSettings.isVerticalScreen();
        SwitchPreferenceItem itemHorizontal = new SwitchPreferenceItem(this, "horizontal_mode");
        itemHorizontal.setNightMode(nightMode).setChecked(isHorizontalMode).setDefaultChecked(isHorizontalMode)
                .setOnChangeListener((PreferenceItem.OnChangeListener) null).setCallback(this).setTitle(getString(R.string.reader_more_horizontal_mode)).setDividerVisible(true).setSummaryVisible(false).setArrowVisible(false);
        pfItemList.add(itemHorizontal);

        ChoiceSetting screenTimeSetting = new ChoiceSetting();
        // Always on maps to index 0; any other stored value shows the system option.
        screenTimeSetting.setSelectedIndex(ReaderStorage.getScreenTime(this) == ReaderStorage.KEEPSCREENTIME_FOREVER ? 0 : 1);
        screenTimeSetting.setTitle(getResources().getString(R.string.reader_more_screen_time));
        // The array order fixes the index mapping used here and in onPause: 0 keeps the screen
        // always on and 1 follows the system timeout.
        String[] logoStrings = new String[2];

        logoStrings[0] =  getResources().getString(R.string.reader_more_screen_always_light);
        logoStrings[1] =  getResources().getString(R.string.reader_more_screen_system);
        screenTimeSetting.setChoices(logoStrings);

        // onPause finds this item by the key "brightness_item" and casts it to
        // ChoicePreferenceItem; the two must match.
        PreferenceItem item = new ChoicePreferenceItem(this, "brightness_item")
                .setNightMode(nightMode).setChoiceSetting(screenTimeSetting).setDividerVisible(false).setLayoutId(R.layout.view_setting_checked_itemview);
        pfItemList.add(item);

        return pfItemList;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only items that report a change are written, so pausing without edits leaves the
        // settings and statistics untouched. Each cast assumes the key names an item of that type.
        ChoicePreferenceItem brightnessItem = (ChoicePreferenceItem) findPreferenceItem("brightness_item");
        if (brightnessItem.hasChanged()) {
            int index = brightnessItem.getCurrentIndex();
            // Any index other than 0 stores the system timeout.
            ReaderSettings.getInstance(ReaderSettingActivity.this).setScreenOffTimeOut(index == 0 ? ReaderStorage.KEEPSCREENTIME_FOREVER : ReaderStorage.KEEPSCREENTIME_SYSTEM);

            Map<String, String> args = new HashMap<>();
            // String.valueOf on a String returns the same text, so the recorded value is "1" for
            // always-on and "2" otherwise.
            args.put("screen_timeout", String.valueOf(index == 0 ? "1" : "2"));
            WaRecordApi.record("382", "22", args);
        }

        SwitchPreferenceItem volumeKeyItem = (SwitchPreferenceItem) findPreferenceItem("volume_key_page_turning");
        if (volumeKeyItem.hasChanged()) {
            boolean isOpen = volumeKeyItem.isChecked();
            ReaderSettings.getInstance(ReaderSettingActivity.this).setVolumeKeyPageTurningOpen(isOpen);

            Map<String, String> args = new HashMap<>();
            args.put("volume_key_pt", isOpen ? "1" : "0");
            WaRecordApi.record("382", "34", args);
        }

        SwitchPreferenceItem horizontalModeItem = (SwitchPreferenceItem) findPreferenceItem("horizontal_mode");
        if (horizontalModeItem.hasChanged()) {
            boolean isHorizontalMode = horizontalModeItem.isChecked();
            // The stored flag is the inverse of the switch, so checking horizontal mode saves
            // false; the second argument is passed through as true.
            ReaderSettings.getInstance(ReaderSettingActivity.this).setVerticalScreen(!isHorizontalMode, true);

            Map<String, String> args = new HashMap<>();
            args.put("horizontal_mode", isHorizontalMode ? "1" : "0");
            WaRecordApi.record("382", "33", args);
        }
    }
}
