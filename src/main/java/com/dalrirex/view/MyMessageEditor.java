/*
 * Drives a chat input bar: init binds widgets from a root view and routes their clicks, touches
 * and text changes back into this object. It switches between a text panel and a voice-record
 * panel (the two children of the scroll layout), an emoticon panel that takes the place of the
 * soft keyboard, and a slide-in plus bar with picture, video and location entries. Construct it
 * with a Context, which must be an Activity for onBackPressed and the location entry, and call
 * init before any other method, since every widget field stays null until then. Handlers
 * registered by the host hear about send presses and recording events, and onBackPressed lets the
 * activity hand back presses to this bar first.
 */
package com.dalrirex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrirex.R;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.message.EmoteInputView;
import com.dalrirex.view.message.EmoticonsEditText;

/**
 * 即时聊天输入窗口
 * 
 * */
@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
public class MyMessageEditor implements View.OnClickListener, View.OnTouchListener, TextWatcher {

    // Used to load the plus-bar animations and cast to Activity for the window's soft-input mode
    // and the map picker.
    private Context context;
    private View root;
    public LinearLayout mLayout;
    public LinearLayout mLayoutRounds;
    public LinearLayout mLayoutFullScreenMask;
    public LinearLayout mRecordSoundMask;
    public RelativeLayout mLayoutScroll;
    public ImageButton mIbTextDitorKeyBoard;
    public ImageButton mIbTextDitorPlus;
    public ImageButton mIbTextDitorEmote;
    public ImageButton mIbAudioDitorPlus;
    public ImageButton mIbAudioDitorKeyBoard;
    public ImageView mIvTextDitorAudio;
    public Button mBtnTextDitorSend;
    public Button mIvAudioDitorAudioBtn;
    public EmoticonsEditText mEetTextDitorEditer;
    public EmoteInputView mInputView;
    public TextView mBackto;
    public String mCameraImagePath;
    public Handler onBtnPhotoInsertClick;
    private MyRecordSound myRecordSound;
    // When false, onTextChanged leaves the audio icon alone, so it stays hidden as setCanVoice
    // left it.
    private boolean canAddVoice = true;
    // When false, the emote button is never re-shown by the keyboard, touch or back handlers.
    private boolean canAddEmote = true;
    public LinearLayout mLayoutMessagePlusBar;
    public LinearLayout mLayoutMessagePlusPicture;
    public LinearLayout mLayoutMessagePlusVideo;
    public LinearLayout mLayoutMessagePlusLocation;

    public MyMessageEditor(Context context) {
        this.context = context;
    }

    // Returns this so construction and binding can be chained; init_view must run first because
    // init_listen attaches listeners to the fields it fills.
    public MyMessageEditor init(View root) {
        this.root = root;
        init_view();
        init_listen();
        return this;
    }

    private void init_view() {
        mLayout = (LinearLayout) root.findViewById(R.id.chat_layout_editor);
        mLayoutRounds = (LinearLayout) root.findViewById(R.id.chat_layout_rounds);
        mIbTextDitorPlus = (ImageButton) root.findViewById(R.id.chat_textditor_ib_plus);
        mIbTextDitorKeyBoard = (ImageButton) root.findViewById(R.id.chat_textditor_ib_keyboard);
        mIbTextDitorEmote = (ImageButton) root.findViewById(R.id.chat_textditor_ib_emote);
        mIvTextDitorAudio = (ImageView) root.findViewById(R.id.chat_textditor_iv_audio);
        mBtnTextDitorSend = (Button) root.findViewById(R.id.chat_textditor_btn_send);
        mIbAudioDitorPlus = (ImageButton) root.findViewById(R.id.chat_audioditor_ib_plus);
        mIbAudioDitorKeyBoard = (ImageButton) root.findViewById(R.id.chat_audioditor_ib_keyboard);
        mIvAudioDitorAudioBtn = (Button) root.findViewById(R.id.chat_audioditor_iv_audiobtn);
        mBackto = (TextView) root.findViewById(R.id.tv_backto);
        mLayoutScroll = (RelativeLayout) root.findViewById(R.id.chat_slayout_scroll);
        mInputView = (EmoteInputView) root.findViewById(R.id.view_inputview_emote);
        mEetTextDitorEditer = (EmoticonsEditText) root.findViewById(R.id.chat_textditor_eet_editer);
        mRecordSoundMask = (LinearLayout) root.findViewById(R.id.view_record_sound_mask);
        mLayoutFullScreenMask = (LinearLayout) root.findViewById(R.id.fullscreen_mask);
        mLayoutMessagePlusBar = (LinearLayout) root.findViewById(R.id.message_plus_layout_bar);
        mLayoutMessagePlusPicture = (LinearLayout) root.findViewById(R.id.message_plus_layout_picture);
        mLayoutMessagePlusVideo = (LinearLayout) root.findViewById(R.id.message_plus_layout_video);
        mLayoutMessagePlusLocation = (LinearLayout) root.findViewById(R.id.message_plus_layout_location);
        // The recorder keeps the voice button; every touch on that button is later forwarded to it
        // through startRecordSound.
        myRecordSound = new MyRecordSound().init(root, mIvAudioDitorAudioBtn);
    }

    private void init_listen() {
        mIbTextDitorPlus.setOnClickListener(this);
        mIbTextDitorEmote.setOnClickListener(this);
        mIbTextDitorKeyBoard.setOnClickListener(this);
        mBtnTextDitorSend.setOnClickListener(this);
        mIvTextDitorAudio.setOnClickListener(this);
        mEetTextDitorEditer.addTextChangedListener(this);
        mBackto.setOnClickListener(this);
        mEetTextDitorEditer.setOnTouchListener(this);
        mIbAudioDitorPlus.setOnClickListener(this);
        mIbAudioDitorKeyBoard.setOnClickListener(this);
        mIvAudioDitorAudioBtn.setOnTouchListener(this);
        // Hands the text field to the emoticon panel, which works on this same field.
        mInputView.setEditText(mEetTextDitorEditer);
        // The full-screen mask sits behind the plus bar, so a touch on it outside the bar closes
        // the bar.
        mLayoutFullScreenMask.setOnTouchListener(this);
        mLayoutMessagePlusPicture.setOnClickListener(this);
        mLayoutMessagePlusVideo.setOnClickListener(this);
        mLayoutMessagePlusLocation.setOnClickListener(this);
    }

    /**
     * 显示返回按钮
     * 
     * */
    public void setBacktoShow(String str) {
        mBackto.setText(str);
        mBackto.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏返回按钮
     * 
     * */
    public void setBacktoHide() {
        mBackto.setText("");
        mBackto.setVisibility(View.GONE);
    }

    /**
     * 显示键盘
     * 
     * */
    public void setKeyBoardShow() {
        // The emoticon panel and the soft keyboard share the same space, so the panel is hidden
        // before the keyboard is requested.
        if (mInputView.isShown()) {
            mInputView.setVisibility(View.GONE);
        }
        mEetTextDitorEditer.requestFocus();
        Utils.setKeyBoardShowHide(mEetTextDitorEditer, true);
    }

    /**
     * 隐藏键盘
     * 
     * */
    public void setKeyBoardHide() {
        Utils.setKeyBoardShowHide(mEetTextDitorEditer, false);
    }

    /**
     * 播放音频文件
     * 
     * */
    public void playSound(String file, MediaPlayer.OnCompletionListener onCompletionListener) {
        myRecordSound.play(file, onCompletionListener);
    }

    /**
     * 显示输入框
     * 
     * */
    public void showEditor() {
        mLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏输入框
     * 
     * */
    public void hideEditor() {
        mLayout.setVisibility(View.GONE);
    }

    // Also records the flag that onTextChanged reads, so the audio icon stays hidden while text is
    // cleared.
    public void setCanVoice(boolean is) {
        canAddVoice = is;
        if (!is) {
            mIvTextDitorAudio.setVisibility(View.GONE);
        } else {
            mIvTextDitorAudio.setVisibility(View.VISIBLE);
        }
    }

    public void setCanEmote(boolean is) {
        canAddEmote = is;
        if (!is) {
            mIbTextDitorEmote.setVisibility(View.GONE);
        } else {
            mIbTextDitorEmote.setVisibility(View.VISIBLE);
        }
    }

    // Only the text panel's plus button is toggled; the voice panel's plus button keeps its
    // visibility.
    public void setCanPlus(boolean is) {
        if (!is) {
            mIbTextDitorPlus.setVisibility(View.GONE);
        } else {
            mIbTextDitorPlus.setVisibility(View.VISIBLE);
        }
    }

    // The animation is attached before the bar turns visible so the enter animation plays when it
    // appears; the mask is shown last to catch outside touches.
    public void showPlusBar() {
        mLayoutFullScreenMask.setEnabled(true);
        mLayoutMessagePlusBar.setEnabled(true);
        mLayoutMessagePlusPicture.setEnabled(true);
        mLayoutMessagePlusLocation.setEnabled(true);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.controller_enter);
        mLayoutMessagePlusBar.setAnimation(animation);
        mLayoutMessagePlusBar.setVisibility(View.VISIBLE);

        mLayoutFullScreenMask.setVisibility(View.VISIBLE);
    }

    // The mask is removed first so it stops intercepting touches while the exit animation, with an
    // anticipate interpolator, plays on the bar.
    public void hidePlusBar() {
        mLayoutFullScreenMask.setEnabled(false);
        mLayoutMessagePlusBar.setEnabled(false);
        mLayoutMessagePlusPicture.setEnabled(false);
        mLayoutMessagePlusLocation.setEnabled(false);

        mLayoutFullScreenMask.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.controller_exit);
        animation.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.anticipate_interpolator));
        mLayoutMessagePlusBar.setAnimation(animation);
        mLayoutMessagePlusBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Utils.log(getClass(), "" + event.getAction());
        // Only the record button returns the recorder's result; the other views get false, so
        // their own touch handling still runs, such as cursor placement in the text field.
        boolean is = false;
        switch (v.getId()) {
            // Runs on every touch event on the field, not just down, and each one requests the
            // keyboard again.
            case R.id.chat_textditor_eet_editer:
                mIbTextDitorKeyBoard.setVisibility(View.GONE);
                if (canAddEmote) {
                    mIbTextDitorEmote.setVisibility(View.VISIBLE);
                }
                setKeyBoardShow();
                break;
            case R.id.chat_audioditor_iv_audiobtn:
                is = startRecordSound(event);
                break;
            case R.id.fullscreen_mask:
                // Checking for down alone closes the bar once per gesture rather than on each move
                // event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hidePlusBar();
                }
                break;
        }
        return is;
    }

    // Passed to the recorder on every touch event and may be null if the host never called
    // setOnRecordSoundOver.
    public Handler onRecordSoundOver;

    // The button background switches to the pressed drawable on down and back on up. Move and
    // cancel events leave it unchanged, but every event, including those, is forwarded to the
    // recorder, whose boolean becomes the touch result.
    public boolean startRecordSound(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIvAudioDitorAudioBtn.setBackgroundResource(R.drawable.btn_cc_radius);
                break;
            case MotionEvent.ACTION_UP:
                mIvAudioDitorAudioBtn.setBackgroundResource(R.drawable.btn_f7_radius);
                break;
        }
        return myRecordSound.startRecord(event, onRecordSoundOver);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Swaps the audio icon and the send button by content. Typing "a" hides the audio icon and
        // shows send; deleting back to empty reverses it. When voice is disabled, only the send
        // button changes.
        if (TextUtils.isEmpty(s)) {
            if (canAddVoice) {
                mIvTextDitorAudio.setVisibility(View.VISIBLE);
            }
            mBtnTextDitorSend.setVisibility(View.GONE);
        } else {
            if (canAddVoice) {
                mIvTextDitorAudio.setVisibility(View.GONE);
            }
            mBtnTextDitorSend.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    // Child 0 is the text panel and child 1 the voice panel; both are hidden, then the chosen one
    // is shown, so exactly one is visible afterwards.
    private void snapToScreen(int index) { // 选中的下标从0开始
        mLayoutScroll.getChildAt(0).setVisibility(View.GONE);
        mLayoutScroll.getChildAt(1).setVisibility(View.GONE);
        mLayoutScroll.getChildAt(index).setVisibility(View.VISIBLE);
    }

    // Closes one layer per press in the order plus bar, emoticon panel, keyboard, then voice
    // panel, and returns true when something was closed. For example, with the plus bar open over
    // the voice panel, the first press closes the bar and the second returns to the text panel; a
    // false result lets the activity handle back itself.
    public boolean onBackPressed() {
        boolean is = false;
        if (mLayoutMessagePlusBar.isShown()) {
            hidePlusBar();
            is = true;
        } else if (mInputView.isShown()) {
            mIbTextDitorKeyBoard.setVisibility(View.GONE);
            if (canAddEmote) {
                mIbTextDitorEmote.setVisibility(View.VISIBLE);
            }
            mInputView.setVisibility(View.GONE);
            is = true;
        } else if (((Activity) context).getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) { // 判断键盘在显示
            mIbTextDitorKeyBoard.setVisibility(View.VISIBLE);
            if (canAddEmote) {
                mIbTextDitorEmote.setVisibility(View.GONE);
            }
            setKeyBoardHide();
            is = true;
        } else if (mLayoutScroll.getChildAt(1).isShown()) { // 如果是语音输入框显示
            snapToScreen(0);
            is = true;
        }
        return is;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_textditor_ib_plus:
                if (!mLayoutMessagePlusBar.isShown()) {
                    showPlusBar();
                }
                break;
            case R.id.chat_textditor_ib_emote:
                mIbTextDitorKeyBoard.setVisibility(View.VISIBLE);
                mIbTextDitorEmote.setVisibility(View.GONE);
                mEetTextDitorEditer.requestFocus();
                // Both branches hide the keyboard, but only the hidden case opens the panel, so
                // tapping emote while the panel is open leaves it open.
                if (mInputView.isShown()) {
                    setKeyBoardHide();
                } else {
                    setKeyBoardHide();
                    mInputView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.chat_textditor_btn_send:
                if (onBtnSendClick != null) {
                    // Sends what 0 with no payload; the typed text is not attached to the message.
                    onBtnSendClick.sendEmptyMessage(0);
                }
                break;
            case R.id.chat_textditor_iv_audio:
                snapToScreen(1);
                break;
            case R.id.chat_textditor_ib_keyboard:
                mIbTextDitorKeyBoard.setVisibility(View.GONE);
                if (canAddEmote) {
                    mIbTextDitorEmote.setVisibility(View.VISIBLE);
                }
                setKeyBoardShow();
                break;
            case R.id.chat_audioditor_ib_keyboard:
                snapToScreen(0);
                break;
            case R.id.chat_audioditor_ib_plus:
                if (!mLayoutMessagePlusBar.isShown()) {
                    showPlusBar();
                }
                break;
            case R.id.tv_backto:
                setBacktoHide();
                break;
            case R.id.message_plus_layout_picture:
                // Opens the photo picker with request code 1, using the root view's context as the
                // Activity.
                Utils.activityCustomPhotoSelect((Activity) root.getContext(), 1);
                hidePlusBar();
                break;
            case R.id.message_plus_layout_video:
                Utils.activityVideoRecord((Activity) root.getContext()); // 视频录制
                hidePlusBar();
                break;
            case R.id.message_plus_layout_location:
                Utils.activitySelectMap((Activity) context); // 位置选择
                hidePlusBar();
                break;
        }
    }

    public Handler onBtnSendClick;

    // Stores the Handler that receives what 0 when send is pressed; a null value makes send do
    // nothing.
    public void setOnBtnSendClick(Handler onBtnSendClick) {
        this.onBtnSendClick = onBtnSendClick;
    }

    // Only affects touches that arrive after this call, because the field is read on each touch
    // event.
    public void setOnRecordSoundOver(Handler onRecordSoundOver) {
        this.onRecordSoundOver = onRecordSoundOver;
    }
}
