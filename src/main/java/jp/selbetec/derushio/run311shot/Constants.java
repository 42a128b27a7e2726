/*
 * Shared keys, server endpoint paths, the fallback total-distance label and the frame images
 * offered for selection.
 */
package jp.selbetec.derushio.run311shot;

public class Constants {
    public static final String UNIQUE_KEY = "uniqueid";
    public static final String SERVER_URL = "https://distance-api.example";
    public static final String GET_TOTAL_DISTANCE = "/1.0/distance/total";
    public static final String POST_DISTANCE = "/1.0/distance";
    public static final String DEFAULT_TOTAL_DISTANCE = "0.0km";
    /**
     * The array index is what travels as the FRAME_INDEX extra, so reordering it changes which
     * frame a list position opens.
     */
    public static final int[] FRAME_LIST = {
            R.mipmap.frame_1,
            R.mipmap.frame_2,
            R.mipmap.frame_3,
            R.mipmap.frame_4,
            R.mipmap.frame_5,
            R.mipmap.frame_6
    };
    public static final String FRAME_INDEX = "frame_index";

    private Constants() {

    }
}
