/*
 * Runs the lifecycle of a libGDX game in which a player body is rotated to aim and launches arrows
 * while bird actors cross the screen. create builds the batch, stage, zero-gravity Box2D world and
 * asset manager. render then either advances the "game" screen, advances the "main" screen, or
 * polls asset loading until it calls loadScreen("main"). loadScreen resets state and schedules
 * transitionTask, which, like countdownTask, GameInputListener and CollisionListener, is built
 * around this instance. Bodies and joints queued in the static destroy lists are removed at the
 * end of render, but only while the world is not locked.
 */
package game.core;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import game.common.stage.util.StageUtil;

/**
 * stage, world, assets, inputListener, uiScale and both destroy lists are static, so one set
 * exists per process and each create call replaces them.
 */
public class GameMain extends ApplicationAdapter {
    static Stage stage;
    static World world;
    static AssetManager assets;
    static InputListener inputListener;
    /**
     * Set in resize to the larger ratio of viewport screen size to the 1920x1440 virtual size; for
     * example, a viewport reporting 3840x2880 gives 2. updateCameraBounds divides gutter sizes by
     * it to turn screen pixels into stage units.
     */
    static float uiScale;
    /**
     * Filled by resetGame with every world body and joint, then drained at the end of render once
     * world.isLocked() is false, because Box2D cannot destroy objects during a step or contact
     * callback.
     */
    static Array<Body> bodiesToDestroy;
    static Array<Joint> jointsToDestroy;
    int score = 0;
    /**
     * Starts at 0 and rises by 0.005 per rendered frame while a screen is set and sound is
     * allowed, stopping once it reaches 0.2, so the music fades in over roughly 40 frames.
     */
    float volume = 0;
    /**
     * Cleared in pause and set again in resume; every playback path also checks the "mute"
     * preference.
     */
    boolean soundOn = true;
    /**
     * The empty string means nothing is loaded and selects the loading branch of render; "game"
     * and "main" select the other two branches.
     */
    String screen = "";
    PlayServices scoreSink;
    public GameMain(PlayServices scoreSink) {
        this.scoreSink = scoreSink;
    }
    SpriteBatch batch;
    OrthographicCamera camera;
    Vector2 stageCorner;
    int screenWidth;
    int screenHeight;
    TextureAtlas numberAtlas;
    Sound gameOverSound;
    /**
     * Written by loadScreen just before transitionTask is scheduled.
     */
    String pendingScreen;
    Array<GameActor> clouds;
    /**
     * While true, the game branch of render skips physics, camera and input updates but still
     * draws the stage.
     */
    boolean frozen;
    float contentWidth;
    float secondsToNextTick;
    float minCameraX;
    float maxCameraX;
    float minCameraY;
    float maxCameraY;
    boolean aimingUp;
    boolean aimingDown;
    boolean loaded;
    Preferences prefs;
    Box2DDebugRenderer debugRenderer;
    String backgroundColor;
    GameActor player;
    Array<GameActor> birds;
    GameActor arrow;
    /**
     * shootArrow needs it to be above zero, and render sets the power meter width to ammo / 30, so
     * 15 draws the meter at half width.
     */
    int ammo;
    /**
     * Counts respawnBird calls since the last resetGame; bird sounds play only from the sixth
     * spawn on.
     */
    int birdSpawnCount;
    Animation<TextureRegion> enemyAnimation;
    GameActor balloon;
    GameActor readyText;
    GameActor aimMarker;
    GameActor powerMeter;
    GameActor shadow;
    Group pauseGroup;
    Group foregroundGroup;
    Viewport viewport;
    JsonValue levelJson;
    float contentTop;

    GameActor controlLeft;
    GameActor controlRight;
    GameActor signButton;
    GameActor soundButton;
    GameActor pauseButton;
    boolean signedIn;
    Music bgMusic;

    Timer.Task transitionTask, countdownTask;

    @Override
    public void create() {
        batch = new SpriteBatch();
        inputListener = new GameInputListener(this);
        bodiesToDestroy = new Array<Body>();
        jointsToDestroy = new Array<Joint>();
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        assets = new AssetManager();
        // Lets the Android back key reach the input handlers instead of the system closing the
        // app.
        Gdx.input.setCatchKey(Keys.BACK, true);
        birds = new Array<GameActor>();
        transitionTask = new LevelLoadTask(this);
        countdownTask = new CountdownTask(this);

        // A stored best score is sent to scoreSink again on every start.
        prefs = Gdx.app.getPreferences("preferences");
        if (prefs.contains("score")) {
            scoreSink.submitScore(prefs.getInteger("score"));
        }
        // Tell the camera to show the entire world.
        camera = new OrthographicCamera(960 / 16.0f, 720 / 16.0f);

        // The stage works in a 1920x1440 virtual space; FillViewport scales it to cover the whole
        // window and crops whatever overflows, which shows up as the gutters used in
        // updateCameraBounds.
        viewport = new FillViewport(960 * 2.0f, 720 * 2.0f);
        // Gravity is zero, so birds fall only through the velocity changes made in render; true
        // lets idle bodies sleep.
        world = new World(new Vector2(0, 0), true);
        world.setContactListener(new CollisionListener(this));

        stage = new Stage(viewport, batch);
        // Only the stage is registered for input; inputListener is created here but not attached.
        Gdx.input.setInputProcessor(stage);

        // The loading image is read from assets right after this call, so it must already be
        // available when the call returns.
        ActorFactory.loadAssets(false);

        // show loading message
        stage.addActor(new GameActor("", (960 * 2 - assets.get("loading.png", Texture.class).getWidth()) / 2.0f,
                (720 * 2 - assets.get("loading.png", Texture.class).getHeight()) / 2.0f, new TextureRegion(assets.get(
                "loading.png", Texture.class))));
    }

    /**
     * Spawns a new arrow only when none is held and ammo remains; render calls this whenever the
     * player is active and no arrow exists, so reloading happens without player input. Ammo is not
     * reduced here.
     */
    void shootArrow() {
        if (arrow == null && ammo > 0) {
            arrow = ActorFactory.create("arrow", levelJson, stage.getRoot(), 0).first();
            // The arrow starts at the player's position and angle, and bullet mode gives it
            // continuous collision detection so a fast arrow cannot pass through thin bodies.
            arrow.body.setTransform(player.body.getPosition(), player.body.getAngle());
            arrow.body.setBullet(true);
            arrow.act(Gdx.graphics.getDeltaTime());
            arrow.setZIndex(player.getZIndex() + 1);
        }
    }

    /**
     * Re-activates a bird just off one side of the visible area, moving inward at 3 to 8 units per
     * second. Screen point (0,0) maps to the top-left stage corner, so height is picked between
     * MIN_BIRD_HEIGHT and the top edge less half the bird. Stage positions are converted to body
     * units by dividing by 32 after removing the root offset.
     */
    void respawnBird(GameActor bird) {
        bird.active = true;
        bird.body.setAngularVelocity(0);
        bird.body.setLinearVelocity(0, 0);
        final float MIN_BIRD_HEIGHT = 14.0625f;
        if (Math.random() < 0.5) {
            bird.setScaleX(1);
            stageCorner = stage.screenToStageCoordinates(new Vector2(0, 0));
            // Example: left edge at stage x 0, root x -200, region width 64 and a random of 0.5
            // give (0 - 32 - 500 + 200) / 32 = -10.375, up to 1000 stage units left of the screen.
            bird.body.setTransform(
                    (float) (stageCorner.x - bird.region.getRegionWidth() * 0.5f - Math.random() * 1000 - stage.getRoot()
                            .getX()) / 32.0f,
                    (float) (Math.random() * ((stageCorner.y - bird.region.getRegionHeight() * 0.5f - stage.getRoot().getY()) / 32.0f
                            - MIN_BIRD_HEIGHT) + MIN_BIRD_HEIGHT),
                    0);
            bird.body.setLinearVelocity((float) (3 + 5 * Math.random()), 0);
        } else {
            bird.setScaleX(-1);
            stageCorner = stage.screenToStageCoordinates(new Vector2(Gdx.graphics.getWidth(), 0));
            bird.body.setTransform(
                    (float) (stageCorner.x + bird.region.getRegionWidth() * 0.5f + Math.random() * 1000 - stage.getRoot()
                            .getX()) / 32.0f,
                    (float) (Math.random() * ((stageCorner.y - bird.region.getRegionHeight() * 0.5f - stage.getRoot().getY()) / 32.0f
                            - MIN_BIRD_HEIGHT) + MIN_BIRD_HEIGHT),
                    0);
            bird.body.setLinearVelocity((float) -(3 + 5 * Math.random()), 0);
        }
        // The sound index is Math.round(5 * random), so files 0 through 5 can be requested.
        if (birdSpawnCount >= 5 && !prefs.getBoolean("mute", false) && soundOn) {
            assets.get("sndBird" + (int) Math.round(5 * Math.random()) + ".ogg", Sound.class).play(0.5f);
        }
        ++birdSpawnCount;
    }

    /**
     * resetGame runs first and shows the loading image; the transition then fires after the last
     * frame time, capped at 0.02 seconds.
     */
    void loadScreen(String screen) {
        resetGame();
        pendingScreen = screen;
        Timer.schedule(transitionTask, Math.min(Gdx.graphics.getDeltaTime(), 1 / 50.0f));
    }

    /**
     * signButton must already exist, so this is only valid after a screen has created it.
     */
    public void setSignedIn(boolean value) {
        signedIn = value;
        // update sign-in button icon
        signButton.region = new TextureRegion(assets.get(value ? "btnSignOut.png" : "btnSignIn.png", Texture.class));
    }

    /**
     * @return true if score was saved
     */
    public boolean saveScoreIfBetter(int score) {
        if (!prefs.contains("score") || score > prefs.getInteger("score")) {
            prefs.putInteger("score", score);
            prefs.flush();

            return true;
        } else {
            return false;
        }
    }

    /**
     * bgMusic must already be loaded; render sets it when loading completes, and resume calls this
     * again after pause.
     */
    void startMusic() {
        if (!prefs.getBoolean("mute", false) && soundOn) {
            bgMusic.setVolume(volume);
            bgMusic.setLooping(true);
            bgMusic.play();
        }
    }

    /**
     * Returns the game to its empty state, so render takes the loading branch until screen is set
     * again. Both timer tasks are cancelled so a pending transition or countdown cannot fire on
     * cleared objects.
     */
    void resetGame() {
        screen = "";
        transitionTask.cancel();
        aimingUp = aimingDown = false;
        backgroundColor = null;
        frozen = false;
        score = 0;

        countdownTask.cancel();
        birds.clear();
        arrow = null;
        birdSpawnCount = 0;

        if (gameOverSound != null) {
            gameOverSound.stop();
        }

        if (world != null) {
            world.clearForces();
            // Queues every joint and body for destruction instead of destroying them here, because
            // world may be mid-step; the render call below flushes them if the world is unlocked.
            world.getJoints(jointsToDestroy);
            world.getBodies(bodiesToDestroy);
        }

        stage.clear();
        // With screen now empty, this render draws the cleared stage at root (0,0) and empties the
        // destroy lists before the loading image is added.
        render();

        // show loading message
        stage.addActor(new GameActor("", (960 * 2 - assets.get("loading.png", Texture.class).getWidth()) / 2.0f,
                (720 * 2 - assets.get("loading.png", Texture.class).getHeight()) / 2.0f, new TextureRegion(assets.get(
                "loading.png", Texture.class))));
    }

    /**
     * Each frame fades in the music, clears the screen, runs the branch chosen by screen and then
     * flushes the destroy lists.
     */
    @Override
    public void render() {
        /**
         * Raises the volume proportive to the animation loop
         */
        if (!screen.isEmpty()
                && !prefs.getBoolean("mute", false) && soundOn && volume < 0.2f /* play at reasonable volume */) {
            volume += 0.005f;
            bgMusic.setVolume(volume);
        }

        if (backgroundColor != null) {
            // The colour string is parsed every frame; when backgroundColor is null the previous
            // clear colour stays in effect.
            Color col = Color.valueOf(backgroundColor);
            Gdx.gl.glClearColor(col.r, col.g, col.b, 1);

        }

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


        if (screen.equals("game")) {
            // draw game objects
            if (!frozen) {
                /**
                 * Make the stage move horizontally.
                 */
                stage.getRoot().setX(
                        MathUtils.clamp(560 - player.getX(), minCameraX, maxCameraX));
                /**
                 * Make the stage move vertically.
                 */
                stage.getRoot().setY(
                        MathUtils.clamp(720 - player.getY(), minCameraY, maxCameraY));
                // The camera follows the same offset in body units.
                camera.position.set((960 - stage.getRoot().getX()) / 32.0f, (720 - stage
                        .getRoot().getY()) / 32.0f, 0);
                camera.update();

                /**
                 * Reintroduce the clouds offscreen
                 */
                for (int i = 0; i < clouds.size; ++i) {
                    // Clouds move a fixed amount per frame, not per second; once fully past the
                    // left edge they re-enter at x 1920 with a new speed between -0.2 and -1.1.
                    clouds.get(i).moveBy(clouds.get(i).speedX, 0);
                    if (clouds.get(i).getX() < -clouds.get(i).getWidth()) {
                        clouds.get(i).setX(960 * 2);
                        clouds.get(i).speedX = (float) (-0.2f - Math.random() * 0.9f);
                    }
                }

                // While fading, the balloon rises 5 units, grows by 0.01 and loses 0.05 fade per
                // frame, so a fade starting at 1 takes 20 frames.
                if (balloon.getFade() > 0) {
                    balloon.setY(balloon.getY() + 5);
                    balloon.setScale(balloon.getScaleX() + 0.01f);

                    balloon.setFade(Math.max(balloon.getFade() - 0.05f, 0));
                }


                // These groups are shifted opposite to the root so they stay fixed on screen while
                // the world scrolls.
                pauseGroup.setPosition(-stage.getRoot().getX(), -stage.getRoot().getY());
                foregroundGroup.setPosition(-stage.getRoot().getX(), -stage.getRoot().getY());

                // Screen y points down, so (0, height) is the bottom-left corner; each control's y
                // has the root offset removed so it sits at that screen corner.
                stageCorner = stage.screenToStageCoordinates(new Vector2(0, Gdx.graphics.getHeight()));
                controlLeft.setPosition(StageUtil.toRootX(stage, stageCorner.x), (stageCorner.y - stage.getRoot().getY()));

                stageCorner = stage.screenToStageCoordinates(new Vector2(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
                controlRight.setPosition(StageUtil.toRootX(stage, stageCorner.x - controlRight.getWidth()), (stageCorner.y - stage.getRoot().getY()));

                stageCorner = stage.screenToStageCoordinates(new Vector2(Gdx.graphics.getWidth(), 0));
                // The pause button sits in the top-right corner with a 20-unit margin.
                pauseButton.setPosition(StageUtil.toRootX(stage, stageCorner.x - pauseButton.getWidth() - 10 * 2) , (stageCorner.y - pauseButton.getHeight() - 10 * 2 - stage.getRoot().getY()));

                if (readyText != null) {
                    stageCorner = stage.screenToStageCoordinates(new Vector2(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2));
                    readyText.setPosition(StageUtil.toRootX(stage, stageCorner.x - readyText.getWidth() / 2), (stageCorner.y
                            - readyText.getHeight() / 2 - stage.getRoot().getY()));
                }

                // Physics advances a fixed 1/30 second per frame with 8 velocity and 3 position
                // iterations, while stage actors get the real frame time capped at 0.02 seconds.
                world.step(1 / 30.0f, 8, 3);
                stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 50.0f));
                stageCorner = stage.screenToStageCoordinates(new Vector2(0, 0));
                aimMarker.setPosition(StageUtil.toRootX(stage, stageCorner.x + 10), (stageCorner.y - aimMarker.getHeight() - 10 - stage.getRoot().getY()));
                shadow.setPosition(aimMarker.getX(), aimMarker.getY());
                powerMeter.setPosition(StageUtil.toRootX(stage, stageCorner.x + 17), stageCorner.y
                        - powerMeter.getHeight() - 17 - stage.getRoot().getY());
                // A zero origin makes the ammo scaling shrink the meter toward its left end.
                powerMeter.setOrigin(0, 0);
                powerMeter.setScaleX(ammo / 30.0f);

                stageCorner = stage.screenToStageCoordinates(new Vector2(Gdx.graphics.getWidth(), 0));
                // respawn birds off screen
                for (int i = 0; i < birds.size; ++i) {
                    // Inactive birds spin against their direction of travel, lose 2% of their
                    // horizontal speed and 0.5 of vertical speed each frame, so they fall until y
                    // drops below 0 and get respawned.
                    if (!birds.get(i).active) {
                        birds.get(i).body.setAngularVelocity(
                                birds.get(i).body.getLinearVelocity().x > 0 ? -0.5f : 0.5f);
                        birds.get(i).body.setLinearVelocity(birds.get(i).body.getLinearVelocity().x * 0.98f,
                                birds.get(i).body.getLinearVelocity().y - 0.5f);
                    }

                    // && binds tighter than ||, so there are three cases: moving right with the
                    // left edge past the right screen edge, moving left with the right edge past
                    // the left screen edge, or below y 0. A bird with zero horizontal speed is
                    // respawned only by the last case.
                    if (birds.get(i).body.getLinearVelocity().x > 0
                            && birds.get(i).body.getPosition().x * 32.0f - birds.get(i).region.getRegionWidth() / 2 > StageUtil
                            .toRootX(stage, stage.screenToStageCoordinates(new Vector2(Gdx.graphics
                                    .getWidth(), 0)).x) || birds.get(i).body.getLinearVelocity().x < 0
                            && birds.get(i).body.getPosition().x * 32.0f + birds.get(i).region.getRegionWidth() / 2 < StageUtil
                            .toRootX(stage,
                                    stage.screenToStageCoordinates(new Vector2(0, 0)).x) || birds
                            .get(i).body.getPosition().y < 0) {
                        respawnBird(birds.get(i));
                    }
                }

                // Held aim keys rotate the player 2 degrees per frame. The limit is checked before
                // rotating, so 159 degrees becomes 161, and the angle can end up to 2 degrees
                // outside 20 to 160.
                if (aimingUp && Math.toDegrees(player.body.getAngle()) < 160) {
                    player.body.setTransform(
                            player.body.getPosition(),
                            (float) Math.toRadians(Math.toDegrees(player.body.getAngle()) + 2));
                } else if (aimingDown && Math.toDegrees(player.body.getAngle()) > 20) {
                    player.body.setTransform(
                            player.body.getPosition(),
                            (float) Math.toRadians(Math.toDegrees(player.body.getAngle()) - 2));
                }

                // A held arrow is pinned to the player every frame. A new one is created only when
                // the world is unlocked, since Box2D cannot create bodies during a step.
                if (arrow != null) {
                    arrow.body.setTransform(player.body.getPosition(), player.body.getAngle());
                    player.charge = 0;
                } else if (player.active && !world.isLocked()) {
                    shootArrow();
                }

            }

            stage.draw();
        } else if (screen.equals("main")) {
            world.step(1 / 30.0f, 8, 3);
            // The root is centred horizontally on the content. 1440 is above maxCameraY, which is
            // never positive, so the root y ends at maxCameraY unless minCameraY is larger.
            stage.getRoot().setX((960 * 2 - contentWidth) / 2);
            stage.getRoot().setY(MathUtils.clamp(720 * 2, minCameraY, maxCameraY));
            camera.position.set((960 - stage.getRoot().getX()) / 32.0f, (720 - stage
                    .getRoot().getY()) / 32.0f, 0);
            camera.update();

            for (int i = 0; i < clouds.size; ++i) {
                clouds.get(i).moveBy(clouds.get(i).speedX, 0);
                if (clouds.get(i).getX() < -clouds.get(i).getWidth()) {
                    clouds.get(i).setX(960 * 2);
                    clouds.get(i).speedX = (float) (-0.2f - Math.random() * 0.9f);
                }
            }

            stageCorner = stage.screenToStageCoordinates(new Vector2(Gdx.graphics.getWidth(), 0));
            // respawn birds off screen
            for (int i = 0; i < birds.size; ++i) {
                if (birds.get(i).body.getLinearVelocity().x > 0
                        && birds.get(i).body.getPosition().x * 32.0f - birds.get(i).region.getRegionWidth() / 2 > StageUtil
                        .toRootX(stage, stage.screenToStageCoordinates(new Vector2(Gdx.graphics.getWidth(), 0)).x) || birds
                        .get(i).body.getLinearVelocity().x < 0
                        && birds.get(i).body.getPosition().x * 32.0f + birds.get(i).region.getRegionWidth() / 2 < StageUtil
                        .toRootX(stage, stage.screenToStageCoordinates(new Vector2(0, 0)).x)
                        || birds.get(i).body.getPosition().y < 0) {
                    respawnBird(birds.get(i));
                }
            }

            stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 50.0f));
            stage.draw();
        } else {
            // nothing loaded yet
            stage.getRoot().setPosition(0, 0);
            camera.position.set((960 - stage.getRoot().getX()) / 32.0f, (720 - stage
                    .getRoot().getY()) / 32.0f, 0);
            camera.update();
            stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 50.0f));
            stage.draw();
            // assets.update() loads in steps and returns true only once everything is loaded; the
            // loaded flag keeps this setup to one run before switching to the main screen.
            if (!loaded && assets.update()) {
                loaded = true;
                ActorFactory.onAssetsLoaded();

                bgMusic = assets.get("sndBg.ogg", Music.class);
                startMusic();
                gameOverSound = assets.get("sndGameOver.ogg", Sound.class);
                numberAtlas = assets.get("number.atlas", TextureAtlas.class);
                // Every region of the enemy atlas becomes one looping frame shown for 0.02
                // seconds.
                enemyAnimation = new Animation<TextureRegion>(0.02f, new Array<TextureRegion>(assets.get("enemy.atlas",
                        TextureAtlas.class).getRegions().toArray(TextureRegion.class)), Animation.PlayMode.LOOP);
                loadScreen("main");
            }
        }

        if (!world.isLocked()) {
            // safe to perform world-mutating operations
            for (int i = 0; i < jointsToDestroy.size; ++i) {
                world.destroyJoint(jointsToDestroy.get(i));
            }
            for (int i = 0; i < bodiesToDestroy.size; ++i) {
                world.destroyBody(bodiesToDestroy.get(i));
            }
            jointsToDestroy.clear();
            bodiesToDestroy.clear();
        }
    }

    @Override
    public void dispose() {
        // resetGame queues and, through its render call, destroys all bodies and joints before the
        // stage, assets and world are disposed.
        resetGame();
        batch.dispose();
        stage.dispose();
        // Disposing the manager disposes every asset it loaded and stops its loading thread.
        assets.dispose();
        if (debugRenderer != null) {
            debugRenderer.dispose();
        }
        if (world != null) {
            world.dispose();
        }
        System.gc();
    }

    void updateCameraBounds() {
        // minCameraX lets the right end of the content reach the right side of the view, and
        // maxCameraX keeps its left end at the left side; gutters are converted to stage units.
        // Example: contentWidth 3000 with no gutter gives a range of -1080 to 0.
        minCameraX = (960 * 2 - contentWidth) + viewport.getLeftGutterWidth() / uiScale;
        maxCameraX = -viewport.getLeftGutterWidth() / uiScale;

        minCameraY = (720 * 2 - contentTop) + viewport.getTopGutterHeight() / uiScale;
        maxCameraY = -viewport.getTopGutterHeight() / uiScale;

    }

    @Override
    public void pause() {
        // A non-empty screen means bgMusic is loaded; clearing soundOn also stops the fade-in and
        // every sound effect until resume.
        if (!screen.isEmpty()) {
            bgMusic.pause();
            soundOn = false;
        }

        super.pause();
    }


    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        viewport.update(width, height);
        // Computed after viewport.update so the new screen size is used; the camera bounds depend
        // on it and are recomputed below.
        uiScale = Math.max(viewport.getScreenWidth() / (960 * 2.0f), viewport.getScreenHeight() / (720 * 2.0f));

        // The stored size is updated only in windowed mode.
        if (!Gdx.graphics.isFullscreen()) {
            screenWidth = width;
            screenHeight = height;
        }

        updateCameraBounds();
    }


    @Override
    public void resume() {
        super.resume();
        if (!screen.isEmpty()) {
            soundOn = true;
            if (!assets.update()) { // Block until all resources are loaded
                assets.finishLoading();
            }
            // Music restarts at the volume it had already reached, not from zero.
            startMusic();
        }
    }

    /**
     * Fires only when neither aim key is held. The arrow gets 20 units per second along its angle:
     * 90 degrees gives (0, 20), and 45 degrees about (14.1, 14.1). player.active is cleared, which
     * stops render from spawning the next arrow, and dropping the reference leaves the arrow to
     * physics.
     */
    void releaseArrow() {
        if (arrow != null) {
            if (!aimingUp && !aimingDown) {
                player.active = false;
                player.charge = 0;
                arrow.body.setLinearVelocity(
                        (float) (20 * Math.cos(arrow.body.getAngle())),
                        (float) (20 * Math.sin(arrow.body.getAngle())));

                arrow = null;
                if (!prefs.getBoolean("mute", false) && soundOn) {
                    assets.get("sndFire.ogg", Sound.class).play(0.5f);
                }
            }
        }
    }

}
