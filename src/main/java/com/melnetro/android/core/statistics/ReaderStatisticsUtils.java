/*
 * Turns reader interactions into statistics records, each sent through WaRecordApi.record under
 * the reader page id with an action id from ReaderWaIDs. Page-turn methods map a direction to
 * orientation "1" for next or "2" for previous and send nothing when no mapping applies. Null
 * arguments return without recording. Menu and background methods send the menu id or theme type
 * as a string parameter.
 */
package com.melnetro.android.core.statistics;

import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.reader.ReaderConstant;
import com.melnetro.android.reader.model.ThemeInfo;
import com.melnetro.android.reader.view.ClickAction;

import java.util.HashMap;
import java.util.Map;

public class ReaderStatisticsUtils {
    private static final String ORIENTATION_NEXT = "1";
    private static final String ORIENTATION_PRE = "2";

    /**
     * Records the action with no parameter map.
     */
    public static void openMenu() {
        WaRecordApi.record(ReaderWaIDs.Page.READER, ReaderWaIDs.Action.OPEN_MENU);
    }

    /**
     * Only NEXT_PAGE and PREV_PAGE produce a record; any other action leaves the map empty and
     * nothing is sent.
     */
    public static void turnClickWa(ClickAction action) {
        if (null == action) {
            return;
        }
        final Map<String,String> params = new HashMap<String,String>();
        if(ClickAction.NEXT_PAGE.equals(action)){
            params.put("orientation",ORIENTATION_NEXT);
        } else if(ClickAction.PREV_PAGE.equals(action)){
            params.put("orientation",ORIENTATION_PRE);
        }
        // The size check is what suppresses the record for unmapped actions.
        if(params.size()>0)
            WaRecordApi.record(ReaderWaIDs.Page.READER, ReaderWaIDs.Action.CLICK_TURN_PAGE,params);
    }

    public static void turnSlidWa(int direction) {
        final Map<String, String> params = new HashMap<String, String>();
        // DIRECTION_LAST maps to previous and DIRECTION_NEXT to next; any other value records
        // nothing.
        if (ReaderConstant.DIRECTION_LAST == direction) {
            params.put("orientation", ORIENTATION_PRE);
        } else if (ReaderConstant.DIRECTION_NEXT == direction) {
            params.put("orientation", ORIENTATION_NEXT);
        }
        if (params.size() > 0)
            WaRecordApi.record(ReaderWaIDs.Page.READER, ReaderWaIDs.Action.SLIDE_TURN_PAGE, params);
    }

    /**
     * The id is sent as its decimal text, e.g. 7 becomes "7", with no check that it names a real
     * menu item.
     */
    public static void menuClick(int id) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("menuId", String.valueOf(id));
        WaRecordApi.record(ReaderWaIDs.Page.READER, ReaderWaIDs.Action.MENU_CLICK, params);
    }

    public static void changeBg(ThemeInfo themeInfo) {
        if (null == themeInfo) {
            return;
        }
        final Map<String, String> params = new HashMap<String, String>();
        // The theme type is sent as its String.valueOf text under "bg".
        params.put("bg", String.valueOf(themeInfo.getThemeType()));
        WaRecordApi.record(ReaderWaIDs.Page.READER, ReaderWaIDs.Action.MENU_CHANGE_BG, params);
    }
}
