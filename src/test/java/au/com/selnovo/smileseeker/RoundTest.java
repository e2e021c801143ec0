/*
 * Drives rounds frame by frame and checks the game rules through the fields the canvas exposes.
 * Covered are jumping off the base, climbing laid stairs while the screen scrolls and the score
 * counts, accelerometer steering with wrap-around at the screen edges, platform types chosen by
 * score, and the moving, breakable and spring platforms. A last test checks pause and resume. Two
 * tests use reflection to set GameActivity's private score, type list or platform creation
 * directly.
 */
package au.com.selnovo.smileseeker;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.View;

import au.com.selnovo.smileseeker.model.Platform;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RoundTest extends GameTestBase {

    @Test
    public void playJumpsOffBaseClimbsPlatformsAndScoresWhileScrolling() {
        play();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_main_menu).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scoreText).getVisibility());
        assertTrue(drawn().contains("drawable/normal"));

        // With every platform out of reach, the first bounce can only come from the base.
        outOfReach();
        float feet = 0;
        for (int i = 0; i < 200 && feet == 0; i++) {
            float vy = canvas.player.vy;
            frames(1);
            // Subtracting the new vy undoes the move made in the bounce frame, giving where the
            // feet were when the velocity flipped.
            if (vy > 0 && canvas.player.vy < 0) feet = canvas.player.y - canvas.player.vy + Constants.PLAYER_HEIGHT;
        }
        assertEquals(canvas.base.y, feet, 25);

        // A copy of the starting platforms; the loop runs until none of them is left in the canvas
        // list.
        List<Platform> first = new ArrayList<>(canvas.platforms);
        layStairs();
        int scrollingFrames = 0;
        for (int i = 0; i < 600 && first.stream().anyMatch(canvas.platforms::contains); i++) {
            int score = score();
            float base = canvas.base.y;
            frames(1);
            // The score may rise by at most one per frame.
            assertTrue(score() - score <= 1);
            if (score() > score) {
                scrollingFrames++;
                // While the player rises and the score counts, the base moves down the screen,
                // i.e. the view scrolls.
                if (canvas.player.vy < 0) assertTrue(canvas.base.y > base);
            }
        }
        // The score equals the number of frames in which it rose, so each scoring frame adds
        // exactly one smile.
        assertEquals(scrollingFrames, score());
        assertTrue(scrollingFrames > 0);
        assertEquals(score() + " smiles", text(R.id.scoreText));
        assertEquals(10, canvas.platforms.size());
        assertFalse(canvas.platforms.contains(first.get(0)));
        // Replaced platforms keep the list at ten, and none of them lies below the screen bottom.
        for (Platform platform : canvas.platforms) assertTrue(platform.y <= height);
    }

    @Test
    public void tiltSteersThePlayerAndWrapsAroundTheScreen() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).hasListener(activity));
        start();
        float x = canvas.player.leftPosition;
        // A positive accelerometer x steers left.
        tilt(5);
        frames(1);
        assertEquals("left", canvas.player.dir);
        assertTrue(canvas.player.leftPosition < x);
        assertTrue(drawn().contains("drawable/moving_left"));

        tilt(-5);
        frames(2);
        assertEquals("right", canvas.player.dir);
        assertTrue(canvas.player.leftAcceleration > 0);
        assertTrue(drawn().contains("drawable/moving_right"));

        // A small reading of 0.5 leaves leftAcceleration at 0, while 5 and -5 do not.
        tilt(0.5f);
        frames(1);
        assertEquals(0, canvas.player.leftAcceleration, 0);

        tilt(-5);
        float before = 0;
        // Runs while leftPosition keeps growing and stops on the first frame it drops, which is
        // the wrap at the right edge.
        for (int i = 0; i < 200 && canvas.player.leftPosition >= before; i++) {
            before = canvas.player.leftPosition;
            frames(1);
        }
        assertTrue(before > Utils.getInstance().getScreenWidth() - 20);
        // Just before the wrap the player was within 20 px of the right edge; right after,
        // leftPosition is exactly -45.
        assertEquals(-45, canvas.player.leftPosition, 0);
        tilt(5);
        frames(3);
        // Steering left from -45 wraps the player back to the right edge, within 10 px.
        assertEquals(Utils.getInstance().getScreenWidth(), canvas.player.leftPosition, 10);

        controller.pause();
        // The sensor listener is removed on pause and registered again on resume.
        assertFalse(shadowOf(sensors).hasListener(activity));
        controller.resume();
        assertTrue(shadowOf(sensors).hasListener(activity));
    }

    @Test
    public void platformTypesFollowTheScore() throws Exception {
        Field score = GameActivity.class.getDeclaredField("score");
        Field types = GameActivity.class.getDeclaredField("types");
        score.setAccessible(true);
        types.setAccessible(true);
        // Each row pairs a score with the set of types expected; the sets change at 100, 500 and
        // 1000.
        Object[][] expected = {
                {0, Set.of(1)}, {99, Set.of(1)}, {100, Set.of(1, 2, 4)}, {499, Set.of(1, 2, 4)},
                {500, Set.of(1, 2, 3, 4)}, {999, Set.of(1, 2, 3, 4)}, {1000, Set.of(2, 3, 4)},
                {1999, Set.of(2, 3, 4)}, {2000, Set.of(2, 3, 4)}, {5000, Set.of(2, 3, 4)}};
        for (Object[] row : expected) {
            score.set(activity, row[0]);
            activity.generatePlatformTypes();
            // The list is compared as a set, so only which types appear is checked here, not how
            // often.
            assertEquals("score " + row[0], row[1], new HashSet<>((List<?>) types.get(activity)));
        }
        score.set(activity, 2000);
        activity.generatePlatformTypes();
        // How often type 2 appears still depends on the score: three times at 2000, once at 5000.
        assertEquals(3, Collections.frequency((List<?>) types.get(activity), 2));
        score.set(activity, 5000);
        activity.generatePlatformTypes();
        assertEquals(1, Collections.frequency((List<?>) types.get(activity), 2));
    }

    @Test
    public void everySecondBreakableMadeIsTurnedNormal() throws Exception {
        Field types = GameActivity.class.getDeclaredField("types");
        types.setAccessible(true);
        // Only the breakable type 3 is offered, and the list is emptied so createPlatforms builds
        // all ten from scratch.
        types.set(activity, new ArrayList<>(Arrays.asList(3)));
        Method createPlatforms = GameActivity.class.getDeclaredMethod("createPlatforms");
        createPlatforms.setAccessible(true);
        canvas.platforms.clear();
        createPlatforms.invoke(activity);

        assertEquals(10, canvas.platforms.size());
        for (int i = 1; i < 10; i++) {
            // No two neighbours share a type, so with only type 3 offered, every second platform
            // has been given another type.
            assertNotEquals(canvas.platforms.get(i - 1).type, canvas.platforms.get(i).type);
        }
    }

    @Test
    public void movingPlatformTurnsAtEitherEdge() {
        play();
        Platform platform = canvas.platforms.get(0);
        platform.type = 2;
        // The largest x at which a platform still fits on the screen.
        int right = Utils.getInstance().getScreenWidth() - Constants.PLATFORM_WIDTH;
        platform.x = right - 1;
        // Placed 1 px inside the right limit, the platform must be heading left after four frames;
        // the same is then checked at the left edge.
        frames(4);
        assertTrue(platform.vx < 0);
        assertTrue(platform.x < right);
        platform.x = 1;
        frames(4);
        assertTrue(platform.vx > 0);
        assertTrue(platform.x > 0);
    }

    @Test
    public void breakableGivesNoBounceAndFallsAsAPieceWhileSpringLaunchesHigh() {
        play();
        outOfReach();
        Platform breakable = under(0, 3, height - 400);
        // state turns true when the player lands on the breakable platform; vy stays positive, so
        // the player keeps falling.
        for (int i = 0; i < 200 && !breakable.state; i++) frames(1);
        assertTrue(breakable.state);
        assertTrue(canvas.player.vy > 0);
        frames(1);
        // The next frame shows the substitute at the breakable platform's x, drawn as broken
        // instead of breakable.
        assertTrue(canvas.substitute.appearance);
        assertEquals(breakable.x, canvas.substitute.x, 0);
        String drawn = drawn();
        assertFalse(drawn.contains("drawable/breakable"));
        assertTrue(drawn.contains("drawable/broken"));
        float y = canvas.substitute.y;
        frames(1);
        // The broken piece falls 8 px per frame.
        assertEquals(y + 8, canvas.substitute.y, 0);

        Platform spring = under(1, 4, height - 400);
        float lowest = 0;
        // Waits until vy drops below -30, a much faster rise than a normal bounce.
        for (int i = 0; i < 300 && lowest > -30; i++) {
            frames(1);
            lowest = Math.min(lowest, canvas.player.vy);
        }
        assertTrue(lowest < -30);
        // The launch happens with the feet within 100 px of the spring platform's top.
        assertEquals(spring.y, canvas.player.y - canvas.player.vy + Constants.PLAYER_HEIGHT, 100);
        for (int i = 0; i < 100; i++) frames(1);
        // After 100 more frames the broken piece is no longer shown.
        assertFalse(canvas.substitute.appearance);
    }

    @Test
    public void pauseHoldsTheGameAndResumeGoesOn() {
        play();
        frames(20);
        controller.pause();
        float y = canvas.player.y;
        // A second of idle time while paused must leave the player exactly where it was.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(y, canvas.player.y, 0);
        controller.resume();
        frames(3);
        assertNotEquals(y, canvas.player.y, 0);
    }
}
