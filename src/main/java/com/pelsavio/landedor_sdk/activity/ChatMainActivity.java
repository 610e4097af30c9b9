/*
 * Runs a chat screen that keeps a local message history in a RecyclerView and talks to a
 * background ASService only through EventBus events. onCreate reads the tokens, loads the stored
 * messages into mMessageList, builds the adapter over that same list, registers for events and
 * starts or re-enters the service. User actions (typed or spoken text, photos, videos, support
 * codes, remote-assistance answers, feedback) become posted events. Subscribed handlers turn
 * session results, incoming messages and state changes into new list entries and UI state. The
 * session fields mToken, mSessionToken, mIsSessionStarted and hasSentMsgBefore decide whether a
 * send starts a connection or goes straight out.
 */
package com.pelsavio.landedor_sdk.activity;

import androidx.core.content.ContextCompat;

import androidx.core.os.EnvironmentCompat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.pelsavio.landedor_sdk.R;
import com.pelsavio.landedor_sdk.adapter.BaseAdapter;
import com.pelsavio.landedor_sdk.adapter.ChatAdapter;
import com.pelsavio.landedor_sdk.database.MsgEntry;
import com.pelsavio.landedor_sdk.database.MsgRepository;
import com.pelsavio.landedor_sdk.databinding.ActivityChatMainBinding;
import com.pelsavio.landedor_sdk.event.evAnalytics;
import com.pelsavio.landedor_sdk.event.evConfirmPermission;
import com.pelsavio.landedor_sdk.event.evDetectAvailability;
import com.pelsavio.landedor_sdk.event.evErrorDialog;
import com.pelsavio.landedor_sdk.event.evFailedDialog;
import com.pelsavio.landedor_sdk.event.evFeedback;
import com.pelsavio.landedor_sdk.event.evForegroundNotify;
import com.pelsavio.landedor_sdk.event.evNetworkConnected;
import com.pelsavio.landedor_sdk.event.evOffDutyCheck;
import com.pelsavio.landedor_sdk.event.evReSendMsg;
import com.pelsavio.landedor_sdk.event.evRecvMsg;
import com.pelsavio.landedor_sdk.event.evRemoteStateChanged;
import com.pelsavio.landedor_sdk.event.evRequestPermission;
import com.pelsavio.landedor_sdk.event.evRequestPermissionTimeout;
import com.pelsavio.landedor_sdk.event.evSendMsg;
import com.pelsavio.landedor_sdk.event.evSessionStatusChange;
import com.pelsavio.landedor_sdk.event.evShowFeedbackDialog;
import com.pelsavio.landedor_sdk.event.evShowInfo;
import com.pelsavio.landedor_sdk.event.evStartSession;
import com.pelsavio.landedor_sdk.event.evStartSessionResult;
import com.pelsavio.landedor_sdk.event.evSupportIsTyping;
import com.pelsavio.landedor_sdk.event.evTakeScreenshot;
import com.pelsavio.landedor_sdk.event.evTerminateByTSEW;
import com.pelsavio.landedor_sdk.event.evTerminateSessionResult;
import com.pelsavio.landedor_sdk.event.evUnderMaintenance;
import com.pelsavio.landedor_sdk.manager.LandeDorManager;
import com.pelsavio.landedor_sdk.service.ASService;
import com.pelsavio.landedor_sdk.task.FileCopyAsyncTask;
import com.pelsavio.landedor_sdk.tmms.TmmsInteractor;
import com.pelsavio.landedor_sdk.util.ApplicationUtils;
import com.pelsavio.landedor_sdk.util.ChatUiHelper;
import com.pelsavio.landedor_sdk.util.LanguageUtil;
import com.pelsavio.landedor_sdk.util.NetworkUtil;
import com.pelsavio.vpn.utils.PermissionUtils;
import com.pelsavio.landedor_sdk.util.ScreenShotUtil;
import com.pelsavio.landedor_sdk.util.ServiceUtils;
import com.pelsavio.landedor_sdk.util.SpUtil;
import com.pelsavio.landedor_sdk.util.ToastUtil;
import com.pelsavio.landedor_sdk.util.ToastUtils;
import com.pelsavio.landedor_sdk.watcher.LandeDorInteractHandler;



import org.angmarch.views.OnSpinnerItemSelectedListener;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.angmarch.views.NiceSpinner;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnRefreshListener only so the swipe gesture can be stopped at once; all other
 * behaviour comes from lifecycle callbacks and EventBus subscriptions.
 */
public class ChatMainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; each
     * code selects one branch there.
     */
    public static final int REQUEST_TAKE_GALLERY_PHOTO = 100;
    public static final int REQUEST_CAMERA = 101;
    public static final int REQUEST_MEDIA_PROJECTION = 104;
    public static final int REQUEST_TAKE_GALLERY_VIDEO = 103;
    /**
     * Sequence "0" is stamped on locally generated messages. "-1" marks the first message typed
     * before a session exists, so evStartSessionResult can later find that row and set its sent
     * state.
     */
    public static final String AUTOMSG_DEFAULT_SEQ = "0";
    public static final String INITIAL_CONNECT_SEQ = "-1";
    /**
     * Chooses how showCamera gives the camera an output target: a MediaStore row URI when true, an
     * app-private file otherwise.
     */
    private static final boolean isAndroidQ = ApplicationUtils.isAndroidQ();
    private static final String[] PERMISSION_SHOWCAMERA = PermissionUtils.getCameraPermissions();
    private static final String[] PERMISSION_SHOWALBUMWITHPHOTO = PermissionUtils.getAlbumPermissions();
    /**
     * Process-wide flags other components can read. mIsActivityFront follows onResume/onPause,
     * mIsEventBusCreate is true between registration in initContent and onDestroy, and
     * mIsActivityCreate becomes true only at the end of onCreate.
     */
    private static final AtomicBoolean mIsActivityFront = new AtomicBoolean(false);
    private static final AtomicBoolean mIsEventBusCreate = new AtomicBoolean(false);
    private static final AtomicBoolean mIsActivityCreate = new AtomicBoolean(false);
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes; picked videos larger than this, or whose size could
     * not be read (-1), are rejected in onActivityResult.
     */
    private static final long VIDEO_MAX_SIZE = 100 * 1024 * 1024L; // 100MB
    /**
     * Static, so it is shared across instances; set by the evRequestPermission handler or
     * setResultRAUrl and echoed back in every evConfirmPermission event.
     */
    private static String mResultRAUrl;
    public static final String TAG = "ChatMainActivity";
    /**
     * Backing list shared with ChatAdapter, which receives it in its constructor; initData must
     * fill it before the adapter is built. Scans of it are synchronized on the list itself.
     */
    public List<MsgEntry> mMessageList = new ArrayList<>();
    final Handler mHandler = new Handler();
    /**
     * Starts empty, is loaded from saved state or preferences, is replaced on a successful session
     * and becomes null on termination; onDestroy stops the service only when it is null or empty.
     */
    private String mToken = "";
    boolean mIsSessionStarted = false;
    /**
     * Makes the first-message path in sendMessage (local echo, connect, delayed silent send) run
     * once per session; reset on a failed start and on termination.
     */
    private boolean hasSentMsgBefore = false;
    private String mSupportCode;
    private String mSessionToken;
    /**
     * Sequence of the remote-assistance prompt the user accepted, kept so the media-projection
     * result in onActivityResult can confirm the right request.
     */
    private String mPermissionSeq = "";
    /**
     * Filled each time showFeedbackDialog runs by add(i, ...). With insertion at indices 0..4 the
     * newest dialog's buttons always sit at 0..4 and older ones shift behind them, so stars.get(i)
     * refers to the current dialog.
     */
    private ArrayList<ImageButton> stars = new ArrayList<>();
    /**
     * True only during the 5000 ms between the local echo of a first message and its delayed
     * silent send.
     */
    boolean waitForSendMsg = false;
    /**
     * Text sent by startSendQuestion when the input field is disabled, either picked from the
     * question spinner or built from a matched support code.
     */
    private String mQuestion;
    /**
     * Adapter position of the question/support-code entry to remove once the user acts on it or a
     * session starts.
     */
    private int qsPosition;
    private Editable mRatingContent;
    /**
     * 1 to 5 for the selected star, 0 when none is selected.
     */
    private int mRating;
    private ChatUiHelper mUiHelper;
    /**
     * Output target chosen by showCamera and read back in onActivityResult: the URI is used when
     * isAndroidQ, the absolute path otherwise.
     */
    private Uri mCameraUri;
    private String mCameraImagePath;
    private String mResultUrl;
    private String mSeq;

    private ChatAdapter mAdapter;
    /**
     * Request code shared by checkPermission and onRequestPermissionsResult for the microphone
     * permission.
     */
    public static final Integer RecordAudioRequestCode = 1;
    private Boolean isListening = false;
    /**
     * Static recognizer and timeout runnable, created in initSpeechToText and released in
     * onDestroy; the runnable is posted 12000 ms after listening starts to stop a session that is
     * still active.
     */
    public static SpeechRecognizer speechRecognizer;

    public static Handler speechHandler = new Handler();
    public static Runnable speechRunnable;
    private ActivityChatMainBinding chat_binding;

    private MsgRepository mRepository;

    /**
     * Registered in onCreate, each with its own ChatMainResultListener index (0 camera, 1 album, 2
     * video).
     */
    private ActivityResultLauncher cameraPermissionLauncher; // 拍照
    private ActivityResultLauncher albumPermissionLauncher; // 相冊
    private ActivityResultLauncher videoPermissionLauncher;



    /**
     * Requests RECORD_AUDIO only when the system does not ask for a rationale; when a rationale is
     * due nothing is requested here. Below Android M nothing happens, since permissions are
     * granted at install. The answer arrives in onRequestPermissionsResult.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        RecordAudioRequestCode);
            }
        }
    }

    /**
     * Returns a File path under the app-specific Pictures directory, named by the yyyyMMdd_HHmmss
     * pattern without an extension; the file itself is not created, the camera writes it. Two
     * calls in the same second yield the same name. Returns null when that storage is not mounted,
     * which makes showCamera skip launching.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File imageFile = new File(dir, timeStamp);
        String storageState = EnvironmentCompat.getStorageState(imageFile);
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
            return null;
        }
        return imageFile;
    }

    /**
     * Inserts an empty row into the MediaStore image collection, on the external volume when
     * mounted and the internal one otherwise, and returns its URI as the camera's write target. A
     * null result leaves showCamera without a URI, so no camera is started.
     */
    private Uri createImageUri() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    /**
     * Lets other components see whether the chat screen is currently resumed.
     */
    public static boolean getIsActivityFront() {
        return mIsActivityFront.get();
    }

    /**
     * Lets other components see whether this activity is registered on EventBus.
     */
    public static boolean getIsEventBusCreate() {
        return mIsEventBusCreate.get();
    }

    /**
     * Must run after mAdapter exists, because the listeners and the adapter item-click handler
     * installed here use it. The disconnect button and the remote bar start in the state given by
     * LandeDorManager's remote-connected flag.
     */
    private void initChatUi() {
        TextView dcbtn = findViewById(R.id.disconnect_btn);
        TextView dcbar = findViewById(R.id.remote_assist_bar);
        if (LandeDorManager.getInstance().getRemoteConnected()) {
            dcbtn.setText(R.string.session_disconnect);
            dcbar.setVisibility(View.VISIBLE);
        } else {
            dcbtn.setText(R.string.end_chat);
            dcbtn.setVisibility(View.GONE);
            dcbar.setVisibility(View.GONE);
        }
        // Binds the content, input, bottom panel, add panel and the add, send and mic buttons to
        // one helper that later toggles keyboard and panel visibility.
        mUiHelper = ChatUiHelper.with(ChatMainActivity.this);
        mUiHelper.bindContentLayout(chat_binding.llContent)
                .bindEditText(chat_binding.etContent)
                .bindBottomLayout(chat_binding.bottomLayout)
                .bindAddLayout(chat_binding.llAdd.getRoot())
                .bindToAddButton(chat_binding.chatAdd)
                .bindSendButton(chat_binding.chatEnter)
                .bindMicButton(chat_binding.chatMic);
        // Input starts disabled; it is enabled later by a session result, the question spinner or
        // startSendQuestion.
        mUiHelper.configEnableStatus(false);
        mUiHelper.hideBottomLayout(false);
        mUiHelper.hideSoftInput();
        chat_binding.etContent.clearFocus();
        chat_binding.etContent.setRawInputType(InputType.TYPE_CLASS_TEXT);
        setMicAndSendButtonStatus();
        updateMicImage();

        // At most 30 lines and 600 characters in the input box.
        limitInput(30, 600);
        // 设置栏显示状态监听。当显示时，列表自动滚动到最底部
        chat_binding.rvChatList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The list's bottom edge moving up means the keyboard or bottom panel opened;
                // scrolling is posted so it runs after the new layout pass, keeping the last
                // message visible.
                if (bottom < oldBottom)
                    chat_binding.rvChatList.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter.getItemCount() > 0)
                                chat_binding.rvChatList.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                        }
                    });
            }
        });
        // 输入框变化监听，改变按钮背景
        chat_binding.etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Strips leading spaces and newlines. For "  hi", trim becomes 1 and the text is reset
            // to "hi"; that setText fires this method again, which finds no leading blank and then
            // updates the send icon. For "   ", trim equals length - 1 and the field is emptied.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String msg = chat_binding.etContent.getText().toString();
                setMicAndSendButtonStatus();
                int trim = -1;
                if (msg.length() > 0) {
                    for (int i = 0; i < msg.length(); i++) {
                        if (msg.charAt(i) == ' ' || msg.charAt(i) == '\n') {
                            trim = i;
                        } else {
                            break;
                        }
                    }
                }

                if (trim != -1) {
                    if (msg.length() > 0) {
                        if (trim == msg.length() - 1) {
                            chat_binding.etContent.setText("");
                        } else {
                            chat_binding.etContent.setText(msg.substring(trim + 1));
                        }
                    }
                    // Returns before the icon update because the setText above re-enters this
                    // method and does that work on the cleaned text.
                    return;
                }

                // Grey send icon while the text is empty or the field is disabled, the active icon
                // otherwise.
                ImageButton btn = findViewById(R.id.chat_enter);
                if (TextUtils.isEmpty(msg) || !chat_binding.etContent.isEnabled()) {
                    btn.setImageResource(R.drawable.btn_send_grey);
                } else {
                    btn.setImageResource(R.drawable.btn_send);
                }

                // Refreshes the list and the adapter's typing state on each edit.
                mAdapter.notifyDataSetChanged();
                mAdapter.setTypingStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        chat_binding.etContent.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                chat_binding.chatAdd.setImageResource(R.drawable.btn_add);
            }
        });
        // Touching the list collapses the bottom panel and keyboard; returning false lets the
        // RecyclerView still handle the touch for scrolling.
        chat_binding.rvChatList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mUiHelper.hideBottomLayout(false);
                mUiHelper.hideSoftInput();
                chat_binding.etContent.clearFocus();

                if(mIsSessionStarted)
                {
                    chat_binding.chatAdd.setImageResource(R.drawable.btn_add);
                }
                return false;
            }
        });
        chat_binding.chatEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so whitespace-only input sends nothing.
                String msg = chat_binding.etContent.getText().toString().trim();
                if (!TextUtils.isEmpty(msg)) {
                    // With no session and no kept tokens the text is not sent here: offline shows
                    // a toast; online removes the last non-header entry and asks the service about
                    // availability, leaving the text in the field. As arithmetic, an item count of
                    // 6 with 1 header gives index 4.
                    if (!mIsSessionStarted && (TextUtils.isEmpty(mSessionToken) || TextUtils.isEmpty(mToken))) {
                        if (NetworkUtil.getConnectionStatus(ChatMainActivity.this) == 0) {
                            toastNoNetwork();
                            return;
                        }

                        qsPosition = mAdapter.getItemCount() - mAdapter.getHeaderLayoutCount() - 1;
                        mAdapter.remove(qsPosition);
                        EventBus.getDefault().post(new evDetectAvailability());
                        return;
                    }
                    // Reached when a session runs or tokens are kept; sendMessage itself decides
                    // between the first-message path and a direct send.
                    sendMessage(msg);
                }
            }
        });
        dcbtn.setOnClickListener(new DisconnectClickListener(this,dcbtn));
        // Routes clicks on message children by tag and message type; positions are adapter
        // positions, so header offsets apply.
        mAdapter.setOnItemChildClickListener(new BaseAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseAdapter adapter, View view, int position) {
                MsgEntry model = (MsgEntry) mAdapter.getItem(position);
                // A child tagged "999" resends the entry: its state is set back to 0 before
                // evReSendMsg is posted.
                if (view.getTag() != null && view.getTag().toString().equals("999")) {
                    updateUISentState(model.getSequence(), 0);
                    EventBus.getDefault().post(new evReSendMsg(model));
                    return;
                }

                switch (model.getMessageType()) {
                    // Support-code entries: the code is read from the view's edit_support_code
                    // tag. An empty code drops the entry and asks about availability, a non-empty
                    // one starts a session with it.
                    case 12:
                    case 13: {
                        if (NetworkUtil.getConnectionStatus(ChatMainActivity.this) == 0) {
                            toastNoNetwork();
                            return;
                        }
                        mSupportCode = (String) view.getTag(R.id.edit_support_code);
                        Log.d(TAG, "support code: " + (TextUtils.isEmpty(mSupportCode) ? "empty" : "set"));
                        qsPosition = position;
                        if (TextUtils.isEmpty(mSupportCode)) {
                            adapter.remove(qsPosition);
                            EventBus.getDefault().post(new evDetectAvailability());
                            return;
                        }
                        tryConnect();
                        mUiHelper.hideSoftInput();
                        break;
                    }
                    // Type 8 entries carry two controls, told apart by tag.
                    case 8: {
                        switch (view.getTag().toString()) {
                            case "101": {
                                // The spinner's selection listener is attached when its child is
                                // clicked, so the first selection follows that click.
                                NiceSpinner liveSpinner = (NiceSpinner) view;
                                liveSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                                        mQuestion = parent.getItemAtPosition(position).toString();
                                        mAdapter.notifyDataSetChanged();
                                        // Index 6, the seventh item, opens free-text input with
                                        // the brief-description hint and disables the add button;
                                        // any other item clears and disables the field and keeps
                                        // mQuestion for startSendQuestion.
                                        if (position == 6) {
                                            chat_binding.etContent.setHint(getString(R.string.talk_briefy_placeholder));
                                            mUiHelper.configEnableStatus2(true);
                                            mUiHelper.configAddChatBtnStatus(false);
                                            mUiHelper.showSoftInput2();
                                            chat_binding.chatAdd.setImageResource(R.drawable.btn_add_grey);
                                        } else {
                                            chat_binding.etContent.setText(null);
                                            chat_binding.etContent.setHint(getString(R.string.edittext_normal_placeholder));
                                            mUiHelper.configEnableStatus(false);
                                            chat_binding.chatEnter.setImageResource(R.drawable.btn_send_grey);
                                        }
                                        isListening = false;
                                        updateMicImage();
                                    }
                                });
                            }
                            break;

                            // Same support-code path as types 12 and 13.
                            case "102": {
                                if (NetworkUtil.getConnectionStatus(ChatMainActivity.this) == 0) {
                                    toastNoNetwork();
                                    return;
                                }
                                mSupportCode = (String) view.getTag(R.id.edit_support_code);
                                Log.d(TAG, "support code: " + (TextUtils.isEmpty(mSupportCode) ? "empty" : "set"));
                                qsPosition = position;
                                if (TextUtils.isEmpty(mSupportCode)) {
                                    adapter.remove(qsPosition);
                                    EventBus.getDefault().post(new evDetectAvailability());
                                    return;
                                }
                                tryConnect();
                                mUiHelper.hideSoftInput();
                                break;
                            }
                        }
                        break;
                    }
                    // A remote-assistance prompt is answered once: the entry and any stored type 9
                    // rows are removed before the answer is handled.
                    case 9: {
                        adapter.remove(position);
                        removeRemoteDialog();
                        switch (view.getTag().toString()) {
                            case "101": {
                                // Accept: starts the screen-capture permission flow and keeps the
                                // prompt's sequence. If capture permission was already applied,
                                // acceptance is confirmed now; otherwise the confirmation is sent
                                // from the REQUEST_MEDIA_PROJECTION branch of onActivityResult.
                                ScreenShotUtil.getInstance().acquireCapturePermit(ChatMainActivity.this);
                                Log.i(TAG, "startActivityForResult REQUEST_MEDIA_PROJECTION");
                                Log.i(TAG, "connecting");
                                View view2 = View.inflate(view.getContext(), R.layout.toast_custom_view, null);
                                ImageView img = view2.findViewById(R.id.toast_image);
                                img.setImageResource(R.drawable.ic_remote_connecting_btn);
                                ToastUtils.make()
                                        .setGravity(Gravity.TOP, 0, 180)
                                        .show(view2, getString(R.string.remote_assistance_connecting));
                                mPermissionSeq = model.getSequence();
                                if (ScreenShotUtil.getInstance().getIsPermissionApply()) {
                                    Log.i(TAG, "setIsAgress true");
                                    EventBus.getDefault().post(new evConfirmPermission().setIsAgress("true").setResultUrl(mResultRAUrl).setSeq(model.getSequence()));
                                }
                            }
                            break;

                            // Decline: shows a hint and confirms with "false", the stored result
                            // URL and the prompt's sequence.
                            case "102": {
                                ToastUtil.showTmmsStyleToast(ChatMainActivity.this,
                                        R.drawable.toast_icon,
                                        ChatMainActivity.this.getString(R.string.remote_assistance_decline_hint),
                                        Toast.LENGTH_LONG);
                                EventBus.getDefault().post(new evConfirmPermission().setIsAgress("false").setResultUrl(mResultRAUrl).setSeq(model.getSequence()));
                            }
                            break;
                        }
                        break;
                    }
                    case 3:
                    case 4: {
                        ImageViewerActivity.start(ChatMainActivity.this, model.getImageUrl());
                        break;
                    }
                    case 7: {
                        Pattern pattern = Pattern.compile(".*<a href=\\\"{0,1}(file\\:\\/\\/\\/.*jpg)\\\"{0,1}>.*<\\/a>");
                        Matcher matcher = pattern.matcher(model.getMessageText());
                        if (matcher.find() && matcher.groupCount() > 0) {
                            String imgUrl = matcher.group(1);
                            ImageViewerActivity.start(ChatMainActivity.this, imgUrl);
                        }
                        break;
                    }
                    case 5:
                    case 6: {
                        // Video entries open in ExoVideoViewActivity with the URL under the
                        // "videourl" extra.
                        Intent it = new Intent();
                        it.setClass(ChatMainActivity.this, ExoVideoViewActivity.class);
                        it.putExtra("videourl", model.getVideoUrl());
                        startActivity(it);
                    }
                }
            }
        });
    }

    /**
     * Purges stale remote-assistance prompts from the database before loading, so they never enter
     * the list. The scroll is posted, so it runs after onCreate returns, by which time initContent
     * has created mAdapter.
     */
    private void initData() {
        initRemoveRemoteDialog();
        List<MsgEntry> dbMsgList = mRepository.getAllMsgs();
        Log.d(TAG, "Message list length = " + dbMsgList.size());
        if (dbMsgList.size() > 0) {
            mMessageList.clear();
            mMessageList.addAll(dbMsgList);
            mHandler.post(() -> chat_binding.rvChatList.scrollToPosition(mAdapter.getItemCount() - 1));
        }
    }

    /**
     * Keeps at most one pending type 9 prompt and expires old ones. With more than one stored, the
     * last entry the repository returns is deleted. If that entry was created over 120000 ms (2
     * minutes) ago (150000 ms old, say), all type 9 rows are dropped and a timeout note is added;
     * one 60000 ms old is kept.
     */
    private boolean initRemoveRemoteDialog()
    {
        try {
            List<MsgEntry> dbRemoveMsgList = mRepository.getMsgsByType(9);
            if(dbRemoveMsgList.size() > 1)
            {
                String id = dbRemoveMsgList.get(dbRemoveMsgList.size()-1).getId();
                mRepository.deleteMsgByTypeId(9, id);
            }
            if(dbRemoveMsgList.size() >= 1)
            {
                Long createTime = dbRemoveMsgList.get(dbRemoveMsgList.size()-1).getDate();
                if(System.currentTimeMillis() - createTime > 120000L)
                {
                    // Passes false so the adapter list is not scanned, since the adapter is not
                    // yet built at this point.
                    removeRemoteDialogShowTimeout(false);
                }
            }
        } catch (Exception e)
        {
            Log.e(TAG, "Exception in ChatMainActivity initData, while removing outdated remote assistant dialogs");
            return false;
        }
        return true;
    }


    /**
     * Creates the recognizer and the shared intent: free-form model, device locale, partial
     * results off and 12000 ms for the silence and minimum-length extras.
     */
    private void initSpeechToText() {
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        final Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 12000);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 12000);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 12000);

        // Runs 12000 ms after listening starts; if still listening, it stops and restores the mic
        // and send button states.
        speechRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("Runnable", "Handler is working");
                if (isListening) {
                    speechRecognizer.stopListening();
                    isListening = false;
                    updateMicImage();
                    setMicAndSendButtonStatus();
                }
            }
        };


        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle bundle) {
                Log.d(TAG, "onReadyForSpeech()");
            }

            @Override
            public void onBeginningOfSpeech() {
                Log.d(TAG, "onBeginningOfSpeech()");

            }

            @Override
            public void onRmsChanged(float v) {
            }

            @Override
            public void onBufferReceived(byte[] bytes) {
                Log.d(TAG, "onBufferReceived()");
            }

            @Override
            public void onEndOfSpeech() {
                Log.d(TAG, "onEndOfSpeech()");

            }

            // Any error code other than 5 ends an active listening session and resets the buttons;
            // code 5 leaves the state unchanged.
            @Override
            public void onError(int error) {
                String errorMessage = String.valueOf(error);
                Log.d(TAG, "onError(): error = " + errorMessage);
                if (error != 5) {
                    if (isListening) {
                        speechRecognizer.stopListening();
                        isListening = false;
                        updateMicImage();
                        setMicAndSendButtonStatus();
                    }
                }
            }

            // Inserts the top result at the cursor when the cursor lies strictly inside the text,
            // otherwise appends. With "abcd", cursor 2 and result "XY", the field becomes "abXYcd"
            // with the cursor at 4; with cursor 0 it becomes "abcdXY".
            @Override
            public void onResults(Bundle results) {
                String logTag = TAG;
                Log.d(logTag, "==> onFinalResults()");
                ArrayList<String> voiceResults = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (voiceResults != null && voiceResults.size() > 0) {
                    Log.d(logTag, "[onFinalResults] data size = " + String.valueOf(voiceResults.size()) + ", content = " + voiceResults);
                    Log.d(logTag, "[onFinalResults] string length = " + String.valueOf(voiceResults.get(0).length()));
                    String tempStr = voiceResults.get(0);
                    tempStr.replace(" ", "");
                    int cursorPos =  chat_binding.etContent.getSelectionStart();
                    if (tempStr.length() > 0)  {
                        String strContent = chat_binding.etContent.getText().toString();

                        if ((cursorPos != 0) && (cursorPos != strContent.length())){
                            String temp1 = strContent.substring(0, cursorPos);
                            String temp2 = strContent.substring(cursorPos);
                            String tempStr2 = temp1 + tempStr;
                            cursorPos = tempStr2.length();
                            String strMsg = tempStr2 + temp2;
                            chat_binding.etContent.setText(strMsg);
                            chat_binding.etContent.setSelection(cursorPos);
                        } else {
                            String strMsg = strContent + tempStr;
                            chat_binding.etContent.setText(strMsg);
                            cursorPos = strMsg.length();
                            chat_binding.etContent.setSelection(cursorPos);
                        }
                    }
                }

                Log.d(logTag, "<== onFinalResults()");
            }

            // Unlike onResults, a cursor at 0 inserts at the start: "abcd" with cursor 0 and "XY"
            // becomes "XYabcd" with the cursor at 2. A cursor at the end appends and moves to the
            // new end.
            @Override
            public void onPartialResults(Bundle bundle) {
                String logTag = TAG;
                Log.d(logTag, "==> onPartialResults()");
                ArrayList<String> voiceResults = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (voiceResults != null && voiceResults.size() > 0) {
                    Log.d(logTag, "[onPartialResults] data size = " + String.valueOf(voiceResults.size()) + ", content = " + voiceResults);
                    Log.d(logTag, "[onPartialResults] string length = " + String.valueOf(voiceResults.get(0).length()));
                    String tempStr = voiceResults.get(0);
                    tempStr.replace(" ", "");
                    int cursorPos =  chat_binding.etContent.getSelectionStart();
                    if (tempStr.length() > 0)  {
                        String strContent = chat_binding.etContent.getText().toString();

                        if (cursorPos == strContent.length()) {
                            String strMsg = strContent.concat(tempStr);
                            chat_binding.etContent.setText(strMsg);
                            strContent = chat_binding.etContent.getText().toString();
                            chat_binding.etContent.setSelection(strContent.length());
                        } else {
                            String temp1 = "";
                            if (cursorPos > 0) {
                                temp1 = strContent.substring(0, cursorPos);
                            }
                            String temp2 = strContent.substring(cursorPos);

                            String tempStr2 = temp1 + tempStr;
                            cursorPos = tempStr2.length();
                            String strMsg = tempStr2 + temp2;
                            chat_binding.etContent.setText(strMsg);
                            chat_binding.etContent.setSelection(cursorPos);
                        }
                    }
                }

                Log.d(logTag, "<== onPartialResults()");
            }

            @Override
            public void onEvent(int i, Bundle bundle) {
                Log.d(TAG, "onEvent()");
            }
        });

        chat_binding.chatMic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_DOWN toggles. With permission granted it starts listening (logging
                // an analytics event and arming the 12000 ms timeout) or, if already listening,
                // stops and cancels that timeout. Without permission it resets the icon and
                // requests the microphone. Returning false leaves the touch to the button.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (ContextCompat.checkSelfPermission(ChatMainActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        if (!isListening) {
                            sendGAEvent("EV_VoiceToText_Button_Clicked");

                            speechHandler.postDelayed(speechRunnable, 12000);
                            speechRecognizer.startListening(speechRecognizerIntent);
                            isListening = true;
                            updateMicImage();
                        } else if (isListening) {
                            speechRecognizer.stopListening();

                            isListening = false;
                            updateMicImage();
                            setMicAndSendButtonStatus();

                            speechHandler.removeCallbacks(speechRunnable);
                        }
                    } else {
                        isListening = false;
                        updateMicImage();
                        checkPermission();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Installs a LengthFilter and a line-count filter on the input. Filters run in array order,
     * each on the previous one's output, so the line filter sees text already cut to the character
     * limit.
     */
    private void limitInput(int lines, int characters) {
        InputFilter emojiFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int index = start; index < end - 1; index++) {
                    if (Character.getType(source.charAt(index)) == 19) {
                        return "";
                    }
                }

                return null;
            }
        };
        // Builds the text the edit would produce, wrapped in "@" so split keeps blank first and
        // last lines: "a\n" splits to 1 part but "@a\n@" to 2. Within the limit the edit passes
        // unchanged (null).
        InputFilter inputFilter = (source, start, end, dest, dstart, dend) -> {
            // Limit the text to the given number of lines; pasted text is cut to the lines still free
            String text = new StringBuilder("@").append(dest.subSequence(0, dstart)).append(source).append(dest.subSequence(dend, dest.length())).append("@").toString();
            int lineCount = text.split("\n").length;
            if (lineCount <= lines) {
                return null;
            } else if (start + 1 == end || start == end) {
                return "";
            } else {
                // A paste is cut to the free lines. With 30 allowed, 29 present and nothing
                // replaced (the empty range splits to one part), canInputLen = 30 - 29 + 1 = 2:
                // the pasted text is split into at most 3 parts and the first 2 are rejoined with
                // "\n", giving 30 lines.
                String tmp = new StringBuilder(dest).append("@").insert(0, "@").toString();
                String[] strings2 = tmp.split("\n");
                String[] deleteStrings = dest.subSequence(dstart, dend).toString().split("\n");
                int charlen = deleteStrings.length;
                int canInputLen = lines - strings2.length + charlen;
                String[] strings = Arrays.copyOfRange(source.toString().split("\n", canInputLen + 1), 0, canInputLen);
                StringBuilder stringBuffer = new StringBuilder();
                if (strings.length > 0) {
                    stringBuffer.append(strings[0]);
                    for (int i = 1; i < strings.length; i++) {
                        stringBuffer.append("\n");
                        stringBuffer.append(strings[i]);
                    }
                }

                return stringBuffer.toString();
            }
        };
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(characters), inputFilter};
        chat_binding.etContent.setFilters(filters);
    }

    /** Static bridges that let ChatMainResultListener reach the private permission handlers. */
    public static void onCameraPermissionResult(ChatMainActivity activity, Map<String, Boolean> result) {
        activity.handleCameraPermissionResult(result);
    }

    public static void onAlbumPermissionResult(ChatMainActivity activity, Map<String, Boolean> result) {
        activity.handleAlbumPermissionResult(result);
    }

    public static void onVideoPermissionResult(ChatMainActivity activity, Map<String, Boolean> result) {
        activity.handleVideoPermissionResult(result);
    }

    // 拍照权限回调
    private void handleCameraPermissionResult(Map<String, Boolean> result) {
        if (PermissionUtils.verifyPermissions(result)) {
            // 跳转系统相机
            showCamera();
            return;
        }
        // 查看是否有权限被拒绝
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, PERMISSION_SHOWCAMERA)) {
            // 权限被拒绝，用户点拒绝（非勾选拒绝）
            onCameraDenied();
        } else {
            // 权限被拒绝，并且勾选不再询问
            onCameraNeverAskAgain();
        }
    }

    private void handleAlbumPermissionResult(Map<String, Boolean> result) {
        if (PermissionUtils.verifyPermissions(result)) {
            // 跳转系统相冊
            showAlbumWithPhoto();
            return;
        }
        // 查看是否有权限被拒绝
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, PERMISSION_SHOWALBUMWITHPHOTO)) {
            // 权限被拒绝，用户点拒绝（非勾选拒绝）
            onAlbumDenied();
        } else {
            // 权限被拒绝，并且勾选不再询问
            onAlbumNeverAskAgain();
        }
    }

    /**
     * Video picking checks the album permission set and reuses the album denial toasts.
     */
    private void handleVideoPermissionResult(Map<String, Boolean> result) {
        if (PermissionUtils.verifyPermissions(result)) {
            // 跳转系统相冊
            showAlbumWithVideo();
            return;
        }
        // 查看是否有权限被拒绝
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, PERMISSION_SHOWALBUMWITHPHOTO)) {
            // 权限被拒绝，用户点拒绝（非勾选拒绝）
            onAlbumDenied();
        } else {
            // 权限被拒绝，并且勾选不再询问
            onAlbumNeverAskAgain();
        }
    }

    // 相册无权限
    public void onAlbumDenied() {
        Toast.makeText(this, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
    }

    // 相册无权限，且勾选不再询问
    public void onAlbumNeverAskAgain() {
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT).show();
    }

    /**
     * Callback for FileCopyAsyncTask: posts the copied file's URL as an image message.
     */
    private static void sendImageMessage(Context context, String pathUrl) {
        EventBus.getDefault().post(new evSendMsg().setImageUrl(pathUrl));
    }

    /**
     * Reads the stored FCM token and UDID, then on a new thread polls every 100 ms, with no time
     * limit, until ASService runs, waits 100 ms more and posts evStartSession. The session token,
     * token and support code are read when the event is built, not when tryConnect is called. The
     * answer comes back as evStartSessionResult.
     */
    private void tryConnect() {
        String logTag = TAG;
        Log.d(logTag, "tryConnect");
        String token = SpUtil.instance(this).getString("FCM Registration Token");
        String uuid = SpUtil.instance(this).getString("UDID");
        new Thread(() -> {
            while (!ServiceUtils.isServiceRunning(getApplicationContext(), "com.pelsavio.landedor_sdk.service.ASService")) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    Log.e(logTag, "Error!On tryConnect get exception");
                    e.printStackTrace();
                }
            }
            try {
                Thread.sleep(100);
                EventBus.getDefault().post(
                        new evStartSession()
                                .setSessionToken(mSessionToken)
                                .setToken(mToken)
                                .setUuid(uuid)
                                .setFcmRegToken(token)
                                .setSupportCode(mSupportCode)
                );
            } catch (Exception e) {
                Log.e(logTag, "Error!On tryConnect get exception");
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Cancels notification id 200; called on every resume so that notification does not stay once
     * the chat is visible.
     */
    private void processExtraDataForOpenChat() {
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(200);
    }

    private void processScreenShot(String imageFilepath) {
        if(null != imageFilepath && imageFilepath.length() > 0) {
            new FileCopyAsyncTask(getApplicationContext(), ChatMainActivity::sendImageMessage).execute("file://" + imageFilepath, TAG);
        }
    }

    /**
     * Deletes every type 9 row from the database and the adapter. The loop runs from the end so
     * removing an entry does not shift the indices still to visit. Returns true when none existed
     * or removal succeeded, false on any exception.
     */
    private boolean removeRemoteDialog()
    {
        try {
            List<MsgEntry> dbRM = mRepository.getMsgsByType(9);
            if(dbRM.size() == 0) {
                return true;
            } else {
                mRepository.deleteMsgByType(9);
                List<MsgEntry> models = mAdapter.getData();
                for (int i = models.size() - 1; i >= 0; i--) {
                    if (models.get(i).getMessageType() == 9) {
                        mAdapter.remove(i);
                    }
                }
            }
        } catch (Exception e)
        {
            Log.e(TAG, "");
            return false;
        }
        return true;
    }

    /**
     * Same purge as removeRemoteDialog, with the adapter scan optional, followed by a stored
     * timeout note (type 7, sequence "0"). Returns true with nothing added when no prompt was
     * stored.
     */
    private boolean removeRemoteDialogShowTimeout(boolean removeFromAdapter)
    {
        try {
            List<MsgEntry> dbRM = mRepository.getMsgsByType(9);
            if(dbRM.size() == 0) {
                return true;
            } else {
                mRepository.deleteMsgByType(9);
                if(removeFromAdapter) {
                    List<MsgEntry> models = mAdapter.getData();
                    for (int i = models.size() - 1; i >= 0; i--) {
                        if (models.get(i).getMessageType() == 9) {
                            mAdapter.remove(i);
                        }
                    }
                }
                if(dbRM.size() >= 1) {
                    String mMsg = getString(R.string.remote_assistant_timeout);
                    updateUIMsg(mToken, AUTOMSG_DEFAULT_SEQ, mMsg, 7, true);
                }
            }
        } catch (Exception e)
        {
            Log.e(TAG, "");
            return false;
        }
        return true;
    }

    /**
     * Removes the entry one before qsPosition and returns the input to its disabled idle state
     * with the normal hint.
     */
    private void removeWhenOffline() {
        mAdapter.remove(qsPosition -1);
        chat_binding.etContent.setText(null);
        chat_binding.etContent.setHint(R.string.edittext_normal_placeholder);
        mUiHelper.configEnableStatus(false);
        chat_binding.chatAdd.setImageResource(R.drawable.btn_add_grey);
        updateMicImage();
        isListening = false;
    }

    /**
     * Wraps an analytics name with the stored sessionId (-1 if missing), product id, level and
     * site and posts it as evAnalytics.
     */
    final void sendGAEvent(String eventString) {
        Bundle params = new Bundle();
        params.putInt("sessionId", SpUtil.instance(getApplicationContext()).getInt("sessionId", -1));
        params.putString("pid", TmmsInteractor.getProductID());
        params.putString("level", TmmsInteractor.getLevel());
        params.putString("site", TmmsInteractor.getSupportSite());
        EventBus.getDefault().post(new evAnalytics(eventString, params));
    }

    /**
     * While not listening, non-empty text shows send and hides mic; empty text does the reverse.
     * While listening the buttons are left alone so the mic stays available to stop.
     */
    private void setMicAndSendButtonStatus() {
        String inputText = chat_binding.etContent.getText().toString();
        if (!isListening) {
            if (inputText.length() > 0) {
                chat_binding.chatMic.setVisibility(View.GONE);
                chat_binding.chatEnter.setVisibility(View.VISIBLE);
            } else {
                chat_binding.chatMic.setVisibility(View.VISIBLE);
                chat_binding.chatEnter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lets other components set the result URL that evConfirmPermission events carry.
     */
    public static void setResultRAUrl(String r) {
        mResultRAUrl = r;
    }

    /**
     * Sends the field text when input is enabled (free-text question), otherwise the stored
     * mQuestion; then enables input and collapses keyboard and panel.
     */
    private void startSendQuestion() {
        if (chat_binding.etContent.isEnabled()) {
            sendMessage(chat_binding.etContent.getText().toString());
        } else {
            sendMessage(mQuestion);
        }
        mUiHelper.configEnableStatus(true);
        mUiHelper.hideBottomLayout(false);
        mUiHelper.hideSoftInput();
        chat_binding.etContent.clearFocus();
        chat_binding.etContent.setHint(getString(R.string.edittext_normal_placeholder));

    }


    /**
     * Warning toast near the bottom, shared by every offline check.
     */
    private void toastNoNetwork() {
        View toastRoot = View.inflate(this, R.layout.toast_custom_view, null);
        ImageView img = toastRoot.findViewById(R.id.toast_image);
        img.setImageResource(R.drawable.ic_toast_warning);
        ToastUtils.make()
                .setGravity(Gravity.BOTTOM, 0, 260)
                .show(toastRoot, getString(R.string.no_network_connection));
    }

    /**
     * Mic enabled and permission granted: listening icon or idle icon (idle also re-syncs mic and
     * send). Otherwise the result depends on whether input is enabled and whether a rationale is
     * due; a due rationale hides the mic and shows send.
     */
    private void updateMicImage() {
        if (chat_binding.chatMic.isEnabled() && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(ChatMainActivity.this, Manifest.permission.RECORD_AUDIO)) {
            if (isListening) {
                chat_binding.chatMic.setImageResource(R.drawable.ic_mic_listening);
            } else {
                chat_binding.chatMic.setImageResource(R.drawable.ic_mic_enable);
                setMicAndSendButtonStatus();
            }
        } else
        {
            if(chat_binding.etContent.isEnabled())
            {
               if(!ActivityCompat.shouldShowRequestPermissionRationale(ChatMainActivity.this, Manifest.permission.RECORD_AUDIO))
               {
                   chat_binding.chatMic.setImageResource(R.drawable.ic_mic_enable);
               } else {
                   chat_binding.chatMic.setImageResource(R.drawable.ic_mic_disable);
                   chat_binding.chatMic.setVisibility(View.GONE);
                   chat_binding.chatEnter.setVisibility(View.VISIBLE);
               }
            } else {
                chat_binding.chatMic.setImageResource(R.drawable.ic_mic_disable);
                if(ActivityCompat.shouldShowRequestPermissionRationale(ChatMainActivity.this, Manifest.permission.RECORD_AUDIO))
                {
                    chat_binding.chatMic.setVisibility(View.GONE);
                    chat_binding.chatEnter.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Scans newest first and marks text, image and video entries (types 1, 3, 5) still at state 0
     * as 2. updateUISentState locates rows by sequence, so with duplicate sequences it updates the
     * newest matching row. Called from onDestroy before the repository is dropped.
     */
    private void updateUnsentMsgState() {
        synchronized (mMessageList) {
            final ListIterator<MsgEntry> iter = mMessageList.listIterator(mMessageList.size());
            while (iter.hasPrevious()) {
                MsgEntry msg = iter.previous();
                int type = msg.getMessageType();

                if ((type == 1
                        || type == 3
                        || type == 5)
                        && msg.getIsSent() == 0) {
                    updateUISentState(msg.getSequence(), 2);
                }
            }
        }
    }

    /**
     * On the production server with the JA site the context is forced to the "JA" locale;
     * otherwise the system locale is kept.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        boolean shouldAutoSelectLanguage = TmmsInteractor.isProdServer() && TmmsInteractor.isJASite();
        super.attachBaseContext(shouldAutoSelectLanguage ? LanguageUtil.attachBaseContext(newBase, "JA") : newBase);
    }

    /**
     * Registers on EventBus first. A sticky evTerminateByTSEW can be delivered during
     * registration, before onCreate ends, which is why that handler waits for mIsActivityCreate.
     * The adapter wraps mMessageList already filled by initData.
     */
    public void initContent() {
        EventBus.getDefault().register(this);
        mIsEventBusCreate.set(true);
        mAdapter = new ChatAdapter(this, mMessageList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        chat_binding.rvChatList.setLayoutManager(mLayoutManager);

        // Returning true reuses the same ViewHolder for change animations instead of cross-fading
        // a second copy, so notifyDataSetChanged on each keystroke redraws rows in place.
        chat_binding.rvChatList.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        });

        chat_binding.rvChatList.setAdapter(mAdapter);

        // 顶部hello 消息框设置
        View topView = View.inflate(this, R.layout.chat_hello_header, null);
        // The header takes an adapter position, which is why list-position arithmetic subtracts
        // getHeaderLayoutCount.
        mAdapter.addHeaderView(topView);


        // swipe to refresh设置
        chat_binding.swipeChat.setOnRefreshListener(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Clears DISPLAY_SHOW_TITLE so the toolbar shows no title.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        Button backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // initChatUi needs the adapter created above; initSpeechToText comes after because
        // initChatUi's icon updates do not use the recognizer.
        initChatUi();

        initSpeechToText();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String logTag = TAG;
        Log.d(logTag, "onActivityResult");
        Log.d(logTag, "requestCode = " + requestCode);
        switch (requestCode) {
            case REQUEST_TAKE_GALLERY_PHOTO: {
                if (resultCode == Activity.RESULT_OK) {

                    // Takes a persistable read grant (valid for ACTION_OPEN_DOCUMENT results) so
                    // the URI stays readable after this activity finishes.
                    Uri uri = data.getData();
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    EventBus.getDefault().post(new evSendMsg().setImageUrl(uri.toString()));
                }
            }
            break;
            case REQUEST_CAMERA: {
                if (resultCode == Activity.RESULT_OK) {

                    // Sends the MediaStore URI on Android Q and later, the file path otherwise,
                    // matching the target showCamera chose.
                    if (isAndroidQ) {
                        EventBus.getDefault().post(new evSendMsg().setImageUrl(mCameraUri.toString()));

                    } else {
                        EventBus.getDefault().post(new evSendMsg().setImageUrl(mCameraImagePath));
                    }
                }
            }
            break;
            case REQUEST_TAKE_GALLERY_VIDEO: {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // Size stays -1 if the descriptor cannot be opened or read, and -1 is rejected
                    // like an oversized file. A 150 MB video (157,286,400 bytes) exceeds
                    // 104,857,600 and gets the oversized dialog.
                    long size = -1;
                    try
                    {
                        ParcelFileDescriptor desc = getContentResolver().openFileDescriptor(uri, "r");
                        size =  desc.getStatSize();
                        desc.close();
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, e.toString());
                    }
                    Log.d(TAG, "video file size = " + size);
                    if(size > VIDEO_MAX_SIZE || size < 0)
                    {
                        EventBus.getDefault().post(new evFailedDialog()
                                .setTitle(getString(R.string.video_oversized_title))
                                .setContent(getString(R.string.video_oversized_content))
                                .setConfirm(getString(R.string.video_oversized_confirm))
                        );
                    }
                    else
                    {
                        EventBus.getDefault().post(new evSendMsg().setVideoUrl(uri.toString()));
                    }
                }
            }
            break;
            case REQUEST_MEDIA_PROJECTION:
                // On grant the result is handed to ScreenShotUtil and marked applied. With no
                // capture job pending, the accepted prompt is confirmed with mPermissionSeq and a
                // screenshot event is sent without a capture; with one pending, needTakeScreen is
                // true.
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(logTag, "get capture permission success!");
                    ScreenShotUtil.getInstance().onAcquirePermitResult(requestCode, resultCode, data);
                    Intent service = new Intent(getApplicationContext(), ASService.class);
                    service.putExtra("code", resultCode);
                    service.putExtra("data", data);
                    ScreenShotUtil.getInstance().setIsPermissionApply(true);
                    if(!ScreenShotUtil.getInstance().getIsCaptureJobPending()) {
                        EventBus.getDefault().post(new evConfirmPermission().setIsAgress("true").setResultUrl(mResultRAUrl).setSeq(mPermissionSeq));

                        EventBus.getDefault().post(new evTakeScreenshot().setGranted(true).setSeq(mSeq).setResultUrl(mResultUrl).setNeedTakeScreen(false));
                    } else {
                        EventBus.getDefault().post(new evTakeScreenshot().setGranted(true).setSeq(mSeq).setResultUrl(mResultUrl).setNeedTakeScreen(true));
                    }

                } else {
                    Log.d(logTag, "get capture permission failed!");
                    ToastUtil.showTmmsStyleToast(ChatMainActivity.this,
                            R.drawable.toast_icon,
                            ChatMainActivity.this.getString(R.string.remote_assistance_decline_hint),
                            Toast.LENGTH_LONG);
                    EventBus.getDefault().post(new evConfirmPermission().setIsAgress("false").setResultUrl(mResultRAUrl).setSeq(mPermissionSeq));
                }
                break;
        }
    }

    public void onCameraDenied() {
        Toast.makeText(this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
    }

    public void onCameraNeverAskAgain() {
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT).show();
    }

    /**
     * Order matters: the binding must exist before any view access; the launchers are registered
     * before the activity starts, as the Activity Result API requires; tokens load before
     * initData/initContent; mIsActivityCreate is set only once the list, adapter and service start
     * are done.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chat_binding = ActivityChatMainBinding.inflate(getLayoutInflater());
        setContentView(chat_binding.getRoot());
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ChatMainResultListener(this, 0));
        albumPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ChatMainResultListener(this, 1));
        videoPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ChatMainResultListener(this, 2));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } catch (Throwable x) {
            }
        }
        // A restored instance takes its tokens from the saved bundle, a fresh one from
        // preferences.
        if (savedInstanceState != null) {
            mSessionToken = savedInstanceState.getString("sessionToken");
            mToken = savedInstanceState.getString("token");
        } else {
            Log.d(TAG, "onCreate Load token from preference");
            mSessionToken = SpUtil.instance(this).getString("sessionToken");
            mToken = SpUtil.instance(this).getString("token");
        }

        mRepository = new MsgRepository(this.getApplication());
        initData();
        initContent();

        // A running service is started again with "Mode" = "Reenter"; otherwise it starts plain.
        if (!ServiceUtils.isServiceRunning(getApplicationContext(), "com.pelsavio.landedor_sdk.service.ASService")) {
            startService(new Intent(this.getApplicationContext(), ASService.class));
        } else {
            Intent startIntent = new Intent(this.getApplicationContext(), ASService.class)
                    .putExtra("Mode", "Reenter");
            startService(startIntent);
        }
        mIsActivityCreate.set(true);

        // A screenshot path passed by the launching intent is sent as an image once the screen is
        // set up.
        String imageFilepath = getIntent().getStringExtra("filePath");
        Log.d(TAG, "onCreate imageFilepath = " + imageFilepath);
        processScreenShot(imageFilepath);
        ScreenShotUtil.getInstance().setHostActivity(this);

        // Album, camera and video entries open their picker directly when permissions are held,
        // otherwise they launch the matching permission request whose result opens the picker.
        LinearLayout rlAlbum = findViewById(R.id.rlAlbum);
        rlAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtils.hasSelfPermissions(ChatMainActivity.this, PERMISSION_SHOWALBUMWITHPHOTO)) {
                    showAlbumWithPhoto();
                } else {
                    albumPermissionLauncher.launch(PERMISSION_SHOWALBUMWITHPHOTO);
                }
            }
        });

        LinearLayout rlCamera = findViewById(R.id.rlCamera);
        rlCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtils.hasSelfPermissions(ChatMainActivity.this, PERMISSION_SHOWCAMERA)) {
                    showCamera();
                } else {
                    cameraPermissionLauncher.launch(PERMISSION_SHOWCAMERA);
                }
            }
        });

        LinearLayout rlVideo = findViewById(R.id.rlVideo);
        rlVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtils.hasSelfPermissions(ChatMainActivity.this, PERMISSION_SHOWALBUMWITHPHOTO)) {
                    showAlbumWithVideo();
                } else {
                    videoPermissionLauncher.launch(PERMISSION_SHOWALBUMWITHPHOTO);
                }
            }
        });
        LinearLayout rlAudio = findViewById(R.id.rlAudio);
        rlAudio.setOnClickListener(new AudioClickListener(this));
    }

    /**
     * Releases the recognizer, clears the static flags and unregisters. The service and repository
     * outlive the activity only while a token is kept.
     */
    @Override
    public void onDestroy() {
        String logTag = TAG;
        Log.d(logTag, "onDestroy");
        super.onDestroy();
        speechRecognizer.destroy();
        mIsActivityCreate.set(false);
        mIsEventBusCreate.set(false);
        // The service is stopped only when no session token is kept
        Log.d(logTag, "mToken set: " + !TextUtils.isEmpty(mToken) + ";");
        EventBus.getDefault().unregister(this);

        if (mToken == null || mToken.equals("")) {
            Log.d(logTag, "Do stopService");
            // Runs before mRepository is nulled, because marking unsent rows writes them back
            // through the repository.
            updateUnsentMsgState();
            stopService(new Intent(this, ASService.class));

            mRepository = null;
        }

        // Detaches this instance from ScreenShotUtil so it is not used after destruction.
        ScreenShotUtil.getInstance().setHostActivity(null);
        chat_binding = null;
    }

    /**
     * Sticky and async, so it runs on a background thread and may arrive during registration. The
     * sticky copy is removed first so a later instance does not receive it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(evTerminateByTSEW event) {
        final int terminateReason = event.getTerminateReason();
        EventBus.getDefault().removeStickyEvent(evTerminateByTSEW.class);
        final TextView dcbtn = findViewById(R.id.disconnect_btn);
        final TextView dcbar = findViewById(R.id.remote_assist_bar);
        int j = 0;
        // Polls every 100 ms until onCreate has finished, giving up after 150 tries (about 15 s).
        // An interrupted sleep does not count as a try.
        while(true) {
            if(mIsActivityCreate.get()) {
                break;
            }
            try {
                Thread.sleep(100);
                j++;
                if(j >= 150) {
                    Log.e(TAG, "Too long at evTerminateByTSEW sleep stage, abandon!");
                    return;
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception at evTerminateByTSEW sleep stage.");
            }
        }

        // UI changes run on the main thread: session fields and the stored remote flag are reset,
        // the foreground notification is turned off and input is disabled.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onEventMainThread evTerminateByTSEW");
                mToken = null;
                mSessionToken = null;
                mIsSessionStarted = false;
                hasSentMsgBefore = false;
                SpUtil.instance(ChatMainActivity.this).putBoolean("remoteConnected", false);
                dcbtn.setVisibility(View.INVISIBLE);
                dcbar.setVisibility(View.GONE);

                EventBus.getDefault().post(new evForegroundNotify(false));

                chat_binding.etContent.setText(null);
                mUiHelper.configEnableStatus(false);
                chat_binding.chatAdd.setImageResource(R.drawable.btn_add_grey);
                isListening = false;
                updateMicImage();

                // Reason 0 opens the feedback dialog; any other reason adds the
                // disconnected-by-support text and a type 10 entry. mToken is already null here,
                // so both are stored with a null token.
                if (terminateReason == 0) {
                    showFeedbackDialog();

                    return;
                }

                String msg = getString(R.string.disconnect_by_support);
                updateUIMsg(mToken, AUTOMSG_DEFAULT_SEQ, msg, 2, true);
                updateUIMsg(mToken, AUTOMSG_DEFAULT_SEQ, "", 10, true);
            }
        });
    }

    // 接收网络变化消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(evNetworkConnected event) {
        String logTag = TAG;
        Log.d(logTag, "onEventMainThread evNetworkConnected");

        if (NetworkUtil.getConnectionStatus(this) != 0) {
            if (!mIsSessionStarted && !TextUtils.isEmpty(mSessionToken) && !TextUtils.isEmpty(mToken)) {
                Log.d(logTag, "onEventMainThread evNetworkConnected, tryConnect();");
                tryConnect();
                return;
            }

            String levelInfo = TmmsInteractor.getLevel();
            if (levelInfo.toLowerCase().contains("premium")) {
                Log.d(logTag, "onEventMainThread evNetworkConnected, premium User");
                String msg = SpUtil.instance(this).getString("welcome_msg", getString(R.string.chat_wait_msg));
                updateUIMsg(mToken, AUTOMSG_DEFAULT_SEQ, msg, 2, false);
                updateUIMsg(mToken, AUTOMSG_DEFAULT_SEQ, "", 8, false);
            } else {
                Log.d(logTag, "onEventMainThread evNetworkConnected, non-premium user");
                updateUIMsg(mToken, AUTOMSG_DEFAULT_SEQ, getString(R.string.start_questions_non_premium), 13, false);
            }
        } else {
            toastNoNetwork();
        }
    }

    /**
     * Stores the new intent so later getIntent calls see it, then sends its screenshot path, if
     * any.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        String imageFilepath = intent.getStringExtra("filePath");
        Log.d(TAG, "onNewIntent imageFilepath = " + imageFilepath);
        processScreenShot(imageFilepath);
    }

    /**
     * Marks the screen as not in front and asks the interact handler, when present, to clear its
     * messages.
     */
    @Override
    public void onPause() {
        super.onPause();
        mIsActivityFront.set(false);
        LandeDorInteractHandler eruh = LandeDorManager.getInstance().getInteractHandler();
        if (eruh != null) {
            eruh.onClearMessge();
        }
    }

    /**
     * No history is loaded; the refresh indicator is only stopped.
     */
    @Override
    public void onRefresh() {
        chat_binding.swipeChat.setRefreshing(false);
    }

    /**
     * Handles only the microphone request with a non-empty answer: logs grant or denial, and on
     * denial replaces the mic with the send button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == RecordAudioRequestCode && grantResults.length > 0)
        {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                sendGAEvent("EV_VoiceToText_Premission_Granted_Yes");
            }
            else
            {
                sendGAEvent("EV_VoiceToText_Premission_Granted_No");
                chat_binding.chatMic.setVisibility(View.GONE);
                chat_binding.chatEnter.setVisibility(View.VISIBLE);
            }

            updateMicImage();
        }
    }

    /**
     * Clears the chat notification before marking the screen as in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        processExtraDataForOpenChat();
        mIsActivityFront.set(true);
    }

    @Override
    public void onStart() {
        super.onStart();
     }

    @Override
    public void onStop() {
        super.onStop();
      }

    /**
     * Sends a chat message; before a session exists, the message is shown locally,
     * a connection is started and the message is sent silently after a delay.
     *
     * @param msg the message text
     */
    public void sendMessage(final String msg) {
        // The echo row uses sequence "-1" and is stored. The delayed silent send is posted whether
        // or not the connection succeeds, 5000 ms later. Both paths clear the input field.
        if (!hasSentMsgBefore && !mIsSessionStarted) {
            updateUIMsg(mToken, INITIAL_CONNECT_SEQ, msg, 1, true);
            tryConnect();
            waitForSendMsg = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new evSendMsg().setMsg(msg).setSilentMode(true));
                    waitForSendMsg = false;
                }
            }, 5000);
            hasSentMsgBefore = true;
        } else {
            EventBus.getDefault().post(new evSendMsg().setMsg(msg));
        }
        chat_binding.etContent.setText("");
    }

    /**
     * ACTION_OPEN_DOCUMENT is used so the returned URI accepts the persistable grant taken in
     * onActivityResult.
     */
    public void showAlbumWithPhoto() {
        Intent intent;
        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_TAKE_GALLERY_PHOTO);
    }

    public void showAlbumWithVideo() {
        Intent intent;
        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_TAKE_GALLERY_VIDEO);
    }

    public void showCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = null;
        if (isAndroidQ) {
            // 适配android 10
            uri = createImageUri();
        } else {
            File imageFile = null;
            try {
                imageFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (imageFile != null) {
                mCameraImagePath = imageFile.getAbsolutePath();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //通过FileProvider创建一个content类型的Uri
                    uri = FileProvider.getUriForFile(this, getPackageName() + ".landedor_sdk.provider", imageFile);
                } else {
                    uri = Uri.fromFile(imageFile);
                }
            }
        }
        mCameraUri = uri;
        if (uri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }


    /**
     * Send stays disabled until a star is selected. Selection is exclusive, not cumulative:
     * tapping star index 2 gives rating 3 and the "ok" label; tapping it again deselects it, sets
     * rating 0 and disables send.
     */
    public void showFeedbackDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View viewDialog = getLayoutInflater().inflate(R.layout.feedback_dialog_view, null);

        builder.setView(viewDialog);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        final Button btn_send = viewDialog.findViewById(R.id.feedback_send_btn);
        btn_send.setEnabled(false);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts evFeedback with an empty sequence and the trimmed comment, then appends
                // the thanks text, the disconnected-by-support text and a type 10 entry.
                EditText contentView = viewDialog.findViewById(R.id.feedback_content);
                mRatingContent = contentView.getText();

                HashMap<String, String> html = new HashMap<String, String>();
                html.put("rating", Integer.toString(mRating));

                EventBus.getDefault().post(new evFeedback().setSeq("").setRating(Integer.toString(mRating)).setComment(mRatingContent.toString().trim()));
                String thanks = getString(R.string.thanks_feedback);
                // Fallback used only for a rating outside 1 to 5.
                String wording_back = thanks + "OK";

                switch (mRating)
                {
                    case 5:
                        wording_back = thanks + getString(R.string.feedback_great);
                        break;
                    case 4:
                        wording_back = thanks + getString(R.string.feedback_good);
                        break;
                    case 3:
                        wording_back = thanks + getString(R.string.feedback_ok);
                        break;
                    case 2:
                        wording_back = thanks + getString(R.string.feedback_bad);
                        break;
                    case 1:
                        wording_back = thanks + getString(R.string.feedback_very_bad);
                        break;
                }
                String mMsg = getString(R.string.disconnect_by_support);
                updateUIMsg(mToken, AUTOMSG_DEFAULT_SEQ, wording_back, 2, true);
                updateUIMsg(mToken, AUTOMSG_DEFAULT_SEQ, mMsg, 2, true);
                updateUIMsg(mToken, AUTOMSG_DEFAULT_SEQ, "", 10, true);
                dialog.dismiss();
            }
        });

        // Buttons are looked up by tags "star0" to "star4"; index i maps to rating i + 1.
        for(int i = 0; i < 5; i++)
        {
            ImageButton imgBtn = viewDialog.findViewWithTag("star" + i);
            stars.add(i, imgBtn);
            final int idx = i;
            imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageButton grade_num = imgBtn;
                    TextView textView = dialog.findViewById(R.id.feedback_selected_text);
                    final LinearLayout ll_feedback_text = viewDialog.findViewById(R.id.ll_feedback_text);
                    // Selecting a star hides the prompt row and shows the coloured label;
                    // deselecting does the reverse.
                    grade_num.setSelected(!grade_num.isSelected());
                    ll_feedback_text.setVisibility(grade_num.isSelected() ? View.INVISIBLE : View.VISIBLE);
                    textView.setVisibility(grade_num.isSelected() ? View.VISIBLE : View.INVISIBLE);
                    switch (idx)
                    {
                        case 0:
                            textView.setText(getString(R.string.feedback_very_bad) + "!");
                            textView.setTextColor(getResources().getColor(R.color.feedbackVeryBadColor));
                            break;
                        case 1:
                            textView.setText(getString(R.string.feedback_bad) + "!");
                            textView.setTextColor(getResources().getColor(R.color.feedbackBadColor));
                            break;
                        case 2:
                            textView.setText(getString(R.string.feedback_ok) + "!");
                            textView.setTextColor(getResources().getColor(R.color.feedbackOkColor));
                            break;
                        case 3:
                            textView.setText(getString(R.string.feedback_good) + "!");
                            textView.setTextColor(getResources().getColor(R.color.feedbackGoodColor));
                            break;
                        case 4:
                            textView.setText(getString(R.string.feedback_great) + "!");
                            textView.setTextColor(getResources().getColor(R.color.feedbackGreatColor));
                            break;
                    }

                    btn_send.setEnabled(grade_num.isSelected());

                    for(int i = 0 ; i < 5; i++)
                    {
                        if(idx != i)
                        {
                            stars.get(i).setSelected(false);
                        }
                    }
                    mRating = grade_num.isSelected() ? idx+1 : 0;
                }
            });
        }
        dialog.show();
    }

    public void updateUIMedia(String token, final String pathUrl, final int msgType, boolean saveDb) {
        final String modifyUrl;
        if (!TextUtils.isEmpty(pathUrl)) {
            if(pathUrl.startsWith("/")) {
                modifyUrl = "file://" + pathUrl;
            } else {
                modifyUrl = pathUrl;
            }
        } else {
            modifyUrl = pathUrl;
        }
        final MsgEntry newModel = new MsgEntry();
        newModel.setToken(token);
        newModel.setDate(System.currentTimeMillis());
        newModel.setMessageType(msgType);
        if (!TextUtils.isEmpty(pathUrl)) {
            newModel.setImageUrl(modifyUrl);
        }
        if (!TextUtils.isEmpty(pathUrl)) {
            newModel.setVideoUrl(modifyUrl);
        }
        if (saveDb) {
            mRepository.insert(newModel);
        }
        mAdapter.addData(newModel);
        chat_binding.rvChatList.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    /**
     * Adding a type 9 prompt first removes every earlier one from database and list, so a new
     * prompt replaces the old.
     */
    public void updateUIMsg(String token, String seq, final String msg, final int msgType, boolean saveDb) {
        if (msgType == 9) {
            removeRemoteDialog();
        }

        final MsgEntry newModel = new MsgEntry();
        newModel.setSequence(seq);
        newModel.setToken(token);
        newModel.setDate(System.currentTimeMillis());
        newModel.setMessageType(msgType);
        newModel.setMessageText(msg);
        if (saveDb) {
            mRepository.insert(newModel);
        }

        mAdapter.addData(newModel);
        chat_binding.rvChatList.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    /**
     * Adds straight to the shared list instead of through the adapter, so the refresh is a full
     * notifyDataSetChanged, posted 100 ms later along with the scroll.
     */
    public void updateUIMsgWithModel(MsgEntry msgEntry, boolean saveDb) {
        mMessageList.add(msgEntry);
        final MsgEntry newModel = msgEntry;
        if (saveDb) {
            mRepository.insert(newModel);
        }
        chat_binding.rvChatList.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                chat_binding.rvChatList.scrollToPosition(mAdapter.getItemCount() - 1);
            }
        }, 100);
    }

    /**
     * Searches newest first and updates only the first row with that sequence, writes it back
     * through the repository and refreshes the list. Status values used in this class: 0 while
     * resending, 1 sent, 2 failed.
     */
    public void updateUISentState(String sequence, int status) {
        synchronized (mMessageList) {
            final ListIterator<MsgEntry> iter = mMessageList.listIterator(mMessageList.size());
            while (iter.hasPrevious()) {
                MsgEntry msg = iter.previous();
                String current_seq = msg.getSequence();

                if (current_seq.equals(sequence)) {
                    msg.setIsSent(status);
                    mRepository.insert(msg);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    // 监听是否启动成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(evStartSessionResult event) {
        String logTag = TAG;
        Log.d(logTag, "onEventMainThread evStartSessionResult");
        if (!event.isSuccess()) {
            mIsSessionStarted = false;
            hasSentMsgBefore = false;
            final String reason = event.getReason();
            if (!TextUtils.isEmpty(reason)) {
                if (!TextUtils.equals("-100", reason)) {
                    View toastRoot = View.inflate(this, R.layout.toast_custom_view, null);
                    ImageView img = toastRoot.findViewById(R.id.toast_image);
                    img.setImageResource(R.drawable.ic_toast_warning);
                    ToastUtils.make()
                            .setGravity(Gravity.BOTTOM, 0, 260)
                            .show(toastRoot, event.getReason());
                }

                if (TextUtils.equals(event.getReason(), getString(R.string.connect_error_already_closed))) {
                    Log.d(logTag, "mToken reseted");
                    mToken = null;
                    mSessionToken = null;
                } else if (TextUtils.equals("-100", reason)) {
                    mToken = null;
                    mSessionToken = null;
                    mSupportCode = null;
                    mAdapter.notifySupportCodeError();
                } else {
                    updateUISentState(INITIAL_CONNECT_SEQ, 2);
                }
            }
        } else {
            // Success stores the new tokens and marks the "-1" message sent; a restored session
            // also re-enables input.
            mIsSessionStarted = true;
            mToken = event.getToken();
            mSessionToken = event.getSessionToken();
            Log.d(logTag, "onEventMainThread mSessionToken set = " + !TextUtils.isEmpty(mSessionToken));
            Log.d(logTag, "onEventMainThread mToken set = " + !TextUtils.isEmpty(mToken));
            Log.d(logTag, "onEventMainThread isRestored = " +event.isRestored());
            updateUISentState(INITIAL_CONNECT_SEQ, 1);

            if(event.isRestored()) {
                mUiHelper.configEnableStatus(true);
                isListening = false;
                updateMicImage();
            }

            chat_binding.chatAdd.setImageResource(R.drawable.btn_add);

            TextView view = findViewById(R.id.disconnect_btn);
            view.setVisibility(View.VISIBLE);

            isListening = false;
            updateMicImage();
            // A token equal to the support code means the session came from a support-code entry:
            // that entry is removed and a question built from the code is sent.
            if (TextUtils.equals(mToken, mSupportCode)) {
                mSupportCode = null;
                mQuestion = getString(R.string.my_support_code, mToken);
                mAdapter.remove(qsPosition);
                startSendQuestion();
            }
        }
    }

    /**
     * Stores the result URL, then appends the notification text and the type 9 prompt, both with
     * the request's sequence; accepting the prompt reuses that sequence.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(evRequestPermission event) {
        Log.d(TAG, "onEventMainThread evRequestPermission");
        mResultRAUrl = event.getUrl();
        updateUIMsg(mToken, event.getSeq(), getString(R.string.remote_assistance_msg_notification), 2, true);
        updateUIMsg(mToken, event.getSeq(), "", 9, true);
    }

    // 监听接收到消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(evRecvMsg event) {
        Log.d(TAG, "onEventMainThread evRecvMsg");
        if (!TextUtils.isEmpty(event.getImageUrl())) {
            updateUIMedia(mToken, event.getImageUrl(), event.getMsgType(), true);
        } else if (!TextUtils.isEmpty(event.getVideoUrl())) {
            updateUIMedia(mToken, event.getVideoUrl(), event.getMsgType(), true);
        } else if (!TextUtils.isEmpty(event.getMsg())) {
            String mMsg = event.getMsg();

            updateUIMsg(mToken, AUTOMSG_DEFAULT_SEQ, mMsg, event.getMsgType(), true);
        }
    }

    /**
     * Shows the event's title, content and button text; back cancels it but touches outside do
     * not.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(evFailedDialog event) {
        Log.d(TAG, "onEventMainThread evFailedDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View viewDialog = getLayoutInflater().inflate(R.layout.failed_dailog_view, null);
        TextView titleView = viewDialog.findViewById(R.id.dialog_title);
        titleView.setText(event.getTitle());
        TextView contentView = viewDialog.findViewById(R.id.dialog_content);
        contentView.setText(event.getContent());
        builder.setView(viewDialog);
        final AlertDialog failedDialog = builder.create();
        failedDialog.setCancelable(true);
        failedDialog.setCanceledOnTouchOutside(false);
        Button btnClose = viewDialog.findViewById(R.id.failed_close);
        btnClose.setText(event.getConfirm());

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failedDialog.dismiss();
            }
        });
        failedDialog.show();
    }

    /**
     * With a session token kept input is re-enabled; otherwise the pending question entry is
     * removed and input is reset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(evUnderMaintenance e) {
        Log.d(TAG, "onEventMainThread evUnderMaintenance");
        if (mSessionToken != null && !mSessionToken.isEmpty()) {
            mUiHelper.configEnableStatus(true);
        } else {
            removeWhenOffline();
        }
    }

    /**
     * Off duty is handled like maintenance; on duty sends the pending question.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(evOffDutyCheck event) {
        Log.d(TAG, "onEventMainThread evOffDutyCheck: " + event.isOffDuty());
        if (event.isOffDuty()) {
            if (mSessionToken != null && !mSessionToken.isEmpty()) {
                mUiHelper.configEnableStatus(true);
            } else {
                removeWhenOffline();
            }
        } else {
            startSendQuestion();
        }
    }

    /**
     * Each event schedules its own hide 2000 ms later, so events at 0 and 1500 ms hide the
     * indicator at 2000 ms and again at 3500 ms.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(evSupportIsTyping event) {
        Log.d(TAG, "onEventMainThread evSupportIsTyping");
        chat_binding.tvTyping.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                chat_binding.tvTyping.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * Messages posted as MsgEntry objects are logged as JSON, stored and added to the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEntry event) {
        Log.d(TAG, "onEventMainThread MessageModel : " + new Gson().toJson(event).toString());
        updateUIMsgWithModel(event, true);
    }

    /**
     * Updates the button text and bar, the foreground notification and the stored
     * "remoteConnected" flag, then adds a type 7 status note and publishes session status 8 when
     * connected or 6 when disconnected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(evRemoteStateChanged event) {
        String logTag = TAG;
        Log.d(logTag, "onEventMainThread evRemoteStateChanged");
        boolean isConnected = event.getConnected();
        TextView dcbtn = findViewById(R.id.disconnect_btn);
        TextView dcbar = findViewById(R.id.remote_assist_bar);
        if (isConnected) {
            dcbtn.setText(R.string.session_disconnect);
            dcbar.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new evForegroundNotify(true));
        } else {
            dcbtn.setText(R.string.end_chat);
            dcbar.setVisibility(View.GONE);
            EventBus.getDefault().post(new evForegroundNotify(false));
        }
        SpUtil.instance(this).putBoolean("remoteConnected", isConnected);

        if (isConnected) {
            updateUIMsg(mToken, AUTOMSG_DEFAULT_SEQ, getString(R.string.remote_assistance_connected), 7, true);
            TmmsInteractor.setSessionStatus(8);
            EventBus.getDefault().post(new evSessionStatusChange(mToken,8));
            Log.i(logTag, "evSessionStatusChange 8");
        } else {
            updateUIMsg(mToken, AUTOMSG_DEFAULT_SEQ, getString(R.string.remote_assistance_disconnected), 7, true);
            TmmsInteractor.setSessionStatus(6);
            EventBus.getDefault().post(new evSessionStatusChange(mToken,6));
            Log.i(logTag, "evSessionStatusChange 6");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(evTerminateSessionResult event) {
        final TextView dcbtn = findViewById(R.id.disconnect_btn);
        final TextView dcbar = findViewById(R.id.remote_assist_bar);
        // The sticky copy is cleared first; then the handler stops unless the activity is at least
        // CREATED, so a destroyed instance makes no UI changes.
        EventBus.getDefault().removeStickyEvent(evTerminateSessionResult.class);

        if(!((LifecycleRegistry)this.getLifecycle()).getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            return;
        }
        mToken = null;
        mSessionToken = null;
        mIsSessionStarted = false;
        hasSentMsgBefore = false;
        SpUtil.instance(this).putBoolean("remoteConnected", false);
        dcbtn.setVisibility(View.INVISIBLE);
        dcbar.setVisibility(View.GONE);


        chat_binding.etContent.setText(null);
        mUiHelper.configEnableStatus(false);
        chat_binding.chatAdd.setImageResource(R.drawable.btn_add_grey);
        isListening = false;
        updateMicImage();

        // Farewell text and a type 10 entry, stored with the now-null token.
        String thanks = getString(R.string.farewell);
        updateUIMsg(mToken, AUTOMSG_DEFAULT_SEQ, thanks, 2, true);
        updateUIMsg(mToken, AUTOMSG_DEFAULT_SEQ, "", 10, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(evShowInfo event) {
        Gson gson = new Gson();
        Log.d(TAG, "onEventMainThread evShowTips event = " + gson.toJson(event).toString());
        String mTips = event.getDesc();
        String mError = event.getDetail();
        String mDetail = null;
        int msgType = 2;
        // OK maps to status 1, any other type to 2 and a generic send-failure dialog. The row is
        // updated only when the event carries a sequence.
        if (event.getType() == evShowInfo.InfoType.OK) {
            msgType = 1;
        } else {
            if (mTips == null)
                mTips = getString(R.string.chat_tips_fail);
            if (mError != null)
                mDetail = getString(R.string.chat_tips_error) + mError;
            // Display a failure dialog when any error returned after sent a message
            EventBus.getDefault().post(new evFailedDialog()
                    .setTitle(getString(R.string.send_error_title))
                    .setContent(getString(R.string.send_error_content))
                    .setConfirm(getString(R.string.send_error_confirm))
            );
        }
        String seq = event.getSeq();
        if (!TextUtils.isEmpty(seq)) {
            updateUISentState(seq, msgType);
        }
    }

    /**
     * Drops the timed-out prompt from database and list and adds the timeout note.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(evRequestPermissionTimeout event) {
        removeRemoteDialogShowTimeout(true);
    }

    /**
     * Plain alert with the event's title, content and button; the button only dismisses it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(evErrorDialog e) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChatMainActivity.this);
        AlertDialog dialog = builder.setTitle(e.getTitle())
                .setMessage(e.getContent())
                .setCancelable(true)
                .setPositiveButton(e.getConfirmButton(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(evShowFeedbackDialog e) {
        showFeedbackDialog();
    }
}
