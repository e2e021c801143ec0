/*
 * Stores a platform's position, speed and type, and draws that type's bitmap only while state is
 * false.
 */
package au.com.selnovo.smileseeker.model;

import android.graphics.Canvas;

import au.com.selnovo.smileseeker.Constants;
import au.com.selnovo.smileseeker.Utils;

public class Platform {
    public float x, y;
    public float vx = 3;
    public boolean state = false;
    public int type;
    public Platform(int y, int type){
        // x falls in [0, screen width minus PLATFORM_WIDTH), so a platform that wide stays on
        // screen.
        x = (float) (Math.random()) * (Utils.getInstance().getScreenWidth() - Constants.PLATFORM_WIDTH);
        this.y = y;
        this.type = type;
    }

    public void draw(Canvas canvas) {
        if (!state) {
            canvas.drawBitmap(Utils.getInstance().getPlatformBitmap(type, state), x, y, null);
        }
    }
}
