/*
 * STAND-IN for the phone's Play games services (sign-in and leaderboards), which are not rebuilt
 * here: it signs the game in and out at once, keeps the best submitted score as a leaderboard of
 * one player, and prints what the game hands it.
 */

package game.desktop;

import game.core.GameMain;
import game.core.PlayServices;

public class DesktopPlayServices implements PlayServices {
    public GameMain game;
    Integer best;

    @Override
    public void submitScore(int score) {
        if (best == null || score > best) {
            best = score;
        }
        System.out.println("Play services: score submitted: " + score);
    }

    @Override
    public void signIn() {
        game.setSignedIn(true);
    }

    @Override
    public void signOut() {
        game.setSignedIn(false);
    }

    @Override
    public void showLeaderboards() {
        System.out.println("Play services: leaderboard: " + (best == null ? "no scores" : "1. you " + best));
    }

    @Override
    public void reportScore() {
        System.out.println("Play services: score reported: " + best);
    }
}
