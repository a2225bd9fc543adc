/*
 * Shows one piece of content passed as JSON in the intent: a title, a description, and a body. The
 * body is either HTML in a WebView, a video played through ExoPlayer, or a YouTube embed inside
 * the WebView. loadConteudo picks the branch by the content type and chooses which of the WebView
 * and the player view is visible. Both full-screen paths, the player's own button and the
 * WebView's custom view for embedded video, hide rootView, move a view into customViewContainer,
 * and undo that on exit. Back and the toolbar leave the player's full screen first and finish only
 * when it is not active. The player is paused in onPause and released in onDestroy.
 */
package victor.pettengill.a4menbarber;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;

import victor.pettengill.a4menbarber.beans.Conteudo;
import victor.pettengill.a4menbarber.constant.Animation;
import victor.pettengill.a4menbarber.custom.PlayerPlaybackControlView;
import victor.pettengill.a4menbarber.utils.UtilView;
import victor.pettengill.a4menbarber.utils.Utils;

public class ConteudoDetailActivity extends AppCompatActivity {

    /**
     * Intent extra key holding the Conteudo serialized with Gson; onCreate leaves at once when it
     * is absent.
     */
    public static String CONTEUDO_INTENT = "CONTEUDO_INTENT";

    private static double ASPECT_RATIO = 1.7777;

    private SimpleExoPlayerView exoPlayerView;
    private SimpleExoPlayer player;
    private PlayerPlaybackControlView exoPlayerController;
    private ImageButton exoFullscreenIcon;
    private ViewGroup playerParent;
    private LinearLayout rootView;

    private LinearLayout customViewContainer;
    private View mCustomView;

    private WebView html;
    private TextView title, description;

    /**
     * mExoPlayerFullscreen is set only by openFullscreen and cleared only by closeFullscreen;
     * customViewCallback belongs to the WebView's custom view and is held until onHideCustomView
     * calls it.
     */
    private boolean mExoPlayerFullscreen; private WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conteudo_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        customViewContainer = findViewById(R.id.customViewContainer);
        rootView = findViewById(R.id.root_view);
        title = findViewById(R.id.title);
        description = findViewById(R.id.description);
        html = findViewById(R.id.html);
        exoPlayerView = findViewById(R.id.exoPlayerView);
        exoPlayerController = exoPlayerView.findViewById(R.id.exo_controller);
        exoFullscreenIcon = findViewById(R.id.exo_fullscreen_icon);

        // A transparent background lets the layout behind show through the loaded HTML, and the
        // chrome client receives the WebView's requests to show embedded video full screen.
        html.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        html.setWebChromeClient(new FullscreenWebChromeClient());
        html.getSettings().setPluginState(WebSettings.PluginState.ON);
        html.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        html.getSettings().setJavaScriptEnabled(true);
        html.getSettings().setDefaultTextEncodingName("utf-8");

        String conteudoJson = getIntent().getStringExtra(CONTEUDO_INTENT);
        // Without content there is nothing to show, so the activity leaves; the return also skips
        // wiring the fullscreen button.
        if (conteudoJson == null) {
            onBackPressed();
            return;
        }

        loadConteudo(new Gson().fromJson(conteudoJson, Conteudo.class));

        exoFullscreenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles both ways, keyed on mExoPlayerFullscreen.
                if(!mExoPlayerFullscreen){
                    openFullscreen();
                } else{
                    closeFullscreen();
                }
            }
        });

    }

    private void loadConteudo(Conteudo conteudo) {
        this.title.setText(conteudo.getTitle());
        this.description.setText(conteudo.getDescription());

        // Embedded frames get a height close to 16:9 from the screen width in dp: if pxToDp gives
        // 360, height is (int)(360 / 1.77) = 203, written into the styles below as 203px.
        double widthDP = Utils.pxToDp(this, getResources().getDisplayMetrics().widthPixels);
        int height = (int) (widthDP / 1.77);

        // Constants are compared with equals on the constant side, so a null or unknown type
        // matches no branch and leaves the body views as the layout sets them.
        if (Conteudo.CONTEUDO_TYPE_HTML.equals(conteudo.getType())) {
            String html = conteudo.getContent();
            // Every img tag is forced to the page width with its height following, so large images
            // do not overflow; iframes get the fixed height computed above.
            html = html.replace("<img", "<img style=\"width: 100%; display: block; height: auto\" ");
            html = html.replace("<iframe", "<iframe style=\"width: 100%; display: block; height: " + height + "px\" ");
            // Zero body margin and padding let the content reach the WebView edges.
            html = "<html><body style=\"margin: 0; padding: 0\">" + html + "</body></html>";
            // loadData builds a data: URL, where a bare # would end the page and start a fragment.
            html = html.replace("#", "%23");

            this.html.setVisibility(View.VISIBLE);
            this.exoPlayerView.setVisibility(View.GONE);
            this.html.loadData(html, "text/html; charset=utf-8", "utf-8");
        } else if (Conteudo.CONTEUDO_TYPE_VIDEO.equals(conteudo.getType())) {
            this.html.setVisibility(View.GONE);
            this.exoPlayerView.setVisibility(View.VISIBLE);

            // Only this branch creates a player, so player stays null for HTML and YouTube
            // content.
            addVideo(conteudo.getSource());
        } else if (Conteudo.CONTEUDO_TYPE_YOUTUBE.equals(conteudo.getType())) {
            // The source is appended after embed/ to form the URL loaded in the iframe.
            String embedUrl = "https://www.youtube.com/embed/" + conteudo.getSource();
            String html = "<iframe style=\"width: 100%; height: " + height + "px\" src=\"" + embedUrl + "\" frameborder=\"0\" allowfullscreen=\"allowfullscreen\"></iframe>";
            html = "<html><body style=\"margin: 0; padding: 0\">" + html + "</body></html>";


            this.html.setVisibility(View.VISIBLE);
            this.exoPlayerView.setVisibility(View.GONE);
            this.html.loadData(html, "text/html; video/mpeg", null);
        }
    }

    private void addVideo(String videoUrl) {
        // The track selector chooses among tracks using this bandwidth meter; a second meter below
        // feeds the data source factory.
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        exoPlayerView.setPlayer(player);

        // Measures bandwidth during playback.
        DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
// Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this.getBaseContext(), "4men"), bandwidthMeterA);
// Produces Extractor instances for parsing the media data.
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The URL is parsed as given and read as a single progressive file through
        // ExtractorMediaSource, not as an adaptive stream.
        Uri mp4VideoUri = Uri.parse(videoUrl);

        // The null handler and listener mean no load events are reported back to this activity.
        MediaSource videoSource = new ExtractorMediaSource(mp4VideoUri, dataSourceFactory, extractorsFactory, null, null);
        player.prepare(videoSource);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, either leaves the player's full screen or
        // finishes the activity with a slide animation.
        if (this.mExoPlayerFullscreen) {
            closeFullscreen();
        } else {
            UtilView.getInstance().finish(this, Animation.SLIDE_LEFT_RIGHT);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (this.mExoPlayerFullscreen) {
            closeFullscreen();
        } else {
            UtilView.getInstance().finish(this, Animation.SLIDE_LEFT_RIGHT);
        }
    }

    /**
     * Hides the system bars, sticky immersive where KitKat's flag exists, and moves the player
     * view out of its layout into customViewContainer.
     */
    private void openFullscreen() {
        View decorView = getWindow().getDecorView();
        // Hide the status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else{
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        // Change the full screen icon
        exoFullscreenIcon.setImageDrawable(ContextCompat.getDrawable(this.getBaseContext(), R.drawable.ic_fullscreen_exit));

        mExoPlayerFullscreen = true;

        // Hide the current view by GONE property
        playerParent = (ViewGroup) exoPlayerView.getParent();
        // The parent is kept so closeFullscreen can put the player back; closeFullscreen runs only
        // when the flag is set, which happens only here, so playerParent is set by then. The view
        // must leave its parent before addView, since a view can have only one parent.
        playerParent.removeView(exoPlayerView);
        rootView.setVisibility(View.GONE);
        // Add the player to the fullscreen container
        customViewContainer.setVisibility(View.VISIBLE);
        customViewContainer.addView(exoPlayerView);
    }

    private void closeFullscreen() {

        mExoPlayerFullscreen = false;

        // Change the full screen icon
        exoFullscreenIcon.setImageDrawable(ContextCompat.getDrawable(this.getBaseContext(), R.drawable.ic_fullscreen_enter));

        // Move the player back to its original parent
        rootView.setVisibility(View.VISIBLE);
        customViewContainer.setVisibility(View.GONE);
        customViewContainer.removeView(exoPlayerView);
        // The player is appended as the last child of its old parent, after being removed from the
        // container.
        playerParent.addView(exoPlayerView);

        // Setting only LAYOUT_STABLE clears the hide-navigation and fullscreen flags, so the
        // system bars come back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

    }

    private void releasePlayer() {
        // The null check lets this run when no video was loaded or the player was already
        // released.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // Pausing keeps the player and what it has loaded so playback can resume; the player
            // is freed only in onDestroy.
            player.setPlayWhenReady(false);
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }


    /**
     * Handles the WebView's requests to show embedded video full screen, such as the
     * allowfullscreen YouTube iframe, by swapping rootView for customViewContainer, like the
     * player's own full screen.
     */
    class FullscreenWebChromeClient extends WebChromeClient {
        public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
            // The orientation hint is dropped, so both overloads end in the same handling.
            onShowCustomView(view, callback);
        }

        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
        {
            View decorView = getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN);
            }

            // A second request while a custom view is shown is refused by telling the WebView it
            // was hidden; the system bars stay hidden in that case too.
            if (mCustomView != null){
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            rootView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public View getVideoLoadingProgressView(){
            return null;
        }

        public void onHideCustomView(){
            super.onHideCustomView();
            // Nothing to undo if no custom view was accepted.
            if (mCustomView == null) return;

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            rootView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);
            mCustomView.setVisibility(View.GONE);

            // The view is removed before the callback is told, and mCustomView is cleared last so
            // a later request is accepted again.
            customViewContainer.removeView(mCustomView);
            customViewCallback.onCustomViewHidden();
            mCustomView = null;

        }
    }

}
