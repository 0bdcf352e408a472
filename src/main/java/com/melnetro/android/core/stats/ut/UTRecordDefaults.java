/*
 * Adds the current user id as "uid" to a record's common parameters, writing into the caller's map
 * and replacing any earlier value.
 */
package com.melnetro.android.core.stats.ut;

import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.log.statistics.api.IUTRecordWapper;

import java.util.Map;

public class UTRecordDefaults implements IUTRecordWapper {

    @Override
    public void addCommonParams(Map<String, String> map) {
        map.put("uid", AccountActions.getUserId());
    }

}
