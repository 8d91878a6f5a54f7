/*
 * Tracks activity lifecycles for the whole process through one registered
 * ActivityLifecycleCallbacks. The first created activity whose toString contains one of the two
 * class names becomes the home activity and triggers init. Destroying that same instance clears it
 * and triggers terminate. Resume and pause record the current activity and flip mIsSleep, and a
 * single NotifyDataCallbacks listener can be stored.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class RFIDApplication extends Application {

    private final String TAG = "RFIDApplication";

    private String mCurrentActivity = "";
    private String mHomeActivity = "";

    public final String RFID_CONTROL_ACTIVITY = "com.welneza.EnvironmentCorp.enviroment.RFIDControlActivity";
    public final String RFID_DEMO_ACTIVITY = "com.welneza.EnvironmentCorp.enviroment.aa02_01_wbj_insu2";

    /**
     * This is true from any activity pausing until the next activity resumes.
     */
    public boolean mIsSleep = false;

    private NotifyDataCallbacks mDataCallbacks;
    Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.d(TAG, "current created activity : " + activity);

            // Activity.toString() gives the class name followed by @ and a hash, so contains
            // matches on the class name.
            if(activity.toString().contains(RFID_CONTROL_ACTIVITY) || activity.toString().contains(RFID_DEMO_ACTIVITY)) {
                // Only the first qualifying activity is kept. Others are ignored until the home
                // activity is destroyed and this field is emptied again.
                if(mHomeActivity.isEmpty()) {
                    mHomeActivity = activity.toString();
                    Log.d(TAG, "mHomeActivity : " + mHomeActivity);
                    init();
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.d(TAG, "current started activity : " + activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d(TAG, "current resumed activity : " + activity);
            mCurrentActivity = activity.toString();
            Log.d(TAG, "mCurrentActivity : " + mCurrentActivity);
            mIsSleep = false;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.d(TAG, "current paused activity : " + activity);
            mIsSleep = true;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.d(TAG, "current stopped activity : " + activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.d(TAG, "current SaveInstanceState activity : " + activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.d(TAG, "current destroyed activity : " + activity);

            // mHomeActivity holds the full toString including the hash, so only that instance
            // matches. Every string contains the empty string, so the isEmpty check below keeps
            // terminate from running when no home is set.
            if(activity.toString().contains(mHomeActivity)) {
                if(!mHomeActivity.isEmpty()) {
                    Log.d(TAG, "mHomeActivity : " + mHomeActivity);
                    mHomeActivity = "";
                    terminate();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        mHomeActivity = "";
        // Registering here covers every activity created afterwards in this process.
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d(TAG, "onTerminate");
        // onTerminate is not called on production devices, so this unregistering runs only in
        // emulated processes.
        unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    public void setNotifyDataCallback(NotifyDataCallbacks dataCallbacks) {
        // Replaces any listener stored before, because only one is held.
        mDataCallbacks  = dataCallbacks;
        Log.d(TAG, "mDataCallbacks : " + mDataCallbacks);
    }

    public void init() {

    }

    public void terminate() {

    }

    public interface NotifyDataCallbacks {
        void notifyChangedState(int state);
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false passes each message on to the Handler's own handleMessage.
            return false;
        }
    });

}
