/*
 * Handles keyboard and pointer input for the stage actors it is attached to, and chooses what to
 * do from the target actor's name. Actors whose names start with "btn" shrink to a press scale of
 * 0.9 while hovered or pressed, and fire their action on touch up only if the pointer is still
 * over the same actor. The controlLeft and controlRight pads and the LEFT and RIGHT keys set
 * aimingUp and aimingDown while held, and call releaseArrow on release. Pause records the time
 * left until the next countdown tick, so that resume can reschedule the CountdownTask without
 * losing the partial second.
 */
package game.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;

class GameInputListener extends InputListener {
	final GameMain screen;

	GameInputListener(GameMain gameMain) {
		screen = gameMain;
	}

	@Override
	public void enter (InputEvent event, float x, float y, int pointer, Actor fromActor) {
		super.enter(event, x, y, pointer, fromActor);
		// Taking the substring up to Math.min(3, length) lets names shorter than three characters,
		// such as "", compare false instead of throwing.
		if (((GameActor) event.getTarget()).active && event.getTarget().getName().substring(0, Math.min(3, event.getTarget().getName().length())).equals("btn")) {
			((GameActor) event.getTarget()).pressScale = 0.9f;
		}
	}

	@Override
	public void exit (InputEvent event, float x, float y, int pointer, Actor toActor) {
		super.exit(event, x, y, pointer, toActor);
		// Unlike enter, exit does not check active, so a button deactivated while pressed still
		// returns to full scale.
		if (event.getTarget().getName().substring(0, Math.min(3, event.getTarget().getName().length())).equals("btn")) {
			((GameActor) event.getTarget()).pressScale = 1.0f;
		}
	}

	@Override
	public boolean keyDown (InputEvent event, int keycode) {
		switch (keycode) {
			case Keys.RIGHT:
				screen.aimingDown = true;
				break;
			case Keys.LEFT:
				screen.aimingUp = true;
				break;
			
		}
		// Every key is reported as handled, including keys with no case.
		return true;
	}

	@Override
	public boolean keyUp (InputEvent event, int keycode) {

		// Releasing an aim key clears its flag and fires the arrow, the same as lifting a pad.
		switch (keycode) {
			case Keys.LEFT:
				screen.aimingUp = false;
				screen.releaseArrow();
				break;
			case Keys.RIGHT:
				screen.aimingDown = false;
				screen.releaseArrow();
				break;
			case Keys.BACK:
				// BACK goes from the game screen to the main screen, and exits the app from any
				// other screen.
				if (screen.screen.equals("game")) {
					screen.loadScreen("main");
				} else {
					Gdx.app.exit();
				}
				break;
			// F1 switches to windowed mode and ENTER to fullscreen; each does nothing if already
			// in that mode.
			case Keys.F1:
				if (Gdx.graphics.isFullscreen()) {
					Gdx.graphics.setWindowedMode(screen.screenWidth, screen.screenHeight);
				}
				break;
			case Keys.ENTER:
				if (!Gdx.graphics.isFullscreen()) {
					Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
				}

		}
		return true;
	}

	@Override
	public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
			// Returning true even for inactive targets still claims the touch, which scene2d
			// requires before it delivers touchUp to this listener.
			if (((GameActor) event.getTarget()).active) {
			if (event.getTarget().getName().substring(0, Math.min(3, event.getTarget().getName().length())).equals("btn")) {
				((GameActor) event.getTarget()).pressScale = 0.9f;
				if (!screen.prefs.getBoolean("mute", false) && screen.soundOn) {
					GameMain.assets.get("sndBtn.ogg", Sound.class).play(0.9f);
				}
			}
			// While frozen by pause, the pads do not start aiming, but buttons still shrink and
			// click.
			if (!screen.frozen) {
				if (event.getTarget().getName().equals("controlLeft")) {
					screen.aimingUp = true;
					return true;
				} else if (event.getTarget().getName().equals("controlRight")) {
					screen.aimingDown = true;
				}
			}
		}
		return true;
	}

	@Override
	public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
		super.touchUp(event, x, y, pointer, button);

		// Pad releases return before any button handling, so a pad never reaches the hit test
		// below.
		if (((GameActor) event.getTarget()).active) {
			if (event.getTarget().getName().equals("controlLeft")) {
				screen.aimingUp = false;
				screen.releaseArrow();
				return;
			} else if (event.getTarget().getName().equals("controlRight")) {
				screen.aimingDown = false;
				screen.releaseArrow();
				return;
			}

			if (event.getTarget().getName().substring(0, Math.min(3, event.getTarget().getName().length())).equals("btn")) {
				((GameActor) event.getTarget()).pressScale = 1.0f;
			}

			// The action fires only if the release lands on the same actor that was pressed, so
			// dragging off a button cancels it.
			if (GameMain.stage.hit(event.getStageX(), event.getStageY(), true) == event.getTarget()) {
				if (event.getTarget().getName().equals("btnPause")) {
					screen.frozen = true;
					screen.pauseGroup.setVisible(true);
					screen.pauseButton.setVisible(false);
					// seconds left until the next countdown tick, used when resuming
					screen.secondsToNextTick = (screen.countdownTask.getExecuteTimeMillis() - TimeUtils.nanosToMillis(TimeUtils.nanoTime())) / 1000f;
					screen.countdownTask.cancel();

				} else if (event.getTarget().getName().equals("btnSign")) {
					if (screen.signedIn) {
						screen.scoreSink.signOut();
					} else {
						screen.scoreSink.signIn();
					}
				} else if (event.getTarget().getName().equals("btnLeaders")) {
					screen.scoreSink.showLeaderboards();
				} else if (event.getTarget().getName().equals("btnStart") || event.getTarget().getName().equals("btnRestart")) {
					screen.loadScreen("game");
				} else if (event.getTarget().getName().equals("btnSound")) {
					// The mute preference is flushed at once, so it is kept on the next launch.
					if (screen.prefs.getBoolean("mute", false)) {
						screen.prefs.putBoolean("mute", false);
						screen.prefs.flush();
						screen.soundButton.region = new TextureRegion(GameMain.assets.get("btnMute.png", Texture.class));
						screen.startMusic();
					} else {
						screen.prefs.putBoolean("mute", true);
						screen.prefs.flush();
						screen.soundButton.region = new TextureRegion(GameMain.assets.get("btnSound.png", Texture.class));
						screen.bgMusic.pause();
						// Muting both pauses the music and sets the volume to zero.
						screen.volume = 0.0f;
					}
				} else if (event.getTarget().getName().equals("btnQuit")) {
					if (screen.screen.equals("main")) {
						Gdx.app.exit();
					} else if (screen.screen.equals("game")) {
						screen.loadScreen("main");
					}
				} else if (event.getTarget().getName().equals("btnResume")) {
					screen.frozen = false;
					screen.pauseGroup.setVisible(false);
					screen.pauseButton.setVisible(true);
					// After game over the task stays cancelled, because it is rescheduled only
					// while ammo is above zero; it then repeats every 1 second.
					if (screen.ammo > 0) {
						Timer.schedule(screen.countdownTask, screen.secondsToNextTick, 1);
					}
					
				}
			}
		}
	}

}
