/*
 * Draws a single texture region at the actor's bounds, rotation and scale, using only its alpha
 * for colour. Each act first runs its actions, then swaps in the animation's key frame for the
 * time so far, then copies the Box2D body's position and angle onto the actor, so drawing always
 * follows the body.
 */
package game.core;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

/**
 * Actor drawn from one texture region, which an animation may replace every frame; an actor with a
 * body follows it at 32 px to a metre.
 */
class GameActor extends Actor {
	boolean active = true;
	Body body;
	TextureRegion region;
	/**
	 * Draw-only scale multiplied into getScaleX and getScaleY in draw; the actor's own scale,
	 * bounds and hit area stay unchanged.
	 */
	float pressScale = 1;
	float speedX;
	Animation<TextureRegion> animation;
	float stateTime;
	float charge;

	GameActor(String name) {
		setName(name);
	}

	GameActor(String name, float x, float y, TextureRegion region) {
		this(name);
		this.region = region;
		setBounds(x, y, region.getRegionWidth(), region.getRegionHeight());
		setOrigin(Align.center);
	}

	void setAlpha(float alpha) {
		getColor().a = alpha;
	}

	float getFade() {
		return getColor().a;
	}

	void setFade(float fade) {
		setAlpha(fade);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (animation != null) {
			stateTime += delta;
			region = animation.getKeyFrame(stateTime);
		}
		if (body != null) {
			// The body's position is its centre in metres, so times 32 minus half the size gives
			// the corner: a body at (10, 5) with a 64x32 actor puts it at (288, 144).
			setPosition(body.getPosition().x * 32 - getWidth() / 2, body.getPosition().y * 32 - getHeight() / 2);
			setRotation(body.getAngle() * MathUtils.radiansToDegrees);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (region != null) {
			// Tint is dropped; multiplying by parentAlpha lets a fading group fade its children
			// too.
			batch.setColor(1, 1, 1, getColor().a * parentAlpha);
			batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
					getScaleX() * pressScale, getScaleY() * pressScale, getRotation());
		}
	}
}
