package landedor;

/** Told by LandeDorUtil.checkEntryShow whether the LandeDor support entry is to be shown. */
public interface EntryShowListener {
    void onEntryShow(boolean show);
}
