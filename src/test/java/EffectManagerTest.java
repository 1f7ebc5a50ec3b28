/*
 * Tests the effect system end to end on a headless phone emulator. Each test builds a fresh
 * GameSession and seeds Game.random. It casts effect types by setting the player's effectType and
 * pressing FIRE or number keys, then runs frames and checks records, fighters and session lists.
 * frames paints after every frame because one-shot animations advance only in paint. drawn renders
 * one effect layer to an off-screen image and counts coloured pixels. Tests rely on the
 * constructor resetting the session's static state and on the sprite sheet and number resources.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the effect system, through the start's setup, its keys and its one-frame method.
 */
public class EffectManagerTest {
    GameSession session;
    Fighter player;
    Fighter enemy;
    Image screen = Image.createImage(240, 320);

    /**
     * The emulator must be up before any Canvas or Image exists, including the screen field of
     * each test instance.
     */
    @BeforeClass
    public static void phone() {
        org.microemu.app.Headless.main(new String[0]);
    }

    @Before
    public void start() {
        this.session = new GameSession();
        this.player = this.session.player;
        this.enemy = (Fighter) Game.fighters.elementAt(1);
        // A fixed seed gives the same randomRange rolls on every run; the rain test swaps in stubs
        // that always roll lowest or highest.
        Game.random = new Random(1);
        // Reset because the variant is static and the drawing test switches it to "08".
        GameConfig.variant = "01";
    }

    EffectManager cast(int type) {
        // Goes through keyPressed, so the shot cooldown applies: while it runs nothing is added,
        // and lastElement returns the previous effect.
        this.player.effectType = (byte) type;
        this.session.keyPressed(this.session.getKeyCode(Canvas.FIRE));
        return (EffectManager) this.session.effects.lastElement();
    }

    /**
     * Runs n frames, each painted as the phone paints it.
     */
    void frames(int n) {
        for (int i = 0; i < n; ++i) {
            this.session.frame();
            this.session.paint(this.screen.getGraphics());
        }
    }

    /**
     * Draws one layer of an effect on a black screen and counts the pixels that are not black, or
     * of colour rgb where rgb is not 0.
     */
    int drawn(EffectManager effect, int layer, int rgb) {
        // Shares the screen image with frames; the black fill clears whatever paint left on it.
        Graphics g = this.screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        effect.draw(g, Game.cameraX, Game.cameraY, layer);
        int[] pixels = new int[240 * 320];
        this.screen.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        int count = 0;
        for (int i = 0; i < pixels.length; ++i) {
            // Alpha is masked off so only the colour counts.
            int pixel = pixels[i] & 0xffffff;
            if (rgb == 0 ? pixel != 0 : pixel == rgb) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void castBuildsRecordsByType() {
        // Kinds 0 and 7 match column 7 of effectTable rows 0 and 4.
        assertEquals(0, this.cast(0).effects[0].kind);
        assertEquals(7, this.cast(4).effects[0].kind);
        EffectManager spiral = this.cast(2);
        // Type 2 makes two records; the second has kind 13, row 2's column 7.
        assertEquals(2, spiral.effects.length);
        assertEquals(13, spiral.effects[1].kind);
        assertEquals(11, spiral.effects[1].angleIndex);
        // The first spiral record starts 20 right of and 20 above the foot point: (60, 90) for the
        // player at (40, 110).
        assertEquals(this.player.posX + 20, spiral.effects[0].x);
        assertEquals(this.player.posY - 20, spiral.effects[0].y);
        // Facing left before casting type 18, whose column 11 is 4, gives sprite kind 46 rather
        // than column 13's 44.
        this.session.keyPressed(this.session.getKeyCode(Canvas.LEFT));
        assertEquals(46, this.cast(18).effects[0].sprite.spriteKind);
        // Types 23 and 40 are past effectTable's last row, where effectValue reads 0, so these
        // kinds and animations do not come from the table.
        Attributes fixed = this.cast(23).effects[0];
        assertEquals(11, fixed.kind);
        assertEquals(9, fixed.sprite.animId);
        assertEquals(23, fixed.sprite.spriteKind);
        Attributes past = this.cast(40).effects[0];
        assertEquals(7, past.kind);
        assertEquals(0, past.sprite.animId);
        // Casting type 9 gives a 40-frame lifetime and leaves the same 40-frame shot cooldown.
        assertEquals(40, this.cast(9).effects[0].lifetime);
        assertEquals(40, this.player.shotCooldown);
        // With the cooldown at 40, FIRE adds nothing, so the effect count does not change.
        int running = this.session.effects.size();
        this.cast(0);
        assertEquals(running, this.session.effects.size());
    }

    @Test
    public void wavesSpreadFromTheOrigin() {
        this.player.effectType = 34;
        // FIRE is ignored for type 34, so all four effects come from key 9.
        this.session.keyPressed(this.session.getKeyCode(Canvas.FIRE));
        this.session.keyPressed(Canvas.KEY_NUM9);
        assertEquals(4, this.session.effects.size());
        for (int wave = 0; wave < 4; ++wave) {
            Attributes record = ((EffectManager) this.session.effects.elementAt(wave)).effects[0];
            assertEquals(16, record.kind);
            // Wave w starts at x = posX + 60w - 30, so 10, 70, 130 and 190 for the player at x 40,
            // and within 15 of y = posY - 10w.
            assertEquals(this.player.posX + wave * 60 - 30, record.x);
            assertTrue(Math.abs(record.y - (this.player.posY - wave * 10)) <= 15);
        }
    }

    @Test
    public void recordsMoveRunOutAndRelease() {
        // Facing up, so the type-0 shot moves toward smaller y.
        this.session.keyPressed(this.session.getKeyCode(Canvas.UP));
        EffectManager shot = this.cast(0);
        Attributes record = shot.effects[0];
        int y = record.y;
        this.frames(1);
        assertEquals(y - 2, record.y);
        assertEquals(-4, record.velY);
        Attributes slowing = this.cast(7).effects[0];
        this.frames(1);
        assertEquals(-17, slowing.velY);
        this.frames(7);
        assertEquals(0, slowing.velY);
        // 26 frames after the cast (1 + 1 + 7 + 17), the shot has run out, left the session list
        // and released its sprite.
        this.frames(17);
        assertTrue(shot.finished);
        assertFalse(this.session.effects.contains(shot));
        assertEquals(null, record.sprite);
        EffectManager burst = this.cast(30);
        // Type 30 is past the table yet still finishes within eight frames.
        this.frames(8);
        assertTrue(burst.finished);
        EffectManager spiral = this.cast(2);
        Sprite first = spiral.effects[0].sprite;
        // The spiral finishes within 26 frames, and its first record's sprite has released its
        // image.
        this.frames(26);
        assertTrue(spiral.finished);
        assertEquals(null, first.image);
    }

    @Test
    public void playerEffectsHitAndKillEnemies() {
        // The type-0 shot covers the 110 pixels from the player at x 40 to the first enemy at x
        // 150 within 12 frames.
        this.cast(0);
        this.frames(12);
        // Power 10, row 0's column 3, takes 30 energy to 20; status 1 and buff 1 are that row's
        // columns 4 and 5.
        assertEquals(20, this.enemy.energy);
        assertEquals(6, this.enemy.rage);
        assertEquals(1, this.enemy.status);
        assertEquals(1, this.enemy.buff);
        assertEquals(39, this.enemy.animation);
        assertEquals(4, this.enemy.state);
        assertEquals(10, this.enemy.damageShown);
        assertTrue(this.enemy.isInvulnerable());
        // Ten more frames let row 0's shield time of 8 run out, so a second 10-point hit meets 5
        // energy and the enemy is removed.
        this.enemy.energy = 5;
        this.frames(10);
        this.cast(0);
        this.frames(12);
        assertFalse(Game.fighters.contains(this.enemy));
    }

    @Test
    public void shieldedOrSpentTargetsAreNotHit() {
        // A running shield blocks the hit entirely; next, an unshielded fighter at 0 energy is
        // skipped, so its rage stays 0.
        this.enemy.shieldTime = 100;
        this.cast(0);
        this.frames(12);
        assertEquals(30, this.enemy.energy);
        this.enemy.shieldTime = 0;
        this.enemy.energy = 0;
        this.cast(0);
        this.frames(12);
        assertEquals(0, this.enemy.rage);
    }

    @Test
    public void enemyEffectsHitThePlayer() {
        this.player.effectType = 7;
        // Key 0 makes the first enemy, facing left, cast type 7; its record moves left at speed
        // 10.
        this.session.keyPressed(Canvas.KEY_NUM0);
        assertEquals(-10, ((EffectManager) this.session.effects.lastElement()).effects[0].velX);
        this.player.effectType = 0;
        // The first enemy casts type 0 at the player; its own energy stays 30, so its effect does
        // not hurt its caster.
        this.session.keyPressed(Canvas.KEY_NUM0);
        this.player.energy = 4;
        this.frames(12);
        // 4 energy less a 10-point hit ends at 0, not -6, while damageShown still reports the full
        // 10.
        assertEquals(0, this.player.energy);
        assertEquals(10, this.player.damageShown);
        assertEquals(30, this.enemy.energy);
    }

    @Test
    public void rainEndsInExplosionAndMaybeAFollowUp() {
        Attributes drop = this.cast(5).effects[0];
        // Lifetime 2 makes the drop end on the next frame.
        drop.lifetime = 2;
        // A nextInt that always returns 0 picks the lowest rolls: the drop leaves explosion
        // animation 36 and a follow-up kind-1 effect.
        Game.random = new Random() {
            public int nextInt(int bound) {
                return 0;
            }
        };
        this.session.frame();
        int x = drop.x;
        assertEquals(36, ((Attributes) this.session.animations.elementAt(0)).sprite.animId);
        EffectManager followUp = (EffectManager) this.session.effects.lastElement();
        assertEquals(1, followUp.effects[0].kind);
        this.session.frame();
        // The follow-up sits at the drop's last x and keeps it through its first frame.
        assertEquals(x, followUp.effects[0].x);
        EffectManager second = this.cast(5);
        second.effects[0].lifetime = 2;
        // The highest rolls give an explosion but no follow-up; frame alone never paints, so the
        // first explosion is still listed too.
        Game.random = new Random() {
            public int nextInt(int bound) {
                return bound - 1;
            }
        };
        this.session.frame();
        assertEquals(2, this.session.animations.size());
        assertSame(second, this.session.effects.lastElement());
    }

    @Test
    public void healOnFrameFive() {
        this.player.energy = 50;
        // Type 4 heals 20, its row's power column, on the sixth frame: no change after five
        // frames, 50 to 70 after six.
        this.cast(4);
        this.frames(5);
        assertEquals(50, this.player.energy);
        this.frames(1);
        assertEquals(70, this.player.energy);
        assertEquals(20, this.player.damageShown);
        // From 95, the 20-point heal stops at maxEnergy 100.
        this.player.energy = 95;
        this.cast(4);
        this.frames(6);
        assertEquals(100, this.player.energy);
    }

    @Test
    public void drawingByLayerRingAndScreen() {
        // Type 4's layer column 19 is 1, so it draws nothing on layer 0.
        EffectManager upper = this.cast(4);
        assertEquals(0, this.drawn(upper, 0, 0));
        assertTrue(this.drawn(upper, 1, 0) > 0);
        // Type 14 draws colour 0xfff600 on layer 0, which variant "08" leaves out at the start.
        EffectManager ring = this.cast(14);
        assertTrue(this.drawn(ring, 0, 0xfff600) > 0);
        GameConfig.variant = "08";
        assertEquals(0, this.drawn(ring, 0, 0));
        // Four frames into its life and moved to screen centre, it draws under "08"; at x -3
        // nothing is drawn, though a 16-pixel cell centred there would reach the screen.
        ring.effects[0].lifetime = ring.effects[0].startLifetime - 4;
        ring.effects[0].x = 120;
        ring.effects[0].y = 160;
        assertTrue(this.drawn(ring, 0, 0) > 0);
        ring.effects[0].x = -3;
        assertEquals(0, this.drawn(ring, 0, 0));
        // Type 17 draws on layer 1, nothing at x -3, and nothing once playerIndex no longer
        // selects the player.
        EffectManager follower = this.cast(17);
        assertTrue(this.drawn(follower, 1, 0) > 0);
        follower.effects[0].x = -3;
        assertEquals(0, this.drawn(follower, 1, 0));
        follower.effects[0].x = 120;
        Game.playerIndex = 1;
        assertEquals(0, this.drawn(follower, 1, 0));
    }

    @Test
    public void spriteStepsThroughTheNumbersOfItsData() throws Exception {
        Sprite sprite = new Sprite("/ex1.png", "/ex1.crd", true);
        // Reads the data file directly and checks the parser number by number, including the count
        // in data.length.
        String[] numbers = new String(Files.readAllBytes(Paths.get("src/main/resources/ex1.crd"))).trim().split("\\s+");
        assertEquals(numbers.length, sprite.data.length);
        for (int i = 0; i < numbers.length; ++i) {
            assertEquals(Short.parseShort(numbers[i]), sprite.data.values[i]);
        }
        // The new animId takes effect at the next advance, which also moves to frame 1 of
        // animation 3.
        sprite.animId = 3;
        sprite.advance();
        assertEquals(8, sprite.frameCount);
        assertEquals(-8, sprite.hitboxes.attackBox.x);
        assertEquals(16, sprite.hitboxes.attackBox.w);
        assertTrue(sprite.hitboxes.hitEnabled);
        // Seven more advances run past frame 7 of 8, and looping wraps to frame 0, whose hit flag
        // is off.
        for (int i = 0; i < 7; ++i) {
            sprite.advance();
        }
        assertEquals(0, sprite.frame);
        assertFalse(sprite.hitboxes.hitEnabled);
    }
}
