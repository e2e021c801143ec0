package au.com.selnovo.smileseeker.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import au.com.selnovo.smileseeker.Constants;
import au.com.selnovo.smileseeker.R;
import au.com.selnovo.smileseeker.Utils;

public class Base {
    public Bitmap base;
    public float x, y;
    public boolean moved;

    public Base(Context context) {
        moved = false;
        x = 0;
        // y is the top edge of the bitmap, set to the screen height minus Constants.BASE_HEIGHT
        // converted to pixels, the bitmap's height.
        y = Utils.getInstance().getScreenHeight() - Utils.getInstance().convertDpToPixel(Constants.BASE_HEIGHT);

        base = BitmapFactory.decodeResource(context.getResources(), R.drawable.base);
        // The decoded bitmap is replaced by a copy stretched to the full screen width, with no
        // filtering while scaling.
        base = Bitmap.createScaledBitmap(base,
                Utils.getInstance().getScreenWidth(), Utils.getInstance().convertDpToPixel(Constants.BASE_HEIGHT), false);
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(base, x, y, null);
    }

}
