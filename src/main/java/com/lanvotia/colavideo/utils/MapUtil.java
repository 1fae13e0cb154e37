/*
 * Generic list helpers: map builds a new list from the callback's result for each element, and
 * filt builds a new list of the elements for which the callback returns true. Both pass each
 * element's index along and never modify the input list themselves.
 */
package com.lanvotia.colavideo.utils;

import java.util.ArrayList;
import java.util.List;

public class MapUtil<T, Q> {
    public List<Q> map(List<T> list, MapCallback<T, Q> mapCallback) {
        List<Q> res = new ArrayList<>();
        // Reads by index and appends in order, so output position i comes from input position i.
        for (int i = 0; i < list.size(); i++) {
            res.add(mapCallback.callback(list.get(i), i));
        }
        return res;
    }

    public List<T> filt(List<T> list, FiltCallback<T> filtCallback) {
        List<T> res = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (filtCallback.callback(list.get(i), i)) {
                res.add(list.get(i));
            }
        }
        return res;
    }

    public interface MapCallback<T, Q> {
        /**
         * 对每一个列表中对象的操作，返回最后结果
         *
         * @param item  对象
         * @param index 列表中index
         */
        Q callback(T item, int index);
    }

    public interface FiltCallback<T> {
        /**
         * 返回boolean
         *
         * @param item  对象
         * @param index 列表中index
         */
        boolean callback(T item, int index);
    }
}
