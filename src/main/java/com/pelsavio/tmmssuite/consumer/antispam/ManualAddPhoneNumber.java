/*
 * Adds a name and phone number to one of four block or allow lists, or edits an existing entry
 * when the launching intent carries a data URI. The "block_list_type" and "call_text_block" extras
 * pick the target content URI; in edit mode a loader fills the fields and keeps its cursor, whose
 * presence later switches saving from insert to update. Saving runs on an AsyncTask: it checks for
 * a duplicate by trimmed number, writes through the ContentResolver, and the result decides the
 * toast and activity result before the screen closes.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import android.view.MenuItem;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.antispam.blocklist.result.InsertResult;
import com.pelsavio.tmmssuite.antispam.number.NumberTrimmer;
import com.pelsavio.tmmssuite.antispam.provider.AntiSpamProvider;
import com.pelsavio.tmmssuite.util.PermissionUtil;

public class ManualAddPhoneNumber extends AntiSpamBaseActivity implements LoaderManager.LoaderCallbacks {
    private Uri targetUri;
    private Uri phoneUri;
    private EditText nameEdit;
    private EditText numberEdit;
    /**
     * Set by the loader in edit mode; non-null means the save updates phoneUri instead of
     * inserting.
     */
    private Cursor cursor;
    /**
     * These defaults match the extras' defaults below: 201 with 100 selects the call blacklist.
     */
    private int listType = 201;
    private int callTextType = 100;

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_save:
            saveNumber();
            break;
        case R.id.btn_cancel:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_add_phonenum);

        phoneUri = getIntent().getData();
        // Only an edit starts the loader, so in add mode cursor stays null.
        if (phoneUri != null) {
            getSupportActionBar().setTitle(R.string.edit_contact);
            getSupportLoaderManager().initLoader(0, null, this);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            listType = extras.getInt("block_list_type", 201);
            callTextType = extras.getInt("call_text_block", 100);
        }
        // Any listType other than 201 selects the whitelist URIs, and any callTextType other than
        // 100 selects the SMS variant.
        if (listType == 201) {
            if (callTextType == 100) {
                targetUri = AntiSpamProvider.blacklistUri;
            } else {
                targetUri = AntiSpamProvider.smsBlacklistUri;
            }
        } else {
            if (callTextType == 100) {
                targetUri = AntiSpamProvider.whitelistUri;
            } else {
                targetUri = AntiSpamProvider.smsWhitelistUri;
            }
        }

        nameEdit = (EditText) findViewById(R.id.contact_name);
        numberEdit = (EditText) findViewById(R.id.phone_num);

        if (!PermissionUtil.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            finish();
        }
    }

    private void saveNumber() {
        String name = nameEdit.getText().toString();
        String number = numberEdit.getText().toString();
        // An empty number is rejected here before any background work; the name may be empty.
        if (TextUtils.isEmpty(number)) {
            Toast.makeText(ManualAddPhoneNumber.this, R.string.empty_phone_number, Toast.LENGTH_LONG).show();
        } else {
            ContentValues cv = new ContentValues();
            cv.put("UserName", name);
            cv.put("UserNumber", number);
            // CheckNumber holds a trimmed form of the number and is the column the duplicate check
            // compares on.
            cv.put("CheckNumber", NumberTrimmer.trim(number, 7));
            new AsyncTask<ContentValues, Void, InsertResult>() {
                private void showResultMessage() {
                    Toast.makeText(
                            ManualAddPhoneNumber.this,
                            listType == 201 ? getString(R.string.calltext_import_blocked)
                                    : getString(R.string.calltext_import_approved), Toast.LENGTH_LONG).show();
                }

                @Override
                protected InsertResult doInBackground(ContentValues... params) {
                    return saveInBackground(params);
                }

                private InsertResult saveInBackground(ContentValues... params) {
                    ContentResolver cr = getContentResolver();
                    ContentValues cv = params[0];
                    String action;
                    // Stays DBERROR unless an update changes at least one row or an insert returns
                    // a URI.
                    InsertResult result = InsertResult.DBERROR;
                    // The action label follows the same two choices as targetUri, so listType 201
                    // with callTextType 100 gives "BWListActivity_Call_Black".
                    if (listType == 201) {
                        if (callTextType == 100) {
                            action = "BWListActivity_Call_Black";
                        } else {
                            action = "BWListActivity_Text_Black";
                        }
                    } else {
                        if (callTextType == 100) {
                            action = "BWListActivity_Call_White";
                        } else {
                            action = "BWListActivity_Text_White";
                        }
                    }
                    if (cursor != null) {
                        int rows = cr.update(phoneUri, cv, null, null);
                        if (rows > 0) {
                            result = InsertResult.SUCCESS;
                            trackAction(action, "Modified", 1);
                        }
                    } else {
                        // Any row in the target list with the same CheckNumber makes this a
                        // duplicate and nothing is inserted; the cursor is closed on both
                        // branches.
                        Cursor dcr = cr.query(targetUri, null, "CheckNumber=?",
                                new String[] { (String) cv.get("CheckNumber") }, null);
                        if (dcr != null && dcr.getCount() > 0) {
                            result = InsertResult.DUPLICATED;
                            if (dcr != null) {
                                dcr.close();
                            }
                        } else {
                            if (dcr != null) {
                                dcr.close();
                            }
                            Uri insertUri = cr.insert(targetUri, cv);
                            if (insertUri != null) {
                                trackAction(action, "Added", 1);
                                result = InsertResult.SUCCESS;
                            }
                        }
                    }
                    return result;
                }

                protected void onResult(InsertResult result) {
                    // Runs on the UI thread through onPostExecute. Only SUCCESS sets RESULT_OK;
                    // DBERROR takes the default branch with no message.
                    switch (result) {
                    case SUCCESS:
                        showResultMessage();
                        setResult(RESULT_OK);
                        break;
                    case UNKNOWN_NUMBER:
                        Toast.makeText(ManualAddPhoneNumber.this, R.string.empty_phone_number, Toast.LENGTH_LONG).show();
                        break;
                    case DUPLICATED:
                        Toast.makeText(ManualAddPhoneNumber.this, R.string.duplicated_phone_number, Toast.LENGTH_LONG)
                                .show();
                        break;
                    default:
                        break;
                    }
                    // The screen closes after every result, including duplicates and errors.
                    finish();
                }

                @Override
                protected void onPostExecute(InsertResult result) {
                    onResult(result);
                }
            }.execute(cv);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Projection order matters: fillFromCursor reads column 0 as the name and column 1 as the
        // number.
        return new CursorLoader(this, phoneUri, new String[] { "UserName", "UserNumber" }, null, null, null);
    }

    public void fillFromCursor(Loader<Cursor> loader, Cursor cursor) {
        this.cursor = cursor;
        // An empty result leaves the fields blank but still stores the cursor, so saving still
        // takes the update path.
        if (this.cursor != null && this.cursor.moveToFirst()) {
            nameEdit.setText(this.cursor.getString(0));
            numberEdit.setText(this.cursor.getString(1));
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        fillFromCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Closing and dropping the cursor here means a save after a loader reset takes the insert
        // path.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
