/*
 * A screen that listens to a shared UHF RFID reader and looks up a waste record on the server when
 * it reads a matching tag. onResume takes the reader from ReaderManager, registers this activity
 * for reader and tag events, and applies the stored RF power. Each read tag goes from
 * onRfidUhfReadTag to addScanData, which decodes the tag's payload and, for a "KKR" payload,
 * clears the fields and starts tag_apply_Task. The task posts the tag to "/waste/tag" and fills
 * the text views from the reply. The task_running flag blocks further tag handling from launch
 * until onPostExecute, and onDestroy undoes the reader setup.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.rfid.uhf.ATRfidUhf;
import com.ellevio.lib.module.rfid.uhf.event.IATRfidUhfEventListener;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.reader.event.IATEAReaderEventListener;
import com.ellevio.lib.reader.types.KeyState;
import com.ellevio.lib.reader.types.KeyType;
import com.ellevio.lib.reader.types.OperationMode;
import com.ellevio.lib.reader.types.UsbChargerState;
import com.ellevio.lib.reader.types.UsbChargerType;
import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ResultCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welneza.EnvironmentCorp.barcode.view.base.ActionActivity;
import com.welneza.EnvironmentCorp.rfid.ReaderManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/**
 * Implements both reader listener interfaces so one object receives connection, mode and key
 * events as well as tag reads, and it registers itself for both in onResume.
 */
public class aa05_01_wbj_pegimulserch extends ActionActivity implements IATEAReaderEventListener, IATRfidUhfEventListener {
	public static final String TAG = "RFID_Demo.MainActivity";
	public static final String CUSTOM_INTENT = "Custom.Intent.Test";
	/**
	 * Set just before a lookup task starts and cleared in its onPostExecute. While it is true,
	 * both onRfidUhfReadTag and addScanData drop incoming tags, so only one lookup runs at a time.
	 */
	boolean 			task_running;
	
	Handler mhandler = new Handler();
	
	Context 				context;
	/**
	 * Static, so it is shared by every instance of this screen. initWidgets replaces it with a new
	 * list and clear() empties it.
	 */
	public static ArrayList<AllTagList> AllTagLists 			= new ArrayList <AllTagList>();
	
	private ATEAReader mReader;
	
	
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	TextView _tv_01; TextView _tv_02; TextView _tv_03; TextView _tv_04;
	TextView _tv_05; TextView _tv_06; TextView _tv_07; TextView _tv_08;
	TextView _tv_09; TextView _tv_10; TextView _tv_11; TextView _tv_12;
	TextView _tv_add_pagimulnm;
	TextView _tv_add_sungsang;
	
	
	
	MediaPlayer mediaPlayer_succ;
	MediaPlayer mediaPlayer_catch;
	
	public aa05_01_wbj_pegimulserch() {
		mView = R.layout.aa05_01_wbj_pegimulserch;
	}
	
	
	/**
	 * Takes a raw tag string and starts a server lookup only for a "KKR" payload. A payload is
	 * handled only when no lookup is already running.
	 */
	private void addScanData(String str) {
		Log.e("TEST", "pegimulserch :: Received TAG??");

		// The trimmed string must have at least 36 characters, because the code below reads
		// characters 4 to 35 of the raw string.
		if (str.trim().length() > 35) {
			try {
				// decode the 32 hex characters that follow the 4-character prefix
				str = str.substring(4);
				str = str.substring(0, 32);

				str = env_utils.toAsciiString(env_utils.decode(env_utils.HexStrToByte(str)));

				// Only the first three decoded characters are compared, and case is ignored. If
				// the decoded text is shorter than three characters, substring throws and the
				// empty catch drops the tag.
				if (str.substring(0, 3).toUpperCase().equals("KKR") && task_running == false) {
					stopRfidScan();
					playSuccess();

					_tv_01.setText("");
					_tv_02.setText("");
					_tv_03.setText("");		
					_tv_04.setText("");
					_tv_05.setText("");		
					_tv_06.setText("");	
					_tv_07.setText("");	
					_tv_08.setText("");
					_tv_09.setText("");
					_tv_10.setText("");	
					_tv_11.setText("");	
					_tv_12.setText("");	
					_tv_add_pagimulnm.setText("");	
					_tv_add_sungsang.setText("");
					
					// The flag is set before execute() so that any tag arriving while the task
					// starts is already ignored.
					task_running	= true;
					new tag_apply_Task().execute(str);
				}
			}
			catch (Exception e) {
			}
		}
	}


	
    private final int MSG_COMMAND_SET_RFID_DEFAULT                                                  = 0x0001;
    private final int MSG_COMMAND_SET_RFID_INVENTORY_PARAM                                  = 0x0002;
    private final int MSG_COMMAND_SET_RFID_TX_POWER                                                 = 0x0003;
    private final int MSG_COMMAND_SET_RFID_TX_CYCLE                                                 = 0x0004;
    private final int MSG_COMMAND_SET_RFID_PREFIX                                                   = 0x0005;
    private final int MSG_COMMAND_SET_RFID_SUFFIX                                                   = 0x0006;
    private final int MSG_COMMAND_SET_RFID_TX_DATA_FORMAT                                   = 0x0007;
    private final int MSG_COMMAND_SET_RFID_RESULT_TYPE                                              = 0x0008;
    private final int MSG_COMMAND_SET_RFID_INVENTORY_MODE                                   = 0x0009;

	private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    boolean isRfidRunning = false;

    /**
     * Only sets isRfidRunning. No reader command is sent here.
     */
    private void startRfidScan() {
        if (isRfidRunning == false) {
            isRfidRunning = true;
        }
    } 

    /**
     * Both null checks are needed because onDestroy and addScanData can run when no reader or UHF
     * module has been obtained.
     */
    private void stopRfidScan() {
    	if (mReader != null && mReader.getRfidUhf() != null)
    		mReader.getRfidUhf().stop();
    }
 
    @Override    
   protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
    }
    
    @Override    
    protected void onDestroy() {
    	super.onDestroy();
    	env_utils.releaseWhenDone(mediaPlayer_succ, mediaPlayer_catch);
    	// Undoes the onResume setup, restoring continuous mode and removing both listeners. A
    	// reader that has dropped meanwhile only loses the listeners.
    	if (mReader != null && mReader.getState() == ConnectState.Connected) {
    		try {
    			mReader.setUseActionKey(false);
    	
    			mReader.getRfidUhf().setContinuousMode(true);
                
    	    	mReader.getRfidUhf().removeListener(this);
            
    	    	mReader.removeListener(this);
    	    } 
    	    catch (ATException e) {
                  Log.e("TEST", "Exception !!!");
    	    }

        }
    	else if (mReader != null) {
    		if (mReader.getRfidUhf() != null) mReader.getRfidUhf().removeListener(this);
    		mReader.removeListener(this);
    	}
    	Log.e("TEST", "unregisterReceiver");
    }


	@Override
	protected void onStart() {

		super.onStart();
	}

	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
    @Override
    protected void onResume() {
        super.onResume();

        View decorView = getWindow().getDecorView();
        {
            int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | uiOptions);
        }

        // The reader is fetched only on the first resume. The listeners are added only if the
        // reader is connected at that moment, so a reader that connects later gets no listeners
        // from this screen.
        if (mReader == null) {
            mReader = ReaderManager.getReader();
            
            try {
	                if (mReader.getState() == ConnectState.Connected) {
	                    mReader.setUseActionKey(true);
	                    
	                    mReader.addListener(this);

	                    mReader.getRfidUhf().addListener(this);
	                    
	                    // Continuous mode is switched off while this screen is active and switched
	                    // back on in onDestroy.
	                    mReader.getRfidUhf().setContinuousMode(false);

	                }	
            } 
            catch (ATException e) {
                // A reader error during setup is rethrown unchecked rather than logged.
                throw new RuntimeException(e);
            }
        }

        ((RFIDApplication) getApplication()).setNotifyDataCallback(mDataCallbacks);
        // Runs on every resume, so a power level changed elsewhere in the preferences is applied
        // when the user returns to this screen.
        SetRFLevel();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
	

    /**
     * Maps a stored level from 0 to 9 onto a power value from the pw table. For example, a stored
     * 3 gives pw[3] = 160, and the default 0 gives 100.
     */
    private void SetRFLevel() {
        try {
            int mPower = 0;
            int pw[] = new int[10];
            {
                pw[0] = 100;
                pw[1] = 120;
                pw[2] = 140;
                pw[3] = 160;
                pw[4] = 180;
                pw[5] = 200;
                pw[6] = 220;
                pw[7] = 240;
                pw[8] = 260;
                pw[9] = 270;
            }

            int SETRFLEVEL = preferences.getInt("RFIDPOWER_2", 0);

            // A stored level outside 0 to 9 throws an ArrayIndexOutOfBoundsException here. The
            // catch below logs "setPower failed!", and the power is left unchanged.
            mPower = pw[SETRFLEVEL];

            // With no reader, the power is not set, but the chosen value is still logged.
            if (mReader != null)
                mReader.getRfidUhf().setPower(mPower);

            Log.e("TEST", String.format("RFLevel: %d", mPower));

        } 
        catch (Exception e) {
            Log.e("TEST", "setPower failed!");
        }

    }
	
	@Override
	protected void clear() {
		// Empties the shared static list in place, so every other holder of the same list sees it
		// cleared.
		AllTagLists.clear();
	}
	

	@Override
	protected void initWidgets() {
		// The screen-on flag is added before super.initWidgets() runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.initWidgets();
		
		context = this;
		task_running = false;

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();

		// Replaces the shared list instead of clearing it, so any earlier reference keeps its old
		// contents.
		AllTagLists = new ArrayList<AllTagList>();

		mediaPlayer_succ = MediaPlayer.create(this, R.raw.wav_succ2);
		mediaPlayer_catch = MediaPlayer.create(this, R.raw.wav_catch);
		
		_tv_01 					= (TextView) findViewById(R.id._tv_01);
		_tv_02 					= (TextView) findViewById(R.id._tv_02);
		_tv_03 					= (TextView) findViewById(R.id._tv_03);
		
		_tv_04 					= (TextView) findViewById(R.id._tv_04);
		_tv_05 					= (TextView) findViewById(R.id._tv_05);
		_tv_06 					= (TextView) findViewById(R.id._tv_06);
		
		_tv_07 					= (TextView) findViewById(R.id._tv_07);
		_tv_08 					= (TextView) findViewById(R.id._tv_08);
		_tv_09 					= (TextView) findViewById(R.id._tv_09);
		
		_tv_10 					= (TextView) findViewById(R.id._tv_10);
		_tv_11 					= (TextView) findViewById(R.id._tv_11);
		_tv_12 					= (TextView) findViewById(R.id._tv_12);


		_tv_add_pagimulnm 					= (TextView) findViewById(R.id._tv_add_pagimulnm);
		_tv_add_sungsang 					= (TextView) findViewById(R.id._tv_add_sungsang);
	}


	protected void activateReader() {
		super.activateReader();
		enableWidgets(true);
	}
   
	
	protected void startAction() {
	}
	
	/**
	 * Holds one tag value and never changes it. The value is set in the constructor and can only
	 * be read afterwards.
	 */
	public static class AllTagList
	{
		private String tagValue;
		
		public AllTagList(String str)
		{
			this.tagValue = str;
		}

		public String getTagValue() {
			return tagValue;
		}
	}

	
   private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
       @Override
       public void onReceive(Context context, Intent intent) {
    	   String action = intent.getAction();
       }
   };	

	/**
	 * Given to the application object on every resume. It only logs the state codes it receives.
	 */
	private RFIDApplication.NotifyDataCallbacks mDataCallbacks = new RFIDApplication.NotifyDataCallbacks() {
		@Override
		public void notifyChangedState(int state) {
			Log.e("pegimulsearch",String.format("notifyChangedState : %d", state));
		}
	};

	@Override
	public void onReaderActionChanged(ATEAReader atea, ResultCode rc, ActionState as, Object o) {
		Log.e(TAG, String.format("Action: %s", as.toString()));
	}

	@Override
	public void onReaderBatteryState(ATEAReader atea, int i, Object o) {

	}

	@Override
	public void onReaderKeyChanged(ATEAReader atea, KeyType kt, KeyState ks, Object o) {

	}

	/**
	 * Any mode other than Normal shows a toast and is switched back to Normal. If switching fails,
	 * only the exception message is logged.
	 */
	@Override
	public void onReaderOperationModeChanged(ATEAReader atea, OperationMode om, Object o) {
		if (om != OperationMode.Normal) {
			Toast.makeText(context, "RFID 모드만 지원합니다.", Toast.LENGTH_SHORT).show();
			try {
				atea.setOperationMode(OperationMode.Normal);
			} catch (ATException e) {
				Log.e("TEST", e.getMessage());
			}
		}
	}

	@Override
	public void onReaderStateChanged(ATEAReader atea, ConnectState cs, Object o) {

	}

	@Override
	public void onReaderUsbChargerChanged(ATEAReader atea, UsbChargerType uct, UsbChargerState ucs, Object o) {

	}

	@Override
	public void onRfidUhfAccessResult(ATRfidUhf atRfidUhf, ResultCode rc, ActionState as, String s, String s1, Object o) {

	}

	@Override
	public void onRfidUhfPowerGainChanged(ATRfidUhf atRfidUhf, int i, Object o) {

	}

	@Override
	public void onRfidUhfReadTag(ATRfidUhf atRfidUhf, String tag, Object o) {
		// Tags are forwarded only while no lookup is running and the reader's current action is
		// Inventory6c. Other tags are logged at debug level and dropped.
		if (task_running == false && mReader.getAction() == ActionState.Inventory6c) {
			addScanData(tag);
		} else {
			Log.d(TAG, String.format("Ignore tag: %s", tag));
		}
	}
	
	/**
	 * Runs one server lookup for a decoded tag. A failure is reported through ercode and
	 * ermessage, which onPostExecute reads on the UI thread.
	 */
	private class tag_apply_Task extends AsyncTask<String, String, Void> {
    	/**
    	 * Built when the task is constructed, so context must already have been set by
    	 * initWidgets.
    	 */
    	ProgressDialog asyncDialog 						= new ProgressDialog(context);
		/**
		 * 0 means success and 1 means a failure was caught in doInBackground. ermessage holds that
		 * exception's message for the error dialog.
		 */
		private int ercode 								= 0;
		private String ermessage						= "";
		
    	@Override
        protected void onPreExecute() {
    		asyncDialog.setCanceledOnTouchOutside		(false);
    		asyncDialog.setCancelable					(false);
    		
    		asyncDialog.setProgressStyle					(ProgressDialog.STYLE_SPINNER);
    		asyncDialog.setMessage						("폐기물정보를 조회하고 있습니다.");
    		asyncDialog.show();
			super.onPreExecute();
        }
    	
		@Override
		protected Void doInBackground(String... params) {
			try {
				String login_ubno 	= preferences.getString("LOGIN_UB_NO", "");
				String tagid 		= params[0];
				   
				// The request carries the company number, the cdmaNo value, the decoded tag, and
				// empty biconTag and emisEntn fields.
				org.json.JSONObject cont_json	= new org.json.JSONObject();
				cont_json.put("companyNo"				, aa01_Main.DEV_COMPANY);
				cont_json.put("cdmaNo"					, aa01_Main.Curent_TELEPHONY_SERVICE);
				cont_json.put("biconTag"				, "");
				cont_json.put("emisEntn"				, "");				
				cont_json.put("tagUid"					, tagid);
				
				ApiResult ares						= env_utils.callRestApiByPost("/waste/tag", cont_json);
				
				// A null result or an empty items string is raised as an exception with a message,
				// so both cases end in the error dialog.
				if (ares == null) {
					throw new Exception("서버와의 통신에서 문제가 발생했습니다.");
				}
				
				String json 						= ares.getItems();
				if (json == null || json.isEmpty()) {
					throw new Exception("조회정보가 없습니다.");
				}
				
		        Type type 						= new TypeToken<Map<String, String>>(){}.getType();
		        Gson gson		 				= new Gson();
		        // The items string must be a flat JSON object. Every value is read as a string,
		        // and a parse failure becomes a caught exception.
		        Map<String, String> myMap 		= gson.fromJson(json, type);
		        
		        String str_itemId	  			= myMap.get("itemId");
		        String str_weight	  			= myMap.get("weight");
		        
		        String str_grnd_type  = "X";
		        String str_sungsang  = "";
		        String arr_index  = "";
		        // The eighth character of itemId selects the waste-type label. For example, "4"
		        // selects 손상성폐기물, while "2", "9" or a letter falls to the default. An itemId
		        // shorter than nine characters, or a missing itemId, throws and ends in the error
		        // dialog.
		        arr_index  	= str_itemId.substring(7, 8); 
		        switch (arr_index){
	        		case "0":
                        str_grnd_type = "조직물류폐기물(태반재활용시제외)";
                        break;
                    case "1":
                        str_grnd_type = "인체조직물태반(재활용하는경우만해당)";
                        break;
                    case "3":
                        str_grnd_type = "일반의료폐기물";
                        break;
                    case "4":
                        str_grnd_type = "손상성폐기물";
                        break;
                    case "5":
                        str_grnd_type = "병리계폐기물";
                        break;
                    case "6":
                        str_grnd_type = "생물,화학폐기물";
                        break;
                    case "7":
                        str_grnd_type = "혈액오염폐기물";
                        break;
                    case "8":
                        str_grnd_type = "격리의료";
                        break;
                    default:
		        		str_grnd_type = "종류없음";
		        }
		        
		        
		        String ch9  = "";
		        // The ninth character selects the state label: "0" selects 고상 and "1" selects 액상.
		        ch9  	= str_itemId.substring(8, 9); 
		        	//	0= '고 상' / 1 '액  상'
		        switch (ch9)
		        {
		        	case "0":
		        		str_sungsang		= "고상";
		        		break;
		        	case "1":
		        		str_sungsang		= "액상";
		        		break;
		        	// An unknown state code also replaces the waste-type label chosen above with
		        	// "X", and the state label stays empty.
		        	default:
		        		str_grnd_type  = "X";
		        }
		        
		        // The fields below are gated on the number of keys in the reply, not on whether
		        // each key is present. For example, a reply with 5 keys can fill _tv_01 to _tv_05
		        // but never _tv_06.
		        final int item_cnt 					= myMap.size();

		        final String fin_grnd_type = str_grnd_type;
		        final String fin_sungsang = str_sungsang;
		        // doInBackground runs off the UI thread, so the text views are updated through
		        // runOnUiThread.
		        runOnUiThread(new Runnable() {
					public void run() {
						_tv_add_pagimulnm.setText(fin_grnd_type);
						_tv_add_sungsang.setText(fin_sungsang);
			        	if (item_cnt > 0) {
			        		_tv_01.setText(myMap.get("itemId"));
			        	}
			        	
			        	// A reply without a weight leaves that field blank.
			        	if (str_weight != null && str_weight.trim().length() > 0) {
			               	try {
			               		Double dv;
			               		dv = Double.parseDouble(str_weight);
			               		// Converts the weight by dividing by 1000. For example, "2500"
			               		// becomes 2.5. A value that cannot be parsed leaves the weight
			               		// field blank.
			               		dv = dv / 1000;
			               		if (item_cnt > 1 ) _tv_02.setText(String.valueOf(dv));
			               	}
			               	catch(Exception e) {
			               	}
			           	}
			        	if (item_cnt > 2) _tv_03.setText(myMap.get("manfNums"));
			        	if (item_cnt > 3) _tv_04.setText(myMap.get("emisDate"));
			        	if (item_cnt > 4) _tv_05.setText(myMap.get("transDate"));
			        	if (item_cnt > 5) _tv_06.setText(myMap.get("trtmDate"));
			        	if (item_cnt > 6) _tv_07.setText(myMap.get("emisName"));
			        	if (item_cnt > 7) _tv_08.setText(myMap.get("tranName"));
			        	if (item_cnt > 8) _tv_09.setText(myMap.get("trtmName"));
			        	if (item_cnt > 9) _tv_10.setText(myMap.get("trtmInDate"));
			        	if (item_cnt > 10) _tv_11.setText(myMap.get("trtmOutDate"));
			        	if (item_cnt > 11) _tv_12.setText(myMap.get("vehcNums"));
					}
		        });
			}
			catch (Exception e) {
				ercode 		= 1;
				ermessage 	= e.getMessage();
			}
			return null;
		}
		
		@Override
        protected void onPostExecute(Void result) {
			// A success sound or an error sound plays only if that sound is not already playing.
			if (ercode == 0) {
				if (!mediaPlayer_succ.isPlaying()) mediaPlayer_succ.start(); 
			}
			else {
				if (!mediaPlayer_catch.isPlaying()) mediaPlayer_catch.start();
				// The error dialog cannot be cancelled by tapping outside or pressing back. Its OK
				// handler adds nothing beyond the dialog's own dismissal, and the caught message
				// is appended after a fixed network-error text.
				AlertDialog.Builder dlg = new AlertDialog.Builder(context);
				dlg.setCancelable(false);
				dlg.setTitle("-전 송 에 러-");
				dlg.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlg.setMessage("전송중 에러가 발생 했습니다.\n네트워크에 문제가 있을 수 있습니다.\n\n" + ermessage);
				dlg.show();
			}
			
			// Clearing the flag lets the next tag start a new lookup, whether this one succeeded
			// or failed.
			task_running	= false;
			asyncDialog.dismiss();
			super.onPostExecute(result);
        }
		
	}

}
