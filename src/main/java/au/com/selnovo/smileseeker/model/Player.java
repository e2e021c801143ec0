/*
 * Holds the player's position and vertical speed with two prescaled images. draw uses the
 * right-facing image when dir is "right" and the left one otherwise. The jump methods set a
 * negative vy.
 */
package au.com.selnovo.smileseeker.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import au.com.selnovo.smileseeker.Constants;
import au.com.selnovo.smileseeker.R;
import au.com.selnovo.smileseeker.Utils;

public class Player {
    public Bitmap movingLeftImage, movingRightImage;
    public boolean isDead = false;

    /*Position*/
    public String dir = "left";
    public float leftAcceleration = 0;
    public float leftPosition = 160;
    public float y, acceleration = 10, vy = 11;

    public Player(Context context) {
        // y is the bitmap's top edge, so starting at the screen height puts the player just below
        // the visible area.
        y = Utils.getInstance().getScreenHeight();

        movingLeftImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.moving_left);
        movingLeftImage = Bitmap.createScaledBitmap(movingLeftImage, Constants.PLAYER_WIDTH, Constants.PLAYER_HEIGHT, false);
        movingRightImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.moving_right);
        movingRightImage = Bitmap.createScaledBitmap(movingRightImage, Constants.PLAYER_WIDTH, Constants.PLAYER_HEIGHT, false);
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(dir == "right" ? movingRightImage : movingLeftImage, leftPosition, y, null);
    }

    public void jump(){
        vy = -20;
    }

    public void jumpHigh(){
        // This is twice the magnitude of jump's -20.
        vy = -40;
    }
}
