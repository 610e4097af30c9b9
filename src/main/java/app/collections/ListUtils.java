package app.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Small list helpers. */
public final class ListUtils {
	private ListUtils() {
	}

	@SafeVarargs
	public static <T> ArrayList<T> arrayListOf(T... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	/** A fixed-size list of the items. */
	@SafeVarargs
	public static <T> List<T> listOf(T... items) {
		return Arrays.asList(items);
	}

	/** Sorts the list in place; null stays null. */
	public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
		if (list != null && list.size() > 1) {
			Collections.sort(list, comparator);
		}
	}

	/** The item {@code fromEnd} places from the end: 1 is the last item. */
	public static <T> T getFromEnd(int fromEnd, List<T> list) {
		return list.get(list.size() - fromEnd);
	}
}
