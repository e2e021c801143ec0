/*
 * Runs the game on the main thread. onCreate records the screen width and sizes sprites from it. A
 * canvas.post task creates the player, base and platforms once the view's height is known, and a
 * delayed task starts frameUpdate. frameUpdate reposts itself and, each frame, moves platforms,
 * steers and scrolls the player, checks landings and redraws. The accelerometer x value steers,
 * and the flags onMenu, onGameOverMenu and notRunning switch between title menu, play and
 * game-over screens, with onClick restarting play through reset.
 */
package au.com.selnovo.smileseeker;

import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.selnovo.smileseeker.model.Base;
import au.com.selnovo.smileseeker.model.Platform;
import au.com.selnovo.smileseeker.model.PlatformSubstitute;
import au.com.selnovo.smileseeker.model.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static au.com.selnovo.smileseeker.Constants.BROKEN_PLATFORM_HEIGHT;
import static au.com.selnovo.smileseeker.Constants.BROKEN_PLATFORM_WIDTH;
import static au.com.selnovo.smileseeker.Constants.PLATFORM_HEIGHT;
import static au.com.selnovo.smileseeker.Constants.PLATFORM_WIDTH;
import static au.com.selnovo.smileseeker.Constants.PLAYER_HEIGHT;
import static au.com.selnovo.smileseeker.Constants.PLAYER_WIDTH;

public class GameActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener {

    /**
     * postDelayed reads this as milliseconds, so each frame is queued 11 ms after the previous one
     * has run.
     */
    private static final int FRAME_RATE = 11; //Hertz (x per second) = (1 / FRAME_RATE) * 1000 miliseconds

    /**
     * Built on the thread that creates the activity, the main thread, so every frame task can
     * touch views directly.
     */
    private Handler handler = new Handler();

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;

    // layout elements
    private Canvas canvas;
    private LinearLayout layoutGameOver;
    private RelativeLayout layoutMainMenu;

    private Button btnPlay;
    private Button btnRetry;
    private Button btnQuit;

    private TextView titleTooth;
    private TextView titleJump;
    private TextView scoreText;
    private TextView textGreat;
    private TextView textEarned;

    private Typeface maytonFont;
    /**
     * Kept in step with canvas.onMenu; both are set together in showGameOverMenu and onClick.
     */
    private boolean onMenu = true;

    // flags
    private boolean risenToMidScreen = false;
    /**
     * Set when the game-over menu stops the loop; onClick then resets the objects and restarts
     * frames.
     */
    private boolean notRunning = false;
    /**
     * Set by onPause and not cleared anywhere, so each resume after a pause reposts frameUpdate.
     */
    private boolean paused = false;
    private boolean onGameOverMenu = false;

    // Objects
    private Player player;
    private Base base;
    private List<Platform> platforms;

    private List<Integer> types;
    private int score = 0;
    /**
     * Number of platforms in play; createPlatforms spaces them screen height divided by this
     * apart.
     */
    private int platformCount = 10;
    /**
     * Next y for createPlatforms; reset zeroes it before rebuilding.
     */
    private int position = 0;
    /**
     * Counts breakable picks: a first type 3 raises it to 1, and the next type 3 is turned normal
     * and sets it back to 0. Other types leave it alone, so picks 3, 1, 3 become 3, 1, 1.
     */
    private int broken = 0;

    // moving
    private float inclination = 0;
    /**
     * Added to player.vy every frame, so speeds are in pixels per frame.
     */
    private float gravity = 0.5f;
    private int substituteSpawns = 0;
    private LinearLayout gameOverView;
    /**
     * Falling sprite for a broken platform; drawn by the canvas during play and moved by
     * calculatePlatforms.
     */
    private PlatformSubstitute substitute;
    /**
     * Last breakable platform the player landed on, set by checkCollisions.
     */
    private Platform brokenPlatform;

    private Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        // Must precede onResume, which registers the listener through mSensorManager.
        startSensor();

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        // The first getInstance call must pass a context: later calls use the no-argument form,
        // which returns the existing instance and would otherwise construct it with null.
        utils = Utils.getInstance(this);
        utils.setScreenWidth(size.x);

        // Reads the width stored just above, then scales the platform bitmaps to the new sizes.
        configureConstants();
        getScreenComponentsReferences();
        configureToolbar();

        // Start the frame loop after a short delay
        handler.postDelayed(new Runnable() {
            public void run() {
                initGfx();
            }
        }, 1000);
    }

    private void configureConstants() {
        // Each size is a fraction of screen width; at 1080 px the player is 151 px (151.2
        // rounded), a platform 130 (129.6) and a broken platform 140 (140.4). Width and height
        // match, so sprites are square.
        PLAYER_HEIGHT = (int) Math.round(Utils.getInstance().getScreenWidth() * 0.14);
        PLAYER_WIDTH = (int) Math.round(Utils.getInstance().getScreenWidth() * 0.14);
        PLATFORM_HEIGHT = (int) Math.round(Utils.getInstance().getScreenWidth() * 0.12);
        PLATFORM_WIDTH = (int) Math.round(Utils.getInstance().getScreenWidth() * 0.12);
        BROKEN_PLATFORM_WIDTH = (int) Math.round(Utils.getInstance().getScreenWidth() * 0.13);
        BROKEN_PLATFORM_HEIGHT = (int) Math.round(Utils.getInstance().getScreenWidth() * 0.13);
        // Must follow the size updates, since the bitmaps are scaled to these values.
        Utils.getInstance().startPlatformBitmaps();
    }

    private void configureToolbar() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // resume game
        if (paused) {
            // onPause removed every pending task, so the loop must be posted again to continue.
            handler.postDelayed(frameUpdate, FRAME_RATE);
        }
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // pause game; this also drops the delayed start task, and onResume restarts the loop
        handler.removeCallbacksAndMessages(null);
        paused = true;
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops any queued frame so the loop does not outlive the activity.
        handler.removeCallbacks(frameUpdate);
    }

    private void startSensor() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    private void getScreenComponentsReferences() {
        canvas = findViewById(R.id.canvas);
        btnPlay = findViewById(R.id.btnPlay);
        btnRetry = findViewById(R.id.btnRetry);
        btnQuit = findViewById(R.id.btnQuit);
        titleTooth = findViewById(R.id.titleTooth);
        titleJump = findViewById(R.id.titleJump);
        scoreText = findViewById(R.id.scoreText);
        textGreat = findViewById(R.id.txtGreat);
        textEarned = findViewById(R.id.txtEarned);
        layoutGameOver = findViewById(R.id.layout_game_over);
        layoutMainMenu = findViewById(R.id.layout_main_menu);

        // Runs after layout, so getHeight gives the canvas's real height; that height, not the
        // display's, is the play area height used everywhere else.
        canvas.post(new Runnable() {
            @Override
            public void run() {
                utils.setScreenHeight(canvas.getHeight());
                createNewCanvasComponents();
                setCanvasComponents();
                // createPlatforms picks from types, so they must exist first; at score 0 every
                // pick is normal.
                generatePlatformTypes();
                createPlatforms();
            }
        });

        btnPlay.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
        btnQuit.setOnClickListener(this);

        maytonFont = Typeface.createFromAsset(getAssets(), "fonts/Mayton.ttf");
        titleTooth.setTypeface(maytonFont);
        titleJump.setTypeface(maytonFont);
        textGreat.setTypeface(maytonFont);
    }


    private void createPlatforms() {
        for (int i = 0; i < platformCount; i++) {
            // floor(random * size) gives an index from 0 to size - 1; repeated entries in types
            // make a type more likely.
            Platform newPlatform = new Platform(position, types.get((int) Math.floor(Math.random() * types.size())));

            if (newPlatform.type == 3 && broken < 1) {
                broken++;
            } else if (newPlatform.type == 3 && broken >= 1) {
                newPlatform.type = 1;
                broken = 0;
            }

            platforms.add(newPlatform);
            // With height 1600, platforms land at y 0, 160, ..., 1440. position is not reset here;
            // reset zeroes it first.
            position += utils.getScreenHeight() / platformCount;
        }
    }

    private void createNewCanvasComponents() {
        // Fresh objects replace the old ones, so setCanvasComponents must follow to point the
        // canvas at them.
        player = new Player(GameActivity.this);
        base = new Base(GameActivity.this);
        platforms = new ArrayList<>();
        substitute = new PlatformSubstitute();
    }

    private void setCanvasComponents() {
        canvas.setBase(this.base);
        canvas.setPlatforms(this.platforms);
        canvas.setPlayer(this.player);
        canvas.setSubstitute(this.substitute);
    }

    private void initGfx() {
        // Removing first keeps a single pending frame chain even if a frame was already queued.
        handler.removeCallbacks(frameUpdate);
        handler.postDelayed(frameUpdate, FRAME_RATE);
    }

    /**
     * Called once per scrolling frame, so the score grows with climbing time and the platform mix
     * is refreshed at once.
     */
    private void increaseScore() {
        score++;
        generatePlatformTypes();
    }

    /**
     * Clears flags, rebuilds every object and repopulates platforms with score at 0, so the new
     * run starts with normal platforms only. Called from onClick while the loop is stopped.
     */
    private void reset() {
        player.isDead = false;
        risenToMidScreen = false;
        position = 0;
        score = 0;


        //Reset position of canvas components
        createNewCanvasComponents();
        setCanvasComponents();
        generatePlatformTypes();
        createPlatforms();
    }

    // Platform types: 1 normal, 2 moving, 3 breakable, 4 spring
    public void generatePlatformTypes() {
        if (score >= 5000) {
            types = new ArrayList<>(Arrays.asList(2, 3, 3, 3, 4));
        } else if (score >= 2000 && score < 5000) {
            types = new ArrayList<>(Arrays.asList(2, 2, 2, 3, 3, 3, 3, 4));
        } else if (score >= 1000 && score < 2000) {
            types = new ArrayList<>(Arrays.asList(2, 2, 2, 3, 3, 3, 3, 3, 4));
        } else if (score >= 500 && score < 1000) {
            types = new ArrayList<>(Arrays.asList(1, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4));
        } else if (score >= 100 && score < 500) {
            types = new ArrayList<>(Arrays.asList(1, 1, 1, 1, 2, 2, 4));
        } else {
            types = new ArrayList<>(Arrays.asList(1));
        }
    }

    private void hideMenu() {
        layoutMainMenu.setVisibility(View.INVISIBLE);
    }

    private void hideGameOverMenu() {
        layoutGameOver.setVisibility(View.INVISIBLE);
    }

    private void changeScoreLabel(String text) {
        scoreText.setText(text);
    }

    private void hideScore() {
        scoreText.setVisibility(View.INVISIBLE);
    }

    private void showScore() {
        scoreText.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the loop and sets the flags frameUpdate and onClick read: a frame still queued returns
     * at once, and the next Retry click resets the game.
     */
    private void showGameOverMenu() {
        handler.removeCallbacks(frameUpdate);
        onGameOverMenu = true;
        canvas.setOnMenu(true);
        onMenu = true;
        notRunning = true;
        textEarned.setText("You've earned " + score + " smiles!");
        layoutGameOver.setVisibility(View.VISIBLE);
    }

    /**
     * Runs every frame while isDead. Platforms rise 20 px per frame. The player is lifted 16 px
     * with vy held at 0 until above mid-screen. risenToMidScreen then lets gravity pull it down,
     * and more than 15 px below the bottom ends the game.
     */
    private void gameOver() {
        for (Platform platform : platforms)
            platform.y -= 20;

        if (player.y > utils.getScreenHeight() / 2 && !risenToMidScreen) {
            player.y -= 16;
            player.vy = 0;
        } else if (player.y < utils.getScreenHeight() / 2) {
            risenToMidScreen = true;
        } else if (player.y > (utils.getScreenHeight() + 15)) {
            // Clearing isDead stops calculatePlayerPosition from calling gameOver again.
            showGameOverMenu();
            hideScore();
            player.isDead = false;
        }
    }

    //region FRAME UPDATES
    private Runnable frameUpdate = new Runnable() {
        public synchronized void run() {
            handler.removeCallbacks(frameUpdate);
            if (!onMenu) {
                calculatePlatforms();
            } else if (onGameOverMenu) {
                return;
            }
            calculatePlayerPosition();

            canvas.invalidate();
            changeScoreLabel(score + " smiles");
            handler.postDelayed(frameUpdate, FRAME_RATE);
        }
    };

    /**
     * Moving platforms bounce off the screen edges: when x leaves 0 to width minus PLATFORM_WIDTH,
     * vx flips sign before the step, so a platform at x = -2 moving left turns right this frame.
     */
    public void calculatePlatforms() {
        for (Platform platform : platforms) {
            if (platform.type == 2) {
                if (platform.x < 0 || (platform.x + PLATFORM_WIDTH) > utils.getScreenWidth()) {
                    platform.vx *= -1;
                }
                platform.x += platform.vx;
            }

            // The platform broken last spawns the falling substitute at its spot.
            // substituteSpawns blocks further spawns until checkCollisions resets it on the next
            // breakable hit.
            if (platform == brokenPlatform && !substitute.appearance && substituteSpawns == 0) {
                substitute.x = platform.x;
                substitute.y = platform.y;
                substitute.appearance = true;
                substituteSpawns++;
            }
        }

        // The substitute falls 8 px per frame and hides once past the bottom.
        if (substitute.appearance) substitute.y += 8;
        if (substitute.y > utils.getScreenHeight()) substitute.appearance = false;
    }

    /**
     * Per-frame player physics. Tilt above 1 or below -1 adds one acceleration step toward left or
     * right; the cap is checked before adding, so speed can pass 3.5 by one step. Between -1 and 1
     * the speed decays toward 0 by one step per frame.
     */
    public void calculatePlayerPosition() {
        if (inclination > 1 && player.leftAcceleration >= -3.5) {
            player.leftAcceleration -= player.acceleration;
            player.dir = "left";
        } else if (inclination < -1 && player.leftAcceleration <= 3.5) {
            player.leftAcceleration += player.acceleration;
            player.dir = "right";
        }

        if (inclination > -1 && inclination < 1 && player.leftAcceleration != 0) {
            if (player.leftAcceleration < 0) {
                player.leftAcceleration += player.acceleration;
            } else {
                player.leftAcceleration -= player.acceleration;
            }
        }
        player.leftPosition += player.leftAcceleration;

        // During play the base is the floor: the player bounces on it while it is on screen, and
        // dies once both the base and the player's feet are below the bottom. On the menu the top
        // of the Play button acts as the floor.
        if (!onMenu) {
            //Game Over if Player and Base under the border
            if (base.y > utils.getScreenHeight() && player.y + PLAYER_HEIGHT > utils.getScreenHeight() && !player.isDead) {
                player.isDead = true;
            }

            //Make Player jump
            if (player.y + PLAYER_HEIGHT > base.y && base.y < utils.getScreenHeight())
                player.jump();
        } else if (player.y + PLAYER_HEIGHT > btnPlay.getY()) {
            player.jump();
        }

        //Move Player to another side of the screen
        if (player.leftAcceleration < 0 && player.leftPosition < -45)
            player.leftPosition = utils.getScreenWidth();
        else if (player.leftAcceleration > 0 && player.leftPosition > utils.getScreenWidth())
            player.leftPosition = -45;


        // Below the scroll line, a quarter of the screen height minus half the player height (1600
        // px and 151 px give 400 - 75 = 325), the player moves normally. Above it the world moves
        // down by the upward speed instead.
        if (player.y >= utils.getScreenHeight() / 4 - PLAYER_HEIGHT / 2) {
            player.y = player.y + player.vy;
            player.vy = player.vy + gravity;
        } else {
            if (!onMenu) {
                for (Platform platform : platforms) {
                    if (player.vy < 0) {
                        platform.y -= player.vy;
                    }

                    // A platform below the bottom is replaced at the same index by a new one one
                    // screen height higher: y 1610 with height 1600 and platform height 130 gives
                    // -120, keeping the spacing.
                    if (platform.y > utils.getScreenHeight()) {
                        Platform newPlatform = new Platform(position, types.get((int) Math.floor(Math.random() * types.size())));

                        // Broken can't be near by a broken
                        if (newPlatform.type == 3 && broken < 1) {
                            broken++;
                        } else if (newPlatform.type == 3 && broken >= 1) {
                            newPlatform.type = 1;
                            broken = 0;
                        }

                        newPlatform.y = platform.y - utils.getScreenHeight() - PLATFORM_HEIGHT;
                        platforms.set(platforms.indexOf(platform), newPlatform);
                    }
                }
            }

            // The base scrolls away too; once it is below the bottom the base bounce stops and a
            // fall ends the game.
            base.y -= player.vy;
            player.vy = player.vy + gravity;

            // Once upward speed is spent, the player starts falling from the scroll line and
            // leaves this branch on a later frame.
            if (player.vy >= 0) {
                player.y = player.y + player.vy;
                player.vy = player.vy + gravity;
            }
            increaseScore();
        }

        if (!onMenu) {
            checkCollisions();
        }

        if (player.isDead) {
            gameOver();
        }
    }

    /**
     * Only a falling player can land. Horizontal overlap ignores 15 px at each side of the player;
     * vertically the feet must be inside the platform's top half, so platform y 500 and height 130
     * accept feet between 500 and 565. Platforms already broken are skipped.
     */
    private void checkCollisions() {
        for (Platform platform : platforms) {
            if (player.vy > 0 && !platform.state) {
                if (((player.leftPosition + 15) < (platform.x + PLATFORM_WIDTH)) && ((player.leftPosition + PLAYER_WIDTH - 15) > platform.x)) {
                    if ((player.y + PLAYER_HEIGHT) > platform.y && (player.y + PLAYER_HEIGHT) < platform.y + (PLATFORM_HEIGHT / 2)) {
                        // A breakable platform gives no bounce. It is marked broken,
                        // substituteSpawns is reset, and the remaining checks are skipped.
                        if (platform.type == 3 && !platform.state) {
                            platform.state = true;
                            brokenPlatform = platform;
                            substituteSpawns = 0;
                            return;
                        }

                        // A spring launches with jumpHigh and keeps scanning the other platforms.
                        if (platform.type == 4) {
                            player.jumpHigh();
                            continue;
                        }

                        if (!platform.state)
                            player.jump();
                        else
                            return;
                    }
                }
            }
        }
    }
    //endregion

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the x axis is used; its sign picks the direction in calculatePlayerPosition.
        inclination = event.values[0];
    }

    @Override
    public void onClick(View view) {
        // Play and Retry share this path; objects are rebuilt only when notRunning, which holds
        // after a game over, since the first run uses those built at startup.
        if (view.getId() == R.id.btnPlay || view.getId() == R.id.btnRetry) {
            hideMenu();
            showScore();
            onMenu = false;
            canvas.setOnMenu(false);

            if (notRunning) {
                notRunning = false;
                reset();
                handler.postDelayed(frameUpdate, FRAME_RATE);
            }

            if (view.getId() == R.id.btnRetry) {
                hideGameOverMenu();
                onGameOverMenu = false;
            }

        } else if (view.getId() == R.id.btnQuit) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes the activity.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
