/*
 * Shared, mutable pixel sizes for the player, platforms and base; GameActivity rescales all but
 * BASE_HEIGHT from screen width at startup.
 */
package au.com.selnovo.smileseeker;

public class Constants {

    public static int PLATFORM_WIDTH = 70;
    public static int PLATFORM_HEIGHT = 17;
    public static int PLAYER_WIDTH = 110;
    public static int PLAYER_HEIGHT = 130;
    public static int BASE_HEIGHT = 5;
    public static int BROKEN_PLATFORM_HEIGHT = 30;
    public static int BROKEN_PLATFORM_WIDTH = 70;
}
