package wtpmodel;

/**
 * One entry of the Web Guard approved/blocked lists (table WtpBWList): its id, url, the name the
 * user gave it and the list type.
 */
public final class BlockListItem {
    public final String id;
    public final String url;
    public final String name;
    public final int type;

    public BlockListItem(String id, String url, String name, int type) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.type = type;
    }
}
