/*
 * Lets the logged-in user change their password. The ID field is filled from the stored LOGIN_ID
 * preference and locked. The change button checks the old, new and confirm fields, then starts
 * PassChangeTask, which PUTs a JSON body to "/user/personal" through env_utils. A failed local
 * check throws an Exception, whose message is shown at once in a non-cancelable alert. A server
 * failure is recorded in ercode/ermessage and reported the same way in onPostExecute, while
 * success plays a sound, shows a toast and closes the screen.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class aa12_00_wbj_changepassword extends AppCompatActivity {

    /**
     * Holds this activity, set in onCreate; the task's ProgressDialog and both alerts are built
     * from it, so a task must only be created after onCreate has run.
     */
    Context context;

    EditText txt_id ;
    EditText txt_oldpass;
    EditText txt_newpass;
    EditText txt_newpass_check;

    /**
     * Created once in onCreate and released in onDestroy.
     */
    MediaPlayer mediaPlayer_catch;

    private Long mLastClickTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa12_00_wbj_changepassword);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;
        mediaPlayer_catch = MediaPlayer.create(this, R.raw.wav_catch);

        //저장된 로그인아이디 가져오기
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to an empty string when no login has been saved, so the field shows blank
        // instead of failing.
        String id_str = preferences.getString("LOGIN_ID", "");

        txt_id = (EditText) findViewById(R.id.txt_id);
        txt_id.setText(id_str);
        // Disabled so the ID sent to the server is always the stored one and cannot be edited.
        txt_id.setEnabled(false);
        txt_oldpass = (EditText) findViewById(R.id.txt_oldpass);
        txt_newpass = (EditText) findViewById(R.id.txt_newpass);
        txt_newpass_check = (EditText) findViewById(R.id.txt_newpass_check);

           //종료
        Button btn_end = (Button) findViewById(R.id.btn_end);
        btn_end.setOnClickListener(new Button.OnClickListener(){ // 2. 클릭시 이벤트 리스너 구현
            public void onClick(View v) {
                env_utils.playOnce(context, R.raw.wav_btnclick2);
               finish();
            }
        });

        //비번변경
        Button btn_changepass = (Button) findViewById(R.id.btn_changepass);
        btn_changepass.setOnClickListener(new Button.OnClickListener(){ // 2. 클릭시 이벤트 리스너 구현
            public void onClick(View v) {
                env_utils.playOnce(context, R.raw.wav_btnclick2);
                try{
                    // Trimmed before the length check, so an entry of only spaces, such as "   ",
                    // counts as empty.
                    if(txt_oldpass.getText().toString().trim().length() ==0){
                        throw new Exception("기존 암호를 입력 하십시오.");
                    }
                    if(txt_newpass.getText().toString().trim().length() ==0){
                        throw new Exception("신규 암호를 입력 하십시오.");
                    }
                    // Compares the raw, untrimmed text, so "abc " and "abc" are rejected as
                    // different even though trimmed values are what get sent.
                    if(txt_newpass.getText().toString().equals(txt_newpass_check.getText().toString())==false){
                        throw new Exception("암호 확인이 동일하지 않습니다.");
                    }
                    // Argument order is id, old password, new password; doInBackground reads them
                    // by index 0, 1 and 2, so the two must stay in step.
                    new aa12_00_wbj_changepassword.PassChangeTask().execute(
                            txt_id.getText().toString().trim(),
                            txt_oldpass.getText().toString().trim(),
                            txt_newpass.getText().toString().trim());
                }catch (Exception ex){
                    // Starts the error sound only if it is not already playing, so repeated failed
                    // taps do not restart the clip.
                    if(mediaPlayer_catch.isPlaying()==false){
                        mediaPlayer_catch.start();
                    }
                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
                    alert_confirm.setTitle("- 패스워드 변경 실패 -");
                    alert_confirm.setCancelable(false);
                    alert_confirm.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // Appends the message of whichever check threw.
                    alert_confirm.setMessage("패스워드 변경에 실패 했습니다.\n" + ex.getMessage());
                    alert_confirm.show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        env_utils.releaseWhenDone(mediaPlayer_catch);
    }

    //여기까지 메인_온크레이트

    private class PassChangeTask extends AsyncTask<String, String, Void> {
        /**
         * Built when the task object is constructed, from the outer activity's context field.
         */
        ProgressDialog asyncDialog = new ProgressDialog(aa12_00_wbj_changepassword.this.context);
        /**
         * 0 means success. doInBackground sets it to 1 on any exception, and onPostExecute
         * branches on it on the UI thread.
         */
        private int ercode = 0;
        private String ermessage ="";

        @Override
        protected void onPreExecute() {
            //progress bar를 보여줌
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("패스워드 변경중..");
            asyncDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            try{

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(aa12_00_wbj_changepassword.this);
                // Read from the same default preferences and sent as tranEntn; it is an empty
                // string if it was never stored.
                String LOGIN_UB_NO = preferences.getString("LOGIN_UB_NO", "");


                String USERID= strings[0];
                String USERPWD = strings[1];
                String CHG_USERPWD =strings[2];

                JSONObject json = new JSONObject();
                // Company code and phone number come from static fields of aa01_Main; biconTag and
                // emisEntn are sent empty.
                json.put("companyNo", aa01_Main.DEV_COMPANY); //회사코드
                json.put("cdmaNo", aa01_Main.Curent_TELEPHONY_SERVICE); //전화번호
                json.put("biconTag", "");
                json.put("emisEntn", "");
                json.put("tranEntn",  LOGIN_UB_NO);  //UBID
                json.put("userId", USERID);  //로그인아이디
                json.put("userPwd", USERPWD);  //기존암호
                json.put("chgUserPwd", CHG_USERPWD);  //변경할암호

                // A null result is treated as a communication failure and turned into the
                // server-error message below.
                ApiResult result = env_utils.callRestApiByPut("/user/personal" , json);
                if(result == null){
                    throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
                }
                String api_ercode = result.getResult();
                String api_ermessae = result.getMessage();
                //결과값 체크
                if(api_ercode.trim().toUpperCase().equals("SUC")==false){
                    throw new Exception(api_ermessae);
                }

            }catch(Exception ex){
                // Catches every failure in this method, including JSON building, so the outcome is
                // always reported through ercode/ermessage.
                ercode = 1;
                ermessage = ex.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(ercode ==0) {
                env_utils.playOnce(context, R.raw.wav_succ2);
                Toast.makeText(aa12_00_wbj_changepassword.this.context, "패스워드가 변경되었습니다.", Toast.LENGTH_SHORT).show();
                // Only success closes the screen; on failure the user stays here to retry.
                finish();
            }else{
                env_utils.playOnce(context, R.raw.wav_catch);
                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(aa12_00_wbj_changepassword.this.context);
                alert_confirm.setTitle("- 패스워드 변경 실패 -");
                alert_confirm.setCancelable(false);
                alert_confirm.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert_confirm.setMessage("패스워드 변경에 실패 했습니다.\n" + ermessage);
                alert_confirm.show();
            }
            // Runs after either branch, so the spinner also closes when the failure alert is
            // shown.
            asyncDialog.dismiss();
            super.onPostExecute(aVoid);

        }

    }

}
