/*
 * Plays a video whose code comes from the "yt_code" extra by loading a small inline HTML page into
 * a full-screen WebView. The page loads the iframe player API and an embed frame for that code,
 * and its ready handler calls playVideo so playback starts without a tap. JavaScript, automatic
 * windows, plugins and, on API 17 and above, gesture-free media playback are enabled so the
 * embedded player can run.
 */
package com.veldania.activities;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.veldania.R;
import com.veldania.utils.CommonUtils;

public class VideoViewActivity extends VeldaniaBaseActivity{

    private String ytCode;
    private WebView youtubeWebView;
    private ImageView imgCross;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_video_view);

        if(getIntent().getExtras() != null){
            ytCode = getIntent().getExtras().getString("yt_code");
        }

        overridePendingTransition(R.anim.slide_out_up, R.anim.stay);
        youtubeWebView = (WebView) findViewById(R.id.wv_youtube);
        youtubeWebView.setWebViewClient(new WebViewClient());
        youtubeWebView.getSettings().setJavaScriptEnabled(true);
        youtubeWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        youtubeWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Without this, the page's playVideo call would wait for a user gesture on API 17 and
            // above.
            youtubeWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        youtubeWebView.setWebChromeClient(new WebChromeClient());
        loadYTVideoInWebView(ytCode);
    }

    /**
     * The code is URI-encoded before being placed into the embed URL, so characters in it cannot
     * break the frame's src attribute.
     */
    void loadYTVideoInWebView(String YTCode) {
        String content = "<html><body style='margin:0px;padding:0px;'>\n" +
                "        <script type='text/javascript' src='http://www.youtube.com/iframe_api'></script>" +
                "<script type='text/javascript'>\n" +
                "                var player;\n" +
                "        function onYouTubeIframeAPIReady()\n" +
                "        {player=new YT.Player('playerId',{events:{onReady:onPlayerReady}})}\n" +
                "        function onPlayerReady(event){player.playVideo();}\n" +
                "        </script>\n" +
                "        <iframe id='playerId' type='text/html' width='100%' height='360'\n" +
                "        src='https://www.youtube.com/embed/" + Uri.encode(YTCode) + "?enablejsapi=1&autoplay=1' frameborder='0'>\n" +
                "        </body></html>";

        // The base URL gives the inline page the video site's origin rather than an empty one.
        youtubeWebView.loadDataWithBaseURL("http://www.youtube.com", content, "text/html", "utf-8", null);
    }

}
