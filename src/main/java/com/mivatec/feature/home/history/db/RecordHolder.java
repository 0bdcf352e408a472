/*
 * Event payload carrying the synced history list, by reference, to event bus subscribers.
 */
package com.mivatec.feature.home.history.db;

import java.util.List;

public class RecordHolder {
    private List<ReadHistoryInfo> records;

    public void setList(List<ReadHistoryInfo> list) {
        records = list;
    }

    public List<ReadHistoryInfo> getRecords() {
        return records;
    }
}
