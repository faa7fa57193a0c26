/*
 * Runs once per tick on the game screen and counts screen.ammo down as the time left in the round.
 * While ammo stays positive, it only plays a warning sound at 3 or below. When ammo reaches zero,
 * it ends the round: it disables and fades out the controls, cancels itself, lays out the score as
 * centred digit actors in the game-over group, and scales that group's children in one after
 * another. The last child carries a ReportScoreAction, so the score is reported after the
 * animation finishes.
 */
package game.core;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;

class CountdownTask extends Timer.Task {
	final GameMain screen;

	CountdownTask(GameMain gameMain) {
		screen = gameMain;
	}

	@Override
	public void run() {
		screen.ammo--;
		if (screen.ammo == 0) {
			screen.pauseButton.active = false;
			// Removing the listener and clearing the active flags stops any further touches on the
			// pause and control pads.
			screen.pauseButton.removeListener(GameMain.inputListener);
			screen.pauseButton.addAction(Actions.alpha(0, 0.2f));
			screen.controlLeft.active = false;
			screen.controlRight.active = false;
			screen.controlLeft.removeListener(GameMain.inputListener);
			screen.controlRight.removeListener(GameMain.inputListener);
			screen.controlLeft.clearActions();
			screen.controlRight.clearActions();
			screen.controlLeft.addAction(Actions.alpha(0, 0.2f));
			screen.controlRight.addAction(Actions.alpha(0, 0.2f));
			screen.aimMarker.addAction(Actions.alpha(0, 0.2f));
			screen.powerMeter.addAction(Actions.alpha(0, 0.2f));
			screen.shadow.addAction(Actions.alpha(0, 0.2f));
			// Clearing both aim flags stops a pad that was still held from aiming on after the
			// round ends.
			screen.aimingUp = false;
			screen.aimingDown = false;
			// Cancelling stops further ticks; resuming from pause reschedules only when ammo is
			// above zero.
			screen.countdownTask.cancel();

			if (!screen.prefs.getBoolean("mute", false) && screen.soundOn) {
				screen.gameOverSound.play(0.9f);
			}

			String scoreString = String.valueOf(screen.score);

			Array<GameActor> digits = new Array<GameActor>();
			int totalWidth = 0;
			for (int i = 0; i < scoreString.length(); i++) {
				// Each character of the score is looked up by name in numberAtlas, so a score of
				// 120 uses the regions "1", "2" and "0".
				GameActor digit = new GameActor("", 0, 400, screen.numberAtlas.findRegion(scoreString.substring(i, i + 1)));
				digits.add(digit);
				screen.foregroundGroup.addActor(digit);
				totalWidth += digit.getWidth();
			}
			// The digits are centred on a width of 1920: a total width of 300 starts at 810, and
			// each later digit is placed right after the one before.
			float start = (1920f - totalWidth) / 2;
			for (int i = 0; i < digits.size; i++) {
				digits.get(i).setX(start);
				start += digits.get(i).getWidth();
			}
			screen.foregroundGroup.setVisible(true);

			Array<Actor> children = screen.foregroundGroup.getChildren();
			// Child 0 fades from alpha 0 to 0.5 over one second.
			children.get(0).addAction(Actions.sequence(Actions.alpha(0.0f, 0.0f), Actions.delay(0.0f), Actions.alpha(0.5f, 1.0f)));

			// Children from index 1 grow from scale 0, 0.2 s apart: child 1 at 0 s, child 3 at 0.4
			// s. The digits were appended last, so the final digit carries ReportScoreAction.
			for (int i = 1; i < children.size; i++) {
				children.get(i).setScale(0.0f);
				children.get(i).addAction(i != children.size - 1 ? Actions.sequence(Actions.delay(0.0f + (i - 1) * 0.2f), Actions.scaleTo(1.0f, 1.0f, 1.0f, Interpolation.elasticOut)) :
					Actions.sequence(Actions.delay(0.0f + (i - 1) * 0.2f), Actions.scaleTo(1.0f, 1.0f, 1.0f, Interpolation.elasticOut), new ReportScoreAction(screen)));
			}

		} else {
			// With three or fewer ticks left, each tick plays a warning sound unless sound is
			// muted or off.
			if (screen.soundOn && screen.ammo <= 3 && !screen.prefs.getBoolean("mute", false)) {
				GameMain.assets.get("sndTime.ogg", Sound.class).play(0.3f);
			}
		}
	}
}
