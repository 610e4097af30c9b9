/*
 * Records a path and whether it is a subfolder, which defaults to false.
 */
package app.scan;

public final class FolderItem {
    public String path;
    public boolean isSubfolder = false;

    @Override
    public final String toString() {
        return path + ", is subfolder: " + isSubfolder;
    }
}
