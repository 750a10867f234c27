package com.alsania.domain;

/**
 * An entry of an indexed list; IndexEntryComparator sorts by the index key ("@" first, "#" last).
 */
public class IndexEntry {

    private String indexKey;

    public IndexEntry(String indexKey) {
        this.indexKey = indexKey;
    }

    public String getIndexKey() {
        return indexKey;
    }
}
