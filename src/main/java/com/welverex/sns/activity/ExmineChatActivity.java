/*
 * Shows a one-to-one chat with the user named in the launching intent. History is loaded page by
 * page over HTTP with lastRequestId as the cursor, and each page is prepended to the shared
 * messages list that ChatMessageAdapter renders. Live messages arrive from the socket layer as
 * EventBus events and are appended at the end. Text goes out through an HTTP post. Voice runs from
 * a press-and-hold on tvSendVoice (handleVoiceTouch) into AudioRecorder, whose finish callback
 * uploads the file with OssUploader and then posts the resulting URL. Tapping a voice bubble plays
 * it through AudioPlayer with a frame animation. The back key is swallowed, so the user leaves
 * through the rating dialog on the back icon, which finishes the activity after a successful
 * score.
 */
package com.welverex.sns.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.sdk.android.oss.ServiceException;
import com.google.gson.Gson;
import com.welverex.sns.R;
import com.welverex.sns.adapter.ChatMessageAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.ListBean;
import com.welverex.sns.bean.MessageSocketBean;
import com.welverex.sns.bean.MyCustomeChatBean;
import com.welverex.sns.bean.SocketBaseBean;
import com.welverex.sns.bean.UserBaseBean;
import com.welverex.sns.net.HttpClient;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.upload.UploadCallback;
import com.welverex.sns.audio.AudioPlayer;
import com.welverex.sns.audio.AudioRecorder;
import com.welverex.sns.audio.RecordPopup;
import com.welverex.sns.audio.TimeFormatter;
import com.welverex.sns.refoctbean.VoiceBean;
import com.welverex.sns.utils.LogUtil;
import com.welverex.sns.utils.ImageSourceChooser;
import com.welverex.sns.utils.KeyboardHelper;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.utils.PreferenceHelper;
import com.welverex.sns.utils.OssUploader;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.view.EvaluateDialog;
import com.welverex.sns.view.ReportDialog;
import com.welverex.sns.socket.SocketClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看聊天界面
 */
public class ExmineChatActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Load mode read by appendMessages and finishRefresh: 0 for the first load, 1 once
     * pull-to-refresh has run. It picks the scroll target and whether the refresh indicator must
     * be ended.
     */
    int loadMode = 0;
    private String toNickname;
    private String toUid;
    private String toAvatar;

    private Gson gson = new Gson();
    /**
     * Paging cursor sent as _request_id. It starts at "0", which refreshMessages restores.
     * appendMessages replaces it with the id of the first item of each page, and
     * setChatMessageChange overwrites it with the id of each accepted live message.
     */
    private String lastRequestId = "0";
    /**
     * Page size, sent as the string parameter _rows.
     */
    private String pageSize = "20";
    /**
     * Read by updateInputState to lock or unlock the input row. An incoming socket message from
     * the peer sets it to false.
     */
    boolean inputDisabled = false;
    /**
     * Whole seconds of the current voice take, sent as voice_time. The integer division truncates,
     * so 2500 ms gives 2.
     */
    private long recordingSeconds;

    /**
     * Views inside the recording popup, bound by bindPopupViews from layout_microphone.
     * handleVoiceTouch switches them between the grey "recording", pink "release to cancel" and
     * "too short" states.
     */
    RelativeLayout popupBackground;
    ImageView recordingIcon;
    TextView popupContent;
    TextView recordingTime;
    /**
     * Animation of the bubble most recently started. Item clicks and playback completion rewind it
     * to frame 0 and stop it.
     */
    private AnimationDrawable voiceAnimation;
    ChatMessageAdapter chatAdapter;

    @BindView(R.id.ll)            LinearLayout ll;
    @BindView(R.id.iv_back)       ImageView    ivBack;
    @BindView(R.id.tv_title_name) TextView     tvTitleName;
    @BindView(R.id.iv_report)     ImageView    ivReport;
    @BindView(R.id.rl_middle)     RelativeLayout rlMiddle;
    @BindView(R.id.refreshLayout) SmartRefreshLayout refreshLayout;
    @BindView(R.id.friend_chat_rv)
    RecyclerView friendChatRv;
    @BindView(R.id.friend_chat_bottom_rv)
    RecyclerView  friendChatBottomRv;
    @BindView(R.id.rl_bottom)     RelativeLayout rlBottom;
    @BindView(R.id.iv_voice)      ImageView      ivVoice;
    @BindView(R.id.tv_send_voice) TextView       tvSendVoice;
    @BindView(R.id.et_input_content)      EditText       etInputContent;
    @BindView(R.id.iv_add)        ImageView      ivAdd;
    @BindView(R.id.iv_send)       ImageView      ivSend;

    /**
     * Rows shown by the chat list, passed to ChatMessageAdapter in initData. The code here mutates
     * this list and then calls notifyDataSetChanged, and the item click handler reads entries from
     * it by adapter position.
     */
    List<MyCustomeChatBean>         messages = new ArrayList<>();
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The send icon turns blue and clickable once there is at least one character.
            // Whitespace-only text counts here, but the iv_send branch trims the text and rejects
            // it.
            if (s.toString().length() > 0) {
                ivSend.setImageResource(R.mipmap.friend_chat_send_blue);
                ivSend.setClickable(true);
            } else {
                ivSend.setImageResource(R.mipmap.paper_airplane);
                ivSend.setClickable(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Reads the peer's nickname, uid and avatar. toUid becomes to_uid in the HTTP requests and is
     * the filter for incoming socket messages, so it has to be present before history loads or
     * events arrive.
     */
    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        toNickname = getIntent().getStringExtra("to_nickname");
        toUid = getIntent().getStringExtra("toUid");

        toAvatar = getIntent().getStringExtra("to_avatar");
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_exmine_chat;
    }

    @Override
    public void afterInit() {
        super.afterInit();
    }

    private String myUid;
    private boolean isSelfMessage;
    private String inputMessage;


    /**
     * Registers with EventBus so setChatMessageChange receives socket messages; onDestroy
     * unregisters. Then it loads the local uid, creates the voice uploader, styles the status bar
     * and prepares the permission helper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        SocketClient.getInstance();

        // myUid is compared with each sender uid to decide own-side versus peer-side bubbles. It
        // defaults to an empty string when nothing is stored.
        myUid = PreferenceHelper.getInstance().getString("user_uid", "");
        voiceUploader = new OssUploader();
        Window window = getWindow();
        // On API 19 and 20 the status bar is only made translucent. From API 21 that flag is
        // cleared again, the layout extends under the bar, and the bar is painted with an explicit
        // color instead.
        if (Build.VERSION.SDK_INT >= 19) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // 设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#3CA0F5"));
        }
        // In this activity the helper is only used by onTouch to request the record-audio
        // permission; init receives the saved state.
        permissionHelper = new ImageSourceChooser(this);
        permissionHelper.init(this, savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        if (!TextUtils.isEmpty(toNickname)) {
            tvTitleName.setText(toNickname);
        }

        // initVoiceRecord resolves cacheDir before building the recorder, because the recorder's
        // output folder is derived from it.
        initVoiceRecord();
    }

    private void initVoiceRecord() {
        resolveCacheDir(this);
        initAudioRecorder();
    }

    /**
     * Picks the folder for recordings. The first choice is the app-specific external directory.
     * getExternalFilesDir can return null when storage is unavailable, and the resulting exception
     * falls to the first catch. That catch uses a package-named folder on shared storage if it is
     * mounted, and otherwise internal files. The Throwable branch covers errors as well, so
     * cacheDir always ends up with some value.
     */
    public void resolveCacheDir(Context context) {
        try {
            cacheDir = context.getExternalFilesDir(null).getAbsolutePath();
        } catch (Exception e) {
            Log.e("elio", "" + e.getMessage());
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName();
            } else {
                cacheDir = context.getFilesDir().getAbsolutePath();
            }
        } catch (Throwable e) {
            cacheDir = context.getFilesDir().getAbsolutePath();
        }
    }

    private void bindPopupViews(View recordingRoot) {
        popupBackground = recordingRoot.findViewById(R.id.rl_popup_bj);
        recordingIcon = recordingRoot.findViewById(R.id.iv_recording_icon);
        popupContent = recordingRoot.findViewById(R.id.tv_content);
        recordingTime = recordingRoot.findViewById(R.id.tv_recording_time);
    }

    /**
     * Builds the 140 dp square recording popup (for example 420 px at density 3) and binds its
     * views. It then creates the recorder writing under cacheDir/audio and wires the recorder's
     * callbacks to the upload-and-send chain.
     */
    private void initAudioRecorder() {
        View recordingRoot = View.inflate(this, R.layout.layout_microphone, null);
        int popupSize = DensityUtils.getInstance().dp2px(this, 140.0F);
        recordPopup = new RecordPopup(this, recordingRoot, popupSize, popupSize);
        bindPopupViews(recordingRoot);
        audioRecorder = new AudioRecorder(cacheDir + File.separator + "audio");
        audioRecorder.setRecordListener(new AudioRecorder.RecordListener() {
            // When a take finishes, the popup is hidden and the path is stored in the activity's
            // audioPath field before uploadVoice reads it. Note that extractVoiceUrl also writes
            // this field when a bubble is played.
            @Override
            public void onFinish(String audioPath) {

                recordPopup.hide();
                //处理发送逻辑
                ExmineChatActivity.this.audioPath = audioPath;
                Log.e("===path", ExmineChatActivity.this.audioPath);
                uploadVoice();
            }

            // Shows the loading indicator, which stays up until the send request answers or the
            // upload fails. On success it switches to the UI thread to build the public URL and
            // post the message. On failure it hides the loading indicator and shows a toast.
            private void uploadVoice() {
                showLoading();
                voiceUploader.upload(audioPath, new UploadCallback() {
                    @Override
                    public void onUploadSuccess(Object request, Object result, String objectKey) {
                        ExmineChatActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // sendVoiceMessage reads the voiceUrl and recordingSeconds fields
                                // rather than taking arguments, so voiceUrl must be set here
                                // first.
                                voiceUrl = voiceUploader.getUrl(objectKey);
                                Log.d("elio", "avatarUrl "+ voiceUrl);
                                sendVoiceMessage();
                            }
                        });
                    }

                    @Override
                    public void onUploadFailure(Object request, com.alibaba.sdk.android.oss.ClientException clientException, ServiceException serviceException) {
                        hideLoading();
                        ToastUtils.show(ExmineChatActivity.this, R.string.voice_upload_fail);
                    }
                });
            }


            @Override
            public void onCancel() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onRecording(double rmsdB, long recordingMillis) {
                // Updates the on-screen timer and the truncated seconds on each tick. Past 59000
                // ms the recorder is stopped, so 59001 ms triggers stopRecord and takes are capped
                // at about a minute.
                recordingTime.setText(TimeFormatter.formatTime(recordingMillis));
                recordingSeconds = recordingMillis / 1000;
                LogUtil.d("elio", "recordingTime " + recordingSeconds);

                if (recordingMillis > 59 * 1000) {
                    audioRecorder.stopRecord();
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }


    /**
     * Posts the uploaded voice URL and its duration in seconds. Nothing is added to messages here.
     * A bubble appears only when setChatMessageChange receives a matching socket event, which it
     * also accepts when the sender is myUid.
     */
    private void sendVoiceMessage() {
        HashMap<String, Object> map = new HashMap<>();
        LogUtil.d("elio", "recordingTime "+ recordingSeconds);
        map.put("to_uid", toUid);
        map.put("voice_url", voiceUrl);
        map.put("voice_time", recordingSeconds + "");
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                hideLoading();
                // The response is read with toString() and parsed as BaseBean; only the loading
                // indicator changes here, whatever the code.
                BaseBean baseBean = gson.fromJson(result.toString(), BaseBean.class);
                if ("0".equals(baseBean.getCode())) {

                } else if ("1004".equals(baseBean.getCode())) {
                }
            }

            @Override
            public void onFail(Object fail) {
                hideLoading();
            }
        }, "post", map, "api/Room.message/sendVoice");

    }


    /**
     * Fires the first history request, then sets up the RecyclerView and adapter, the text
     * watcher, bubble clicks, pull-to-refresh and the hold-to-talk touch listener. The history
     * callback uses chatAdapter and friendChatRv, which are assigned within this same call.
     */
    @Override
    public void initData() {
        super.initData();
        initHeaderViews();
        initKeyboardListener();
        initInputViews();
        loadChatHistory();
        friendChatRv.setLayoutManager(new LinearLayoutManager(this));
        chatAdapter = new ChatMessageAdapter(messages, this);
        friendChatRv.setAdapter(chatAdapter);

        etInputContent.addTextChangedListener(inputWatcher);
        chatAdapter.setOnItemChildClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                LogUtil.d("onItemClick", "2222222");
                // The clicked row is looked up in messages by adapter position, so the list and
                // the adapter must stay in step.
                MyCustomeChatBean myCustomeChatBean = messages.get(position);
                switch (view.getId()) {
                    case R.id.content:
                        if (0 == myCustomeChatBean.getItemType()) {
                        }
                        break;
                    // Voice bubble tap. Tapping a different bubble from last time stops the
                    // current player and rewinds its animation before playing the new one. Tapping
                    // the same bubble while its animation runs only stops it, which works as a
                    // toggle. For example, item 2 is playing and item 4 is tapped: item 2 stops
                    // and item 4 plays; tapping item 4 again stops it. lastClickedPosition starts
                    // at 0, so a first tap on row 0 takes the same-bubble path.
                    case R.id.rl_content:

                        LogUtil.d("onItemClick", "23333333");

                        if (position != lastClickedPosition) {
                            if (audioPlayer != null) {
                                audioPlayer.stop();
                            }

                            if (voiceAnimation != null) {
                                voiceAnimation.selectDrawable(0);
                                //停止动画
                                voiceAnimation.stop();

                                // Dropping the player here makes playVoiceAt create a fresh
                                // AudioPlayer. This only happens when an animation existed.
                                audioPlayer = null;
                            }
                        }
                        if (position == lastClickedPosition) {
                            if (voiceAnimation != null && voiceAnimation.isRunning()) {
                                if (audioPlayer != null) {
                                    audioPlayer.stop();
                                }

                                if (voiceAnimation != null) {
                                    voiceAnimation.selectDrawable(0);
                                    //停止动画
                                    voiceAnimation.stop();

                                    audioPlayer = null;
                                }
                                return;
                            }
                        }
                        playVoiceAt(view, position);
                        // Stored only after playback starts, so the next tap can tell same-bubble
                        // from new-bubble.
                        lastClickedPosition = position;
                        break;
                }
            }
        });
        initRefresh();
        tvSendVoice.setOnTouchListener(this);
    }

    /**
     * The bubble animation starts before the URL is known, and playback itself is skipped while a
     * recording is in progress. An existing player is stopped and reused. The completion listener
     * rewinds whatever voiceAnimation holds when playback ends, which is the bubble most recently
     * started.
     */
    private void playVoiceAt(View view, int position) {
        animationIv = startVoiceAnimation(view);
        extractVoiceUrl(position);
        if (!TextUtils.isEmpty(audioPath)) {
            if (!recording) {
                if (audioPlayer == null) {
                    audioPlayer = new AudioPlayer();
                } else {
                    audioPlayer.stop();
                }
                audioPlayer.play(audioPath, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        voiceAnimation.selectDrawable(0);
                        //停止动画
                        voiceAnimation.stop();
                    }
                });
            }
        }
    }

    /**
     * Rows store MessageInfo as a raw type, so its info field has no concrete class. The info is
     * serialised back to JSON and re-read as MessageInfo<VoiceBean> to get a typed VoiceBean. Its
     * voice_url is placed in audioPath for playVoiceAt.
     */
    private void extractVoiceUrl(int position) {
        MyCustomeChatBean.MessageInfo messageInfo = messages.get(position).getData();
        Type messageInfoVoiceBeanType = new com.google.gson.reflect.TypeToken<MyCustomeChatBean.MessageInfo<VoiceBean>>() {
        }.getType();
        MyCustomeChatBean.MessageInfo messageInfoVoiceBean = gson.fromJson(gson.toJson(messageInfo), messageInfoVoiceBeanType);
        VoiceBean voiceBean = (VoiceBean) messageInfoVoiceBean.getInfo();
        audioPath = voiceBean.voice_url;
        LogUtil.d("elio", "voice_url " + audioPath);
        LogUtil.d("elio", "!audioRecorder " + !recording);
    }

    /**
     * Expects animation_iv inside the bubble to hold an AnimationDrawable, since the cast fails
     * otherwise. The drawable is kept in voiceAnimation so other handlers can stop it.
     */
    private ImageView startVoiceAnimation(View view) {
        ImageView animationIv = view.findViewById(R.id.animation_iv);
        voiceAnimation = (AnimationDrawable) animationIv.getDrawable();
        //开始播放动画
        voiceAnimation.start();
        return animationIv;
    }


    //下拉刷新
    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Mode 1 makes finishRefresh end the indicator and makes appendMessages keep the
                // scroll position near the top.
                loadMode = 1;
                refreshMessages();
                //刷新数据
            }
        });


    }

    /**
     * Resets the cursor and empties the list before reloading, and notifies the adapter so old
     * rows disappear immediately rather than after the response.
     */
    private void refreshMessages() {
        lastRequestId = "0";
        messages.clear();
        chatAdapter.notifyDataSetChanged();
        loadChatHistory();
    }

    /**
     * Tracks whether the soft keyboard is open, so switching to voice mode hides it only when it
     * is showing.
     */
    private void initKeyboardListener() {
        KeyboardHelper.setListener(this, new KeyboardHelper.Callback() {
            @Override
            public void onKeyboardShow(int keyboardHeight) {
                keyboardVisible = true;
            }

            @Override
            public void onKeyboardHide(int keyboardHeight) {
                keyboardVisible = false;
            }
        });
    }

    private boolean keyboardVisible;
    private String inputDraft;


    @SuppressLint("LongLogTag")
    private void loadChatHistory() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("to_uid", toUid);
        map.put("_request_id", lastRequestId);
        map.put("_rows", pageSize);
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                finishRefresh();
                Type type = new com.google.gson.reflect.TypeToken<BaseListBean<SocketBaseBean<MyCustomeChatBean>>>() {
                }.getType();
                // The nested TypeToken keeps the generic types, so each list item comes back as
                // SocketBaseBean<MyCustomeChatBean>.
                BaseListBean baseBean = gson.fromJson((String) result, type);
                if ("0".equals(baseBean.getCode())) {
                    ListBean listBean = baseBean.getData();
                    appendMessages(listBean.getList());
                }
            }

            @Override
            public void onFail(Object fail) {
                finishRefresh();
            }
        }, "post", map, "api/Room.message/lists");
    }


    /**
     * Turns a page of history into rows and prepends it, preserving the page's order. Item types
     * are: 0 for own text, 1 for peer text, 2 for own voice, 3 for peer voice. Any other type
     * keeps whatever item type the bean already had.
     */
    private void appendMessages(List<SocketBaseBean<MyCustomeChatBean>> list) {
        List<MyCustomeChatBean> dataList = new ArrayList<>();
        for (int i = 0, j = list.size(); i < j; i++) {
            SocketBaseBean<MyCustomeChatBean> socketBaseBean = list.get(i);
            UserBaseBean fromUser = socketBaseBean.getData().getFromUser();
            MyCustomeChatBean myCustomeChatBean =socketBaseBean.getData();
            String type = socketBaseBean.getData().getData().getType();
            LogUtil.d("parseFriendChatListData()", "uid=" + myUid);
            LogUtil.d("parseFriendChatListData()", "fromUser.getUid()=" + fromUser.getUid());
            // A sender uid different from myUid puts the row on the peer side.
            if (!myUid.equals(fromUser.getUid())) {
                //对方
                if (type.equals("text")) {
                    myCustomeChatBean.setItemType(1);
                }
                if ("voice".equals(type)) {
                    myCustomeChatBean.setItemType(3);
                }
            } else {
                //自己
                if (type.equals("text")) {
                    myCustomeChatBean.setItemType(0);
                }
                if ("voice".equals(type)) {
                    myCustomeChatBean.setItemType(2);
                }
            }

            // A read receipt for the peer is sent once per item, so a 20-item page sends 20
            // frames.
            sendReadReceipt(toUid);

            if (!TextUtils.isEmpty(inputDraft)) {
            }
            //为请求id赋值
            myCustomeChatBean.set_request_id(socketBaseBean.get_request_id());
            dataList.add(myCustomeChatBean);
            // The first item's id becomes the cursor for the next older page.
            if (i == 0) {
                lastRequestId = socketBaseBean.get_request_id();
            }
        }
        // Inserting at index 0 puts older history above what is already shown.
        messages.addAll(0, dataList);
        // For a refresh the list scrolls to index dataList.size(), just after the new page;
        // otherwise it goes to the last row. For example, 20 rows prepended to 15 gives index 20
        // versus 34.
        if (1 == loadMode) {
            friendChatRv.scrollToPosition(dataList.size());
        } else {
            friendChatRv.scrollToPosition(messages.size() - 1);
        }
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Only a pull-to-refresh load has an indicator to close; it is finished with a 1000 ms delay.
     */
    private void finishRefresh() {
        if (1 == loadMode) {
            //结束下拉刷新
            refreshLayout.finishRefresh(1000);
        }
    }

    /**
     * Handles four controls: the back icon (rate the peer, then leave), report, send text, and the
     * voice/keyboard toggle.
     */
    @OnClick({R.id.iv_back, R.id.iv_report, R.id.iv_send, R.id.iv_voice})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // The rating dialog is created once and reused. Its callback is replaced on each
                // open, and that callback captures the current toUid.
                if(evaluateDialog == null){
                    evaluateDialog = new EvaluateDialog(this,toAvatar);
                }
                evaluateDialog.setCallback(new EvaluateDialog.Callback() {
                    @Override
                    public void onSubmit(RatingBar ratingBar) {
                        HashMap<String,Object> params = new HashMap<>();
                        params.put("to_uid",toUid);
                        // The score is truncated to an int, so 3.5 stars becomes 3.
                        params.put("score",(int)ratingBar.getRating());
                        showLoading();
                        HttpClient.getInstance().request(new HttpCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                BaseBean baseBean = new Gson().fromJson((String) result,BaseBean.class);
                                // Only code "0" closes the dialog and finishes the activity;
                                // otherwise the server message is shown and the user stays.
                                if("0".equals(baseBean.getCode())){
                                    ToastUtils.show(ExmineChatActivity.this,R.string.submit_success_toast);
                                    evaluateDialog.dismiss();
                                    finish();
                                }else{
                                    ToastUtils.show(ExmineChatActivity.this,baseBean.getMsg());
                                }
                                hideLoading();
                            }

                            @Override
                            public void onFail(Object fail) {
                                hideLoading();
                            }
                        },"post",params,"api/home.Meet/score");
                    }
                });
                evaluateDialog.show();
                break;
            case R.id.iv_report:
                // The report dialog is created lazily once and shown again on later taps.
                if(reportDialog == null){
                    reportDialog = new ReportDialog(this);
                }
                reportDialog.show();
                break;
            case R.id.iv_send:
                // The trimmed text is checked for emptiness, so input made only of spaces is
                // rejected with a toast.
                if (TextUtils.isEmpty(getTrimmedText(etInputContent))) {
                    ToastUtils.show(this,getResources().getString(R.string.not_be_empty_text));
                    return;
                }
                inputMessage = getTrimmedText(etInputContent);
                sendTextMessage();
                // The box is cleared right after the request is queued, without waiting for the
                // response; sendTextMessage keeps the text in inputMessage.
                etInputContent.setText("");
                break;
            //是语音
            case R.id.iv_voice:
                // Each tap flips between voice and text input. The keyboard is hidden through the
                // clicked view's window token when it is open.
                voiceMode = !voiceMode;
                if (voiceMode) {
                    ivVoice.setImageResource(R.mipmap.friend_chat_keyboard);
                    if (keyboardVisible) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    showVoiceInput();
                } else {
                    ivVoice.setImageResource(R.mipmap.friend_chat_voice);
                    showTextInput();
                }
                break;
        }
    }

    private boolean voiceMode;

    /**
     * Voice mode shows the hold-to-talk button and hides the text field. The button is made
     * clickable, which keeps it receiving the rest of each touch gesture.
     */
    private void showVoiceInput() {
        tvSendVoice.setVisibility(View.VISIBLE);
        tvSendVoice.setClickable(true);
        etInputContent.setVisibility(View.GONE);
    }

    /**
     * Text mode restores the text field and hides the hold-to-talk button.
     */
    private void showTextInput() {
        tvSendVoice.setVisibility(View.GONE);
        tvSendVoice.setClickable(false);
        etInputContent.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the text held in inputMessage. As with voice, the bubble comes from the socket echo,
     * not from this callback. A non-"0" code shows the server's message.
     */
    private void sendTextMessage() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("to_uid", toUid);
        map.put("message", inputMessage);
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                BaseBean baseBean = gson.fromJson(result.toString(), BaseBean.class);

                if ("0".equals(baseBean.getCode())) {


                } else {
                    ToastUtils.show(ExmineChatActivity.this,baseBean.getMsg());
                }
            }

            @Override
            public void onFail(Object fail) {
                // The box was cleared on send, so the message goes back into it.
                etInputContent.setText(inputMessage);
                ToastUtils.show(ExmineChatActivity.this, R.string.network_error);
            }
        }, "post", map, "api/Room.message/sendText");
    }

    /**
     * Helper used by the send branch for both the emptiness check and the message body.
     */
    public String getTrimmedText(TextView textView) {
        return textView.getText().toString().trim();
    }
    private EvaluateDialog evaluateDialog;
    private ReportDialog reportDialog;

    /**
     * Receives socket chat messages on the main thread. It drops any message whose sender is
     * neither the local user nor the peer, so a message from a third user is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setChatMessageChange(SocketBaseBean<MessageSocketBean> event) {
        MessageSocketBean message = event.getData();
        String senderUid;
        String requestId;

        requestId = event.get_request_id();
        MessageSocketBean.DataBean messageData = message.getData();
        senderUid = message.getFromUser().getUid();
        String type = messageData.getType();
        if (!myUid.equals(senderUid) && !toUid.equals(senderUid)) {
            return;
        }
        // The cursor moves to every accepted message, including types that are not shown below.
        lastRequestId = requestId;
        Log.d("setChatMessageChange", "toUid=" + toUid);
        Log.d("setChatMessageChange", "backuid=" + senderUid);

        // A message from the peer triggers a read receipt and unlocks the input row.
        if (toUid.equals(senderUid)) {
            onChatOpened();
            sendReadReceipt(senderUid);
        }
        if (toUid.equals(senderUid)) {
            inputDisabled = false;
            updateInputState();
        }
        // isSelfMessage must be set before the append helpers run, since they read it to choose
        // the bubble side.
        isSelfMessage = myUid.equals(senderUid);
        // Only "text" and "voice" produce a row; other types are accepted but not displayed.
        if ("text".equals(type)) {
            appendTextMessage(message, requestId);
        } else if ("voice".equals(type)) {
            appendVoiceMessage(message, requestId);
        }
    }

    /**
     * The raw socket bean carries info without a concrete type. The bean is serialised and re-read
     * as MessageSocketBean<VoiceBean>, so the new row's info is a typed VoiceBean that
     * extractVoiceUrl can later read. The other fields are copied from the raw bean, and the row
     * type is 2 for own or 3 for peer.
     */
    private void appendVoiceMessage(MessageSocketBean messageSocketBean, String requestId) {
        String json = gson.toJson(messageSocketBean);
        Type messageSocketVoiceBeanType = new com.google.gson.reflect.TypeToken<MessageSocketBean<VoiceBean>>() {
        }.getType();
        MessageSocketBean messageSocketVoiceBean = gson.fromJson(json, messageSocketVoiceBeanType);

        MyCustomeChatBean myCustomeChatBean = new MyCustomeChatBean();

        myCustomeChatBean.setFromUser(messageSocketBean.getFromUser());
        myCustomeChatBean.setToUser(messageSocketBean.getToUser());
        MyCustomeChatBean.MessageInfo messageInfo = new MyCustomeChatBean.MessageInfo();
        messageInfo.setMsg(messageSocketBean.getData().getMsg());
        messageInfo.setCreate_at(messageSocketBean.getData().getCreate_at());
        messageInfo.setType(messageSocketBean.getData().getType());
        messageInfo.setInfo(messageSocketVoiceBean.getData().getInfo());
        myCustomeChatBean.setData(messageInfo);
        if (isSelfMessage) {
            myCustomeChatBean.setItemType(2);
        } else {
            myCustomeChatBean.setItemType(3);
        }

        messages.add(myCustomeChatBean);

        // The new row is appended at the end, and the list smooth-scrolls to it.
        friendChatRv.smoothScrollToPosition(messages.size() - 1);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Copies sender, receiver, text and time from the socket bean into a new row of type 0 for own
     * or 1 for peer, then appends it and scrolls to it.
     */
    private void appendTextMessage(MessageSocketBean messageSocketBean, String requestId) {
        MyCustomeChatBean myCustomeChatBean = new MyCustomeChatBean();

        myCustomeChatBean.setFromUser(messageSocketBean.getFromUser());
        myCustomeChatBean.setToUser(messageSocketBean.getToUser());
        MyCustomeChatBean.MessageInfo messageInfo = new MyCustomeChatBean.MessageInfo();
        messageInfo.setMsg(messageSocketBean.getData().getMsg());
        messageInfo.setCreate_at(messageSocketBean.getData().getCreate_at());
        messageInfo.setType(messageSocketBean.getData().getType());
        if (isSelfMessage) {
            myCustomeChatBean.setItemType(0);
        } else {
            myCustomeChatBean.setItemType(1);
        }
        myCustomeChatBean.setData(messageInfo);
        messages.add(myCustomeChatBean);


        friendChatRv.smoothScrollToPosition(messages.size() - 1);
        chatAdapter.notifyDataSetChanged();
    }

    //发送已读消息
    private void sendReadReceipt(String uid) {
        // Builds the socket frame {"type":"message.read","data":{"from_uid":uid}} and sends it as
        // a string through the shared socket client.
        JSONObject frame = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            frame.put("type", "message.read");
            data.put("from_uid", uid);
            frame.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SocketClient.getInstance().send(frame.toString());
    }


    /**
     * When disabled, the voice, add and send buttons stop accepting clicks, the text field cannot
     * take focus, and a different hint is shown. The enabled branch restores all of these. Later
     * typing still lets the text watcher toggle the send button.
     */
    private void updateInputState() {
        if (inputDisabled) {
            ivVoice.setClickable(false);
            etInputContent.setFocusable(false);
            etInputContent.setClickable(false);
            etInputContent.setFocusableInTouchMode(false);
            etInputContent.setHint(getResources().getString(R.string.et_input_hint_text));
            ivAdd.setClickable(false);
            ivSend.setClickable(false);
        } else {
            ivVoice.setClickable(true);
            etInputContent.setHint(getResources().getString(R.string.et_input_content_hint_text));
            etInputContent.setFocusable(true);
            etInputContent.setClickable(true);
            etInputContent.setFocusableInTouchMode(true);
            ivAdd.setClickable(true);
            ivSend.setClickable(true);
        }
    }

    private void onChatOpened() {
    }

    private void initHeaderViews() {
    }

    private void initInputViews() {
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Unregisters from EventBus before the rest of the teardown, stops any playback and cancels
     * any take in progress.
     */
    @Override
    protected void onDestroy() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        if (audioRecorder != null) {
            audioRecorder.cancelRecord();
        }
        super.onDestroy();
    }

    /**
     * Handles touches on the hold-to-talk button. Without the RECORD_AUDIO permission, a press
     * only starts the permission request. Returning false leaves the event to the view's own
     * handling, and because the button is clickable it still receives the rest of the gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        LogUtil.d("onTouch()", "view=" + v);
        if (com.yanzhenjie.permission.AndPermission.hasPermission(ExmineChatActivity.this,
                Manifest.permission.RECORD_AUDIO)) {
            handleVoiceTouch(v, motionEvent);
        } else {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Ask for permission if it isn't granted yet
                permissionHelper.requestPermissions(null);
            }
        }
        return false;
    }

    private RecordPopup recordPopup;
    private AudioRecorder audioRecorder;
    private String audioPath;

    private OssUploader voiceUploader;
    private AudioPlayer audioPlayer;
    private boolean recording;
    /**
     * Position of the last voice bubble played. It defaults to 0 and is compared by the item click
     * handler.
     */
    private int lastClickedPosition;
    /**
     * Set by ACTION_MOVE when the finger leaves the button; it decides on release whether the take
     * is discarded.
     */
    private boolean willCancelSend;
    private String voiceUrl;
    private String cacheDir;
    private ImageView animationIv;
    private ImageSourceChooser permissionHelper;

    /**
     * Drives a press-and-hold recording. Any touch stops playback first. Press starts the recorder
     * and shows the popup. Move switches the popup between its keep and cancel states. Release or
     * cancel either discards the take or keeps it and stops the recorder.
     */
    private void handleVoiceTouch(View v, MotionEvent event) {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        // playVoiceAt skips playback while this is true, and only ACTION_UP or ACTION_CANCEL sets
        // it back to false.
        recording = true;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                willCancelSend = false;
                tvSendVoice.setText(getResources().getString(R.string.voice_up_send_text));
                tvSendVoice.setBackgroundResource(R.drawable.friend_chat_input_bj_press);

                // The recorder starts on press, and the popup is shown centered over the whole
                // window.
                audioRecorder.startRecord();
                recordingIcon.setVisibility(View.VISIBLE);
                recordingIcon.setVisibility(View.GONE);
                popupBackground.setBackground(getResources().getDrawable(R.drawable.voice_bj_grey));
                popupContent.setText(getResources().getString(R.string.voice_up_cancel_send_text));
                recordingTime.setVisibility(View.GONE);
                recordPopup.show(v.getRootView(), Gravity.CENTER, 0, 0);

                break;
            case MotionEvent.ACTION_UP:
                recording = false;
                tvSendVoice.setText(getResources().getString(R.string.voice_hold_down_the_talk_text));
                tvSendVoice.setBackgroundResource(R.drawable.friend_chat_input_bj);
                // 松手后继续执行取消分支的收尾逻辑
            case MotionEvent.ACTION_CANCEL:
                recording = false;
                // willCancelSend comes from this press's last ACTION_MOVE. Releasing after sliding
                // out discards the take; sliding back in before release keeps it.
                if (willCancelSend) {
                    audioRecorder.cancelRecord();
                } else {
                    // A take shorter than 1000 ms is cancelled, with the "too short" state set in
                    // the popup and audioPath cleared. A longer take keeps its truncated length,
                    // so 4700 ms gives recordingSeconds 4.
                    long duration = audioRecorder.getRecordDuration();
                    if (duration < 1000) {
                        LogUtil.d("elio", "audioRecorderUtil " + audioRecorder);
                        recordingIcon.setVisibility(View.VISIBLE);
                        recordingIcon.setImageResource(R.mipmap.voice_short);
                        popupBackground.setBackground(getResources().getDrawable(R.drawable.voice_bj_grey));
                        popupContent.setText(getResources().getString(R.string.the_talking_time_is_too_short_text));
                        recordingTime.setVisibility(View.GONE);
                        recordPopup.show(v.getRootView(), Gravity.CENTER, 0, 0);
                        audioRecorder.cancelRecord();
                        audioPath = "";
                    } else {
                        recordingSeconds = duration / 1000;
                    }
                }
                // stopRecord and hiding the popup run on every release path, after any
                // cancelRecord above.
                audioRecorder.stopRecord();
                recordPopup.hide();
                break;

            case MotionEvent.ACTION_MOVE:
                // The popup is re-shown on each move, switching between pink "release to cancel"
                // when outside and grey with the running timer when inside.
                if (isTouchOutside(v, event)) {
                    willCancelSend = true;
                    LogUtil.d("elio", "外");

                    recordingIcon.setVisibility(View.VISIBLE);
                    recordingIcon.setImageResource(R.mipmap.voice_undo_send);
                    popupBackground.setBackground(getResources().getDrawable(R.drawable.voice_bj_pink));
                    popupContent.setText(getResources().getString(R.string.voice_up_cancel_send_text));
                    recordingTime.setVisibility(View.GONE);
                } else {
                    willCancelSend = false;
                    LogUtil.d("elio", "内");
                    popupBackground.setBackground(getResources().getDrawable(R.drawable.voice_bj_grey));
                    recordingIcon.setVisibility(View.GONE);
                    recordingTime.setVisibility(View.VISIBLE);
                    popupContent.setText(getResources().getString(R.string.voice_move_up_cancel_send_text));
                }
                recordPopup.show(v.getRootView(), Gravity.CENTER, 0, 0);
                break;
        }
    }

    /**
     * A touch counts as outside when its raw screen point is left of the button, right of it, or
     * more than 40 px above its top; moving downward never counts. For example, with the top at
     * y=1800, a raw y of 1750 is outside (below 1760) and 1770 is inside.
     */
    private boolean isTouchOutside(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth() || event.getRawY() < (location[1] - 40);
    }

    // 屏蔽返回键，需通过评价弹窗退出
    @Override
    public void onBackPressed() {
    }

}
