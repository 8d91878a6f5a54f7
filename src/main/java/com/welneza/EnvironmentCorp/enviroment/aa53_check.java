/*
 * Shows a title and a message taken from the Intent extras "get_title" and "get_message", and
 * closes when the OK button is tapped. The back key is ignored, so the button is the way out. Two
 * players are created in onCreate and handed to env_utils.releaseWhenDone in onDestroy.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class aa53_check extends AppCompatActivity {

    Context context                  ; // 객체생성.1
    CheckBox chk_noreread            ; // 객체생성.2
    MediaPlayer soundplay_suc1       ; // 객체생성.3-1 호출음
    MediaPlayer soundplay_fail1      ; // 객체생성.3-2 에러음

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa53_check);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this; // 객체생성.1

        soundplay_suc1       = MediaPlayer.create(this, R.raw.wav_succ1);
        soundplay_fail1      = MediaPlayer.create(this, R.raw.wav_catch);

        // A missing extra gives null, which TextView shows as empty text.
        Intent intent      = getIntent();
        ((TextView) findViewById(R.id.tv_title1  )).setText(intent.getStringExtra("get_title")    ); // 노티공지사항타이틀 판독
        ((TextView) findViewById(R.id.tv_notice1 )).setText(intent.getStringExtra("get_message")  ); // 노티공지사항내용 판독

        chk_noreread = (CheckBox) findViewById(R.id.chk_noreread); // 객체생성.2

        Button btn_ok = (Button) findViewById(R.id.btn_ok);
        // Closing needs no input, because the checkbox's state is never read before finish().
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
        // Both players go to env_utils.releaseWhenDone together, once the activity is destroyed.
        env_utils.releaseWhenDone(soundplay_suc1, soundplay_fail1);
    }

    // 바깥 영역 터치(ACTION_OUTSIDE)만 통과시킴
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // super is never called, so Activity's own close-on-outside-touch handling never runs,
        // and every other event is reported as consumed.
        if ( (event.getAction()) != MotionEvent.ACTION_OUTSIDE ) {
            return true;
        } else {
            return false;
        }


    }

    /**
     * Empty body, so the back key leaves this screen open.
     */
    @Override
    public void onBackPressed() {
    }
}
