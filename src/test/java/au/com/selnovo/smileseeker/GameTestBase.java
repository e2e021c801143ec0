package au.com.selnovo.smileseeker;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import au.com.selnovo.smileseeker.model.Platform;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launches GameActivity on a phone-sized screen with an accelerometer and drives its frame loop
 * one frame at a time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class GameTestBase {

    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;
    protected Canvas canvas;
    protected Sensor accelerometer;
    protected int height;

    @Before
    public void launch() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        canvas = activity.findViewById(R.id.canvas);
        // Runs the canvas.post task that makes the player, the base and the platforms.
        shadowOf(getMainLooper()).idle();
        height = Utils.getInstance().getScreenHeight();
    }

    /** Waits out the one-second delay after which the frame loop starts. */
    protected void start() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(11));
        }
    }

    protected void play() {
        start();
        activity.findViewById(R.id.btnPlay).performClick();
    }

    protected void tilt(float x) {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, 0, 9.8f}).build());
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown score, read from the label "N smiles". */
    protected int score() {
        return Integer.parseInt(text(R.id.scoreText).split(" ")[0]);
    }

    /** Puts platform i of the given type right under the player, its top at y. */
    protected Platform under(int i, int type, float y) {
        Platform platform = canvas.platforms.get(i);
        platform.type = type;
        platform.x = canvas.player.leftPosition;
        platform.y = y;
        return platform;
    }

    /** Moves every platform to the far side of the screen, out of the player's reach. */
    protected void outOfReach() {
        for (Platform platform : canvas.platforms) platform.x = 900;
    }

    /** Lays all platforms as normal stairs under the player, 300 px apart, so each bounce reaches the next. */
    protected void layStairs() {
        for (int i = 0; i < canvas.platforms.size(); i++) {
            under(i, 1, height - 350 - 300 * i);
        }
    }

    /** What the canvas draws, as Robolectric describes the bitmaps drawn. */
    protected String drawn() {
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new android.graphics.Canvas(bitmap));
        return shadowOf(bitmap).getDescription();
    }
}
