package cn.quabevio.ui.view.datepicker.bizs.calendars;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the decorated dates of DatePicker: each "yyyy-MM-dd" date (or "yyyy-M-d") gets a
 * background colour; a later setDecorBG for the same day replaces the colour.
 */
public class DPCManager {

    /**
     * One instance holds the decorations for every DatePicker.
     */
    private static DPCManager instance;

    private final Map<String, Integer> decorBG = new HashMap<>();

    public static DPCManager getInstance() {
        if (instance == null) {
            instance = new DPCManager();
        }
        return instance;
    }

    public void setDecorBG(List<String> dates, int color) {
        if (dates == null) {
            return;
        }
        for (String date : dates) {
            String key = key(date);
            if (key != null) {
                decorBG.put(key, color);
            }
        }
    }

    /** Drops every decoration. */
    public void clearnDATE_CACHE() {
        decorBG.clear();
    }

    /** Background colour of a day (month 1 to 12), or null when it has none. */
    public Integer getDecorBG(int year, int month, int day) {
        // Unpadded key, matching what key() stores: "12-03-05" is kept as "12-3-5".
        return decorBG.get(year + "-" + month + "-" + day);
    }

    private static String key(String date) {
        if (date == null) {
            return null;
        }
        // Entries that are not three numbers split by "-" are skipped without notice; whitespace
        // around the date is trimmed.
        String[] parts = date.trim().split("-");
        if (parts.length != 3) {
            return null;
        }
        try {
            return Integer.parseInt(parts[0]) + "-" + Integer.parseInt(parts[1]) + "-" + Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
