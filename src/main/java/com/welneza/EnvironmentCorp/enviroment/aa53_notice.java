/*
 * Shows a notice stored in the default SharedPreferences under "LOGIN_NOTICE" as a title and a
 * body joined by "@@@", both rendered from HTML, with web addresses in the body made clickable. It
 * closes when the OK button is tapped, while the back key is ignored. One player is created in
 * onCreate and released through env_utils.releaseWhenDone in onDestroy.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class aa53_notice extends AppCompatActivity {

    Context context                  ; // 객체생성.1
    CheckBox chk_noreread            ; // 객체생성.2
    MediaPlayer soundplay_senduc1    ; // 객체생성.3



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa53_notice1);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this; // 객체생성.1
        soundplay_senduc1 = MediaPlayer.create(this, R.raw.wav_succ1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The stored text must contain "@@@": "T@@@B" gives ["T","B"], any text after a second
        // separator is ignored, and without one the array has a single element, so noticetemp[1]
        // below throws.
        String[] noticetemp = prefs.getString("LOGIN_NOTICE","").split("@@@"); // 공지사항 가져오기 (타이틀@@@내용)
        ((TextView) findViewById(R.id.tv_title1  )).setText  (Html.fromHtml(noticetemp[0]).toString()); // 노티공지사항타이틀 판독

        TextView tv_notice1 = ((TextView) findViewById(R.id.tv_notice1 ));
        // From API 24 the styled Spanned is kept, so bold, colour and the like survive; the older
        // path converts it to plain text and loses that styling.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_notice1.setText(Html.fromHtml(noticetemp[1], Html.FROM_HTML_MODE_LEGACY));
        } else {
            tv_notice1.setText(Html.fromHtml(noticetemp[1]).toString());
        }
        // Runs after setText because Linkify scans the text the view already holds, turning web
        // addresses into links.
        Linkify.addLinks(tv_notice1,Linkify.WEB_URLS); // 웹사이트 링크 걸기

        chk_noreread = (CheckBox) findViewById(R.id.chk_noreread);

        Button btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The single player is released through the shared helper once the activity is destroyed.
        env_utils.releaseWhenDone(soundplay_senduc1);
    }

    // 바깥 영역 터치(ACTION_OUTSIDE)만 통과시킴
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // super is never called, so no touch closes this screen.
        if ( (event.getAction()) != MotionEvent.ACTION_OUTSIDE ) {
            return true;
        } else {
            return false;
        }


    }

    /**
     * Empty body, so the back key does not close the notice.
     */
    @Override
    public void onBackPressed() {
    }
}
