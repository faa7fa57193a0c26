/*
 * Handles Box2D contacts for the game screen by reading and changing GameMain's fields directly.
 * The names of the GameActors stored as body user data pick the case: enemy with ground, arrow
 * with enemy, or arrow with limit. Arrow bodies are queued in GameMain.bodiesToDestroy rather than
 * destroyed here, because Box2D does not allow destroying bodies inside its contact callbacks.
 * Once ammo has reached zero, no contact has any effect.
 */
package game.core;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;

class CollisionListener implements ContactListener {
	final GameMain screen;

	CollisionListener(GameMain gameMain) {
		screen = gameMain;
	}

	@Override
	public void beginContact(Contact contact) {
		// Every body that can touch another must carry a GameActor as user data, or getName below
		// fails on null.
		GameActor a = (GameActor) contact.getFixtureA().getBody().getUserData();
		GameActor b = (GameActor) contact.getFixtureB().getBody().getUserData();

		// CountdownTask brings ammo to zero at game over, so contacts after that score nothing.
		if (screen.ammo > 0) {
			if (a.getName().equals("enemy") && b.getName().equals("ground") || b.getName().equals("enemy") && a.getName().equals("ground")) {
					
				GameActor enemy = a.getName().equals("enemy") ? a : b;
				// A grounded enemy is made inactive so that a later arrow hit on it fails the
				// active check below.
				enemy.active = false;
					
				if (!screen.prefs.getBoolean("mute", false) && screen.soundOn) {
					GameMain.assets.get("sndGround.ogg", Sound.class).play(0.8f);
				}
				
			} else if (a.getName().equals("arrow") && b.getName().equals("enemy") || b.getName().equals("arrow") && a.getName().equals("enemy")) {

				// Both actors must still be active, so an arrow whose fixtures touch the enemy
				// more than once scores only once.
				if (a.active && b.active) {

					b.active = false;
					a.active = false;
					GameActor arrow = a.getName().equals("arrow") ? a : b;
					GameMain.bodiesToDestroy.add(arrow.body);
					arrow.remove();

					(a.getName().equals("enemy") ? a : b).body.applyLinearImpulse(new Vector2(0f, 200f), (a.getName().equals("enemy") ? a : b).body.getPosition(), true);

					// The player actor is made active again here and in the limit case, both after
					// an arrow has been removed.
					screen.player.active = true;
					screen.score += 10;

					// The body position is multiplied by 32 to reach stage units, and the balloon
					// is centred over the enemy: x 5 gives 160 minus half the balloon width.
					screen.balloon.setX((a.getName().equals("enemy") ? a.body.getPosition().x * 32 : b.body.getPosition().x * 32) - screen.balloon.getWidth() / 2);
					screen.balloon.setY((a.getName().equals("enemy") ? a.body.getPosition().y * 32 : b.body.getPosition().y * 32));
					screen.balloon.setScale(1.0f);
					screen.balloon.setAlpha(1);

					// The score goes to the sink only when saveScoreIfBetter reports a new best.
					if (screen.saveScoreIfBetter(screen.score)) {
						screen.scoreSink.submitScore(screen.score);
					}

					// Each hit adds 3 but caps at 30, so 29 becomes 30, not 32.
					screen.ammo = Math.min(30, screen.ammo + 3);

					if (!screen.prefs.getBoolean("mute", false) && screen.soundOn) {
				            // Math.round(Math.random() * 1) yields 0 or 1, which picks sndDie0.ogg
				            // or sndDie1.ogg.
				            GameMain.assets.get("sndDie" + (int) Math.round(Math.random() * 1) + ".ogg", Sound.class).play(0.5f);
					}
				}
			} else if (a.getName().equals("arrow") && b.getName().equals("limit") || b.getName().equals("arrow") && a.getName().equals("limit")) {

				// An arrow that reaches a limit body is removed without scoring.
				GameActor arrow = a.getName().equals("arrow") ? a : b;
				arrow.active = false;
				GameMain.bodiesToDestroy.add(arrow.body);
				arrow.remove();
				screen.player.active = true;

			}
		}
	}

	/**
	 * The remaining callbacks are required by ContactListener and do nothing.
	 */
	@Override
	public void endContact(Contact contact) {
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
	}

}
