package game.core;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Timer;

/**
 * Action that starts the round once the "Ready" text has faded, then finishes right away.
 */
class ReadyFadeAction extends Action {
	final LevelLoadTask task;

	ReadyFadeAction(LevelLoadTask levelLoadTask) {
		task = levelLoadTask;
	}

	@Override
	public boolean act(float delta) {
		GameMain screen = task.screen;
		// Full ammo is the power meter's full width and the cap CollisionListener keeps.
		screen.ammo = 30;
		screen.controlLeft.active = true;
		screen.controlRight.active = true;
		// The meter, marker and shadow fade in over 0.2 s.
		screen.powerMeter.addAction(Actions.alpha(1, 0.2f));
		screen.aimMarker.addAction(Actions.alpha(1, 0.2f));
		screen.shadow.addAction(Actions.alpha(1, 0.2f));
		// The first tick comes after 1 s, then one every second.
		Timer.schedule(screen.countdownTask, 1, 1);
		// Returning true removes the action, so the round starts once.
		return true;
	}

}
