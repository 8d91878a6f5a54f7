/*
 * Static helpers for an Android client: a location-services check that can send the user to the
 * system settings, JSON REST calls by POST or PUT to aa01_Main.ENV_REST_SERVICEURL, and SOAP calls
 * to aa01_Main.ENV_SERVICEURL whose envelope is built from "key^value" lines. It also covers
 * string padding, sound-player cleanup, a codec that packs 21 characters into 16 bytes of 6-bit
 * values, and hex conversions. The class keeps no state. Each network method builds a fresh
 * OkHttpClient and calls execute(), which blocks the calling thread until the server answers.
 * Exceptions come back as null rather than being thrown.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.util.Log;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class env_utils {
        // GPS 사용 유무 확인 함수
        public static boolean getGPSflag(final Context context){

            LocationManager lm = null;

            // Returns true when either the GPS or the network provider is on. Only when both are
            // off does it show a dialog offering the location settings screen, and it then returns
            // false at once without waiting for the user's choice.
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            boolean isGPSEnabled = false;
            boolean isNetworkEnabled = false;

            // A provider whose query throws counts as off, so one failing query still lets the
            // other provider decide the result.
            try {

                isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

            } // try

            catch (Exception e) {
            } // catch

            try {

                isNetworkEnabled = lm
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            } // try

            catch (Exception e) {

            } // catch

            // context must be able to host a dialog window, such as an Activity, because show()
            // attaches the dialog to it.
            if (!isGPSEnabled && !isNetworkEnabled) {

                // 사용이 가능하지 안한지 묻는 메시지 창 띄우는 다이얼로그
                new AlertDialog.Builder(context).setMessage("위치정보가 OFF 상태 입니다.\n위치정보를 설정에서 ON 하십시오.\n위치정보 설정으로 이동 하시겠습니까?")
                        .setPositiveButton("위치정보켜기",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // 다이얼로그 버튼이 눌리면 GPS 설정화면 이동.
                                        context.startActivity(new Intent(

                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                                    } // onClick

                                }).setNegativeButton("취 소", null).show();
                return false;
            }

            else{
                return true;
            } // else

        }

        /**
         * POSTs _jsonObject as a UTF-8 JSON body to the REST base URL with _callrest appended
         * exactly as given, with no separator inserted. Returns the parsed ApiResult on a 2xx
         * status. It returns null on any other status, on a null _jsonObject, or when the call or
         * ApiResult.fromJson throws, so callers can't tell these cases apart.
         */
        public static ApiResult callRestApiByPost(String _callrest, JSONObject _jsonObject) {
            // The path and the whole request body are written at error log level on every call.
            Log.e("callRestApiByPost" ,_callrest);
            Log.e("jsonObject" ,""+_jsonObject);
            Response response = null;
            try
            {
                OkHttpClient client = new OkHttpClient();

                RequestBody body = RequestBody.create(
                        _jsonObject.toString(),
                        MediaType.get("application/json; charset=utf-8")
                );

                Request request = new Request.Builder()
                        .url(aa01_Main.ENV_REST_SERVICEURL + _callrest)
                        .post(body)
                        .build();

                response = client.newCall(request).execute();

                // isSuccessful covers codes 200 to 299; the error body is read here only to print
                // it.
                if (!response.isSuccessful()) {
                    System.out.println("Status Code : " + response.code());
                    System.out.println("Body : " + response.body().string());
                    response.close();
                    return null;
                }

                // string() reads the whole body and closes it, so the success path leaves nothing
                // open.
                String stringToParse = response.body().string();
                System.out.println(stringToParse);
                return ApiResult.fromJson(stringToParse);

            }
            catch(Exception e)
            {
                System.out.println("callRestApiByPost::" + e.getMessage());
                e.printStackTrace();
                // response is still null if execute() itself threw, hence the check before
                // closing.
                if (response != null) {
                    response.close();
                }
            }

            return null;
        }

        /**
         * Same contract as callRestApiByPost, but the JSON body is sent with PUT.
         */
        public static ApiResult callRestApiByPut(String _callrest, JSONObject _jsonObject) {
            Log.e("callRestApiByPut" ,_callrest);
            Log.e("jsonObject" ,""+_jsonObject);
            Response response = null;
            try
            {
                OkHttpClient client = new OkHttpClient();

                RequestBody body = RequestBody.create(
                        _jsonObject.toString(),
                        MediaType.get("application/json; charset=utf-8")
                );

                Request request = new Request.Builder()
                        .url(aa01_Main.ENV_REST_SERVICEURL + _callrest)
                        .put(body)
                        .build();

                response = client.newCall(request).execute();

                if (!response.isSuccessful()) {
                    System.out.println("Status Code : " + response.code());
                    System.out.println("Body : " + response.body().string());
                    response.close();
                    return null;
                }

                String stringToParse = response.body().string();
                System.out.println(stringToParse);
                return ApiResult.fromJson(stringToParse);

            }
            catch(Exception e)
            {
                System.out.println("callRestApiByPost::" + e.getMessage());
                e.printStackTrace();
                if (response != null) {
                    response.close();
                }
            }

            return null;
        }

        // XML 특수문자 치환
        private static String escapeXml(String text) {
            // '&' must be replaced first, otherwise the '&' in "&lt;" and "&gt;" would be escaped
            // again.
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }

        /**
         * Wraps inParam's "key^value" lines, one pair per line, as items of a common_proc_call
         * SOAP envelope and POSTs it. The raw Response comes back whatever its status, so the
         * caller must check the code and close it or read its body. Null means building or sending
         * the request threw.
         */
        public static Response getSoap_common_proc_call(String inParam)
        {
            Response response = null;
            try
            {
                // 라인으로 쪼갬
                String[] strArray = inParam.split("\\n");

                OkHttpClient client = new OkHttpClient();
                MediaType mediaType = MediaType.parse("text/xml");

                String bodySoap = " <Envelope xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\">";
                bodySoap +=   "    <Body>";
                bodySoap +=   "        <common_proc_call>";

                bodySoap +=   "            <in0>";
                // Lines without a caret are skipped. For example, "id^7\nname^\nnote" yields the
                // items id=7 and name with an empty value, and drops "note". With "a^b^c", only
                // "b" becomes the value.
                for (String str : strArray) {
                    if(str.contains("^")){
                        bodySoap +=   "            <item>";
                        bodySoap +=   "                <key>"+escapeXml(str.split("\\^")[0])+"</key>";
                        try {
                            bodySoap += "                <value>" + escapeXml(str.split("\\^")[1]) + "</value>";
                        } catch (Exception e) {
                            bodySoap += "                <value></value>";
                        }
                        bodySoap +=   "            </item>";
                    }
                }
                bodySoap +=   "            </in0>";
                bodySoap +=    "        </common_proc_call>";
                bodySoap +=    "    </Body>";
                bodySoap +=    " </Envelope>";

                RequestBody body = RequestBody.create(bodySoap, mediaType);

                // The default xmlns on Envelope also puts common_proc_call, in0 and item in the
                // SOAP envelope namespace. SOAPAction is sent empty.
                Request request = new Request.Builder()
                        .url(aa01_Main.ENV_SERVICEURL)
                        .post(body)
                        .addHeader("content-type", "text/xml")
                        .addHeader("SOAPAction", "")
                        .build();
                response = client.newCall(request).execute();
            }
            catch(Exception e){
                e.printStackTrace();
            }
            return response;
        }

    /**
     * Same as getSoap_common_proc_call except that the operation element is common_search_call.
     * The line format, escaping and rule that the caller closes the Response all carry over.
     */
    public static Response getSoap_common_search_call(String inParam)
    {
        Response response = null;
        try
        {
            // 라인으로 쪼갬
            String[] strArray = inParam.split("\\n");

            OkHttpClient client = new OkHttpClient();
            MediaType mediaType = MediaType.parse("text/xml");

            String bodySoap = " <Envelope xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            bodySoap +=   "    <Body>";
            bodySoap +=   "        <common_search_call>";

            bodySoap +=   "            <in0>";
            for (String str : strArray) {
                if(str.contains("^")){
                    bodySoap +=   "            <item>";
                    bodySoap +=   "                <key>"+escapeXml(str.split("\\^")[0])+"</key>";
                    try {
                        bodySoap += "                <value>" + escapeXml(str.split("\\^")[1]) + "</value>";
                    } catch (Exception e) {
                        bodySoap += "                <value></value>";
                    }
                    bodySoap +=   "            </item>";
                }
            }
            bodySoap +=   "            </in0>";
            bodySoap +=    "        </common_search_call>";
            bodySoap +=    "    </Body>";
            bodySoap +=    " </Envelope>";

            RequestBody body = RequestBody.create(bodySoap, mediaType);

            Request request = new Request.Builder()
                    .url(aa01_Main.ENV_SERVICEURL)
                    .post(body)
                    .addHeader("content-type", "text/xml")
                    .addHeader("SOAPAction", "")
                    .build();
            response = client.newCall(request).execute();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return response;
    }


        /**
         * Example: padLeft("42", 5, '0') gives "00042". Spaces already inside text are
         * replaced too. Input longer than len is returned whole, not cut.
         */
        public static String padLeft(String text, int len, char fillChar) {
            // A null text formats as "null", so padLeft(null, 6, '0') gives "00null".
            text = String.format("%" + len + "s",text);
            text = text.replace(' ', fillChar);
            return text;

        }

        /** Plays one sound and releases its player when the sound ends. */
        public static void playOnce(Context context, int sound) {
            // Releasing in the completion listener frees the player after playback without the
            // caller keeping a reference. MediaPlayer.create returns null when the resource can't
            // be prepared, and the next line then throws.
            MediaPlayer mediaPlayer = MediaPlayer.create(context, sound);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
        }

        /** Releases each player now, or when its sound ends if it is still playing. */
        public static void releaseWhenDone(MediaPlayer... players) {
            for (MediaPlayer player : players) {
                // A player still playing is left to release itself when its sound ends, because
                // releasing it now would cut the sound off.
                if (player.isPlaying()) {
                    player.setOnCompletionListener(MediaPlayer::release);
                } else {
                    player.release();
                }
            }
        }

        /**
         * Mirror of padLeft: "%-Ns" left-aligns, so padRight("42", 5, '0') gives "42000". Inner
         * spaces are replaced too, and longer text is not cut.
         */
        public static String padRight(String text, int len, char fillChar) {
            text = String.format("%-" + len + "s",text);
            text = text.replace(' ', fillChar);
            return text;
        }


    /**
     * Packs the low 6 bits of each of str's first 21 characters into 16 bytes, four characters to
     * three bytes. str needs at least 21 characters or charAt throws. For example, "ABCD" gives
     * the values 1, 2, 3, 4, so iH = 0x420C4 and the bytes are 0x04, 0x20, 0xC4.
     */
    public static byte[] incode(String str){
        // 18 bytes because the lone 21st character is padded out to a full three-byte group.
        byte cA[] = new byte[18];
        byte cB[] = new byte[16];
        int i=0;
        int j=0;
        int iY=0;
        int iH=0;

        for(i=0; i<21; i++){
            iH = (iH <<6) | (str.charAt(i)&0x3f);
            j++;
            if(j==4){
                cA[iY+2] = (byte) (((iH )%256)&0xff);
                cA[iY+1] = (byte) (((iH >>8)%256)&0xff);
                cA[iY] = (byte) (((iH >>16)%256)&0xff);
                iY = iY+3;
                j=0;
                iH=0;
            }
        }

        // Five full groups leave j == 1, so the last value is shifted up 18 bits into the high 6
        // bits of cA[15]. cA[16] and cA[17] stay zero and are dropped: 126 bits fit in 16 bytes.
        if(j>0){
            iH <<= (4-j)*6;
            cA[iY+2] = (byte) ((iH %256)&0xff);
            cA[iY+1] = (byte) (((iH >>8)%256)&0xff);
            cA[iY] =(byte) (((iH >>16)%256)&0xff);
        }

        for(i=0; i<16; i++)
            cB[i] = cA[i];

        return cB;
    }


    /**
     * Turns 16 packed bytes back into 21 ASCII codes, returning null for any other length. The
     * high two bits of each code are rebuilt by rule rather than restored.
     */
    public static byte[] decode(byte[] src){
        if(src.length != 16) return null;

        byte cB[] = new byte[21];
        byte cA[] = new byte[24];

        int i=0;
        int j=0;
        int iY = 0;
        int iH = 0;

        for(i=0; i<16; i++){
            iH = (iH<<8) | (src[i]&0xff);
            // Every third byte completes a 24-bit group, which is split into four 6-bit values
            // written right to left. j is set to -1 so that the j++ below brings it back to 0.
            if(j==2){
                for(int k=3; k>=0; k--){
                    cA[iY+k] = (byte) (iH & 0x3f);
                    // Values 0x30 to 0x3F are kept, so '5' returns as 0x35. Others get 0x40, so 1
                    // returns as 'A' and 0x21 returns as 'a'.
                    if ( (cA[iY+k]&0x30) != 0x30 ) cA[iY+k] |= 0x40;
                    iH >>= 6;
                }
                iY = iY+4;
                j=-1;
                iH = 0;
            }
            j++;
        }

        // Only src[15] is left in iH. Its top 6 bits hold the 21st value, kept when bit 0x20 is
        // set and otherwise raised by 0x40.
        cA[iY] = (byte) ((iH>>2) & 0x3f);
        if((cA[iY]&0x20) == 0){
            cA[iY] |= 0x40;
        }

        for(i=0; i<21; i++)
            cB[i] = cA[i];

        return cB;
    }


    /**
     * Two lowercase, zero-padded hex digits per byte: {0x04, (byte)0xC4} gives "04c4".
     */
    public static String toHexString(byte b[]) {
        String s = new String();
        String tmp;
        for(int i=0; i<b.length; i++)
        {
            tmp = Integer.toHexString(b[i]&0xff);
            if(tmp.length()==1)
                tmp = "0"+tmp;
            s +=tmp;
        }
        return s;
    }

    public static String byteToString(byte b[]) {
        String s = new String();
        for(int i=0; i<b.length; i++)
        {
            s += ((char)b[i]);
        }
        return s;
    }

    public static String byteToHexString(byte b){
        String s = new String();
        String tmp;
        tmp = Integer.toHexString(b&0xff);
        if(tmp.length()==1)
            tmp = "0"+tmp;
        s +=tmp;
        return s;
    }

    /**
     * Same cast as byteToString, then upper-cased, so 'a' (0x61) comes back as "A".
     */
    public static String toAsciiString(byte b[]) {
        String s = new String();
        for(int i=0; i<b.length; i++)
            s += (char)b[i];
        s = s.toUpperCase();
        return s;
    }

    /**
     * Reads exactly the first 32 characters as 16 hex pairs. A shorter string makes charAt throw,
     * and extra characters are ignored.
     */
    public static byte[] HexStrToByte(String hexstr){
        byte b[] = new byte[16];
        int i=0;
        for(int y=0; y<32; y+=2){
            char a = hexstr.charAt(y);
            char c = hexstr.charAt(y+1);
            b[i++] = toHex(a,c);
        }
        return b;
    }

    /**
     * Combines two hex digits, high nibble first, in either case: toHex('c', '4') gives
     * (byte)0xC4. Any other character counts as 0, so toHex('g', '1') gives 0x01.
     */
    public static byte toHex(char a, char c)
    {
        int b=0;
        int d=0;
        if(a=='0') b=0;
        else if(a=='1') b=1;
        else if(a=='2') b=2;
        else if(a=='3') b=3;
        else if(a=='4') b=4;
        else if(a=='5') b=5;
        else if(a=='6') b=6;
        else if(a=='7') b=7;
        else if(a=='8') b=8;
        else if(a=='9') b=9;
        else if(a=='A' || a=='a') b=0xa;
        else if(a=='B' || a=='b') b=0xb;
        else if(a=='C' || a=='c') b=0xc;
        else if(a=='D' || a=='d') b=0xd;
        else if(a=='E' || a=='e') b=0xe;
        else if(a=='F' || a=='f') b=0xf;

        if(c=='0') d=0;
        else if(c=='1') d=1;
        else if(c=='2') d=2;
        else if(c=='3') d=3;
        else if(c=='4') d=4;
        else if(c=='5') d=5;
        else if(c=='6') d=6;
        else if(c=='7') d=7;
        else if(c=='8') d=8;
        else if(c=='9') d=9;
        else if(c=='A' || c=='a') d=0xa;
        else if(c=='B' || c=='b') d=0xb;
        else if(c=='C' || c=='c') d=0xc;
        else if(c=='D' || c=='d') d=0xd;
        else if(c=='E' || c=='e') d=0xe;
        else if(c=='F' || c=='f') d=0xf;

        return (byte)((b<<4)|d);
    }

}
