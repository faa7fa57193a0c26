/*
 * Drives rounds on the game screen: each test launches a fresh game, optionally with saved
 * preferences, and waits until the round starts. It then checks the start after "Ready", aiming by
 * keys and by on-screen controls, the arrow's speed and direction, the aim limits, scoring on a
 * hit, the ammo countdown and its cap, pause and game over. Tests that need a hit use shootAt,
 * which stops the countdown timer and places birds so the arrow meets them.
 */
package game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.SnapshotArray;
import org.junit.After;
import org.junit.Test;

/** A round on the game screen: its start, aiming, shooting, hits, pause and game over. */
public class RoundTest {
    GameRunner runner;
    GameMain game;

    @After
    public void stop() throws Exception {
        runner.stop();
    }

    void start(String... prefs) throws Exception {
        runner = new GameRunner(prefs);
        game = runner.game;
        runner.startRound();
    }

    float angle() throws Exception {
        // The body angle is in radians; the tests compare degrees.
        return runner.call(() -> game.player.body.getAngle() * 180 / (float) Math.PI);
    }

    /**
     * Holds the birds still above the bow, and the others far off to the side, then lets the arrow
     * fly straight up at them. A tick already handed to the render thread runs before ammo is set.
     */
    void shootAt(int ammo, GameActor... birds) throws Exception {
        runner.run(() -> game.countdownTask.cancel());
        runner.run(() -> {
            game.ammo = ammo;
            for (GameActor bird : game.birds) {
                // (-100, 20) metres is 3200 px left of the map, out of the arrow's way.
                bird.body.setTransform(-100, 20, 0);
                bird.body.setLinearVelocity(0, 0);
            }
            for (GameActor bird : birds) {
                // Same x as the bow's body, 20 m (640 px) up, where an arrow fired straight up
                // passes.
                bird.body.setTransform(game.player.body.getPosition().x, 20, 0);
            }
            // Only the release is sent: the arrow fires without the key-down that turns the bow.
            GameMain.stage.keyUp(Keys.LEFT);
        });
    }

    @Test
    public void roundStartsWhenReadyFades() throws Exception {
        runner = new GameRunner();
        game = runner.game;
        runner.click("btnStart");
        runner.waitFor(() -> game.screen.equals("game"));
        // Before the fade, ammo is 0, controls are off and there is no arrow.
        assertTrue(runner.call(() -> game.ammo == 0 && !game.controlLeft.active && game.arrow == null));
        runner.waitFor(() -> game.ammo == 30);
        assertTrue(runner.call(() -> game.controlLeft.active && game.controlRight.active));
        runner.waitFor(() -> game.arrow != null && game.powerMeter.getFade() == 1);
        // The countdown is scheduled with a 1 s delay and 1 s interval, so 29 shows its first
        // tick.
        runner.waitFor(() -> game.ammo == 29);
    }

    @Test
    public void aimWithKeysAndControlsThenShoot() throws Exception {
        start();
        runner.run(() -> GameMain.stage.keyDown(Keys.LEFT));
        runner.frames(5);
        runner.run(() -> GameMain.stage.keyUp(Keys.LEFT));
        float left = angle();
        // The numbers here and in the limit test fit about 2° a frame: 90 + 5 × 2 = 100.
        assertEquals(100, left, 2.1f);
        // Releasing LEFT fired the arrow at 20 m/s along the bow.
        assertTrue(runner.call(() -> game.arrow == null && !game.player.active));
        runner.waitFor(() -> game.arrow != null);

        Actor control = game.controlRight;
        runner.run(() -> {
            Vector2 point = GameRunner.centre(control);
            GameMain.stage.touchDown((int) point.x, (int) point.y, 0, 0);
        });
        runner.frames(5);
        GameActor arrow = game.arrow;
        runner.run(() -> {
            Vector2 point = GameRunner.centre(control);
            GameMain.stage.touchUp((int) point.x, (int) point.y, 0, 0);
        });
        float right = angle();
        // The right control turns the bow the other way, so five frames take it about 10° back.
        assertEquals(left - 10, right, 2.1f);
        Vector2 velocity = runner.call(() -> arrow.body.getLinearVelocity().cpy());
        assertEquals(20, velocity.len(), 0.01f);
        // The arrow leaves along the bow: its velocity angle equals the bow's.
        assertEquals(right, velocity.angleDeg(), 0.01f);
    }

    @Test
    public void aimStopsAt160And20Degrees() throws Exception {
        start();
        runner.run(() -> GameMain.stage.keyDown(Keys.LEFT));
        runner.frames(45);
        assertEquals(160, angle(), 0.01f);
        runner.run(() -> game.aimingUp = false);
        runner.run(() -> GameMain.stage.keyDown(Keys.RIGHT));
        runner.frames(80);
        assertEquals(20, angle(), 0.01f);
    }

    @Test
    public void hitScoresSavesAndBringsTheBirdBack() throws Exception {
        start();
        GameActor bird = game.birds.first();
        shootAt(20, bird);
        runner.waitFor(() -> game.score == 10);
        // A hit adds 3 ammo, 20 + 3 = 23, knocks the bird out and shows the balloon.
        assertTrue(runner.call(() -> !bird.active && game.ammo == 23 && game.balloon.getFade() > 0));
        // The new score is both saved as the best in preferences and submitted.
        assertEquals(10, (int) runner.call(() -> game.prefs.getInteger("score")));
        assertTrue(runner.printed().contains("score submitted: 10"));
        runner.waitFor(() -> game.arrow != null);
        // The knocked bird falls below the map and comes back from a side.
        runner.waitFor(() -> bird.active);
        float x = runner.call(() -> bird.body.getPosition().x);
        // 60 m is 1920 px, the map's width, so the bird came back from beyond a side.
        assertTrue(x < 0 || x > 60);
    }

    @Test
    public void oneArrowScoresOnceAndTheCountdownStopsAt30() throws Exception {
        start();
        // Two birds in one arrow's path with ammo 29: the single scored hit gives 10, and 29 + 3
        // is held at the cap of 30.
        shootAt(29, game.birds.get(0), game.birds.get(1));
        runner.waitFor(() -> game.score == 10);
        runner.frames(5);
        assertEquals(10, game.score);
        // The countdown is cancelled, so 30 can only be the cap, not a later tick.
        assertEquals(30, game.ammo);
    }

    @Test
    public void contactAfterTheCountdownEndsIsIgnored() throws Exception {
        start();
        GameActor bird = game.birds.first();
        shootAt(20, bird);
        // Ammo 0 stands for a finished countdown; the arrow then meets the bird without scoring.
        runner.run(() -> game.ammo = 0);
        runner.frames(40);
        assertTrue(runner.call(() -> game.score == 0 && bird.active));
    }

    @Test
    public void pauseFreezesAndResumeContinues() throws Exception {
        start();
        runner.click("btnPause");
        // Pausing freezes the game, shows the pause group and takes the countdown off the timer.
        assertTrue(runner.call(() -> game.frozen && game.pauseGroup.isVisible() && !game.countdownTask.isScheduled()));
        runner.run(() -> GameMain.stage.keyDown(Keys.LEFT));
        runner.frames(5);
        // While frozen, LEFT leaves the bow at its starting 90°.
        assertEquals(90, angle(), 0.01f);
        runner.run(() -> game.aimingUp = false);
        runner.click("btnResume");
        assertTrue(runner.call(() -> !game.frozen && !game.pauseGroup.isVisible() && game.countdownTask.isScheduled()));
        int ammo = game.ammo;
        // After resume the countdown ticks again, taking one ammo.
        runner.waitFor(() -> game.ammo == ammo - 1);
    }

    @Test
    public void gameOverShowsTheScoreAndRestarts() throws Exception {
        start("score", "70");
        runner.run(() -> {
            // With ammo 1 the next tick ends the round; score 120 is set directly, never
            // submitted, so the services' best stays 70.
            game.score = 120;
            game.ammo = 1;
        });
        runner.waitFor(() -> game.foregroundGroup.isVisible());
        assertFalse(runner.call(() -> game.controlLeft.active || game.controlRight.active || game.pauseButton.active));
        SnapshotArray<Actor> children = game.foregroundGroup.getChildren();
        // The last three foreground children show 1, 2 and 0 from the number atlas, in that order.
        for (int i = 0; i < 3; i++) {
            assertEquals(game.numberAtlas.findRegion("120".substring(i, i + 1)),
                    ((GameActor) children.get(children.size - 3 + i)).region);
        }
        // The report prints the services' best, 70, submitted at start from the saved score.
        runner.waitFor(() -> runner.printed().contains("score reported: 70"));
        runner.click(runner.call(() -> GameRunner.actor("groupGameOver", "btnRestart")));
        // Restart goes back to a full round with the game-over group hidden.
        runner.waitFor(() -> game.screen.equals("game") && game.ammo == 30 && !game.foregroundGroup.isVisible());
    }
}
