/*
 * Builds the stage for screen.pendingScreen, "main" or "game", from the matching .hmp JSON level
 * through ActorFactory. It clears the stage, sets screen.screen, and creates actors in a fixed
 * order, which is also the order in which scene2d draws them. It stores on GameMain fields the
 * actors other classes use, such as the player, the balloon, the pads, the pause and game-over
 * groups and the sound button. After either screen is built, it reads the map size and colour,
 * gives keyboard focus to an invisible actor and updates the camera bounds.
 */
package game.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.Timer;

class LevelLoadTask extends Timer.Task {
	final GameMain screen;

	LevelLoadTask(GameMain gameMain) {
		screen = gameMain;
	}

	@Override
	public void run() {
		// Clearing removes the previous screen's actors and the listeners attached to them before
		// the new level is built.
		GameMain.stage.clear();
		screen.screen = screen.pendingScreen;

		if (screen.screen.equals("main")) {
			screen.levelJson = new JsonReader().parse(Gdx.files.internal("main.hmp"));
			ActorFactory.create("sky", screen.levelJson, GameMain.stage.getRoot(), 0);
			screen.clouds = ActorFactory.create("cloud", screen.levelJson, GameMain.stage.getRoot(), 0);
			

			for (int i = 0; i < screen.clouds.size; i++) {
				// Speeds fall in (-1.1, -0.2], so every cloud drifts in the negative x direction
				// at its own rate.
				screen.clouds.get(i).speedX = (float) (-0.2f - Math.random() * 0.9f);
			}
			ActorFactory.create("bg", screen.levelJson, GameMain.stage.getRoot(), 0);

			// Five birds are appended; birds.get(i) reads back the bird just added only when
			// screen.birds starts empty.
			for (int i = 0; i < 5; i++) {
				screen.birds.add(ActorFactory.create("enemy", screen.levelJson, GameMain.stage.getRoot(), 0).first());
				screen.birds.get(i).animation = screen.enemyAnimation;
				// Starts each bird at a random point within the first frames-minus-one frames: 8
				// frames of 0.1 s give a start between 0 and 0.7 s, so the birds do not flap in
				// step.
				screen.birds.get(i).stateTime = (float) (Math.random() * (screen.birds.get(i).animation.getKeyFrames().length - 1)) * screen.birds.get(i).animation.getFrameDuration();
				// Only the main screen calls respawnBird while building; the game screen leaves
				// its birds where the level places them.
				screen.respawnBird(screen.birds.get(i));
			}

			Array<GameActor> buttons = new Array<GameActor>();
			buttons.add(ActorFactory.create("btnStart", screen.levelJson, GameMain.stage.getRoot(), 0).first());
			screen.signButton = ActorFactory.create("btnSign", screen.levelJson, GameMain.stage.getRoot(), 0).first();
			buttons.add(screen.signButton);
			// This runs after signButton is assigned, so setSignedIn has the new button to update.
			screen.setSignedIn(screen.signedIn);
			buttons.add(ActorFactory.create("btnLeaders", screen.levelJson, GameMain.stage.getRoot(), 0).first());
			screen.soundButton = ActorFactory.create("btnSound", screen.levelJson, GameMain.stage.getRoot(), 0).first(); 

			// the sound button shows the state a click switches to
			screen.soundButton.region = new TextureRegion(GameMain.assets.get(!screen.prefs.getBoolean("mute", false) ? "btnMute.png" : "btnSound.png", Texture.class));
			buttons.add(screen.soundButton);
			buttons.add(ActorFactory.create("btnQuit", screen.levelJson, GameMain.stage.getRoot(), 0).first());
			

			// Converts the window centre to stage coordinates, where each button starts its
			// entrance.
			Vector2 center = GameMain.stage.screenToStageCoordinates(new Vector2(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2));
			for (int i = 0; i < buttons.size; i++) {
				buttons.get(i).setAlpha(0);
				buttons.get(i).setRotation((float) (Math.random() * 360));
				buttons.get(i).setScale(0.5f);
				// getX and getY are read now, before the moveTo to the centre runs, so each button
				// flies back to its level position. The delay i * 0.3 * 0.5 staggers the buttons
				// 0.15 s apart.
				buttons.get(i).addAction(Actions.sequence(Actions.moveTo(center.x - buttons.get(i).getWidth() / 2, center.y - buttons.get(i).getHeight() / 2),
													Actions.delay(i * 0.3f * 0.5f),
													Actions.parallel(
														Actions.alpha(1.0f, 0.3f),
														Actions.rotateTo(0, 0.3f),
														Actions.scaleTo(1.0f, 1.0f, 0.3f),
														Actions.moveTo(buttons.get(i).getX(), buttons.get(i).getY(), 0.3f, Interpolation.swingOut)
													)
												)
										);
			}

		} else if (screen.screen.equals("game")) {
			screen.levelJson = new JsonReader().parse(Gdx.files.internal("game.hmp"));
			ActorFactory.create("sky", screen.levelJson, GameMain.stage.getRoot(), 0);
			screen.clouds = ActorFactory.create("cloud", screen.levelJson, GameMain.stage.getRoot(), 0);
			for (int i = 0; i < screen.clouds.size; i++) {
				screen.clouds.get(i).speedX = (float) (-0.2f - Math.random() * 0.9f);
			}
			ActorFactory.create("bg", screen.levelJson, GameMain.stage.getRoot(), 0);


			for (int i = 0; i < 5; i++) {
				screen.birds.add(ActorFactory.create("enemy", screen.levelJson, GameMain.stage.getRoot(), 0).first());
				screen.birds.get(i).animation = screen.enemyAnimation;
				screen.birds.get(i).stateTime = (float) (Math.random() * (screen.birds.get(i).animation.getKeyFrames().length - 1)) * screen.birds.get(i).animation.getFrameDuration();
			}

			ActorFactory.create("grass", screen.levelJson, GameMain.stage.getRoot(), 0);
			screen.player = ActorFactory.create("bow", screen.levelJson, GameMain.stage.getRoot(), 0).first();
			// With frames of 0.005 s, a stateTime of 1000 puts the NORMAL-mode animation on its
			// last frame.
			screen.player.animation = new Animation(0.005f, GameMain.assets.get("bow.atlas", TextureAtlas.class).getRegions(), PlayMode.NORMAL);
			screen.player.stateTime = 1000;
			screen.balloon = ActorFactory.create("txtScore", screen.levelJson, GameMain.stage.getRoot(), 0).first();
			screen.balloon.setAlpha(0);
			screen.readyText = ActorFactory.create("txtReady", screen.levelJson, GameMain.stage.getRoot(), 0).first();
			screen.readyText.addAction(Actions.sequence(Actions.delay(1), Actions.alpha(0, 0.2f), new ReadyFadeAction(this)));
			
			screen.powerMeter = ActorFactory.create("progressBg", screen.levelJson, GameMain.stage.getRoot(), 0).first();
			screen.aimMarker = ActorFactory.create("progressLine", screen.levelJson, GameMain.stage.getRoot(), 0).first();
			screen.shadow = ActorFactory.create("progressOver", screen.levelJson, GameMain.stage.getRoot(), 0).first();
			// The meter, marker and shadow start fully transparent.
			screen.powerMeter.setAlpha(0);
			screen.aimMarker.setAlpha(0);
			screen.shadow.setAlpha(0);

			screen.controlLeft = ActorFactory.create("controlLeft", screen.levelJson, GameMain.stage.getRoot(), 0).first();
			screen.controlRight = ActorFactory.create("controlRight", screen.levelJson, GameMain.stage.getRoot(), 0).first();
			// The pads start inactive, so GameInputListener ignores touches on them until
			// something marks them active.
			screen.controlLeft.active = false;
			screen.controlRight.active = false;
			screen.pauseButton = ActorFactory.create("btnPause", screen.levelJson, GameMain.stage.getRoot(), 0).first();
			
			Group gameOverGroup = new Group();
			gameOverGroup.setName("groupGameOver");
			GameMain.stage.getRoot().addActor(gameOverGroup);
			ActorFactory.create("groupGameOver", screen.levelJson, gameOverGroup, 0);
			// CountdownTask later appends score digits to this group and animates its children.
			screen.foregroundGroup = gameOverGroup;
			screen.foregroundGroup.setVisible(false);

			Group pauseGroup = new Group();
			pauseGroup.setName("groupPause");
			GameMain.stage.getRoot().addActor(pauseGroup);
			ActorFactory.create("groupPause", screen.levelJson, pauseGroup, 0);
			screen.pauseGroup = pauseGroup;
			screen.pauseGroup.setVisible(false);
			// On the game screen soundButton points at the sound button inside the pause group,
			// replacing any main-screen reference.
			screen.soundButton = screen.pauseGroup.findActor("btnSound");
			screen.soundButton.region = new TextureRegion(GameMain.assets.get(!screen.prefs.getBoolean("mute", false) ? "btnMute.png" : "btnSound.png", Texture.class));
		}

		
		// A missing key gives 0 for the sizes and null for the colour.
		screen.contentWidth = screen.levelJson.getInt("map_width", 0);
		screen.contentTop = screen.levelJson.getInt("map_height", 0);
		screen.backgroundColor = screen.levelJson.getString("map_color", null);

		// invisible actor that receives keyboard input
		Actor keySink = new GameActor("");
		GameMain.stage.addActor(keySink);
		keySink.addListener(GameMain.inputListener);
		// Key events reach only the stage's keyboard-focus actor, so focus must be set again after
		// the stage has been cleared.
		GameMain.stage.setKeyboardFocus(keySink);
		// Runs last, after contentWidth and contentTop have been read from the new level.
		screen.updateCameraBounds();
	}
}
