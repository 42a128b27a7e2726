/*
 * Fetches the total distance from the server on a background thread and hands a rounded "Nkm"
 * label to a listener. doRequest calls onRequested on the worker thread just before opening the
 * connection. onPostExecute then converts the body on the UI thread and calls onDistance. Any
 * failure, from network errors to a body without a number under "total", yields
 * Constants.DEFAULT_TOTAL_DISTANCE instead.
 */
package jp.selbetec.derushio.run311shot;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTotalDistance extends AsyncTask<String, Void, String> {
    public interface GetTotalDistanceListener {
        public abstract void onRequested();

        public abstract void onDistance(String distance);
    }

    private GetTotalDistanceListener getTotalDistanceListener;

    public GetTotalDistance(GetTotalDistanceListener listener) {
        this.getTotalDistanceListener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        String responseString = null;
        // An IOException, including the one getInputStream throws for an HTTP error status, leaves
        // the response null.
        try { responseString = doRequest(); } catch (IOException e) {/* Pass */}
        return responseString;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        String distance = getConvertedDistance(response);
        getTotalDistanceListener.onDistance(distance);
    }

    private String getConvertedDistance(String response) {
        String convertedDistance = Constants.DEFAULT_TOTAL_DISTANCE;
        try {
            // A null response throws NullPointerException and a non-JSON one JSONException, leaving
            // the default value.
            JSONObject jsonDistance = new JSONObject(response);
            double distance = jsonDistance.getDouble("total");

            // Math.round gives a whole number: 123.6 becomes "124km" and 123.4 becomes "123km".
            convertedDistance = Math.round(distance) + "km";
        } catch(JSONException | NullPointerException e) { /* Pass */ }
        return convertedDistance;
    }

    /* doRequest()
     * Access to "/1.0/distance/total" by HttpURLConnection.
     * The response (JSON type) is responseString.
     * This method runs on a background thread, not the UI thread.
     */
    private String doRequest() throws IOException {
        getTotalDistanceListener.onRequested();
        URL url = new URL(Constants.SERVER_URL + Constants.GET_TOTAL_DISTANCE);
        HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are joined without separators, which the JSON parser does not need.
                sb.append(line);
            }
        } finally {
            // Disconnect runs even when reading fails; the exception still reaches doInBackground.
            urlConnection.disconnect();
        }
        return sb.toString();
    }}
