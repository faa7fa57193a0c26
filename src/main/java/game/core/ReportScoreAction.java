/*
 * One-shot action that calls scoreSink.reportScore() and finishes at once; CountdownTask queues it
 * after the game-over animation.
 */
package game.core;

import com.badlogic.gdx.scenes.scene2d.Action;

class ReportScoreAction extends Action {
	final GameMain screen;

	ReportScoreAction(GameMain gameMain) {
		screen = gameMain;
	}

	@Override
	public boolean act(float delta) {
		screen.scoreSink.reportScore();
		return true;
	}

}
