/*
 * Holds a position at which the type 3 platform bitmap, fetched with state true, is drawn only
 * while appearance is set.
 */
package au.com.selnovo.smileseeker.model;

import android.graphics.Canvas;

import au.com.selnovo.smileseeker.Utils;

public class PlatformSubstitute {
    public float x = 0;
    public float y = 0;
    public boolean appearance = false;

    public void draw(Canvas canvas) {
        if(appearance){
            canvas.drawBitmap(Utils.getInstance().getPlatformBitmap(3, true), x, y, null);
        }
    }
}
