/*
 * Rebuilds BoardView.SavedState objects from a Parcel during Android state restore, reading the
 * position int after the SavedState constructor has read its own part.
 */
package com.pelsavio.tmmssuite.common.widgets.draglistview;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.Creator
{

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        BoardView.SavedState savedstate = new BoardView.SavedState(parcel);
        savedstate.position = parcel.readInt();
        return savedstate;
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new BoardView.SavedState[i];
    }
}
