/*
 * Tests the main menu's sign and leaderboard buttons: signing in and out flips signedIn and the
 * button's icon, the state survives a round and a BACK to the menu, and the leaderboard prints a
 * best score that came only from saved preferences.
 */
package game.core;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import org.junit.After;
import org.junit.Test;

/** The main menu's sign and leaderboard buttons, through the desktop stand-in. */
public class PlayServicesTest {
    GameRunner runner;

    @After
    public void stop() throws Exception {
        runner.stop();
    }

    @Test
    public void signInAndOutSwitchTheIconAndLastAcrossScreens() throws Exception {
        runner = new GameRunner();
        GameMain game = runner.game;
        runner.click("btnSign");
        assertTrue(runner.call(() -> game.signedIn && GameRunner.shows(game.signButton, "btnSignOut.png")));
        runner.startRound();
        // BACK on the game screen returns to the main menu.
        runner.run(() -> GameMain.stage.keyUp(Keys.BACK));
        runner.waitFor(() -> game.screen.equals("main"));
        assertTrue(runner.call(() -> game.signedIn && GameRunner.shows(game.signButton, "btnSignOut.png")));
        runner.click("btnSign");
        assertTrue(runner.call(() -> !game.signedIn && GameRunner.shows(game.signButton, "btnSignIn.png")));
    }

    @Test
    public void leaderboardShowsTheBestSubmittedScore() throws Exception {
        runner = new GameRunner("score", "70");
        runner.click("btnLeaders");
        // Nothing was shot, so 70 here can only be the saved score submitted at start.
        assertTrue(runner.printed().contains("leaderboard: 1. you 70"));
    }
}
