/*
 * Orders ClientInfo.Entry items by descending count and, on equal counts, places a flagged entry
 * before an unflagged one; for example counts 5 and 3 give 3 - 5 = -2, so the count-5 entry sorts
 * first.
 */
package com.baidu.sso.sort;

import java.util.Comparator;

class EntryComparator implements Comparator<ClientInfo.Entry> {

    final ClientInfo owner;

    EntryComparator(ClientInfo owner) {
        this.owner = owner;
    }

    @Override
    public int compare(ClientInfo.Entry one, ClientInfo.Entry two) {
        int result = two.count - one.count;  // 按count由高到低
        if (0 == result) {  // 结果相同，自定排序逻辑
            // flagged优先
            if (one.flagged && two.flagged) {
                result = 0;
            } else if (one.flagged) {
                result = -1;
            } else if (two.flagged) {
                result = 1;
            }
        }
        return result;
    }
}
