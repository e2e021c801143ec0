/*
 * Process-wide singleton holding the play area size, display metrics and the scaled platform
 * bitmaps. The first getInstance call fixes the context for the life of the process, and
 * startPlatformBitmaps must run after GameActivity has set the sprite sizes in Constants.
 * getPlatformBitmap then maps a platform's type and broken state to one of the four cached
 * bitmaps.
 */
package au.com.selnovo.smileseeker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

public class Utils {

    private Context context;
    private static Utils instance;
    private DisplayMetrics metrics;
    private int screenWidth;
    private int screenHeight;

    private Bitmap platformNormal;
    private Bitmap platformSpring;
    private Bitmap platformBreakable;
    private Bitmap platformBroken;

    public static Utils getInstance() {
        return getInstance(null);
    }

    /**
     * Only the first call's context is kept; later contexts are ignored, and null works only once
     * an instance exists.
     */
    public static Utils getInstance(@Nullable Context context) {
        if (instance == null) {
            instance = new Utils(context);
        }

        return instance;
    }

    /**
     * Reads display metrics straight away, so the context must be non-null here.
     */
    public Utils(Context context) {
        this.context = context;
        saveScreenMetrics(context);
    }

    public void startPlatformBitmaps() {
        // Each drawable is decoded and scaled to the current Constants sizes without filtering;
        // changing those sizes later needs another call.
        platformNormal = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.normal), Constants.PLATFORM_WIDTH, Constants.PLATFORM_HEIGHT, false);
        platformSpring = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.spring), Constants.PLATFORM_WIDTH, Constants.PLATFORM_HEIGHT, false);
        platformBreakable = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.breakable), Constants.PLATFORM_WIDTH, Constants.PLATFORM_HEIGHT, false);
        platformBroken = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.broken), Constants.BROKEN_PLATFORM_WIDTH, Constants.BROKEN_PLATFORM_HEIGHT, false);
    }

    public int convertDpToPixel(float dp) {
        // Standard dp conversion against 160 dpi: 10 dp on a 480 dpi screen gives 30 px.
        return Math.round(dp * (metrics.densityDpi / 160f));
    }

    public void saveScreenMetrics(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public void setScreenWidth(int width) {
        screenWidth = width;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenHeight(int height) {
        screenHeight = height;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    // Platform types: 1 normal, 2 moving, 3 breakable, any other spring
    public Bitmap getPlatformBitmap(int type, boolean state) {
        if (type == 1 || type == 2) {
            return platformNormal;
        } else if (type == 3 && !state) {
            return platformBreakable;
        } else if (type == 3 && state) {
            return platformBroken;
        } else {
            return platformSpring;
        }
    }
}
