/*
 * Initialises the Box2D natives, links the play services and the game, then opens a 960x720 window
 * capped at 60 frames per second in the foreground.
 */
package game.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.physics.box2d.Box2D;
import game.core.GameMain;

public class DesktopLauncher {
    public static void main(String[] args) {
        Box2D.init();
        DesktopPlayServices playServices = new DesktopPlayServices();
        GameMain game = new GameMain(playServices);
        // Sign-in and sign-out call back into the game, so this link must exist before the
        // application starts.
        playServices.game = game;
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Bow");
        config.setWindowedMode(960, 720);
        config.setForegroundFPS(60);
        new Lwjgl3Application(game, config);
    }
}
