package game.core;

/**
 * Sign-in, leaderboard and score services the game hands its scores to; each platform's start
 * supplies its own.
 */
public interface PlayServices {
    void submitScore(int score);

    void signIn();

    void signOut();

    void showLeaderboards();

    /**
     * Takes no score; each implementation picks what it reports.
     */
    void reportScore();
}
