/*
 * Gson type token describing a list of RecordMapEntry, used for reading .recordmap.
 */
package com.telrovik.core;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class RecordListType extends TypeToken<List<RecordMapEntry>> {
}
