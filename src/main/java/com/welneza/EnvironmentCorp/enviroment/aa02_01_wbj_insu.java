/*
 * Runs a waste hand-over screen in three steps: on creation it loads the logged-in transporter's
 * vehicle numbers into a spinner, then the certify button takes a seven-digit emitter
 * certification number and checks it on the server, and after a location check on another screen
 * it sends the waste record. The three AsyncTasks post SOAP envelopes to the same endpoint and
 * parse replies the same way: they take the text between "[method]START" and "[method]END",
 * unescape HTML entities, strip braces and split on a separator. Certification stores the beacon
 * ID and emitter company code in fields that the send step reads later. The send button only
 * appears after certification succeeds, so the steps run in order. Every failure plays an error
 * sound and posts a non-cancelable alert to the UI thread through uiHandler.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

//폐기물인수서버
public class aa02_01_wbj_insu extends AppCompatActivity {

    /**
     * Holds the activity itself, so anonymous listeners and the inner tasks can build dialogs,
     * toasts and media players from it.
     */
    Context context;
    Button btn_otcerti;
    Button btn_otsend;

    /**
     * Set only once an entry passes the seven-character check, and then passed as the single
     * argument to the certification task.
     */
    String 배출자인증번호 = "";//직접 입력한 값
    /**
     * First field of a successful certification reply. It is null until then, and is handed to the
     * BLE screen and sent as bicon_tag by the send task.
     */
    private String TARGET_BEACON_ID; //서버에서 받아온값
    /**
     * Second field of a successful certification reply, sent as emis_entn when the waste record is
     * transmitted.
     */
    private String 배출업체코드_emis_entn; //서버에서 받아온값

    /**
     * Built by the vehicle lookup from the server reply. It stays null if the lookup fails before
     * assignment, and the lookup's onPostExecute then puts an empty list in its place.
     */
    ArrayList 차량번호리스트;//조회한 차량번호들...

    Spinner spinner_0201_carno;

    /**
     * A Handler made with no Looper argument binds to the thread that creates it, which is the
     * main thread for an activity. Runnables posted from doInBackground therefore run where
     * dialogs may be shown.
     */
    Handler uiHandler = new Handler();
    /**
     * Default shared preferences, read for LOGIN_UB_NO, which every request sends as tran_entn,
     * with an empty string when the key is absent.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    ArrayAdapter<String> 차량번호리스트어레이어댑터;
    TextView tv_0201_date1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa02_01_wbj_insu);
        // Keeps the display awake while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        btn_otcerti = (Button) findViewById(R.id.btn_otcerti);
        // Builds the certification dialog anew on each tap, with a single-line centered numeric
        // field for the certification number.
        btn_otcerti.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setIcon(R.drawable.img_white_50);
                    builder.setTitle("배출자인증");
                    builder.setMessage("배출자 인증카드를 인식하거나\n직접 입력하십시오.");

                    final EditText et = new EditText(context);
                    // Asks for a numeric keyboard layout for the field.
                    et.setRawInputType(InputType.TYPE_CLASS_NUMBER);

                    et.setTextColor(Color.parseColor("#cd5c5c"));
                    et.setTypeface(et.getTypeface(), Typeface.BOLD);
                    et.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                    et.setLines(1);
                    et.setSingleLine();
                    et.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Forces the soft keyboard open so the number can be typed right away. The
                    // positive button hides it again before the input is checked.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                    builder.setView(et);//EditText창을 AlertDialog에 적용시킴.

                    builder.setPositiveButton("인 증", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

                            // Only an entry whose trimmed length is exactly 7 moves on. Any other
                            // length, empty input included, shows a failure dialog, and the input
                            // dialog closes as positive buttons normally do, so the user taps
                            // certify again to retry.
                            if (et.getText().toString().trim().length() != 7) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                                builder.setIcon(R.drawable.img_white_51);
                                builder.setTitle("인증실패");
                                builder.setMessage("배출자인증 번호가\n정확하지 않습니다.");

                                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.show();
                            } else {
                                배출자인증번호 = et.getText().toString();
                                // Starts the server check with the entered number. Success is
                                // reported later in the task's onPostExecute, not here.
                                new emis_serial_info_Task().execute(배출자인증번호);
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.setNeutralButton("취 소", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }
                catch ( Exception e ){

                }
            }
        });

        btn_otsend = (Button) findViewById(R.id.btn_otsend);
        // Hidden at start. The certification task's onPostExecute reveals it and hides the certify
        // button, so sending cannot begin before certification.
        btn_otsend.setVisibility(View.GONE);
        btn_otsend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The BLE screen receives the beacon ID from certification. Request code 901 is
                // the one onActivityResult waits for before it starts the send task.
                Intent intent = new Intent(context, aa02_02_wbj_ble.class);
                intent.putExtra("TARGET_BEACON_ID", TARGET_BEACON_ID);
                startActivityForResult(intent, 901);
            }
        });

        tv_0201_date1 = (TextView)findViewById(R.id.tv_0201_date1);

        Date currentTime = Calendar.getInstance().getTime();
        // The zero-padded pattern gives a label such as "2024년 03월 05일". showDate reads the year,
        // month and day back out of this text.
        String customFormat = "yyyy년 MM월 dd일";
        SimpleDateFormat formatter = new SimpleDateFormat(customFormat, Locale.getDefault());
        String formattedDate = formatter.format(currentTime);
        tv_0201_date1.setText(formattedDate);

        //현재 날짜/시간 구하기.


        tv_0201_date1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDate();
            }
        });


        spinner_0201_carno = (Spinner) findViewById(R.id.spinner_0201_carno);
        // Selection changes are ignored here. The chosen vehicle is read only when the send task
        // starts.
        spinner_0201_carno.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs on every creation of the screen, so the spinner is filled before a record can be
        // sent.
        new get_vehc_nums_Task().execute();
    }

    /**
     * Checks the emitter certification number with the server. On success it records the beacon ID
     * and company code and switches the visible button.
     */
    private class emis_serial_info_Task extends AsyncTask<String, String, Void> {
        ProgressDialog asyncDialog = new ProgressDialog(aa02_01_wbj_insu.this.context);
        /**
         * Set to true in doInBackground only after a reply with at least three fields, and read in
         * onPostExecute to decide whether to swap the buttons.
         */
        boolean 인증성공유무 = false;
        int RETURNVALUE_ALL;
        String QRY1;

        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("인증정보를 조회중입니다...");
            asyncDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final String... server매개변수) {
            try {
                OkHttpClient client = new OkHttpClient();
                MediaType mediaType = MediaType.parse("text/xml");

                // Transporter number saved in preferences, sent as tran_entn. It is an empty
                // string if never saved.
                String ubNo = preferences.getString("LOGIN_UB_NO", "");

                // Builds the envelope by string concatenation. Only the certification number goes
                // through htmlEncode, so characters such as < or & in it cannot break the XML. The
                // other values are inserted as they are.
                String QRY = "<Envelope xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\">";
                QRY += "<Body><common_search_call xmlns=\"http://transreceive.webservice\"><in0><item><key>callMethodName</key>";
                QRY += "    <value>emis_serial_info</value></item><item><key>company_no</key>    ";
                QRY += "    <value>ATA2</value></item><item><key>cdma_no</key>           <value>" + aa01_Main.Curent_TELEPHONY_SERVICE + "</value></item>";
                QRY += "<item><key>bicon_tag</key>         <value></value></item>";
                QRY += "<item><key>emis_entn</key>         <value></value></item>";
                QRY += "<item><key>tran_entn</key>         <value>" + ubNo + "</value></item>";
                QRY += "<item><key>emis_serial</key>       <value>" + TextUtils.htmlEncode(server매개변수[0]) + "</value></item>";
                QRY += "</in0></common_search_call></Body></Envelope>";


                RequestBody body = RequestBody.create(QRY, mediaType);
                Request request = new Request.Builder()
                        .url("http://mw.service.example:6262/services/transreceive?wsdl")
                        .post(body)
                        .addHeader("content-type", "text/xml")
                        .addHeader("SOAPAction", "")
                        .build();

                // Blocking call, allowed here because doInBackground runs off the main thread.
                // Connection and read failures arrive as IOException in the matching catch.
                Response response = client.newCall(request).execute();

                // Compares the HTTP reason phrase, ignoring case. Any other phrase is treated as
                // failure, and the body is closed before the exception is thrown.
                if (!response.message().toUpperCase().equals("OK")) {
                    response.close();
                    throw new Exception("서버와 통신에 실패 했습니다.");
                } else {
                    String 단순조회서버조회결과 = new String(response.body().bytes());

                    String 시작구분 = "[emis_serial_info]START";
                    String 끝구분 = "[emis_serial_info]END";
                    // If either marker is missing, indexOf returns -1 and substring throws, and
                    // the general catch turns that into an alert.
                    int 시작구분위치 = 단순조회서버조회결과.indexOf(시작구분);
                    int 끝구분위치 = 단순조회서버조회결과.indexOf(끝구분);

                    // The slice starts with the START marker and stops just before the END marker.
                    // So "..[emis_serial_info]START{AAA|--|BBB|--|CCC}[emis_serial_info]END.."
                    // becomes "{AAA|--|BBB|--|CCC}" once the marker is removed on the next line.
                    String 데이터구간이야기 = 단순조회서버조회결과.substring(시작구분위치, 끝구분위치);

                    데이터구간이야기 = 데이터구간이야기.replace("[emis_serial_info]START", "");


                    // The payload arrives entity-escaped inside the XML reply. fromHtml restores
                    // it, and removing the braces leaves "AAA|--|BBB|--|CCC" in the running
                    // example.
                    데이터구간이야기 = Html.fromHtml(데이터구간이야기).toString().replace("}", "").replace("{", "");


                    // A bare NULL, ignoring case and surrounding spaces, means the server found no
                    // record for this number.
                    if (데이터구간이야기.trim().toUpperCase().equals("NULL")) {
                        throw new Exception("인증정보가 없습니다.");
                    } else {
                        // The separator is the literal "|--|", with the pipes escaped for the
                        // regex. The example splits into AAA, BBB and CCC.
                        String[] 아작아작 = 데이터구간이야기.split("\\|--\\|");

                        // Fewer than three fields counts as a rejection. The unescaped payload is
                        // appended to the message so the server's text reaches the alert.
                        if (아작아작.length < 3) {
                            throw new Exception("인증에 실패했습니다." + "\n" + Html.fromHtml(데이터구간이야기).toString());
                        } else {
                            String 차량번호 = "";

                            // Field order fixes the meaning: beacon ID first, then emitter company
                            // code, then vehicle number.
                            TARGET_BEACON_ID = 아작아작[0];
                            배출업체코드_emis_entn = 아작아작[1];
                            차량번호 = 아작아작[2];

                            // The success sound plays before the flag is set. Each player releases
                            // itself when playback completes.
                            final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_succ2);
                            mp.setOnCompletionListener(MediaPlayer::release);
                            mp.start();
                            인증성공유무 = true;
                        }
                    }
                }
            } catch (SecurityException e) {
                // Each catch plays the error sound and posts a non-cancelable alert showing the
                // exception message. Because the exception is swallowed, onPostExecute still runs
                // and dismisses the spinner, with the flag left false.
                final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_catch);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
                uiHandler.post(new Runnable() {
                    public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(aa02_01_wbj_insu.this.context);
                        builder.setCancelable(false);
                        builder.setPositiveButton("확인:SecurityException", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setMessage(e.getMessage());
                        builder.show();
                    }
                });
            } catch (IOException e) {
                final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_catch);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
                uiHandler.post(new Runnable() {
                    public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(aa02_01_wbj_insu.this.context);
                        builder.setCancelable(false);
                        builder.setPositiveButton("확인:IOException", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setMessage(e.getMessage());
                        builder.show();
                    }
                });
            } catch (Exception e) {
                final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_catch);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
                uiHandler.post(new Runnable() {
                    public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(aa02_01_wbj_insu.this.context);
                        builder.setCancelable(false);
                        builder.setPositiveButton("확인:IOException", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setMessage(e.getMessage());
                        builder.show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure the certify button stays visible, so the user can try another number.
            if (인증성공유무) {
                Toast.makeText(context, "인증되었습니다.", Toast.LENGTH_SHORT).show();
                btn_otcerti.setVisibility(View.GONE);
                btn_otsend.setVisibility(View.VISIBLE);
            }

            asyncDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the vehicle numbers registered for the logged-in transporter and binds them to the
     * spinner.
     */
    private class get_vehc_nums_Task extends AsyncTask<String, String, Void> {
        ProgressDialog asyncDialog = new ProgressDialog(aa02_01_wbj_insu.this.context);
        int RETURNVALUE_ALL;
        String QRY1;

        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("차량정보를 조회중입니다...");
            asyncDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final String... server매개변수) {
            try {
                OkHttpClient client = new OkHttpClient();
                MediaType mediaType = MediaType.parse("text/xml");

                String ubNo = preferences.getString("LOGIN_UB_NO", "");

                // Same envelope shape as certification but with callMethodName get_vehc_nums and
                // no emis_serial item.
                String QRY = "<Envelope xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\">";
                QRY += "    <Body>";
                QRY += "        <common_search_call xmlns=\"http://transreceive.webservice\">";
                QRY += "            <in0>";
                QRY += "                <item>";
                QRY += "                    <key>callMethodName</key>";
                QRY += "                    <value>get_vehc_nums</value>";
                QRY += "                </item>";
                QRY += "                <item>";
                QRY += "                    <key>company_no</key>";
                QRY += "                    <value>ATA2</value>";
                QRY += "                </item>";
                QRY += "                <item>";
                QRY += "                    <key>cdma_no</key>";
                QRY += "                    <value>" + aa01_Main.Curent_TELEPHONY_SERVICE + "</value>";
                QRY += "                </item>";
                QRY += "                <item>";
                QRY += "                    <key>bicon_tag</key>";
                QRY += "                    <value></value>";
                QRY += "                </item>";
                QRY += "                <item>";
                QRY += "                    <key>emis_entn</key>";
                QRY += "                    <value></value>";
                QRY += "                </item>";
                QRY += "                <item>";
                QRY += "                    <key>tran_entn</key>";
                QRY += "                    <value>" + ubNo + "</value>";
                QRY += "                </item>";
                QRY += "            </in0>";
                QRY += "        </common_search_call>";
                QRY += "    </Body>";
                QRY += "</Envelope>";


                RequestBody body = RequestBody.create(QRY, mediaType);
                Request request = new Request.Builder()
                        .url("http://mw.service.example:6262/services/transreceive?wsdl")
                        .post(body)
                        .addHeader("content-type", "text/xml")
                        .addHeader("SOAPAction", "")
                        .build();

                Response response = client.newCall(request).execute();

                if (!response.message().toUpperCase().equals("OK")) {
                    response.close();
                    throw new Exception("서버와 통신에 실패 했습니다.");
                } else {
                    String 단순조회서버조회결과 = new String(response.body().bytes());

                    String 시작구분 = "[get_vehc_nums]START";
                    String 끝구분 = "[get_vehc_nums]END";
                    int 시작구분위치 = 단순조회서버조회결과.indexOf(시작구분);
                    int 끝구분위치 = 단순조회서버조회결과.indexOf(끝구분);

                    // Same marker slicing as in certification. A missing marker makes substring
                    // throw, which ends in an alert that closes the screen.
                    String 데이터구간이야기 = 단순조회서버조회결과.substring(시작구분위치, 끝구분위치);

                    데이터구간이야기 = 데이터구간이야기.replace("[get_vehc_nums]START", "");

                      // Unlike the other two tasks, braces are kept at this point, so the no-data
                      // check compares against "{NULL}".
                      데이터구간이야기 = Html.fromHtml(데이터구간이야기).toString();
                      if(데이터구간이야기.trim().toUpperCase().equals("{NULL}")) {
                          throw new Exception("차량정보가 없습니다.");
                      }
                      else {


                          // Items are separated by the ◐ character, and braces are then stripped
                          // from each one. For example "{AAA}◐{BBB}" gives AAA and BBB.
                          String[] 아작아작 = 데이터구간이야기.split("◐");

                          // The list is replaced only when parsing gets this far. After any
                          // earlier exception it keeps its previous value.
                          차량번호리스트 = new ArrayList();
                          for (int i = 0; i < 아작아작.length; i++) {
                              차량번호리스트.add(아작아작[i].replace("{", "").replace("}", ""));
                          }
                      }
                }
            } catch (SecurityException e) {
                final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_catch);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
                // Here confirming any error alert calls finish(), so the screen closes when the
                // vehicle list could not be loaded.
                uiHandler.post(new Runnable() {
                    public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(aa02_01_wbj_insu.this.context);
                        builder.setCancelable(false);
                        builder.setPositiveButton("확인:SecurityException", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.setMessage(e.getMessage());
                        builder.show();
                    }
                });
            } catch (IOException e) {
                final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_catch);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
                uiHandler.post(new Runnable() {
                    public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(aa02_01_wbj_insu.this.context);
                        builder.setCancelable(false);
                        builder.setPositiveButton("확인:IOException", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.setMessage(e.getMessage());
                        builder.show();
                    }
                });
            } catch (Exception e) {
                final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_catch);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
                uiHandler.post(new Runnable() {
                    public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(aa02_01_wbj_insu.this.context);
                        builder.setCancelable(false);
                        builder.setPositiveButton("확인:IOException", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.setMessage(e.getMessage());
                        builder.show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // 조회 실패 시에도 빈 목록으로 어댑터를 설정한다
            if (차량번호리스트 == null) {
                차량번호리스트 = new ArrayList();
            }

            // Items use a centered custom layout in the closed spinner and the platform one-line
            // layout in the dropdown.
            차량번호리스트어레이어댑터 = new ArrayAdapter<String>(getApplicationContext(), R.layout.bb02_spinner_center_item, 차량번호리스트);
            차량번호리스트어레이어댑터.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            spinner_0201_carno.setAdapter(차량번호리스트어레이어댑터);

            asyncDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    /**
     * Opens a date picker seeded from the label's own text and writes the chosen date back into
     * the label.
     */
    void showDate() {
        // Opens on the date the label shows: "2024년 03월 05일" at first, "2024년 3월 5일" once picked.
        String[] shown = tv_0201_date1.getText().toString().split("\\D+");
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is zero-based. With year 2024, month 2 and day 5 the label
                // becomes "2024년 3월 5일", without zero padding, and the split above still reads it
                // back.
                String msg = Integer.toString(year)+"년"+" "+Integer.toString(month+1)+"월"+" "+Integer.toString(dayOfMonth)+"일";
                tv_0201_date1.setText(msg);
            }
        }, Integer.parseInt(shown[0]), Integer.parseInt(shown[1]) - 1, Integer.parseInt(shown[2])); //year, month, day  월은 0부터 시작하므로 +1 해줘야됨
        dialog.setMessage("메시지");
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 901 && resultCode == RESULT_OK) {
            Toast.makeText(context, "위치인증되었습니다.", Toast.LENGTH_SHORT).show();
            new send_waste_info_Task().execute();
        }
    }

    /**
     * Sends the waste record using the certification results and the selected vehicle, then
     * reports success or failure with a toast and a sound.
     */
    private class send_waste_info_Task extends AsyncTask<String, String, Void> {
        ProgressDialog asyncDialog = new ProgressDialog(aa02_01_wbj_insu.this.context);
        /**
         * Filled in onPreExecute, on the UI thread, because the spinner must be read there and not
         * in doInBackground.
         */
        private String vehc_nums = "";
        /**
         * True only when the reply's first field is SUC.
         */
        boolean 전송성공유무 = false;

        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("데이터를 전송하고 있습니다.");
            // Captured before the background work starts, so later spinner changes do not affect
            // this send.
            vehc_nums = spinner_0201_carno.getSelectedItem().toString();
            asyncDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final String... common_call_매개변수) {
            try {

                OkHttpClient client = new OkHttpClient();
                MediaType mediaType = MediaType.parse("text/xml");

                String ubNo = preferences.getString("LOGIN_UB_NO", "");

                String QRY = "<Envelope xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\">";
                QRY += "<Body>";
                // Uses common_proc_call instead of the common_search_call that the two lookups
                // use.
                QRY += "<common_proc_call xmlns=\"http://transreceive.webservice\">";
                QRY += "<in0>";
                QRY += "<item><key>callMethodName</key>    <value>send_waste_info</value></item>";
                QRY += "<item><key>company_no</key>        <value>ATA2</value></item>";
                QRY += "<item><key>cdma_no</key>           <value>" + aa01_Main.Curent_TELEPHONY_SERVICE + "</value></item>";
                // TARGET_BEACON_ID and the company code come from the last successful
                // certification and are inserted without encoding.
                QRY += "<item><key>bicon_tag</key>         <value>" + TARGET_BEACON_ID + "</value></item>";
                QRY += "<item><key>emis_entn</key>         <value>" + 배출업체코드_emis_entn + "</value></item>";
                QRY += "<item><key>tag_uid</key>         <value>KKR00ZB31200000000999</value></item>";
                QRY += "<item><key>weight</key>          <value>3000</value></item>";
                QRY += "<item><key>tran_entn</key>       <value>" + ubNo + "</value></item>";
                QRY += "<item><key>vehc_nums</key>       <value>" + vehc_nums + "</value></item>";
                QRY += "</in0></common_proc_call></Body>";
                QRY += "</Envelope>";

                RequestBody body = RequestBody.create(QRY, mediaType);
                Request request = new Request.Builder()
                        .url("http://mw.service.example:6262/services/transreceive?wsdl")
                        .post(body)
                        .addHeader("content-type", "text/xml")
                        .addHeader("SOAPAction", "")
                        .build();

                Response response = client.newCall(request).execute();

                if (!response.message().toUpperCase().equals("OK")) {
                    response.close();
                    throw new Exception("서버와 통신에 실패 했습니다.");
                } else {

                    String 단순조회서버조회결과 = new String(response.body().bytes());

                    String 시작구분 = "[send_waste_info]START";
                    String 끝구분 = "[send_waste_info]END";

                    int 시작구분위치 = 단순조회서버조회결과.indexOf(시작구분);
                    int 끝구분위치 = 단순조회서버조회결과.indexOf(끝구분);

                    // Same START/END slicing as the other tasks, now with the send_waste_info
                    // markers.
                    String 데이터구간이야기 = 단순조회서버조회결과.substring(시작구분위치, 끝구분위치);

                    데이터구간이야기 = 데이터구간이야기.replace("[send_waste_info]START", "");

                    // Braces are removed before the NULL check, as in certification, so a bare
                    // NULL here means the server had nothing to report.
                    데이터구간이야기 = Html.fromHtml(데이터구간이야기).toString().replace("}", "").replace("{", "");//----This is result!!!!

                    if (데이터구간이야기.trim().toUpperCase().equals("NULL")) {
                        throw new Exception("인증정보가 없습니다.");
                    } else {
                        // At least two fields are required. Only the first field decides the
                        // outcome: "SUC|--|x" sets the flag, while "FAIL|--|x" leaves it false
                        // without raising an alert.
                        String[] 아작아작 = 데이터구간이야기.split("\\|--\\|");

                        if (아작아작.length < 2) {
                            throw new Exception("인증에 실패했습니다." + "\n" + Html.fromHtml(데이터구간이야기).toString());
                        } else {
                            String 배열0번쨰스트링아닌값 = 아작아작[0];
                            String 배열1번째값 = 아작아작[1];

                            if (배열0번쨰스트링아닌값.trim().toUpperCase().equals("SUC")) {
                                전송성공유무 = true;
                            }
                        }
                    }

                }

            } catch (SecurityException e) {
                // As in certification, confirming an error alert leaves the screen open, so
                // sending can be retried by repeating the location check.
                final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_catch);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
                uiHandler.post(new Runnable() {
                    public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(aa02_01_wbj_insu.this.context);
                        builder.setCancelable(false);
                        builder.setPositiveButton("확인:SecurityException", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setMessage(e.getMessage());
                        builder.show();
                    }
                });
            } catch (IOException e) {
                final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_catch);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
                uiHandler.post(new Runnable() {
                    public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(aa02_01_wbj_insu.this.context);
                        builder.setCancelable(false);
                        builder.setPositiveButton("확인:IOException", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setMessage(e.getMessage());
                        builder.show();
                    }
                });
            } catch (Exception e) {
                final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_catch);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
                uiHandler.post(new Runnable() {
                    public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(aa02_01_wbj_insu.this.context);
                        builder.setCancelable(false);
                        builder.setPositiveButton("확인:IOException", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setMessage(e.getMessage());
                        builder.show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Feedback is always given. After an exception the failure toast and the error sound
            // come in addition to the posted alert, because the flag is still false.
            if (전송성공유무) {
                Toast.makeText(context, "전송되었습니다.", Toast.LENGTH_SHORT).show();
                final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_succ2);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
            } else {
                Toast.makeText(context, "전송에 실패했습니다..", Toast.LENGTH_SHORT).show();
                final MediaPlayer mp = MediaPlayer.create(context, R.raw.wav_catch);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
            }

            asyncDialog.dismiss();
            super.onPostExecute(result);
        }
    }
}
