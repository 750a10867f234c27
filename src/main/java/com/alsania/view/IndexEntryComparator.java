/*
 * Orders IndexEntry objects by index key: equal keys tie, "@" sorts before every other key, "#"
 * after every other key, and the rest follow String.compareTo.
 */
package com.alsania.view;

import com.alsania.domain.IndexEntry;

import java.util.Comparator;

public class IndexEntryComparator implements Comparator {

    public int compareEntries(IndexEntry o1, IndexEntry o2) {

        if (o1.getIndexKey().equals(o2.getIndexKey()))
            return 0;// 同一索引字符，不分先后
        // Equal keys have already returned, so "@" against "#" gives -1 here.
        if (o1.getIndexKey().equals("@") || o2.getIndexKey().equals("#"))
            return -1;// 比较后返回一个基本数据类型，返回负数，则这个对象就放到另一个的前面
        if (o1.getIndexKey().equals("#") || o2.getIndexKey().equals("@"))
            return 1;// 返回正数，则放到后面。
        return o1.getIndexKey().compareTo(o2.getIndexKey());// 其余按索引字符先后排序
    }

    @Override
    public int compare(Object lhs, Object rhs)
    {
        return compareEntries((IndexEntry) lhs, (IndexEntry) rhs);

    }
}
