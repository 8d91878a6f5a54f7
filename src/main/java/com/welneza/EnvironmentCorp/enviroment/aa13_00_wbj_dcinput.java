/*
 * Shows a blocking notice screen whose text comes from the server, then reports to its caller
 * whether the user confirmed or cancelled. On start, get_rep_msg_Task POSTs an empty JSON body to
 * "/user/tag/rep/reason" and shows either the returned message or the error text in tv_msg. OK
 * returns RESULT_OK and cancel returns RESULT_CANCELED. Cancel is hidden when the RALLY extra is
 * "Y", and the back key is ignored, so the visible buttons are the only way out.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class aa13_00_wbj_dcinput extends AppCompatActivity {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    MediaPlayer mediaPlayer_succ;
    MediaPlayer mediaPlayer_butt;
    MediaPlayer mediaPlayer_catch;
    TextView tv_msg;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa13_00_wbj_dcinput);
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        mediaPlayer_succ = MediaPlayer.create(context, R.raw.wav_succ2);
        mediaPlayer_butt = MediaPlayer.create(context, R.raw.wav_btnclick2);
        mediaPlayer_catch = MediaPlayer.create(context, R.raw.wav_catch);

        tv_msg  = findViewById(R.id.tv_msg);
        // Started before the buttons are wired; its spinner cannot be cancelled, so the buttons
        // are reachable only after the message has loaded.
        new aa13_00_wbj_dcinput.get_rep_msg_Task().execute();

        Button okButton = findViewById(R.id.okBtn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mediaPlayer_butt.isPlaying() == false){
                    mediaPlayer_butt.start();
                }
                // RESULT_OK lets the calling activity tell a confirmation apart from a cancel.
                setResult (RESULT_OK);
                finish();
            }
        });

        Button cancleBtn = findViewById(R.id.cancleBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult (RESULT_CANCELED);
                finish();
            }
        });

        Intent intent = getIntent();
        String RALLY = intent.getStringExtra("RALLY");
       // With RALLY = "Y" the cancel button is removed, and since back is ignored, OK is the only
       // exit.
       if(RALLY.equals("Y")){
           cancleBtn.setVisibility(View.GONE);
       }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases all three players created in onCreate.
        env_utils.releaseWhenDone(mediaPlayer_succ, mediaPlayer_butt, mediaPlayer_catch);
    }


     /* 대쳬입력 대문 안내 메세지 조회 */

    private class get_rep_msg_Task extends AsyncTask<String, String, Void> {
        ProgressDialog asyncDialog = new ProgressDialog(context);
        private String ermessage ="";
        /**
         * Cleared at the start of doInBackground and shown in onPostExecute only when no error was
         * recorded.
         */
        String RetMessage;
        @Override
        protected void onPreExecute() {
            //progress bar를 보여줌
            asyncDialog.setCanceledOnTouchOutside(false);
            asyncDialog.setCancelable(false);
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("대체입력 접속중 입니다..");
            asyncDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            try{
                //api result init
                RetMessage = "";

                String LOGIN_UB_NO = preferences.getString("LOGIN_UB_NO", "");
                JSONObject json = new JSONObject();
                //api 호출
                ApiResult result = env_utils.callRestApiByPost("/user/tag/rep/reason" , json);
                if(result == null){
                    throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                }
                // The message is taken as display text without checking the result code.
                RetMessage = result.getMessage();


            }catch(Exception ex){
                ermessage = ex.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // An empty ermessage means no exception occurred; otherwise the error text replaces
            // the notice.
            if("".equals(ermessage) == false){
                if(mediaPlayer_catch.isPlaying() == false){
                    mediaPlayer_catch.start();
                }
                tv_msg.setText(ermessage);
            }else{
                if(mediaPlayer_succ.isPlaying() == false){
                   mediaPlayer_succ.start();
                }
                tv_msg.setText(RetMessage);
            }
            //작업을 종료하고, progressbar를 닫는다.
            asyncDialog.dismiss();
            super.onPostExecute(aVoid);

        }
    }
    /* 대쳬입력 대문 안내 메세지 조회 */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside touches return false; every other touch event is consumed here.
        if(event.getAction() == MotionEvent.ACTION_OUTSIDE ){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Left empty so back never closes the screen without setting a result.
     */
    @Override
    public void onBackPressed(){
        //뒤로가기 무시
    }

}
