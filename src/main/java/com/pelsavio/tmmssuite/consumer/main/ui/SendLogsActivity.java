/*
 * Lets the user attach up to three picked files to a log submission, and reacts to the outcome
 * that arrives over EventBus. onCreate seeds three blank slots in imagePaths, shows them in a
 * horizontal list and registers for events. onActivityResult resolves a picked URI to a file path
 * and places it in the first blank slot. setSelectionMode switches between the add panel and the
 * select and send panels, and when it leaves with a refresh it removes the marked paths and pads
 * the list back to three. onMessageEvent closes the loading dialog and maps the result code to a
 * toast, a dialog or finishing.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import com.pelsavio.tmmspersonal.R;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.WtpListAdapter;
import app.background2.SupportLogCollector;
import app.dialog2.DialogBuilder;
import app.guide.listener.DebouncedClickListener;
import app.log.Logger2;
import app.receiver.DialogDismissListener;
import app.util.AppUtils;

import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SendLogsActivity extends TrackedActivity {
	private static final String LOG_TAG = "SendLogsActivity";
	/**
	 * Ids for the managed dialogs built in onCreateDialog; onMessageEvent also dismisses
	 * DIALOG_LOADING.
	 */
	private static final int DIALOG_LOADING = 1010;
	private static final int DIALOG_FINISH = 1013;
	private static final int DIALOG_PERMISSION = 1017;
	public static final int DEFAULT_VALUE = 0;
	public Button sendButton;
	public View selectionPanel;
    public View addPanel;
    public View sendPanel;
    public TextView selectedCountView;
	public SupportLogCollector pendingJob = null;
    public boolean selectionMode = false;
	public WtpListAdapter logAdapter;
	/**
	 * Holds three entries after onCreate: filled paths packed at the front and empty strings
	 * marking blank slots. The adapter is notified after every change to it.
	 */
	public final ArrayList<String> imagePaths = new ArrayList<>();
	/**
	 * Paths marked while selection mode is on; leaving the mode with a refresh removes them from
	 * imagePaths, and every exit clears them.
	 */
	public final HashSet<String> selectedPaths = new HashSet<>();
	public RecyclerView logList;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_send_logs);
		sendButton = findViewById(R.id.btn_send);
        addPanel = findViewById(R.id.panel_add);
        selectionPanel = findViewById(R.id.panel_select);
        sendPanel = findViewById(R.id.send_panel);
        selectedCountView = findViewById(R.id.selected_cnt);
        // One listener class serves all four controls, told apart by the integer passed with it.
        addPanel.setOnClickListener(new DebouncedClickListener(new SendLogsClickListener(this, 0)));
        selectionPanel.setOnClickListener(new DebouncedClickListener(new SendLogsClickListener(this, 1)));
        sendPanel.setOnClickListener(new DebouncedClickListener(new SendLogsClickListener(this, 2)));
		// Three blank slots give the list three placeholders and let later inserts keep the size
		// fixed at three.
		for (int i = 0; i < 3; i++) {
			imagePaths.add("");
		}
		// find the recycler view defined in the xml
		logList = (RecyclerView) findViewById(R.id.logs_list);

		// create a layout manager to position the elements
		RecyclerView.LayoutManager logListLayoutManager = new LinearLayoutManager(this);
		// set the layout to horizontal
		((LinearLayoutManager) logListLayoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
		// assign the layout to the recycler view
		logList.setLayoutManager(logListLayoutManager);
		logAdapter = new WtpListAdapter(this, this, imagePaths);
		logList.setAdapter(logAdapter);

		sendButton.setOnClickListener(new DebouncedClickListener(new SendLogsClickListener(this, 3)));
		// Paired with the unregister in onDestroy; onMessageEvent only receives events between the
		// two calls.
		EventBus.getDefault().register(this);
	}

	/**
	 * Because filled paths sit at the front, the count is also the index of the first blank slot,
	 * so ["a","b",""] gives 2.
	 */
	public final int countValidPaths() {
		int realCount = 0;
		for (String path : imagePaths) {
			if (!android.text.TextUtils.isEmpty(path)) {
				realCount++;
			}
		}
		return realCount;
	}

	public final void showDiscardDialog() {
		DialogBuilder disruptBuilder = new DialogBuilder(SendLogsActivity.this);
		disruptBuilder.setTitle(R.string.issue_report_discard_confirm_title);
		disruptBuilder.setMessage(R.string.issue_report_discard_confirm_msg);
		disruptBuilder.setNegativeButton(R.string.finish, new FinishDialogClickListener(this,1));
		disruptBuilder.setPositiveButton(R.string.Cancel, new DialogDismissListener(24));
		disruptBuilder.canceledOnTouchOutside = true;
		disruptBuilder.create().show();
	}
	
	

	@Override
	public final void onDestroy() {
		super.onDestroy();
		imagePaths.clear();
		selectedPaths.clear();
		// Stops event delivery so no bus event reaches the destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Passing true enters selection mode and false leaves it; refreshList only matters when
	 * leaving.
	 */
	public final void setSelectionMode(boolean mode, boolean refreshList) {
		// If no images, don't enter selection mode
		if (mode && countValidPaths() == 0) {
			return;
		}
		selectionMode = mode;
		addPanel.setVisibility(mode ? View.GONE : View.VISIBLE);
		selectionPanel.setVisibility(mode ? View.VISIBLE : View.GONE);
		sendPanel.setVisibility(mode ? View.VISIBLE : View.GONE);
		selectedCountView.setVisibility(mode ? View.VISIBLE : View.GONE);

		// The size is read before the clear below; when leaving, the label is hidden anyway.
		int selectionCount = selectedPaths.size();
		String countText = getString(R.string.selection_count, selectionCount);
		selectedCountView.setText(countText);

		if (!mode) {
			if (refreshList) {
				// For example, ["a","b",""] with {"a"} marked becomes ["b",""] and is padded to
				// ["b","",""], so filled paths stay in front and the size returns to three.
				imagePaths.removeAll(selectedPaths);
				int size = imagePaths.size();
				while (size < 3) {
					imagePaths.add("");
					size++;
				}
			}

			// Clearing on every exit means the next entry starts with nothing marked.
			selectedPaths.clear();
		}
		logAdapter.notifyDataSetChanged();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger2.info(LOG_TAG,"onActivityResult, request: " + requestCode + ", result: " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1024 with a non-null intent is handled; resultCode is logged but not
		// checked.
		if (requestCode == 1024 && data != null) {
			String imagePath = null;
			Uri uri = data.getData();
            boolean is29storageAccess = false;
            if (uri != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // On API 26 and later, the descriptor's /proc/self/fd link names the real
                        // file, so a pick inside the app's own data directory can be detected.
                        ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
                        String debugPath = "/proc/self/fd/" + pfd.getFd();
                        Path debugPath2 = Paths.get(debugPath);
                        Path symbolicPath = Files.readSymbolicLink(debugPath2);

                        Path myPrivatePath = Paths.get(getApplicationInfo().dataDir);
                        // Path.startsWith compares whole path components, not raw characters.
                        is29storageAccess = symbolicPath.startsWith(myPrivatePath);
                    }
                } catch (IOException e) {
                    // A failure here leaves the flag false, so the URI is still resolved below.
                    e.printStackTrace();
                }
            }

			// A pick found inside the app's data directory adds nothing.
			if (!is29storageAccess) {
                if (uri != null) {
                    if (DocumentsContract.isDocumentUri(this, uri)) {
                        String docId = DocumentsContract.getDocumentId(uri);

                        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                            // Media document ids have the form type:id; the part after the colon
                            // is the row id looked up in the external images table.
                            String[] split = docId.split(":");
                            if (split != null && split.length >= 2) {
                                String id = split[1];
                                String selection = MediaStore.Images.Media._ID + "=?";
                                String[] selectionArgs = {id};
                                imagePath = AppUtils.getDataColumn(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
                            }
                        } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                            // The download document id is appended as a numeric row id to the
                            // public downloads URI, so Long.valueOf needs it to be a plain number.
                            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                            imagePath = AppUtils.getDataColumn(this, contentUri, null, null);
                        } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                            String[] split = DocumentsContract.getDocumentId(uri).split(":");
                            if (split != null && split.length >= 2) {
                                String type = split[0];
                                // Only the primary volume is mapped to a path; ids on other
                                // volumes leave imagePath null, so nothing is added.
                                if ("primary".equalsIgnoreCase(type)) {
                                    imagePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                                }
                            }
                        }
                    } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                        // Content URIs that are not document URIs are resolved through their data
                        // column; file URIs already carry the path.
                        imagePath = AppUtils.getDataColumn(this, uri, null, null);
                    } else if ("file".equals(uri.getScheme())) {
                        imagePath = uri.getPath();
                    }
                }
				Logger2.debug(LOG_TAG, "imagePath: " + imagePath);
				// Not from previous app folder
				if (!TextUtils.isEmpty(imagePath) && !imagePaths.contains(imagePath) && !imagePath.contains(getPackageName())) {
					// Disallow multiple and empty path
					if (!TextUtils.isEmpty(imagePath) && !imagePaths.contains(imagePath)) {
						// The path goes into the first blank slot and the last entry is dropped to
						// keep three: ["a","",""] plus "b" gives ["a","b","",""] and then
						// ["a","b",""]. When all three slots are full, the insert lands at index 3
						// and is itself the entry removed, so the list is unchanged.
						int blankItemIndex = countValidPaths();
						imagePaths.add(blankItemIndex, imagePath);
						imagePaths.remove(imagePaths.size() - 1);
					}
					logAdapter.notifyDataSetChanged();
				}
            }
		}
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button opens the discard dialog instead of navigating up.
		case android.R.id.home:
			showDiscardDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
			case DIALOG_LOADING: {
				View logo = getLayoutInflater().inflate(R.layout.issue_report_loading, null);
				ProgressBar progressBar = logo.findViewById(R.id.issue_report_progress_bar);
				progressBar.setIndeterminate(true);
				DialogBuilder dialogBuilder = new DialogBuilder(this);
				// Touching outside cannot close the loading dialog; only its cancel button can.
				dialogBuilder.canceledOnTouchOutside = false;
				dialogBuilder.title = getString(R.string.issue_report_collect_data_title);
				dialogBuilder.customView = logo;
				dialogBuilder.setNegativeButton(R.string.cancel, new FinishDialogClickListener(this,0));
				return dialogBuilder.create();
			}
			case DIALOG_FINISH: {
				PreferenceHelper sp = PreferenceHelper.getInstance(getApplicationContext());
				// The message embeds the first eight characters of the stored uid.
				String message = String.format(this.getResources().getString(R.string.send_log_success_wording),sp.uid().substring(0, 8));

				DialogBuilder disruptBuilder = new DialogBuilder(this);
				disruptBuilder.setTitle(R.string.send_logs);
				disruptBuilder.message = message;
				disruptBuilder.setNegativeButton(R.string.btn_close, new FinishDialogClickListener(this,2));
				return disruptBuilder.create();
			}

			case DIALOG_PERMISSION:{
				DialogBuilder builder = new DialogBuilder(SendLogsActivity.this);
				builder.setTitle(R.string.Warning);
				builder.setMessage(R.string.storage_permission_missing);
				builder.setNegativeButton(R.string.btn_close, new DialogDismissListener(25));
				return builder.create();
			}
		}
		return null;
	}

	/**
	 * Delivered on the main thread, so the dialogs, toasts and finish below can run directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(Bundle bundle){
		try {
			// dismissDialog throws when the loading dialog was never shown; the exception is
			// swallowed so every event is still handled.
			dismissDialog(DIALOG_LOADING);
		} catch (Exception e) {
		}

		if(null==bundle){
			return;
		}

		SettingsActivity.extractResult(bundle, "CALLBACK_BUNDLE_RESULT_KEY");
		// A missing code reads as 0 and falls to default, which does nothing.
		int resultCode = bundle.getInt("CALLBACK_BUNDLE_WHAT_KEY", 0);
		switch (resultCode) {
			case 36864:
			case 36866:
				Toast.makeText(SendLogsActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				break;
			case 36865:
				finish();
				break;
            case 36867:
            case 36868:
                // Show the dialog only while this activity is in front
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // A match needs the same package and a top class name containing this class's
                // simple name; any other top activity, or an empty list, gets the network-error
                // toast instead.
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                if (!taskInfo.isEmpty()) {
                    ComponentName componentInfo = taskInfo.get(0).topActivity;
                    String packageName = componentInfo.getPackageName();
                    String name = componentInfo.getClassName();
                    if (packageName.equals(getPackageName()) && name.contains(getClass().getSimpleName())) {
                        showDialog(DIALOG_PERMISSION);
                    } else {
                        Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
                break;
			case 36869:
				Toast.makeText(this, getString(R.string.failed_to_clear_cache), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and sent to the discard dialog, so it never closes the screen
		// directly.
		if(KeyEvent.KEYCODE_BACK==keyCode){
			showDiscardDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

}
