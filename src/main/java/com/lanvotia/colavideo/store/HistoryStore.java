/*
 * Keeps a short list of recent strings in the app's private SharedPreferences under the key
 * "history", joined by ';', and caches it in a static list. getHistory loads the cache once, while
 * add and remove edit the cached list and pass it to setHistory. setHistory writes at most the
 * first five entries, then replaces the cache with a new list parsed from what it wrote, so a list
 * obtained earlier from getHistory stops being the cache after any write.
 */
package com.lanvotia.colavideo.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class HistoryStore {
    /**
     * Null until the first getHistory call; after that, reads come from here and not from storage.
     */
    private static List<String> historyStore;

    public static List<String> getHistory(Context context) {
        if (historyStore == null) {
            String histories = context.getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                    .getString("history", "").trim();
            // Text that is empty after trimming means nothing is saved, giving an empty list
            // rather than a one-element list.
            if (histories.length() > 0) {
                historyStore = new ArrayList<>(Arrays.asList(histories.split(";")));
            } else {
                historyStore = new ArrayList<>();
            }
        }
        return historyStore;
    }

    public static void add(Context context, String s) {
        List<String> history = getHistory(context);
        for (String string : history) {
            // A duplicate is ignored entirely, so an existing entry keeps its position instead of
            // moving to the front.
            if (s.equals(string)) return;
        }
        // The newest entry goes first; with five already stored, adding a sixth saves it plus the
        // four most recent and drops the oldest.
        history.add(0, s);
        setHistory(context, history);
    }

    public static void remove(Context context, String s) {
        List<String> history = getHistory(context);
        Iterator<String> iterator = history.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().equals(s)) {
                iterator.remove();
            }
        }
        setHistory(context, history);
    }

    public static void setHistory(Context context, List<String> history) {
        // A null list writes nothing; an empty one clears the stored history.
        if (history != null && history.size() > 0) {
            StringBuilder str = new StringBuilder();
            // Caps stored history at five entries.
            for (int i = 0; i < Math.min(5, history.size()); i++) {
                str.append(history.get(i)).append(";");
            }
            // Drops the trailing ';' appended after the last entry.
            String his = str.substring(0, str.length() - 1);
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("history", his);
            editor.apply();
            historyStore = new ArrayList<>(Arrays.asList(his.split(";")));
        } else if (history != null) {
            context.getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                    .edit().remove("history").apply();
            historyStore = new ArrayList<>();
        }
    }
}
