/*
 * Extends ExoPlayer's PlaybackControlView so its buttons are wired by hand and its show and hide
 * fade over 300 ms. Every constructor runs init, which looks up the views by id and registers
 * click handlers. Rewind and fast-forward do not seek; they tell each registered ActionListener to
 * go to the previous or next video. show and hide also notify listeners before fading, and the
 * mode and button methods let the host trim the layout.
 */
package victor.pettengill.a4menbarber.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlaybackControlView;

import java.util.ArrayList;
import java.util.List;

import victor.pettengill.a4menbarber.R;

/**
 * Componente customizado de controles de video
 */

public class PlayerPlaybackControlView extends PlaybackControlView{

    /**
     * Listeners are notified in the order they were added, and one added twice is notified twice.
     */
    private List<ActionListener> mActionListeners;
    private Animation animScaleUp;
    private LinearLayout controlHolder;
    private LinearLayout timeLabel;
    private LinearLayout footerHolder;
    private ImageButton exoFullscreenIcon;
    private ImageButton btnRewind;
    private ImageButton btnFastForward;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton iconRepeat;
    private ImageButton iconShuffle;
    private ImageButton exoRew;
    private ImageButton exoFFwd;


    public PlayerPlaybackControlView(Context context) {
        super(context);
        init();
    }

    public PlayerPlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerPlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PlayerPlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr, AttributeSet playbackAttrs) {
        super(context, attrs, defStyleAttr, playbackAttrs);
        init();
    }

    private void init(){
        // The inflated control layout must contain every id looked up here. A missing play, pause,
        // rewind or fast-forward view is null and makes setOnClickListener throw.
        animScaleUp = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up);
        playButton  = findViewById(R.id.exo_play);
        pauseButton = findViewById(R.id.exo_pause);
        // Each pair of fields refers to the same view.
        btnRewind = exoRew = findViewById(R.id.exo_rew);
        btnFastForward = exoFFwd = findViewById(R.id.exo_ffwd);
        iconRepeat = findViewById(R.id.exo_repeat_toggle);
        iconShuffle = findViewById(R.id.exo_shuffle);

        exoFullscreenIcon = findViewById(R.id.exo_fullscreen_icon);
        controlHolder = findViewById(R.id.control_holder);
        timeLabel = findViewById(R.id.time_label);
        footerHolder = findViewById(R.id.footer_holder);
        mActionListeners = new ArrayList<>();

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs a player attached through setPlayer, because getPlayer returns null
                // otherwise.
                getPlayer().setPlayWhenReady(true);
            }
        });
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getPlayer().setPlayWhenReady(false);
            }
        });

        this.btnRewind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Replacing the click listener means a press calls onPreviousVideo on every
                // listener instead of seeking.
                for(ActionListener listener : mActionListeners) {
                    listener.onPreviousVideo();
                }
            }
        });

        this.btnFastForward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                for(ActionListener listener : mActionListeners) {
                    listener.onNextVideo();
                }
            }
        });
    }

    public void addActionListener(ActionListener actionListener){
        this.mActionListeners.add(actionListener);
    }

    /**
     * Uses GONE, so the hidden navigation, fullscreen, repeat and shuffle buttons free their
     * space, leaving play/pause and the time views.
     */
    public void setMinMode(){
        this.btnRewind.setVisibility(View.GONE);
        this.btnFastForward.setVisibility(View.GONE);
        this.exoFullscreenIcon.setVisibility(View.GONE);
        this.iconRepeat.setVisibility(View.GONE);
        this.iconShuffle.setVisibility(View.GONE);

    }

    /**
     * Hides the same buttons as setMinMode plus the control, time and footer holders.
     */
    public void setZeroMode(){
        this.btnRewind.setVisibility(View.GONE);
        this.btnFastForward.setVisibility(View.GONE);
        this.exoFullscreenIcon.setVisibility(View.GONE);
        this.iconRepeat.setVisibility(View.GONE);
        this.iconShuffle.setVisibility(View.GONE);

        this.controlHolder.setVisibility(View.GONE);
        this.timeLabel.setVisibility(View.GONE);
        this.footerHolder.setVisibility(View.GONE);

    }

    public void hideNextButton(){
        // INVISIBLE keeps the button's space, so the layout does not shift, unlike GONE in
        // setMinMode.
        this.btnFastForward.setVisibility(View.INVISIBLE);
    }

    public void showNextButton(){
        this.btnFastForward.setVisibility(View.VISIBLE);
    }

    public void hidePreviousButton(){
        this.btnRewind.setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        // Acts only when the view is GONE, which the base hide sets; a call while it is already
        // shown does nothing.
        if(getVisibility() == View.GONE){
            for(ActionListener actionListener : mActionListeners){
                actionListener.onShowController();
            }
            // Alpha is zeroed before the base show makes the view visible, so it fades in from
            // transparent.
            setAlpha(0.0f);
            super.show();
            animate().alpha(1.0f).setDuration(300).start();
        }

    }

    @Override
    public void hide() {
        Player player = this.getPlayer();
        // Hides only while visible and either with no player or while playing, so the controls
        // stay up when playback is paused.
        if(getVisibility() == View.VISIBLE && (player == null || player.getPlayWhenReady())){
            for(ActionListener actionListener : mActionListeners){
                actionListener.onHideController();
            }
            // The base hide runs at the end of the fade, so the view stays VISIBLE meanwhile. A
            // show call during the fade therefore does nothing, and another hide restarts the fade
            // and notifies the listeners again.
            Runnable endAction = new Runnable() {
                public void run() {
                    PlayerPlaybackControlView.super.hide();
                }
            };

            animate().alpha(0.0f).setDuration(300).withEndAction(endAction).start();
        }
    }

    public void showPreviousButton(){
        this.btnRewind.setVisibility(View.VISIBLE);
    }


    /**
     * Callbacks through which the host reacts to navigation presses and to the controller
     * appearing or disappearing.
     */
    public interface ActionListener{
        void onNextVideo();
        void onPreviousVideo();
        void onShowController();
        void onHideController();
    }


}
