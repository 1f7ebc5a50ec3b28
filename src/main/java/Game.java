/*
 * Holds the world state that all parts share: the fighter list, the player array and index, the
 * camera offset, the frame counter and the random source. It also holds the small rules that
 * effects use: table lookup, random ranges, box overlap, on-screen tests, damage display and
 * sounds. GameSession fills fighters and players when it is built, and frames raise frameCounter.
 * Effects read their numbers through effectValue by type and column. spawnEffect lends the current
 * player as caster. It swaps the player's effectType just for the constructor call, so the new
 * EffectManager sees the requested type.
 */
import java.util.Random;
import java.util.Vector;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * The world's statics and the rules that EffectManager calls.
 */
public final class Game {
    /**
     * One row per effect type. Columns: 3 power, 4 status (1..7), 5 buff (1..3), 7 kind, 10
     * animation, 11 (4 = the caster's direction picks one of four sprite kinds), 13 sprite kind,
     * 19 layer, 20 (0 = destroyed on its first hit), 21 shield time, 22 hit animation (-1 none).
     */
    static byte[][] effectTable = {
            {0, 0, 0, 10, 1, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0},
            {0, 0, 0, 8, 0, 0, 0, 10, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 8, -1},
            {0, 0, 0, 6, 0, 0, 0, 13, 0, 0, 2, 0, 0, 2, 0, 0, 0, 0, 0, 0, 1, 10, -1},
            {0, 0, 0, 8, 2, 0, 0, 8, 0, 0, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 8, 5},
            {0, 0, 0, 20, 0, 0, 0, 7, 0, 0, 3, 0, 0, 4, 0, 0, 0, 0, 0, 1, 1, 0, -1},
            {0, 0, 0, 12, 0, 1, 0, 2, 0, 0, 2, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 8, -1},
            {0, 0, 0, 8, 3, 0, 0, 9, 0, 0, 1, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 8, -1},
            {0, 0, 0, 10, 0, 2, 0, 18, 0, 0, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 8, 0},
            {0, 0, 0, 10, 4, 0, 0, 4, 0, 0, 2, 0, 0, 8, 0, 0, 0, 0, 0, 1, 1, 10, -1},
            {0, 0, 0, 10, 0, 0, 0, 5, 0, 0, 2, 0, 0, 9, 0, 0, 0, 0, 0, 0, 1, 10, -1},
            {0, 0, 0, 6, 0, 0, 0, 14, 0, 0, 2, 0, 0, 10, 0, 0, 0, 0, 0, 0, 1, 12, -1},
            {0, 0, 0, 8, 5, 0, 0, 19, 0, 0, 1, 0, 0, 11, 0, 0, 0, 0, 0, 0, 0, 8, -1},
            {0, 0, 0, 10, 0, 3, 0, 17, 0, 0, 3, 0, 0, 12, 0, 0, 0, 0, 0, 0, 1, 10, -1},
            {0, 0, 0, 6, 0, 0, 0, 1, 0, 0, 2, 0, 0, 13, 0, 0, 0, 0, 0, 0, 1, 10, -1},
            {0, 0, 0, 8, 6, 0, 0, 20, 0, 0, 1, 0, 0, 14, 0, 0, 0, 0, 0, 0, 0, 8, -1},
            {0, 0, 0, 10, 0, 0, 0, 6, 0, 0, 3, 0, 0, 15, 0, 0, 0, 0, 0, 0, 1, 10, -1},
            {0, 0, 0, 10, 7, 0, 0, 3, 0, 0, 3, 0, 0, 16, 0, 0, 0, 0, 0, 0, 1, 10, -1},
            {0, 0, 0, 4, 0, 0, 0, 11, 0, 0, 2, 0, 0, 17, 0, 0, 0, 0, 0, 1, 1, 10, -1},
            {0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 1, 4, 0, 44, 0, 0, 0, 0, 0, 0, 0, 8, -1},
            {0, 0, 0, 8, 0, 0, 0, 12, 0, 0, 1, 0, 0, 19, 0, 0, 0, 0, 0, 0, 0, 8, -1},
            {0, 0, 0, 8, 0, 0, 0, 15, 0, 0, 2, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 8, 0},
            {0, 0, 0, 10, 1, 1, 0, 9, 0, 0, 1, 0, 0, 21, 0, 0, 0, 0, 0, 0, 0, 8, -1},
            {0, 0, 0, 16, 0, 0, 0, 2, 0, 0, 2, 0, 0, 22, 0, 0, 0, 0, 0, 0, 0, 8, -1}
    };
    /**
     * Every fighter in play, with the player first; GameSession empties it when built, and onKill
     * takes fighters out of it.
     */
    static Vector fighters = new Vector();
    static Fighter[] players;
    static int playerIndex;
    /**
     * Added to world positions to get screen positions, both in paint and in isVisible.
     */
    static int cameraX;
    static int cameraY;
    static int gameState;
    static int frameCounter;
    /**
     * Static and replaceable, so a seeded or stubbed Random makes every randomRange roll
     * repeatable.
     */
    static Random random = new Random();

    /**
     * Column of the type's row in effectTable, or 0 for a type past the table.
     */
    static int effectValue(int type, int column) {
        return type < effectTable.length ? effectTable[type][column] : 0;
    }

    /**
     * A random number from min to max, both included.
     */
    static int randomRange(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Strict comparisons, so boxes that only touch do not overlap: x1 = 0, w1 = 10 and x2 = 10
     * fail x2 < x1 + w1, since 10 < 10 is false.
     */
    static boolean boxesOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /**
     * Whether a world point is on screen once the camera is added.
     */
    static boolean isVisible(int x, int y) {
        // With cameraX -20, world x 30 becomes screen x 10 and is visible; screen x 240 or y 320
        // is just outside.
        x += cameraX;
        y += cameraY;
        return x >= 0 && x < GameConfig.screenWidth && y >= 0 && y < GameConfig.screenHeight;
    }

    /**
     * Only energy decides here; a running shield is a separate test on Fighter.isInvulnerable.
     */
    static boolean isHittable(Fighter f) {
        return f.energy > 0;
    }

    /**
     * Attacker and target do not change the result, which is column 3 of the type's row: 10 for
     * type 0, and 0 for types past the table.
     */
    static int calcDamage(Fighter attacker, Fighter target, int type) {
        return effectValue(type, 3);
    }

    /**
     * Shows amount as a number over the fighter for a few frames; its energy is already changed.
     */
    static void applyDamage(Fighter f, int amount) {
        // 15 frames at the loop's 50 ms sleep is about three quarters of a second, counted down by
        // Fighter.step.
        f.damageShown = amount;
        f.damageTime = 15;
    }

    static void finishHit() {
        // Sound 1 with x 2 is note 64 for 100 ms.
        playSound(1, 2);
    }

    /**
     * Plays sound as a short tone, note 60 + 4 × sound for x × 50 ms.
     */
    static void playSound(int sound, int x) {
        try {
            // Volume 80 on the 0..100 scale; if the phone cannot play the tone, the MediaException
            // is printed and the game goes on.
            Manager.playTone(60 + 4 * sound, x * 50, 80);
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * The current player casts type at origin (x, y) through EffectManager's second constructor,
     * and the new manager joins the running effects.
     */
    static void spawnEffect(int mode, int type, int x, int y, int extra1, int extra2, int wave, int waveSize) {
        Fighter caster = players[playerIndex];
        // The type is restored after the constructor, so the selection that paint shows and keys 1
        // and 3 cycle stays unchanged.
        byte savedType = caster.effectType;
        caster.effectType = (byte) type;
        GameSession.instance.effects.addElement(new EffectManager((byte) mode, caster, x, y, extra1, extra2, wave, waveSize));
        caster.effectType = savedType;
    }
}
