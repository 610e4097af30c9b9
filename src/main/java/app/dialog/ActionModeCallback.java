/*
 * Drives the multi-select action bar for three host screens, chosen by type: a photo grid, a
 * generic list and the scam alert list. onCreateActionMode adds a submenu with items 10 and 12 for
 * the first two screens, or a single submenu whose click goes to ContactMenuItemClickListener for
 * the scam list. onActionItemClicked routes item ids to the host, and onDestroyActionMode clears
 * the host's selection and selection flags and redraws it. Each callback casts activity to the
 * class for its type, so the type passed in must match the activity.
 */
package app.dialog;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import app.callblock.listeners.ContactMenuItemClickListener;
import app.callblock4.TripleKey;
import app.dialog2.BaseListTask;
import app.log.Logger2;

import com.pelsavio.callblock.ui.CallblockScamAlertListActivity;
import com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui.PhotoActivity;
import com.pelsavio.tmmssuite.tracker.BaseAppCompatActivity;
import com.pelsavio.uicomponent.BaseListActivity;

public final class ActionModeCallback implements ActionMode.Callback
{

  /**
   * Picks both the host class and the menu behaviour: 0 for PhotoActivity, 1 for BaseListActivity,
   * any other value for CallblockScamAlertListActivity; a mismatched activity makes the casts
   * below throw ClassCastException.
   */
  public final int type;

  public final BaseAppCompatActivity activity;


  public ActionModeCallback( final BaseAppCompatActivity _activity,int type)
  {
    this.type = type;
    this.activity = _activity;
  }

  @Override
  public final boolean onActionItemClicked(final ActionMode actionmode, final MenuItem menuitem)
  {
    switch (this.type) {
      case 0:

        // Only item 10 acts in photo mode; item 12 and any other id do nothing here but are still
        // reported as handled by the final return.
        if (menuitem.getItemId() == 10) {
          ((PhotoActivity) activity).showDialog(268);
        }
        break;
      case 1:
        Logger2.debug("BaseListActivity", "onActionItemClicked: " + menuitem.getItemId());
        switch (menuitem.getItemId()) {
          case 10:
            // Item 10 runs a BaseListTask in mode 1; item 12 calls cancelSelection and then
            // redraws the list so it reflects the change.
            new BaseListTask((BaseListActivity) activity,
                1
            ).execute(new Void[0]);
            break;
          case 12:
            ((BaseListActivity) activity).cancelSelection();
            ((BaseListActivity) activity).adapter.notifyDataSetChanged();
            break;
          default:
            break;
        }
        break;
    }
    return true;
  }

  @Override
  public final boolean onCreateActionMode(final ActionMode actionmode, final Menu menu)
  {
    final SubMenu _submenu;
    switch (this.type) {
      case 0:

        _submenu = menu.addSubMenu(0x7f1202b3);
        _submenu.add(0, 10, 0, 0x7f1202b3);
        _submenu.add(0, 12, 0, 0x7f120227);
        _submenu.getItem().setIcon(0x7f08011e).setShowAsAction(2);
        break;
      case 1:
        _submenu = menu.addSubMenu(0x7f1202b3);
        _submenu.add(0, 10, 0, 0x7f1202b3);
        _submenu.add(0, 12, 0, 0x7f120227);
        _submenu.getItem().setIcon(0x7f0800f3).setShowAsAction(2);
        break;
      default:
        // The scam list's submenu depends on the selection count when the mode is created: exactly
        // one row gives listener mode 0, zero or several give mode 1; onActionItemClicked has no
        // branch for this type.
        if (((CallblockScamAlertListActivity) activity).selectedCount == 1) {
          _submenu = menu.addSubMenu(0x7f1201cd);
          _submenu.getItem().setIcon(0x7f0800f4).setShowAsAction(2);
          _submenu.getItem().setOnMenuItemClickListener(new ContactMenuItemClickListener(
              this, 0));
        } else {
          _submenu = menu.addSubMenu(0x7f1202b3);
          _submenu.getItem().setIcon(0x7f0800f3).setShowAsAction(2);
          _submenu.getItem().setOnMenuItemClickListener(new ContactMenuItemClickListener(
              this, 1));
        }
        break;
    }
    return true;
  }

  @Override
  public final void onDestroyActionMode(final ActionMode actionmode)
  {

    // 结束多选的时候，清楚所有的选择项目
    switch (this.type) {
      case 0:
        ((PhotoActivity) activity).selectedPaths.clear();
        ((PhotoActivity) activity).adapter.notifyDataSetChanged();
        ((PhotoActivity) activity).inSelectionMode = false;
        break;
      case 1:

        ((BaseListActivity) activity).selectedItems.clear();
        ((BaseListActivity) activity).selectionMode = false;
        ((BaseListActivity) activity).adapter.notifyDataSetChanged();
        break;
      default:

        CallblockScamAlertListActivity sl = ((CallblockScamAlertListActivity) activity);
        // Selection is cleared only when it was not asked to be kept and either no mode is stored
        // or the ending mode matches the stored one by hashCode, so a stale mode ending after a
        // newer one started leaves the newer selection intact.
        if (!sl.keepSelection && (sl.actionMode == null || actionmode.hashCode() == sl.actionMode.hashCode())) {
          for (Object key : sl.items) {
            ((TripleKey) key).dirty = false;
          }
          sl.updateMode(1);
        }
        // These two resets run whatever the outcome above, so a keepSelection request covers one
        // destroy only.
        sl.actionMode = null;
        sl.keepSelection = false;
        break;
    }

  }

  @Override
  public final boolean onPrepareActionMode(final ActionMode actionmode, final Menu menu)
  {
    // Every branch returns true, and the menu built in onCreateActionMode is not changed here.
    switch (this.type) {
      case 0:
        return true;
      case 1:
        return true;
      default:

        return true;
    }
  }
}
