/*
 * Orders cells by row, higher rows first, then by rank within a row, with a pinned flag able to
 * override rank. The column is stored but plays no part in the order.
 */
package report2;

public final class CellSortKey implements Comparable {
  public final int rank;

  public final int row;

  public final int column;

  public final boolean pinned;

  public CellSortKey(int rank, int row, int column, boolean pinned) {
    this.rank = rank;

    this.row = row;

    this.column = column;

    this.pinned = pinned;
  }

  // Higher rows come first; within a row, rank 0 comes first, then pinned keys, then lower ranks.
  @Override
  public final int compareTo(Object other) {
    CellSortKey otherKey = (CellSortKey) other;
    int otherRow = otherKey.row;
    int thisRow = this.row;
    if (thisRow >= otherRow) {
      if (thisRow == otherRow) {
        int thisRank = this.rank;
        if (thisRank != 0) {
          int otherRank = otherKey.rank;
          if (otherRank == 0) {
            return 1;
          }
          boolean otherPinned = otherKey.pinned;
          boolean thisPinned = this.pinned;
          // Same row, ranks 3 and 5, both unpinned: the rank-3 key fails 3 >= 5 and returns -1, so
          // it sorts first. If only the rank-5 key is pinned, it returns -1 and sorts first
          // instead.
          if ((!thisPinned || otherPinned) && (!thisPinned && otherPinned || thisRank >= otherRank)) {
            return 1;
          }
        }
      }
      return -1;
    }
    return 1;
  }
}
