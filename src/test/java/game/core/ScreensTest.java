/*
 * Checks the screens as the level files build them, each test on a fresh GameRunner stopped
 * afterwards. The main menu's buttons must settle, its clouds drift and wrap, and its birds flap
 * and come back from a side. The game screen must have its named actors with the overlays hidden.
 * The sound button mutes and unmutes on both screens, quit and BACK end the program, and a press
 * dragged off a button does nothing.
 */
package game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import org.junit.After;
import org.junit.Test;

/** Both screens as the level files build them, and the menu buttons. */
public class ScreensTest {
    GameRunner runner;

    @After
    public void stop() throws Exception {
        runner.stop();
    }

    @Test
    public void mainMenuMovesCloudsBirdsAndButtons() throws Exception {
        runner = new GameRunner();
        GameMain game = runner.game;
        GameActor quit = runner.call(() -> GameRunner.actor("btnQuit"));
        // The button arrives by an action, so its position is read only after the actions end.
        runner.waitFor(() -> !quit.hasActions());
        assertEquals(new Vector2(1180, 400), runner.call(() -> new Vector2(quit.getX(), quit.getY())));
        // A product of 1 means both scale and fade have reached full.
        assertEquals(1, quit.getScaleX() * quit.getFade(), 0);

        float cloudX = runner.call(() -> game.clouds.first().getX());
        runner.frames(10);
        // Ten frames on, the first cloud has moved left.
        assertTrue(runner.call(() -> game.clouds.first().getX()) < cloudX);
        // Long past its last frame, a bird still flaps: 0.03 s on, its wing is another one.
        GameActor flier = game.birds.first();
        assertTrue(runner.call(() -> {
            TextureRegion wing = flier.region;
            flier.act(0.03f);
            return flier.region != wing;
        }));
        // Put just past the left edge, after one frame the cloud is back at the map's right side,
        // 1920 px, within one frame's drift.
        runner.run(() -> game.clouds.first().setX(-301));
        runner.frames(1);
        assertEquals(1920, runner.call(() -> game.clouds.first().getX()), 1.2f);

        // A bird past the right edge comes back from a side, flying toward the screen.
        GameActor bird = game.birds.get(1);
        // 70 m is 2240 px, past the map's 1920 px right edge.
        runner.run(() -> bird.body.setTransform(70, 30, 0));
        runner.frames(1);
        float x = runner.call(() -> bird.body.getPosition().x), speed = runner.call(() -> bird.body.getLinearVelocity().x);
        // A bird back on the left flies right at 3 to 8 m/s; one on the right flies left at the
        // same speeds.
        assertTrue(x < 0 && speed >= 3 && speed <= 8 || x > 60 && speed <= -3 && speed >= -8);
        // The bird is reused, so the count stays 5.
        assertEquals(5, game.birds.size);
    }

    @Test
    public void startOpensTheGameScreen() throws Exception {
        runner = new GameRunner();
        runner.click("btnStart");
        GameMain game = runner.game;
        runner.waitFor(() -> game.screen.equals("game"));
        // The bow starts pointing straight up.
        assertEquals(90, runner.call(() -> game.player.body.getAngle()) * 180 / Math.PI, 0.01);
        assertEquals("controlLeft", game.controlLeft.getName());
        assertEquals("controlRight", game.controlRight.getName());
        assertEquals("btnPause", game.pauseButton.getName());
        assertEquals("txtReady", game.readyText.getName());
        // Neither the pause group nor the game-over group shows when the screen opens.
        assertFalse(game.pauseGroup.isVisible() || game.foregroundGroup.isVisible());
        assertEquals(5, game.birds.size);
    }

    @Test
    public void soundButtonsMuteAndUnmute() throws Exception {
        runner = new GameRunner();
        GameMain game = runner.game;
        runner.click("btnSound");
        // Muting saves "mute", stops the music and shows btnSound.png; unmuting shows btnMute.png.
        assertTrue(runner.call(() -> game.prefs.getBoolean("mute") && !game.bgMusic.isPlaying()
                && GameRunner.shows(game.soundButton, "btnSound.png")));
        runner.click("btnSound");
        assertTrue(runner.call(() -> !game.prefs.getBoolean("mute") && game.bgMusic.isPlaying()
                && GameRunner.shows(game.soundButton, "btnMute.png")));

        runner.startRound();
        runner.click("btnPause");
        // The same soundButton field is clicked on the pause screen and must give the same result.
        runner.click(game.soundButton);
        assertTrue(runner.call(() -> game.prefs.getBoolean("mute") && !game.bgMusic.isPlaying()
                && GameRunner.shows(game.soundButton, "btnSound.png")));
    }

    @Test
    public void quitInTheGameReturnsToTheMenuAndBackOnTheMenuEnds() throws Exception {
        runner = new GameRunner();
        GameMain game = runner.game;
        runner.startRound();
        runner.click("btnPause");
        runner.click(runner.call(() -> GameRunner.actor("groupPause", "btnQuit")));
        runner.waitFor(() -> game.screen.equals("main"));
        runner.startRound();
        // BACK on the game screen goes to the menu; BACK on the menu exits, so the launcher thread
        // ends.
        runner.run(() -> GameMain.stage.keyUp(Keys.BACK));
        runner.waitFor(() -> game.screen.equals("main"));
        runner.run(() -> GameMain.stage.keyUp(Keys.BACK));
        runner.thread.join(10000);
        assertFalse(runner.thread.isAlive());
    }

    @Test
    public void quitOnTheMainMenuEndsTheProgram() throws Exception {
        runner = new GameRunner();
        runner.click("btnQuit");
        // Quit on the menu exits the application, ending the launcher thread.
        runner.thread.join(10000);
        assertFalse(runner.thread.isAlive());
    }

    @Test
    public void pressThenDragOffDoesNothing() throws Exception {
        runner = new GameRunner();
        GameActor start = runner.call(() -> GameRunner.actor("btnStart"));
        runner.settle(start);
        runner.run(() -> {
            Vector2 point = GameRunner.centre(start);
            GameMain.stage.touchDown((int) point.x, (int) point.y, 0, 0);
        });
        // A press shrinks the button's drawing to 0.9 while held.
        assertEquals(0.9f, start.pressScale, 0);
        runner.run(() -> {
            Vector2 point = GameRunner.centre(start);
            // Released 300 px below the press, off the button, so nothing opens and the scale
            // returns to 1.
            GameMain.stage.touchUp((int) point.x, (int) point.y + 300, 0, 0);
        });
        runner.frames(3);
        assertEquals("main", runner.game.screen);
        assertEquals(1, start.pressScale, 0);
    }
}
