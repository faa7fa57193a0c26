package game.common.stage.util;

import com.badlogic.gdx.scenes.scene2d.Stage;

public class StageUtil {

    /**
     * Turns a stage x into the x of the stage's root group, which the camera code moves.
     */
    public static float toRootX(Stage stage, float x) {
        // With the root moved to x 40, stage x 100 gives root x 60.
        return x - stage.getRoot().getX();
    }
}
