/*
 * Collects a scanned path and any number of extra text lines, then writes them as one JSON array
 * with the path first.
 */
package com.pelsavio.mars.marssdk.scan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Defines scan detail information for results. These results can be written as
 * JSON.
 *
 */
public class ScanDetail {
    private List<String> extras;
    private String       path;

    public ScanDetail() {
        extras = new ArrayList<String>();
    }

    public void addExtra(String text) {
        extras.add(text);
    }

    /**
     * Iterates the live list in the order the extras were added.
     */
    public Iterator<String> getExtras() {
        return extras.iterator();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String p) {
        path = p;
    }

    /**
     * For path /a.apk with extras x and y this gives ["/a.apk", "x", "y"]; each value is placed
     * between quotes as stored, and an unset path appears as "null".
     */
    public String toJson() {
        StringBuilder sb = new StringBuilder();
        sb.append("[\"" + path + "\"");
        Iterator<String> it = extras.iterator();
        while (it.hasNext()) {
            sb.append(", \"" + it.next() + "\"");
        }
        sb.append("]");
        return sb.toString();
    }
}
