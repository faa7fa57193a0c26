package game.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Loads the assets and builds actors from a level file, where each name holds a list of actors:
 * "name" (default: the list's name), "image" (a .png, or an .atlas for its first region), "x", "y",
 * "width" and "height" (default: the image's size), and "body" (a Box2D body type) with "angle" in
 * degrees and "density" for a body.
 */
class ActorFactory {
	/**
	 * Keyed by asset file name. Only onAssetsLoaded fills it, so create finds no region before
	 * that runs.
	 */
	static final ObjectMap<String, TextureRegion> regions = new ObjectMap<String, TextureRegion>();

	/**
	 * Loads "loading.png" at once and queues the rest; with blocking set, it also waits for the
	 * queue.
	 */
	static void loadAssets(boolean blocking) {
		// The wait covers everything queued so far, so the loading image is ready before the rest
		// is queued.
		GameMain.assets.load("loading.png", Texture.class);
		GameMain.assets.finishLoading();
		for (String level : new String[] {"main.hmp", "game.hmp"}) {
			// Each top-level member of a level file is a list of actor entries. Only .png images
			// are queued here, and atlases are named below.
			for (JsonValue list : new JsonReader().parse(Gdx.files.internal(level))) {
				for (JsonValue actor = list.child; actor != null; actor = actor.next) {
					String image = actor.getString("image", "");
					if (image.endsWith(".png")) {
						GameMain.assets.load(image, Texture.class);
					}
				}
			}
		}
		for (String image : new String[] {"btnMute.png", "btnSound.png", "btnSignIn.png", "btnSignOut.png"}) {
			GameMain.assets.load(image, Texture.class);
		}
		for (String atlas : new String[] {"number.atlas", "enemy.atlas", "bow.atlas"}) {
			GameMain.assets.load(atlas, TextureAtlas.class);
		}
		for (String sound : new String[] {"sndGround", "sndDie0", "sndDie1", "sndTime", "sndBtn", "sndFire", "sndBird0",
				"sndBird1", "sndBird2", "sndBird3", "sndBird4", "sndBird5", "sndGameOver"}) {
			GameMain.assets.load(sound + ".ogg", Sound.class);
		}
		GameMain.assets.load("sndBg.ogg", Music.class);
		if (blocking) {
			GameMain.assets.finishLoading();
		}
	}

	/**
	 * Keeps a region of each loaded image and atlas under its file name for create.
	 */
	static void onAssetsLoaded() {
		for (String file : GameMain.assets.getAssetNames()) {
			if (GameMain.assets.getAssetType(file) == Texture.class) {
				regions.put(file, new TextureRegion(GameMain.assets.get(file, Texture.class)));
			} else if (GameMain.assets.getAssetType(file) == TextureAtlas.class) {
				// An atlas is kept as its first region only.
				regions.put(file, GameMain.assets.get(file, TextureAtlas.class).getRegions().first());
			}
		}
	}

	/**
	 * Makes new actors for every entry the level holds under name and adds them to parent in
	 * order. Callers pass 0 as depth, the level's top.
	 */
	static Array<GameActor> create(String name, JsonValue level, Group parent, int depth) {
		Array<GameActor> actors = new Array<GameActor>();
		// level.get gives null for a name the level lacks, so reading child then throws
		// NullPointerException.
		for (JsonValue entry = level.get(name).child; entry != null; entry = entry.next) {
			GameActor actor = new GameActor(entry.getString("name", name));
			// A missing or unloaded image leaves region null. Width and height then default to 0,
			// and draw skips the actor.
			actor.region = regions.get(entry.getString("image", ""));
			actor.setBounds(entry.getFloat("x", 0), entry.getFloat("y", 0),
					entry.getFloat("width", actor.region == null ? 0 : actor.region.getRegionWidth()),
					entry.getFloat("height", actor.region == null ? 0 : actor.region.getRegionHeight()));
			actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);
			if (entry.has("body")) {
				BodyDef bodyDef = new BodyDef();
				// valueOf throws IllegalArgumentException unless the text is exactly StaticBody,
				// KinematicBody or DynamicBody.
				bodyDef.type = BodyDef.BodyType.valueOf(entry.getString("body"));
				// The body sits at the actor's centre in metres, at 32 px each: x 100 with width
				// 64 gives (100 + 32) / 32 = 4.125.
				bodyDef.position.set((actor.getX() + actor.getWidth() / 2) / 32, (actor.getY() + actor.getHeight() / 2) / 32);
				bodyDef.angle = entry.getFloat("angle", 0) * MathUtils.degreesToRadians;
				actor.body = GameMain.world.createBody(bodyDef);
				PolygonShape shape = new PolygonShape();
				// setAsBox takes half extents, so 64 px wide gives a half width of 0.5 m.
				shape.setAsBox(actor.getWidth() / 64, actor.getHeight() / 64);
				// Every fixture is a sensor: bodies pass through what they touch and only report it.
				actor.body.createFixture(shape, entry.getFloat("density", 1)).setSensor(true);
				// The fixture keeps its own copy of the shape, so disposing it here is allowed.
				shape.dispose();
				// Contact callbacks reach the actor through this user data.
				actor.body.setUserData(actor);
			}
			actor.addListener(GameMain.inputListener);
			parent.addActor(actor);
			actors.add(actor);
		}
		return actors;
	}
}
