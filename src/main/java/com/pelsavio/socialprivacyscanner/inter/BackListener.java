package com.pelsavio.socialprivacyscanner.inter;

/** A screen part that may consume the back key; true means it handled it. */
public interface BackListener {
    boolean onBackPressed();
}
