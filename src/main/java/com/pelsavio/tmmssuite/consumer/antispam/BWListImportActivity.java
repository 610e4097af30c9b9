/*
 * Lets the user choose phone numbers from contacts, the call log, text messages or the annoy list
 * and copies them into one of the anti-spam blocked or approved lists. onCreate reads intent
 * extras to pick the destination provider URI and the source, checks permissions, creates the
 * matching adapter and starts a loader whose cursor feeds the list. Taps and long presses toggle
 * cursor positions in a shared selection set that drives a contextual action mode. Its Add item
 * runs ImportSelectedTask, while the options menu's Import all runs ImportAllTask. Both tasks skip
 * numbers already present in the destination, show a progress dialog, then set RESULT_OK and
 * finish the activity.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.ActivityCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.antispam.number.NumberTrimmer;
import com.pelsavio.tmmssuite.antispam.provider.AntiSpamProvider;
import com.pelsavio.tmmssuite.antispam.record.ContactRecord;
import com.pelsavio.tmmssuite.antispam.record.DefaultRecordFactory;
import com.pelsavio.tmmssuite.antispam.record.RecordFactory;
import com.pelsavio.tmmssuite.antispam.sms.service.SmsConstants;
import com.pelsavio.tmmssuite.core.app.AppContext;
import com.pelsavio.tmmssuite.core.sys.ContextProvider;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.assets.AssetDrawables;
import com.pelsavio.tmmssuite.util.PermissionUtil;

import java.util.Date;
import java.util.HashSet;

/**
 * The activity is its own loader callback, list click listener and action mode callback, so all
 * list state lives in the fields below.
 */
public class BWListImportActivity extends AntiSpamBaseActivity implements
		LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, ActionMode.Callback {

	/**
	 * showDialog is called with this id in ImportTask.onPreExecute, and onCreateDialog matches it
	 * to build the progress dialog.
	 */
	private static final int DIALOG_PROGRESS = 101;

	// record selections
	private HashSet<Integer> selectedPositions = new HashSet<Integer>();
	// which list to import to: 201 is the blocked list, otherwise the approved list.
	private int blockListType = 201;
	// 100: calls, otherwise texts.
	private int callTextBlock = 100;
	/**
	 * Set once in onCreate from blockListType and callTextBlock. ImportTask uses it for both the
	 * duplicate lookup and the insert, so the check and the write always hit the same list.
	 */
	private Uri importUri;
	
	// data of what type will be imported.
	// 1: contacts, 2: call log, 3: text log, 4: annoy list.
	private int importContactType = 1;

	/**
	 * Assigned in onCreateActionMode and reset to null in onDestroyActionMode, so null means no
	 * contextual bar is showing.
	 */
	private ActionMode actionMode;

	/**
	 * Cached per row view through setTag, so findViewById runs only the first time a recycled row
	 * is bound.
	 */
	private static class ViewHolder {
		ImageView icon;
		TextView firstLine;
		TextView firstLineExtra;
		TextView secondLine;
		ImageView checkMark;
	}

	/**
	 * Starts with a null cursor; onLoadFinished swaps the loaded cursor in. Each subclass turns
	 * the current cursor row into a ContactRecord through toRecord, which the import tasks call
	 * after moving the same cursor.
	 */
	private abstract class BaseRecordAdapter extends ResourceCursorAdapter {
		protected RecordFactory recordFactory = new DefaultRecordFactory();

		public BaseRecordAdapter() {
			super(ContextProvider.getContext(AppContext.instance),
					R.layout.contact_item, null, 0);
		}

		public abstract ContactRecord toRecord(Cursor c);

		@Override
		public void bindView(View view, Context context, Cursor cur) {
			// Subclasses call super.bindView first and then read the tag, so the holder must be
			// created and stored here before they run.
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.icon = (ImageView) view.findViewById(R.id.icon);
				holder.firstLine = (TextView) view.findViewById(R.id.first_line);
				holder.firstLineExtra = (TextView) view
						.findViewById(R.id.first_line_extra);
				holder.secondLine = (TextView) view.findViewById(R.id.second_line);
				holder.checkMark = (ImageView) view.findViewById(R.id.check_mark);
				view.setTag(holder);
			}

			// Selection is keyed by cursor position, so a recycled view gets the check mark for
			// the row it now shows and not for the row it showed before.
			if (selectedPositions.contains(cur.getPosition())) {
				holder.checkMark
						.setBackgroundResource(R.drawable.btn_checkbox_checked);
			} else {
				holder.checkMark
						.setBackgroundResource(R.drawable.btn_checkbox_uncheck);
			}
		}
	}

	private class CallLogAdapter extends BaseRecordAdapter {
		@Override
		public ContactRecord toRecord(Cursor c) {
			return recordFactory.fromCallLog(c);
		}

		private CallLogAdapter() {
			super();
		}

		private void setCallTypeIcon(ImageView icon, int type) {
			// Missed is the fallback: any call type other than incoming or outgoing gets the
			// missed icon.
			int res = R.drawable.ico_call_missed;
			switch (type) {
			case Calls.INCOMING_TYPE:
				res = R.drawable.ico_call_incoming;
				break;
			case Calls.OUTGOING_TYPE:
				res = R.drawable.ico_call_outgoing;
				break;
			}

			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(res);
		}

		@Override
		public void bindView(View view, Context context, Cursor cur) {
			super.bindView(view, context, cur);

			ViewHolder holder = (ViewHolder) view.getTag();
			setCallTypeIcon(holder.icon, cur.getInt(cur.getColumnIndex(CallLog.Calls.TYPE)));

			final String cachedName = cur.getString(cur.getColumnIndex(CallLog.Calls.CACHED_NAME));
			final String displayName;
			// A call with an empty or null cached name shows its raw number instead, for example a
			// call from an unsaved number.
			if (TextUtils.isEmpty(cachedName)) {
				displayName = cur.getString(cur.getColumnIndex(CallLog.Calls.NUMBER));
			} else {
				displayName = cachedName;
			}
			holder.firstLine.setText(displayName);
			holder.secondLine.setText(DateFormatter.format(
					BWListImportActivity.this,
					new Date(cur.getLong(cur.getColumnIndex(CallLog.Calls.DATE)))));
		}
	}

	private class ContactsAdapter extends BaseRecordAdapter {
		@Override
		public ContactRecord toRecord(Cursor c) {
			return recordFactory.fromContact(c);
		}

		private ContactsAdapter() {
			super();
		}

		private void setContactTypeIcon(ImageView icon, int type) {
			// Home, mobile, pager and work each get their own icon; every other phone type keeps
			// the "other" icon.
			int res = R.drawable.ico_contact_other;
			switch (type) {
			case Phone.TYPE_HOME:
				res = R.drawable.ico_contact_home;
				break;
			case Phone.TYPE_MOBILE:
				res = R.drawable.ico_contact_mobile;
				break;
			case Phone.TYPE_PAGER:
				res = R.drawable.ico_contact_pager;
				break;
			case Phone.TYPE_WORK:
				res = R.drawable.ico_contact_work;
			default:
				break;
			}

			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(res);
		}

		@Override
		public void bindView(View view, Context context, Cursor cur) {
			super.bindView(view, context, cur);
			ViewHolder holder = (ViewHolder) view.getTag();
			setContactTypeIcon(holder.icon, cur.getInt(cur.getColumnIndex(Phone.TYPE)));
			holder.firstLine.setText(cur.getString(cur.getColumnIndex(Phone.DISPLAY_NAME)));
			holder.firstLineExtra.setVisibility(View.GONE);
			holder.secondLine.setText(cur.getString(cur.getColumnIndex(Phone.NUMBER)));
		}
	}

	private class SmsAdapter extends BaseRecordAdapter {
		private String[] projection = new String[] {PhoneLookup.DISPLAY_NAME};
		private ContentResolver resolver;
		
		@Override
		public ContactRecord toRecord(Cursor c) {
			return recordFactory.fromSms(c);
		}

		private SmsAdapter() {
			super();
			resolver = ContextProvider.getContext(AppContext.instance).getContentResolver();
		}

		@Override
		public void bindView(View view, Context context, Cursor cur) {
			super.bindView(view, context, cur);

			ViewHolder holder = (ViewHolder) view.getTag();
			holder.icon.setVisibility(View.GONE);
			
			String number = cur.getString(cur.getColumnIndex("address"));
			// When READ_CONTACTS is granted, each bound row runs a PhoneLookup query on the
			// calling thread to replace the address with a contact name. Without the permission,
			// the raw address is shown.
			if (ActivityCompat.checkSelfPermission(BWListImportActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
				Cursor c = resolver.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri
						.encode(number)), projection, null, null, null);
	
				if (c != null) {
					// If the lookup returns no row, the name stays the number. If the query itself
					// returns null, number is left unchanged as well.
					String name = number;
					if (c.moveToFirst()) {
						name = c.getString(c.getColumnIndex(PhoneLookup.DISPLAY_NAME));
					}
	
					c.close();
	
					number = name;
				}
			}

			holder.firstLine.setText(number);

			holder.firstLineExtra.setVisibility(View.VISIBLE);
			holder.firstLineExtra.setText(DateFormatter.format(
					BWListImportActivity.this, new Date(cur.getLong(cur.getColumnIndex("date")))));
			holder.secondLine.setText(cur.getString(cur.getColumnIndex("body")));
		}
	}

	private class AnnoyListAdapter extends BaseRecordAdapter {
		@Override
		public ContactRecord toRecord(Cursor c) {
			return recordFactory.fromAnnoyList(c);
		}

		private AnnoyListAdapter() {
			super();
		}

		@Override
		public void bindView(View view, Context context, Cursor cur) {
			super.bindView(view, context, cur);

			ViewHolder holder = (ViewHolder) view.getTag();
			holder.icon.setVisibility(View.GONE);

			// The first line shows the number, the extra line the stored name, and the second line
			// the formatted BlockTime.
			holder.firstLine.setText(cur.getString(cur.getColumnIndex("UserNumber")));

			holder.firstLineExtra.setVisibility(View.VISIBLE);
			holder.firstLineExtra.setText(cur.getString(cur.getColumnIndex("UserName")));

			holder.secondLine.setText(DateFormatter.format(
					BWListImportActivity.this,
					new Date(cur.getLong(cur
							.getColumnIndex("BlockTime")))));
		}
	}

	private BaseRecordAdapter listAdapter;	

	/**
	 * onPreExecute shows the progress dialog on the UI thread, doInBackground inserts rows, and
	 * onPostExecute reports and closes the activity. The single ContentValues instance is reused
	 * for every insert.
	 */
	abstract private class ImportTask extends AsyncTask<Void, Void, Integer> {
		private ContentValues values = new ContentValues();
		private ContentResolver resolver = getContentResolver();

		/**
		 * The toast appears only when at least one row was inserted. RESULT_OK is set and the
		 * activity finishes even when nothing was imported, for example when every number was
		 * already listed.
		 */
		protected void onResult(Integer nImported) {
			if (nImported > 0) {
				final String message;

				if (blockListType == 201) {
					message = getString(R.string.calltext_import_blocked);
				} else {
					message = getString(R.string.calltext_import_approved);
				}

				Toast.makeText(BWListImportActivity.this, message, Toast.LENGTH_LONG).show();
			}

			setResult(RESULT_OK);
			BWListImportActivity.this.finishActionMode();
			BWListImportActivity.this.finish();
		}

		@Override
		protected void onPostExecute(Integer result) {
			onResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_PROGRESS);
		}

		/**
		 * Looks in the destination list (blocked or approved, calls or texts) for an existing
		 * CheckNumber. A null cursor is logged and counts as not present, so the insert still goes
		 * ahead.
		 */
		protected boolean isNumberBlocked(String checkNumber) {
			Cursor cur = getContentResolver()
					.query(importUri, null,
							"CheckNumber=?",
							new String[] {checkNumber}, null);

			boolean isBlocked = false;
			if (cur != null) {
				isBlocked = cur.getCount() > 0;
				cur.close();
			} else
				Logger.error("error happened when check checkNum");
			return isBlocked;
		}

		protected boolean insertRecord(ContactRecord record) {
			boolean bSuccess = false;
			// The same trimmed value is used for the lookup and stored as CheckNumber, so two
			// numbers that trim to the same value are imported only once.
			String checkNumber = NumberTrimmer.toCheckNumber(record.number, 7);
			if (!isNumberBlocked(checkNumber)) {
				// Clearing prevents keys from the previous record from leaking into this insert.
				values.clear();
				values.put("UserName", record.name);
				values.put("UserNumber", record.number);
				values.put("CheckNumber", checkNumber);
				// A null URI from insert counts as a failure and is not added to the imported
				// count.
				if (resolver.insert(importUri, values) != null)
					bSuccess = true;
			}

			return bSuccess;
		}
	}

	/**
	 * Walks the selected positions in HashSet iteration order, moving the adapter's cursor to each
	 * one and converting that row.
	 */
	private class ImportSelectedTask extends ImportTask {
		protected Integer doInBackground(Void... param) {
			return countSelected(param);
		}

		protected Integer countSelected(Void... param) {
			Cursor cur = listAdapter.getCursor();
			int nImported = 0;
			for (Integer pos : selectedPositions) {
				cur.moveToPosition(pos);

				if (insertRecord(((BaseRecordAdapter) listAdapter).toRecord(cur)))
					nImported++;
			}
			return nImported;
		}
	}

	private class ImportAllTask extends ImportTask {
		protected Integer doInBackground(Void... param) {
			return countMatches(param);
		}

		protected Integer countMatches(Void... param) {
			Cursor cur = listAdapter.getCursor();
			int nImported = 0;

			// Resetting to before the first row makes the loop visit every row, whatever position
			// binding or an earlier move left the cursor at.
			cur.moveToPosition(-1);
			while (cur.moveToNext()) {
				if (insertRecord(((BaseRecordAdapter) listAdapter).toRecord(cur)))
					nImported++;
			}

			return nImported;
		}
	}

	/**
	 * invalidate triggers onPrepareActionMode, which either updates the count in the title or ends
	 * the mode once nothing is selected.
	 */
	private void refreshActionMode() {
		if (actionMode == null) {
			startActionMode2();
		} else {
			// refresh Cab
			actionMode.invalidate();
		}
	}

	private void startActionMode2() {
		startActionMode(this);
	}

	private void finishActionMode() {
		if (actionMode != null)
			actionMode.finish(); // done
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable icon = AssetDrawables.getInstance(getApplicationContext()).getDrawable("ico_action_bar_tball.png");
		getSupportActionBar().setIcon(icon);
		setContentView(R.layout.contactlist);

		// Without extras, the defaults stay: contacts as the source, the blocked list as the
		// destination, and calls rather than texts.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			importContactType = bundle.getInt("import_contact_type");
			blockListType = bundle.getInt("block_list_type");
			callTextBlock = bundle.getInt("call_text_block");
		}
		// For example, 201 with 100 selects blacklistUri, and 201 with any other value selects
		// smsBlacklistUri. Any list type other than 201 picks the matching whitelist URI the same
		// way.
		if (blockListType == 201) {
			if (callTextBlock == 100)
				importUri = AntiSpamProvider.blacklistUri;
			else
				importUri = AntiSpamProvider.smsBlacklistUri;
		} else {
			if (callTextBlock == 100)
				importUri = AntiSpamProvider.whitelistUri;
			else
				importUri = AntiSpamProvider.smsWhitelistUri;
		}

		ListView lv = (ListView) findViewById(android.R.id.list);
		// set empty view
		lv.setEmptyView(findViewById(R.id.empty));

		// CALL_PHONE is always required, plus a source-specific permission for types 1 to 3; type
		// 4 needs only CALL_PHONE. Missing permissions finish the activity before any adapter or
		// loader is created.
		String requiredPermission = null;
		if (importContactType == 1) {
			requiredPermission = Manifest.permission.READ_CONTACTS;
		}else if(importContactType == 2){
			requiredPermission = Manifest.permission.CALL_PHONE;
		}else if(importContactType == 3){
			requiredPermission = Manifest.permission.READ_SMS;
		}
		if (!PermissionUtil.hasPermission((Context) this, Manifest.permission.CALL_PHONE)
				|| (requiredPermission!=null && !PermissionUtil.hasPermission((Context) this, requiredPermission))) {
			finish();
			return;
		}
		
		if (importContactType == 1) {
			listAdapter = new ContactsAdapter();
			getSupportActionBar().setTitle(R.string.system_contacts);
		} else if (importContactType == 2) {
			listAdapter = new CallLogAdapter();
			getSupportActionBar().setTitle(R.string.call_history);
		} else if (importContactType == 3) {
			listAdapter = new SmsAdapter();
			getSupportActionBar().setTitle(R.string.text_history);
		} else if (importContactType == 4){
			listAdapter = new AnnoyListAdapter();
			getSupportActionBar().setTitle(R.string.annoy_number_list);
		} else {
			// Source types outside 1 to 4 throw here, and onCreateLoader throws the same way.
			throw new IllegalArgumentException();
		}
		
		lv.setAdapter(listAdapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
		// Loader id 0 calls back into onCreateLoader, which builds the query from
		// importContactType.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS: {
			// Not cancelable by back or outside touch, and the key listener also consumes the
			// search key so it cannot interrupt the import.
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.wait_importing));
			progress.setIndeterminate(true);
			progress.setCancelable(false);
			progress.setCanceledOnTouchOutside(false);
			progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					// disabled search button at this "non-cancelable" dialog
					if (keyCode == KeyEvent.KEYCODE_SEARCH)
						return true;

					return false;
				}

			});
			dialog = progress;
		}
			break;
		default:
			break;
		}

		return dialog;
	}

	
	
	@SuppressLint("NewApi")
	public void onCursorLoaded(final Loader<Cursor> loader,
			final Cursor cursor) {
		// invalidateOptionsMenu rebuilds the menu so Import all appears only after a non-empty
		// cursor arrives.
		listAdapter.swapCursor(cursor);
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		SubMenu subAdd = menu.addSubMenu(R.string.add);
		// Ids 13 (add) and 11 (cancel) are the values onActionItemClicked switches on.
		subAdd.add(0, 13, 0, R.string.add);
		subAdd.add(0, 11, 0, R.string.cancel);
		subAdd.getItem().setIcon(R.drawable.btn_act_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The mode is kept here rather than taken from startActionMode, so finishActionMode and
		// refreshActionMode can reach it.
		actionMode = mode;
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		int numOfSelectedContact = selectedPositions.size();
		if (numOfSelectedContact > 0) {
			// For example, 3 selected rows set the title from the selected string formatted with
			// "3". When the count drops to 0, the mode is ended.
			mode.setTitle(String.format(getString(R.string.selected),
					String.valueOf(numOfSelectedContact)));
		} else {
			finishActionMode();
		}
		return true; // invalidate
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case 13:
			new ImportSelectedTask().execute();
			break;
		case 11:
			finishActionMode();
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Every way the mode ends, whether cancel, deselecting the last row or an import, clears
		// the selection and redraws so all check marks reset.
		selectedPositions.clear();
		listAdapter.notifyDataSetChanged();
		actionMode = null;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int pos,
			long id) {
		// Relies on bindView having already stored the holder in the row's tag.
		ViewHolder holder = (ViewHolder) view.getTag();

		if (selectedPositions.contains(pos)) {
			selectedPositions.remove(pos);
			holder.checkMark
					.setBackgroundResource(R.drawable.btn_checkbox_uncheck);
		} else {
			selectedPositions.add(pos);
			holder.checkMark
					.setBackgroundResource(R.drawable.btn_checkbox_checked);
		}

		refreshActionMode();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterview, View view,
			int pos, long id) {
		// With no action mode showing, a long press selects the row and opens the mode. Once the
		// mode is active, it toggles the row like a tap.
		if (this.actionMode == null) {
			selectedPositions.add(pos);
			listAdapter.notifyDataSetChanged();

			startActionMode2();
		} else {
			this.onItemClick(adapterview, view, pos, id);
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The submenu is added only when the adapter has rows. Its items use string resource ids
		// as item ids, which onOptionsItemSelected matches.
		if (listAdapter != null && listAdapter.getCount() > 0) {
			SubMenu sub = menu.addSubMenu(R.string.import_all);
			sub.add(0, R.string.import_all, 0, R.string.import_all);
			sub.add(0, R.string.cancel, 0, R.string.cancel);
			sub.getItem()
					.setIcon(R.drawable.btn_act_add)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		case R.string.import_all:
			new ImportAllTask().execute();
			break;
		case R.string.cancel:
			this.finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public void onLoadFinished(Loader loader, Object object) {
		onCursorLoaded(loader, (Cursor) object);

	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the cursor so the adapter no longer holds one the loader is about to release.
		listAdapter.swapCursor(null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri dataUri;
		String[] projection;
		String sortOrder = null;
		String selection = null;
		String[] selectArgs = null;
		// Each source sets its own URI, projection and sort. Only the call log has a filter: rows
		// whose number equals "-1" are excluded, and calls and texts are sorted newest first by
		// date.
		if(importContactType == 1){
			dataUri = Phone.CONTENT_URI;
			projection = new String[] {Phone._ID,
					Phone.TYPE,
					Phone.DISPLAY_NAME,
					Phone.NUMBER};
		}else if(importContactType == 2){
			dataUri = Calls.CONTENT_URI;
			projection = new String[] {Calls._ID,
					Calls.CACHED_NAME, Calls.NUMBER,
					Calls.TYPE, Calls.DATE};
			sortOrder = "date DESC ";
			selection = Calls.NUMBER + " != ? ";
			selectArgs = new String[] {
					"-1" };
		}else if(importContactType == 3){
			dataUri = SmsConstants.smsRecordsUri;

			projection = new String[] {
					"_id",
					"address", "body", 
					"person", "date"};
			sortOrder = "date DESC ";
		} else if (importContactType == 4) {
			dataUri = AntiSpamProvider.annoyListUri;

			projection = new String[] {
					"_id",
					"UserName",
					"UserNumber"
			};
			// The annoy list is sorted by _id descending, so the highest ids come first.
			sortOrder = "_id DESC ";
		} else{
			throw new IllegalArgumentException();
		}
		// the projection is not passed on, so all columns are loaded
		return new CursorLoader(this, dataUri, null, selection, selectArgs,
					sortOrder);
	}


}
