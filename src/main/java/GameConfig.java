/**
 * Build settings: the screen size and the build variant; variant "08" does not draw kind 20's ring.
 */
public final class GameConfig {
    /**
     * isVisible compares camera-shifted points with these bounds, not with the canvas size.
     */
    static int screenWidth = 240;
    static int screenHeight = 320;
    static String variant = "01";
}
