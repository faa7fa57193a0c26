/*
 * Launches the desktop game on its own thread and drives it from the test thread. It first writes
 * the saved preferences and redirects System.out, so tests can read what the game prints. Each
 * step is posted with postRunnable and the caller blocks on the result, so steps run on the render
 * thread between frames. waitFor polls a condition that way, and the static helpers find actors by
 * name and turn their centres into window coordinates for touches.
 */
package game.core;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import game.desktop.DesktopLauncher;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Starts the game as the desktop launcher does, in a real window, and runs test steps on its
 * render thread, between frames.
 */
class GameRunner {
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    final PrintStream console = System.out;
    /**
     * Runs DesktopLauncher.main, which stays in the render loop until the application exits.
     */
    final Thread thread = new Thread(() -> DesktopLauncher.main(new String[0]));
    GameMain game;

    /** Starts with the given saved preferences ("key", "value", ...), on the main menu. */
    GameRunner(String... prefs) throws Exception {
        Properties properties = new Properties();
        // Arguments come in key, value pairs; an odd count throws when it reads the missing value.
        for (int i = 0; i < prefs.length; i += 2) {
            properties.put(prefs[i], prefs[i + 1]);
        }
        // Preferences are written as XML properties before launch, so the game sees them from its
        // first frame.
        File file = new File(System.getProperty("user.home"), ".prefs/preferences");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            properties.storeToXML(out, null);
        }
        // Autoflush keeps the captured text current for printed(); stop restores the real stream.
        System.setOut(new PrintStream(printed, true));
        // Cleared so the wait below sees this launch's application, not one left by an earlier
        // test in the same JVM.
        Gdx.app = null;
        // Output is redirected, so thread failures go to the saved console to stay visible.
        thread.setUncaughtExceptionHandler((thread, e) -> e.printStackTrace(console));
        thread.start();
        long deadline = System.currentTimeMillis() + 20000;
        while (Gdx.app == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // If the 20 s wait above ran out, Gdx.app is still null here and this call fails.
        game = (GameMain) call(() -> Gdx.app.getApplicationListener());
        waitFor(() -> game.screen.equals("main"));
    }

    <T> T call(Callable<T> step) throws Exception {
        FutureTask<T> task = new FutureTask<T>(step);
        Gdx.app.postRunnable(task);
        // Blocks for up to 10 s; an exception from the step comes back wrapped in an
        // ExecutionException.
        return task.get(10, TimeUnit.SECONDS);
    }

    void run(Runnable step) throws Exception {
        call(() -> {
            step.run();
            return null;
        });
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!call(condition)) {
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Each empty step returns only once the render loop has taken it, so a count of steps
            // waits out about that many frames.
            run(() -> { });
        }
    }

    static <T extends Actor> T actor(String name) {
        return GameMain.stage.getRoot().findActor(name);
    }

    static <T extends Actor> T actor(String group, String name) {
        return ((Group) actor(group)).findActor(name);
    }

    static boolean shows(GameActor actor, String image) {
        return actor.region.getTexture() == GameMain.assets.get(image, Texture.class);
    }

    static Vector2 centre(Actor actor) {
        return GameMain.stage.stageToScreenCoordinates(
                actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
    }

    /** Presses the actor's centre and releases at (dx, dy) window pixels from it, through the stage. */
    static void press(Actor actor, int dx, int dy) {
        Vector2 point = centre(actor);
        // Pointer 0 and button 0; window y grows downward, so a positive dy releases below the
        // press.
        GameMain.stage.touchDown((int) point.x, (int) point.y, 0, 0);
        GameMain.stage.touchUp((int) point.x + dx, (int) point.y + dy, 0, 0);
    }

    /** Waits until the button has come to rest where nothing covers it. */
    void settle(Actor button) throws Exception {
        waitFor(() -> {
            Vector2 point = GameMain.stage.screenToStageCoordinates(centre(button));
            // Settled means its actions have ended and a touchable hit at its centre finds the
            // button itself, not an actor over it.
            return !button.hasActions() && GameMain.stage.hit(point.x, point.y, true) == button;
        });
    }

    void click(Actor button) throws Exception {
        settle(button);
        run(() -> press(button, 0, 0));
    }

    void click(String name) throws Exception {
        click(call(() -> actor(name)));
    }

    /** Opens the game screen from the main menu and waits for the round to start. */
    void startRound() throws Exception {
        click("btnStart");
        // ReadyFadeAction sets ammo to 30 when "Ready" fades; an arrow means the round is playing.
        waitFor(() -> game.screen.equals("game") && game.ammo == 30 && game.arrow != null);
    }

    String printed() {
        return printed.toString();
    }

    void stop() throws Exception {
        if (thread.isAlive()) {
            // The exit is posted so it runs on the render thread; the captured output is then
            // echoed to the real console.
            Gdx.app.postRunnable(() -> Gdx.app.exit());
        }
        thread.join(10000);
        System.setOut(console);
        console.print(printed());
    }
}
