/*
 * Downloads an APK from the URL saved under LOGIN_MOBILEVERSION_DOWNURL into the public Downloads
 * folder and shows percent progress. It then starts the system package installer, but only if the
 * archive carries the same signing certificates as the running app. onCreate binds the views and
 * calls DownloadAPK, which starts the DownloadFileFromURL task. doInBackground streams the file
 * and returns null on success or an error text; onPostExecute, back on the UI thread, scans the
 * file, checks signatures and picks the installer intent by API level. The file path is built in
 * both doInBackground and onPostExecute, so the two must name the same file.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class _99_download_apk extends AppCompatActivity {
    Context context;

    TextView textView;

    ProgressBar progressBar;

    LinearLayout linearLayout;

    /**
     * Only DownloadAPK assigns this, so one task is started per onCreate.
     */
    DownloadFileFromURL downloadFileAsyncTask;

    private File outputFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._99_download_apk);
        // Used by installApk to build the FileProvider authority and URI.
        context = getBaseContext();
        // Keeps the screen on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        linearLayout = (LinearLayout) findViewById(R.id.downloadprogress_layout);

        textView = (TextView) findViewById(R.id.txtView01);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        DownloadAPK();
    }

    private void DownloadAPK() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // If the key is absent, the string "0" is passed on; new URL throws for it, the message
        // comes back as the result, and onPostExecute shows the error toast.
        String url = prefs.getString("LOGIN_MOBILEVERSION_DOWNURL","0");
        downloadFileAsyncTask = new DownloadFileFromURL();
        // AsyncTask runs doInBackground off the main thread and the other callbacks on it, so the
        // views are touched only from onPreExecute, onProgressUpdate, onPostExecute and
        // onCancelled.
        downloadFileAsyncTask.execute(url);
    }

    // 내려받은 APK가 현재 앱과 같은 인증서로 서명되었는지 확인
    private boolean hasSameSignature(File file) {
        // Signatures are compared as sets, so order and duplicates don't matter, but an extra or
        // missing certificate on either side gives false. A null archive, a missing or empty
        // signature array, or any exception all give false, which stops the install.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            Set<Signature> archiveSigs = new HashSet<>(Arrays.asList(archive.signatures));
            Set<Signature> installedSigs = new HashSet<>(Arrays.asList(installed.signatures));
            return archiveSigs.equals(installedSigs);
        } catch (Exception e) {
            return false;
        }
    }

    // 설치확인화면
    public void installApk(File file) {
        try{
            //설치경로가 다를경우 PROVIDER 사용 / 앱패키지명 지정
            Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
            // The authority is the app's package name plus ".fileprovider" and must match a
            // registered FileProvider. If it doesn't, or the file lies outside that provider's
            // paths, getUriForFile throws and the catch leaves this activity open without starting
            // the installer.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(contentUri, "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The installer reads the APK through the content URI, so it needs this temporary read
            // grant.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(i);
            // Closes the download screen once startActivity has returned without throwing.
            finish();
        } catch (Exception e){
            e.getMessage();
        }
    }

    /**
     * Background Async Task to download file
     * */
    class DownloadFileFromURL extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Starts the bar at 0 before any progress arrives.
            progressBar.setProgress(0);
        }

        //다운로드 진행
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                //file이 들어오면 0번째부터 불러와서 url에 담는다.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // Returns -1 when the server sends no length, and progress is then never
                // published.
                int lenghtOfFile = connection.getContentLength();

                String PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                File file = new File(PATH,"enviromentCorp4-debug.apk");
                // Removes the file left by an earlier run before writing the new one.
                if(file.exists()){
                    file.delete();
                }

                // Data is read from the connection above, which also supplied the length.
                input = new BufferedInputStream(connection.getInputStream());

                output = new FileOutputStream(file);

                byte[] data = new byte[1024];
                long total = 0;

                // Reads up to 1024 bytes per pass; read returns -1 at end of stream.
                while ((count = input.read(data)) != -1) {
                    // On cancellation AsyncTask calls onCancelled instead of onPostExecute, so the
                    // "-1" returned here is never shown, and the partial file stays on disk.
                    if (isCancelled()) {
                        input.close();
                        return String.valueOf(-1);
                    }
                    total += count;

                    // total is a long, so total * 100 doesn't overflow for large files; for
                    // example, 512000 of 1024000 bytes gives 50.
                    if (lenghtOfFile > 0)
                        publishProgress((int) (total * 100 / lenghtOfFile));

                    //다운로드 파일을 주어진 OutputStream에 덤프함.
                    output.write(data, 0, count);

                }

                output.flush();

            } catch (Exception e) {
                e.printStackTrace();
                // String.valueOf turns a null message into "null", so any failure still returns
                // non-null and is reported as an error.
                return String.valueOf(e.getMessage());

            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }

                } catch (IOException ignored) {}

                try {
                    if (output != null) {
                        output.close();
                    }

                } catch (IOException ignored) {}
            }
            // null is the success signal that onPostExecute tests for.
            return null;

        }

        //파일 다운로드 진행상황 표시
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            progressBar.setProgress(values[0]); // 막대 진행상태 표시
            // values[0] runs from 0 to 100.
            textView.setText("신규 다운로드 : " + values[0] +"%"); //새로운 퍼센테이지 보기
        }

        //백그라운드 작업이 끝난 후 표시
        @Override
        protected void onPostExecute(String error) {
            if(error == null){
                progressBar.setProgress(0); // 막대를 0으로 초기화

                Toast.makeText(getApplicationContext(), "다운로드 완료되었습니다.",Toast.LENGTH_LONG).show(); // Toast 메세지 출력

                // Must name the same file that doInBackground wrote.
                String PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                File file = new File(PATH,"enviromentCorp4-debug.apk");

                // Scanning is asynchronous and the listener is empty, so the steps below don't
                // wait for it.
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[] {file.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                // Runs before either installer branch, so a differently signed APK is left in
                // Downloads and never opened.
                if(!hasSameSignature(file)){
                    Toast.makeText(getApplicationContext(), "다운로드 에러", Toast.LENGTH_LONG).show(); // 에러라는 메세지 출력
                    return;
                }
                if(Build.VERSION.SDK_INT>=24){
                    installApk(file); // 설치함수를 호출합니다.
                    System.out.println("SDK_INT 24 이상 ");
                }else{
                    // Below API 24 a plain file URI is accepted. The intent is started from the
                    // application context, which needs FLAG_ACTIVITY_NEW_TASK, and this activity
                    // stays open.
                    Intent shouldInstaller = new Intent(Intent.ACTION_VIEW);
                    shouldInstaller.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    shouldInstaller.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(shouldInstaller);
                    System.out.println("SDK_INT 23 이하 ");
                }
            }else{
                Toast.makeText(getApplicationContext(), "다운로드 에러", Toast.LENGTH_LONG).show(); // 에러라는 메세지 출력
            }
        }

        @Override
        protected void onCancelled() {
            // Resets the bar and shows the cancelled message.
            progressBar.setProgress(0);
            textView.setText("다운로드 진행 취소됨");
        }
    }
}
