/*
 * Checks the desktop launch with a fresh GameRunner per test, stopped afterwards: the launcher's
 * window size, resubmission of a saved best score, where the stage root sits after a resize and a
 * pause, the ENTER and F1 fullscreen keys, and an application pause muting the game.
 */
package game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import org.junit.After;
import org.junit.Test;

/** The desktop start: the window, the saved score, the camera and the application's pause. */
public class GameStartTest {
    GameRunner runner;

    @After
    public void stop() throws Exception {
        runner.stop();
    }

    @Test
    public void startOpensTheMainMenuInAWindow() throws Exception {
        runner = new GameRunner();
        assertEquals(960, (int) runner.call(() -> Gdx.graphics.getWidth()));
        assertEquals(720, (int) runner.call(() -> Gdx.graphics.getHeight()));
        assertTrue(runner.call(() -> GameRunner.actor("btnStart") != null && runner.game.birds.size == 5));
    }

    @Test
    public void startResubmitsTheSavedBestScore() throws Exception {
        runner = new GameRunner("score", "70");
        // The services print "Play services: score submitted: 70", so a contains check finds it.
        assertTrue(runner.printed().contains("score submitted: 70"));
    }

    @Test
    public void cameraKeepsTheMapInViewAfterResizeAndPause() throws Exception {
        runner = new GameRunner();
        runner.startRound();
        // The resize arrives later, so the next step waits for the new width.
        runner.run(() -> Gdx.graphics.setWindowedMode(1280, 720));
        runner.waitFor(() -> Gdx.graphics.getWidth() == 1280);
        runner.click("btnPause");
        runner.run(() -> GameRunner.press(GameRunner.actor("btnResume"), 0, 0));
        runner.frames(2);
        // A 1280x720 window shows 1080 of the 1440 px of height: the map's bottom edge sits on the
        // window's, 180 virtual px above the stage's, and the bow at x 560 keeps the root at 0.
        assertEquals(180, runner.call(() -> GameMain.stage.getRoot().getY()), 0.5f);
        assertEquals(0, runner.call(() -> GameMain.stage.getRoot().getX()), 0.5f);
        // ENTER switches to fullscreen and F1 back to windowed, which must return to the earlier
        // 1280 width.
        runner.run(() -> GameMain.stage.keyUp(Keys.ENTER));
        runner.waitFor(() -> Gdx.graphics.isFullscreen());
        runner.run(() -> GameMain.stage.keyUp(Keys.F1));
        runner.waitFor(() -> !Gdx.graphics.isFullscreen() && Gdx.graphics.getWidth() == 1280);
    }

    @Test
    public void applicationPauseSilencesAndResumeRestores() throws Exception {
        runner = new GameRunner();
        runner.run(() -> runner.game.pause());
        // Pause must both stop the music and clear soundOn; resume must bring both back.
        assertFalse(runner.call(() -> runner.game.bgMusic.isPlaying() || runner.game.soundOn));
        runner.run(() -> runner.game.resume());
        assertTrue(runner.call(() -> runner.game.bgMusic.isPlaying() && runner.game.soundOn));
    }
}
