/*
 * Maps a level index from 0 to 2 to a fixed list of type IDs, and a group index to a fixed array
 * of IDs. filterByGroup keeps the IDs of one group that the level's list allows, in the group's
 * order.
 */
package app.dispatch2;

import category.CategorySelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TypeIdLists {
    public static final List BASIC_IDS;
    public static final List STANDARD_IDS;
    public static final List FULL_IDS;
    /**
     * Starts empty and is what any level other than 0, 1 or 2 returns.
     */
    public static final ArrayList OTHER_IDS;
    public static final int[] LEVELS = {50, 65, 80};
    public static final Integer[] FIRST_GROUP = {1, 5, 6, 3, 4};
    public static final Integer[] SECOND_GROUP = {42, 51, 82, 52, 39, 53, 57, 43, 47, 55, 73, 70, 56, 71, 69, 50, 76};
    public static final Integer[] THIRD_GROUP = {16, 22, 63, 9, 25, 26, 35, 10, 14, 15};
    public static final Integer[] FOURTH_GROUP = {8, 59, 11, 33, 58};

    static {
        // Arrays.asList gives fixed-size lists, so callers cannot add or remove entries.
        BASIC_IDS = Arrays.asList(new Integer[]{1, 3, 6, 8, 9, 11, 25, 26, 14, 39, 73, 76, 82});
        STANDARD_IDS = Arrays.asList(new Integer[]{1, 3, 4, 5, 6, 8, 9, 11, 14, 15, 16, 22, 25, 26, 35, 39, 47, 59, 63, 73, 76, 82});
        FULL_IDS = Arrays.asList(new Integer[]{1, 3, 4, 5, 6, 8, 9, 10, 11, 14, 15, 16, 22, 25, 26, 33, 35, 39, 42, 47, 43, 50, 51, 52, 53, 55, 56, 57, 58, 59, 63, 69, 70, 71, 73, 76, 82});
        OTHER_IDS = new ArrayList();
    }

    public static List getTypeIds(int i2) {
        CategorySelection.ensureLoaded();
        switch (i2) {
            case 0:
                return BASIC_IDS;
            case 1:
                return STANDARD_IDS;
            case 2:
                return FULL_IDS;
            default:
                return OTHER_IDS;
        }
    }

    /**
     * Walks the group in its own order and keeps the members found in the level's list. For
     * example, level 0 with group 0 checks 1, 5, 6, 3 and 4 against BASIC_IDS and returns [1, 6,
     * 3].
     */
    public static ArrayList filterByGroup(int type, int groupId) {
        ArrayList allowedIds = new ArrayList();
        List<Integer> typeIds = getTypeIds(type);
        for (Integer id : getGroup(groupId)) {
            if (typeIds.contains(id)) {
                allowedIds.add(id);
            }
        }
        return allowedIds;
    }

    /**
     * Any groupId other than 1, 2 or 3, negatives included, falls back to FIRST_GROUP.
     */
    public static Integer[] getGroup(int groupId) {
        switch (groupId) {
            case 1:
                return SECOND_GROUP;
            case 2:
                return THIRD_GROUP;
            case 3:
                return FOURTH_GROUP;
            default:
                return FIRST_GROUP;
        }
    }
}
