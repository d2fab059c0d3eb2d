/*
 * Gson type token for a list of RecordMapEntry, also holding a RecordManager reference.
 */
package com.telrovik.core;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class ManagerRecordListType extends TypeToken<List<RecordMapEntry>>{
    final RecordManager manager;

    ManagerRecordListType(RecordManager manager) {
        this.manager = manager;
    }
}
