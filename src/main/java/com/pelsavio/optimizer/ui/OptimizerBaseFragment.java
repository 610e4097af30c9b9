/*
 * Abstract base for optimizer tabs that holds a MemoryState status starting at WAITING, a numeric
 * tab type, and the hosting activity as a status listener. onAttach requires the activity to
 * implement OnOptimizeStatusListener, and isActiveFragment casts it to OptimizerMainEntry to
 * compare its current tab with fragmentType.
 */
package com.pelsavio.optimizer.ui;

import android.app.Activity;

import com.actionbarsherlock.app.SherlockFragment;

public abstract class OptimizerBaseFragment extends SherlockFragment {

  protected OnOptimizeStatusListener statusListener;
  /** fragment type */
  public int fragmentType;

  public abstract void scan();

  /**
   * Forwards the event only once onAttach has set the listener; before that the call does nothing.
   */
  public void notifyStatusListener(int eventCode, boolean isDirty) {
    if (statusListener != null) {
      statusListener.onOptimizeStatusChanged(eventCode, isDirty);
    }
  }
  
  private MemoryState status = MemoryState.WAITING;
  
  public void setStatus(MemoryState status) {
    this.status = status;	  
  }
  
  public MemoryState getStatus() {
	return status;
  }
  
  public int getFragmentType() {
    return fragmentType;
  }

  public boolean isActiveFragment() {
    OptimizerMainEntry entry = (OptimizerMainEntry) this.getActivity();
    if (entry != null && entry.getCurrentTab() == this.getFragmentType())
      return true;
    else
      return false;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      statusListener = (OnOptimizeStatusListener) activity;
    } catch (ClassCastException e) {
      // Rethrows with the activity's name so the message says which activity lacks the interface.
      throw new ClassCastException(activity.toString() + " must implement OnOptimizeStatusListener");
    }
  }

}
