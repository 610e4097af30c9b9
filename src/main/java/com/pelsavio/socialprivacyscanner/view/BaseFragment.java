/*
 * Fragment base that declines back presses by default and carries an inFront flag that other code
 * sets and reads; subclasses override onBackPressed to consume the event.
 */
package com.pelsavio.socialprivacyscanner.view;

import androidx.fragment.app.Fragment;

import com.pelsavio.socialprivacyscanner.inter.BackListener;

public class BaseFragment extends Fragment implements BackListener {
    private boolean inFront;

    @Override // com.pelsavio.socialprivacyscanner.inter.BackListener
    public boolean onBackPressed() {
        return false;
    }

    public final boolean getInFront() {
        return this.inFront;
    }

    public final void setInFront(boolean inFront) {
        this.inFront = inFront;
    }
}
