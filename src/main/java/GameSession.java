/*
 * Runs the game on a Canvas. The constructor builds the fighters and makes itself the shared
 * instance. start launches a thread that calls frame every 50 ms until stop clears the thread
 * field. keyPressed turns keys into casts or direction changes. frame, keyPressed and paint are
 * all synchronized on the session, so a key or a paint never meets the effect list halfway through
 * an update. Each frame, effects update and finished ones go, then fighters count down their
 * timers. paint then draws fighters, effects by layer and the one-shot animations, advancing and
 * removing those animations itself.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's screen and frame loop: sets up the player and the enemies, casts the selected effect
 * type from the keys, updates the running effects each frame and draws them.
 */
public final class GameSession extends Canvas implements Runnable {
    /**
     * Set in the constructor; Fighter.startAnimation and Game.spawnEffect add to this session's
     * lists, so a newer session takes them over.
     */
    static GameSession instance;
    boolean pendingHit;
    int hitX;
    int hitY;
    Fighter player;
    /**
     * Running EffectManagers, updated in frame and drawn in paint in the order they were added.
     */
    Vector effects = new Vector();
    /**
     * One-shot records from Fighter.startAnimation; only their sprite and position are used.
     */
    Vector animations = new Vector();
    /**
     * The run loop goes on only while this field holds its own thread; stop clears it so the loop
     * ends after its current frame, and the next start makes a new thread.
     */
    Thread thread;

    /**
     * The player first, on side 0, then three kind-1 enemies and one kind-3 fighter on side 1.
     */
    public GameSession() {
        GameSession.instance = this;
        this.setFullScreenMode(true);
        this.player = new Fighter(0, 0, 40, 110, 100);
        this.player.spawnTable = Game.effectTable;
        // Game.fighters is static, so it is emptied first; otherwise each new session, as every
        // test makes, would keep the fighters of the one before.
        Game.fighters.removeAllElements();
        Game.fighters.addElement(this.player);
        Game.fighters.addElement(new Fighter(1, 1, 150, 110, 30));
        Game.fighters.addElement(new Fighter(1, 1, 200, 110, 30));
        Game.fighters.addElement(new Fighter(1, 1, 180, 200, 30));
        Game.fighters.addElement(new Fighter(1, 3, 100, 260, 30));
        // The player is the only entry, so playerIndex 0 makes Game.spawnEffect cast as the
        // player.
        Game.players = new Fighter[]{this.player};
        Game.playerIndex = 0;
        Game.gameState = 11;
    }

    void onKill(Fighter f, int side) {
        // Once removed, the fighter no longer steps, is no longer drawn and is no longer the first
        // enemy that key 0 uses.
        Game.fighters.removeElement(f);
    }

    void start() {
        this.thread = new Thread(this);
        this.thread.start();
    }

    void stop() {
        this.thread = null;
    }

    public void run() {
        while (this.thread == Thread.currentThread()) {
            this.frame();
            try {
                // The sleep follows each frame, so the game runs at most 20 frames a second,
                // slower when a frame takes long.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * One frame: updates the running effects and drops the finished ones, steps the fighters and
     * repaints.
     */
    synchronized void frame() {
        Game.frameCounter++;
        // Walks backwards so removeElementAt(i) does not shift elements still to visit; effects
        // added during an update land past the starting index and first update on the next frame.
        for (int i = this.effects.size() - 1; i >= 0; --i) {
            EffectManager effect = (EffectManager) this.effects.elementAt(i);
            effect.update();
            if (effect.finished) {
                this.effects.removeElementAt(i);
            }
        }
        // Fighters step after the effects, so timers that this frame's effects set already lose
        // one frame before the next update.
        for (int i = 0; i < Game.fighters.size(); ++i) {
            ((Fighter) Game.fighters.elementAt(i)).step();
        }
        this.repaint();
    }

    /**
     * Arrows set the player's direction; 1 and 3 select the previous and next effect type; FIRE
     * casts it once the shot cooldown has run out; 9 casts it as four waves; 0 has the first enemy
     * cast it at the player.
     */
    protected synchronized void keyPressed(int keyCode) {
        // Digit keys are tested before the game action, since phones may also map digits such as
        // 2, 4, 6, 8 and 5 to game actions.
        int action = this.getGameAction(keyCode);
        // Type 34 is kind 16, whose waves need EffectManager's second constructor, so key 9 alone
        // casts it.
        boolean waves = this.player.effectType == 34;
        if (keyCode == KEY_NUM1 || keyCode == KEY_NUM3) {
            // Adding 43 modulo 44 steps back one without going negative: from 0, (0 + 43) % 44 =
            // 43; from 43, key 3 gives 44 % 44 = 0.
            this.player.effectType = (byte) ((this.player.effectType + (keyCode == KEY_NUM1 ? 43 : 1)) % 44);
        } else if (keyCode == KEY_NUM9) {
            // Each wave is its own EffectManager with the player's foot point as origin; the wave
            // number and the count 4 go to its constructor.
            for (int wave = 0; wave < 4; ++wave) {
                Game.spawnEffect(0, this.player.effectType, this.player.posX, this.player.posY, 0, 0, wave, 4);
            }
        } else if (keyCode == KEY_NUM0 && Game.fighters.size() > 1 && !waves) {
            // Enemy index 1 takes the player's selected type and keeps it afterwards; mode 1 is
            // passed instead of FIRE's 0.
            Fighter enemy = (Fighter) Game.fighters.elementAt(1);
            enemy.effectType = this.player.effectType;
            this.effects.addElement(new EffectManager((byte) 1, enemy, 0, 0));
        } else if (action == FIRE && this.player.shotCooldown == 0 && !waves) {
            this.effects.addElement(new EffectManager((byte) 0, this.player, 0, 0));
        } else if (action == UP) {
            this.player.direction = 1;
        } else if (action == DOWN) {
            this.player.direction = 2;
        } else if (action == LEFT) {
            this.player.direction = 3;
        } else if (action == RIGHT) {
            this.player.direction = 4;
        }
    }

    /**
     * Fighters as boxes with their energy and any damage shown, the effects on layer 0 then 1, the
     * started animations and the selected type.
     */
    protected synchronized void paint(Graphics g) {
        g.setColor(0);
        // The whole canvas is cleared first, so nothing from the last paint remains.
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        for (int i = 0; i < Game.fighters.size(); ++i) {
            Fighter f = (Fighter) Game.fighters.elementAt(i);
            Box body = f.hitboxes.hurtBox;
            // For the player at (40, 110) with camera 0, the body box is filled at (28, 78), 24
            // wide and 32 tall.
            int x = f.posX + Game.cameraX + body.x;
            int y = f.posY + Game.cameraY + body.y;
            g.setColor(f.side == 0 ? 0x3070ff : f.kind == 3 ? 0x30c030 : 0xd03030);
            g.fillRect(x, y, body.w, body.h);
            g.setColor(0xffffff);
            // Energy text sits with its bottom-left on the box's top-left corner, and any damage
            // text on the top-right corner.
            g.drawString(String.valueOf(f.energy), x, y, Graphics.LEFT | Graphics.BOTTOM);
            if (f.damageTime > 0) {
                g.setColor(0xff8000);
                g.drawString(String.valueOf(f.damageShown), x + body.w, y, Graphics.LEFT | Graphics.BOTTOM);
            }
        }
        // Every effect's layer 0 is drawn before any layer 1, so layer 1 is on top across all
        // effects.
        for (int layer = 0; layer < 2; ++layer) {
            for (int i = 0; i < this.effects.size(); ++i) {
                ((EffectManager) this.effects.elementAt(i)).draw(g, Game.cameraX, Game.cameraY, layer);
            }
        }
        // Backwards, so removing an animation does not skip the next; animations advance once per
        // paint, not per frame.
        for (int i = this.animations.size() - 1; i >= 0; --i) {
            Attributes played = (Attributes) this.animations.elementAt(i);
            played.sprite.advance();
            played.sprite.draw(g, played.x + Game.cameraX, played.y + Game.cameraY);
            // Removed once the last frame has been drawn; a one-frame animation goes after its
            // first draw.
            if (played.sprite.frame >= played.sprite.frameCount - 1) {
                played.sprite.release();
                this.animations.removeElementAt(i);
            }
        }
        g.setColor(0xffffff);
        g.drawString("type " + this.player.effectType, 2, 2, Graphics.LEFT | Graphics.TOP);
    }
}
