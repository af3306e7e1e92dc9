/*
 * A reply shape with an error string and data holding an int time.
 */
package model;

public class TimeSyncResponse {
    public String error;
    public Data data;

    public static class Data {
        public int time;
    }
}
