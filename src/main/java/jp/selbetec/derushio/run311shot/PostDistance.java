/*
 * Sends a distance value to a backend as an HTTP POST on a background thread. Callers build it
 * with a Context, set the distance string, then execute it; doInBackground ignores its arguments
 * and returns null. The request carries a per-install id read or created through
 * QuickPreferenceManager, the distance and the OS name. Responses and IO errors only go to
 * standard output.
 */
package jp.selbetec.derushio.run311shot;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.UUID;

public class PostDistance extends AsyncTask<String, Void, String>
{
    /**
     * Sent as is if setDistance is never called; it is concatenated without URL encoding, so it
     * must already be URL-safe.
     */
    private String distance="0.0";
    private Context context;
    public PostDistance(Context context){this.context=context;}
    /**
     * Call before execute, because doPost reads this field on the worker thread.
     */
    public void setDistance(String distance){this.distance=distance;}

    protected String doInBackground(String...strings){
        doPost();
        return null;
    }

    private void doPost(){
        String url="https://app-backend.example/1.0/distance?";
        String uniqueIdParam="uniqueid="+getUniqueId()+"&";
        String distanceParam="distance="+this.distance+"&";
        String mobileOsParam="mobileos=android";
        // Example: id abc and distance 1.5 give "uniqueid=abc&distance=1.5&mobileos=android",
        // which is used both as the query string and as the request body.
        String param=uniqueIdParam+distanceParam+mobileOsParam;
        url+=param;
        byte[] postData = param.getBytes(Charset.forName("UTF-8"));
        int postDataLength = postData.length;

        try{
            URL submitUrl=new URL(url);
            HttpURLConnection conn=(HttpURLConnection)submitUrl.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // POST
            conn.setDoOutput(true);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("content-type", "text/html; charset=utf-8");
            conn.setRequestProperty("content-encoding", "gzip");
            // This is the UTF-8 byte count of the body, not its character count.
            conn.setRequestProperty("content-length", Integer.toString(postDataLength));
            conn.setUseCaches(false);

            // データを書き込み
            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            outStream.write(postData);
            outStream.close();
            // 送信中。。。
            // 受信中。。。
            int status = conn.getResponseCode();
            try {
                // getInputStream throws IOException for error statuses; the outer catch prints it,
                // and the finally block still disconnects.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // The status is printed again for every response line.
                    System.out.println("response code" + status);
                    System.out.println("response" + line);
                }
            }finally {
                conn.disconnect();
            }
        }catch (IOException e){
            System.out.println("Exception"+e.toString());
        }
    }

    /**
     * Returns the stored id when the key exists; otherwise it creates a random UUID and stores it
     * so that later calls reuse the same id.
     */
    private String getUniqueId(){
        String uuid;
        if(QuickPreferenceManager.isCheck(context,Constants.UNIQUE_KEY)){
            uuid=QuickPreferenceManager.getString(context,Constants.UNIQUE_KEY);
        }else{
            UUID uniqueID = UUID.randomUUID();
            uuid=uniqueID.toString();
            QuickPreferenceManager.setData(context,Constants.UNIQUE_KEY,uuid);
        }
        return uuid;
    }
}
