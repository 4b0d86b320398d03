/*
 * Holds one speed-test row as display strings, with units already included.
 */
package jp.wellavio.remotelinkfiles.test.speed;

public class SpeedData {
    public String name;
    public String size;
    public String uploadSpeed;
    public String downloadSpeed;
}
