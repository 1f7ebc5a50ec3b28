/*
 * Creates and runs a group of short-lived effect records launched by one fighter. At construction,
 * buildEffects uses the caster's effect type and the Game effect table to choose how many records
 * to make and which movement kind each gets. createEffect, createProjectile and setupSprite fill
 * in each record's position, velocity, lifetime and sprite. Each update call moves every live
 * record by its kind, applies its speed change or slowdown, counts its lifetime down and tests its
 * attack box against fighters' hurt boxes, applying damage and knockback on a hit. draw advances
 * and paints the live records of one layer. When every record is spent, update sets finished and
 * releases all sprites, after which both methods return at once.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Each effect is an Attributes record used as a moving object: lifetime counts the frames it has
 * left, and kind is the movement kind that update and draw switch on.
 */
public final class EffectManager {
    // Cosine and sine lookup tables in 15-degree steps, scaled by 1000.
    private static short[] cosTable = {1000, 966, 866, 707, 500, 256, 0, -256, -500, -707, -866, -966, -1000, -966, -866, -707, -500, -256, 0, 256, 500, 707, 866, 966};
    /**
     * Shares the 0 to 23 index range of the cosine table; each lookup must stay inside it, either
     * through % 24 or because angleIndex is wrapped back to 23 after passing 0.
     */
    private static short[] sinTable = {0, 256, 500, 707, 866, 966, 1000, 966, 866, 707, 500, 256, 0, -256, -500, -707, -866, -966, -1000, -966, -866, -707, -500, -256};
    /**
     * Fighter that launched the effects. Its position, direction, energy and seed are read
     * throughout, and buildEffects briefly writes its direction before restoring it.
     */
    private Fighter caster;
    /**
     * Built once by buildEffects: one record for every type except 2, which gets two. Once all of
     * them are spent, update sets every entry to null.
     */
    Attributes[] effects;
    /**
     * Set only by update once every record is counted as spent; from then on update and draw
     * return immediately.
     */
    boolean finished;
    /**
     * True when effect table column 20 is 0. A record that hits a fighter then gets lifetime 0, so
     * it stops after the hit.
     */
    private boolean destroyOnHit;
    /**
     * Centre used by the orbit and spiral kinds and the point kind 9 closes in on; the
     * four-argument constructor takes the caster's position, the eight-argument one its arguments.
     */
    private int originX;
    private int originY;
    /**
     * Kind 16 places record number wave across the screen in steps of screenWidth / waveSize, so
     * waveSize must be nonzero whenever that kind is built; the four-argument constructor leaves
     * both at 0.
     */
    private int wave;
    private int waveSize;
    /**
     * In createEffect, mode 1 halves speeds above 2. In update, mode 0 runs the player-side hit
     * test over fighters from index 1, and any other mode tests every fighter and stops at the
     * first hit.
     */
    private byte mode;
    /**
     * Caster direction captured by buildEffects; it is the direction code passed to createEffect
     * and the facing given to fighters that are hit.
     */
    private byte facing;
    /**
     * Row of the Game effect table that all lookups use, copied from the caster's effectType.
     */
    private byte type;
    /**
     * Caster duration at build time, handed to fighters hit in mode 0.
     */
    private byte savedState;
    /**
     * Column 21 of the effect table; in mode 0 a hit fighter takes it only if its own shieldTime
     * is not positive.
     */
    private byte shieldTime;

    /**
     * Builds the effects around the caster's current position; wave and waveSize stay 0.
     */
    public EffectManager(byte mode, Fighter caster, int extra1, int extra2) {
        this.mode = mode;
        this.caster = caster;
        this.finished = false;
        this.type = caster.effectType;
        this.originX = caster.posX;
        this.originY = caster.posY;
        // Must come after the assignments above: buildEffects and setupSprite read type, origin
        // and caster, and the records are built right here.
        this.buildEffects();
    }

    /**
     * Builds the effects around a given origin; wave and waveSize only matter for records of kind
     * 16.
     */
    public EffectManager(byte mode, Fighter caster, int originX, int originY, int extra1, int extra2, int wave, int waveSize) {
        this.mode = mode;
        this.caster = caster;
        this.finished = false;
        this.type = caster.effectType;
        this.originX = originX;
        this.originY = originY;
        this.wave = wave;
        this.waveSize = waveSize;
        this.buildEffects();
    }

    /**
     * Gives a record a new sprite from the ex1 sheet and copies per-type settings from effect
     * table columns: 13 and 11 pick the sprite kind, 10 the animation and 19 the layer. Columns 20
     * and 21 set destroyOnHit and shieldTime on the manager itself, so each call rewrites them,
     * with the same values since type does not change.
     */
    private void setupSprite(Attributes effect) {
        effect.sprite = new Sprite("/ex1.png", "/ex1.crd", true);
        int spriteIndex = Game.effectValue(this.type, 13);
        // Types at or past the table length skip the table and use the type number itself as the
        // sprite kind.
        if (this.type < Game.effectTable.length) {
            if (Game.effectValue(this.type, 11) == 4) {
                // With column 11 equal to 4 the sprite kind is offset by the caster's direction:
                // direction 1 uses spriteIndex, direction 4 uses spriteIndex + 3.
                effect.sprite.spriteKind = (byte) (this.caster.direction - 1 + spriteIndex);
            } else {
                effect.sprite.spriteKind = (byte) spriteIndex;
            }
        } else {
            effect.sprite.spriteKind = this.type;
        }
        if (Game.effectValue(this.type, 20) == 0) {
            this.destroyOnHit = true;
        } else {
            this.destroyOnHit = false;
        }
        this.shieldTime = (byte) Game.effectValue(this.type, 21);
        effect.sprite.animId = (byte) Game.effectValue(this.type, 10);
        byte layer;
        // Only a value of 1 is copied; any other value leaves the record's layer unchanged.
        if ((layer = (byte) Game.effectValue(this.type, 19)) == 1) {
            effect.layer = layer;
        }
    }

    /**
     * Builds a record that rises 2 pixels per update from the caster's position, with x shifted by
     * a random amount between -10 and 10, lasting 20 updates.
     */
    private Attributes createBaseEffect(int extra) {
        Attributes effect = new Attributes();
        this.setupSprite(effect);
        effect.x = this.caster.posX + Game.randomRange(-10, 10);
        effect.y = this.caster.posY;
        effect.velX = 0;
        effect.velY = -2;
        effect.slowdown = 0;
        effect.lifetime = 20;
        return effect;
    }

    /**
     * Builds one record for the given movement kind. angle is only used as the direction code for
     * createProjectile, and kinds 0, 8, 9 and 10 also start shifted 20 pixels by the caster's
     * direction. After the kind-specific setup, mode 1 halves larger speeds and the kind is stored
     * for update and draw to switch on.
     */
    private Attributes createEffect(int angle, int extra, int offsetY, int kind) {
        Attributes effect = new Attributes();
        int dx = 0;
        int dy = 0;
        // createProjectile subtracts its offsets, so direction 1 moves the start 20 pixels toward
        // smaller y, 2 toward larger y, 3 toward smaller x and 4 toward larger x; any other
        // direction adds nothing.
        switch (this.caster.direction) {
            case 1:
                dy = 20;
                break;
            case 2:
                dy = -20;
                break;
            case 3:
                dx = 20;
                break;
            case 4:
                dx = -20;
        }
        switch (kind) {
            case 0:
            case 8:
            case 9:
            case 10:
                // Type 1 fires at speed 6 with constant velocity; every other type fires at speed
                // 1 and accelerates through variant 1.
                if (this.type == 1) {
                    effect = this.createProjectile(angle, dx, offsetY + dy, 6, 0);
                } else {
                    effect = this.createProjectile(angle, dx, offsetY + dy, 1, 1);
                }
                break;
            case 1:
                effect = new Attributes();
                // Kind 1 starts on the caster with no velocity; update then places it on a circle
                // around the origin on every call.
                effect.x = this.caster.posX;
                effect.y = this.caster.posY;
                effect.velX = 0;
                effect.velY = 0;
                effect.lifetime = 50;
                this.setupSprite(effect);
                break;
            case 2:
                effect = new Attributes();
                // x is random from half a screen left of the base point to a full screen right of
                // it, where the base point is the caster position minus its offset.
                effect.x = this.caster.posX - this.caster.offsetX + Game.randomRange(-(GameConfig.screenWidth / 2), GameConfig.screenWidth);
                effect.y = this.caster.posY - this.caster.offsetY;
                // Both speeds are positive, so these records fall down and to the right.
                effect.velY = (byte) Game.randomRange(10, 20);
                effect.velX = (byte) Game.randomRange(1, 12);
                // Lifetime is capped near the frames needed to fall the screen height: with
                // screenHeight 320 and velY 16, it is at most 20. velY is at least 10, so
                // the division never hits zero.
                effect.lifetime = Game.randomRange(1, GameConfig.screenHeight / effect.velY);
                this.setupSprite(effect);
                break;
            case 3:
            case 7:
                effect = new Attributes();
                // Kinds 3 and 7 sit at the origin, shifted by the caster's spawnOffsetX and by its
                // height plus offsetY, with no velocity set here.
                effect.x = this.originX + this.caster.spawnOffsetX;
                effect.y = this.originY + offsetY + this.caster.height;
                effect.lifetime = 70;
                this.setupSprite(effect);
                break;
            case 4:
                effect = new Attributes();
                // Starts 20 pixels above the bottom edge of the screen at a random x across its
                // width and rises 1 pixel per update.
                effect.x = this.caster.posX - this.caster.offsetX + Game.randomRange(0, GameConfig.screenWidth);
                effect.y = this.caster.posY - this.caster.offsetY + GameConfig.screenHeight - 20;
                effect.velY = -1;
                effect.velX = 0;
                effect.lifetime = Game.randomRange(20, 35);
                // speedChange -2 with speedChangePeriod 5 makes update grow both speeds by 2 in
                // magnitude on frames where the lifetime divides by the period, so the rise speeds
                // up.
                effect.speedChange = -2;
                effect.speedChangePeriod = 5;
                this.setupSprite(effect);
                break;
            case 5:
            case 6:
                // Kinds 5 and 6 share the rising base record; update moves kind 5 by velY only,
                // while kind 6 has no movement case and stays put.
                effect = this.createBaseEffect(2);
                break;
            case 16:
                effect = new Attributes();
                // Each wave is placed further across and higher: with screenWidth 240, waveSize 4
                // and wave 2, x is 2 × 60 - 30 = 90 pixels right of the base and y is 20 pixels
                // higher, give or take 15.
                effect.x = this.caster.posX - this.caster.offsetX + this.wave * (GameConfig.screenWidth / this.waveSize) - 30;
                effect.y = this.caster.posY - this.caster.offsetY - this.wave * 10 + Game.randomRange(-15, 15);
                effect.velY = (byte) Game.randomRange(15, 17);
                effect.velX = (byte) Game.randomRange(2, 4);
                effect.lifetime = Game.randomRange(20, 30);
                // zigzagStep counts zigzag steps and zigzagPeriod is their period in update;
                // zigzagPeriod must stay nonzero.
                effect.zigzagStep = 0;
                effect.zigzagPeriod = 10;
                this.setupSprite(effect);
                break;
            case 18:
                // Fast shot with slowdown: angle 4 gives velX 20, which update then lowers by 3 on
                // slowdown frames until it reaches 0.
                effect = this.createProjectile(angle, 0, offsetY, 10, 2);
                break;
            case 19:
                effect = new Attributes();
                effect.x = this.caster.posX - this.caster.offsetX - 20;
                // With screenHeight 320, the random part runs from 0 to 256 and 106 is subtracted,
                // so y ends between 106 above and 150 below the base. x starts 20 pixels left and
                // moves 30 right per update.
                effect.y = this.caster.posY - this.caster.offsetY + Game.randomRange(0, GameConfig.screenHeight - GameConfig.screenHeight / 5) - GameConfig.screenHeight / 3;
                effect.velY = (byte) Game.randomRange(10, 30);
                effect.velX = 30;
                effect.lifetime = Game.randomRange(20, 35);
                this.setupSprite(effect);
                break;
            case 20:
                effect = new Attributes();
                effect.x = this.caster.posX;
                effect.y = this.caster.posY - 20;
                // Kind 20 scatters from 20 pixels above the caster with random speeds between -15
                // and 15 on each axis.
                effect.velX = (byte) Game.randomRange(-15, 15);
                effect.velY = (byte) Game.randomRange(-15, 15);
                // Keep both velocity components at least 4 away from zero
                if (effect.velX < 0 && effect.velX > -4) {
                    effect.velX = -4;
                } else if (effect.velX >= 0 && effect.velX < 4) {
                    effect.velX = 4;
                }
                if (effect.velY < 0 && effect.velY > -4) {
                    effect.velY = -4;
                } else if (effect.velY >= 0 && effect.velY < 4) {
                    effect.velY = 4;
                }
                effect.lifetime = Game.randomRange(10, 30);
                this.setupSprite(effect);
                break;
            default:
                // Every other kind, including 11, 13, 14 and 17, starts as a slow accelerating
                // shot; update gives those four kinds their own position rules.
                effect = this.createProjectile(angle, 0, offsetY, 1, 1);
        }
        // Integer division truncates toward zero, so -5 becomes -2 and 3 becomes 1; speeds of
        // magnitude 2 or less stay as they are.
        if (this.mode == 1) {
            if (Math.abs(effect.velX) > 2) {
                effect.velX /= 2;
            }
            if (Math.abs(effect.velY) > 2) {
                effect.velY /= 2;
            }
        }
        effect.kind = (byte) kind;
        return effect;
    }

    /**
     * Turns direction code 1 to 16 into a velocity about 2 × speed long: codes 1 to 4 are the axes
     * at 2 × speed, 5 to 8 the diagonals at 7/5 × speed per axis, and 9 to 16 the steeper or
     * flatter diagonals at 4/5 and 9/5. Any other code leaves the record without velocity. variant
     * 1 adds acceleration and variant 2 slowdown.
     */
    private Attributes createProjectile(int angle, int offsetX, int offsetY, int speed, int variant) {
        int velY = 0;
        int velX = 0;
        Attributes effect = new Attributes();
        switch (angle) {
            case 1:
                velX = 0;
                // Unary minus binds before the shift, so this is -(speed × 2): speed 6 gives -12.
                velY = -speed << 1;
                break;
            case 2:
                velX = 0;
                velY = speed << 1;
                break;
            case 3:
                velX = -speed << 1;
                velY = 0;
                break;
            case 4:
                velX = speed << 1;
                velY = 0;
                break;
            case 5:
                // Integer division truncates toward zero: speed 6 gives -42 / 5 = -8 on each axis.
                velX = -speed * 7 / 5;
                velY = -speed * 7 / 5;
                break;
            case 6:
                velX = speed * 7 / 5;
                velY = -speed * 7 / 5;
                break;
            case 7:
                velX = -speed * 7 / 5;
                velY = speed * 7 / 5;
                break;
            case 8:
                velX = speed * 7 / 5;
                velY = speed * 7 / 5;
                break;
            case 9:
                velX = -speed * 4 / 5;
                velY = speed * 9 / 5;
                break;
            case 10:
                velX = -speed * 9 / 5;
                velY = -speed * 4 / 5;
                break;
            case 11:
                velX = speed * 4 / 5;
                velY = -speed * 9 / 5;
                break;
            case 12:
                velX = speed * 9 / 5;
                velY = speed * 4 / 5;
                break;
            case 13:
                velX = -speed * 9 / 5;
                velY = speed * 4 / 5;
                break;
            case 14:
                velX = -speed * 4 / 5;
                velY = -speed * 9 / 5;
                break;
            case 15:
                velX = speed * 9 / 5;
                velY = -speed * 4 / 5;
                break;
            case 16:
                velX = speed * 4 / 5;
                velY = speed * 9 / 5;
        }
        // Offsets are subtracted from the caster's position, so positive offsets move the start
        // toward smaller x and y.
        effect.x = this.caster.posX - offsetX;
        effect.y = this.caster.posY - offsetY;
        effect.velX = (byte) velX;
        effect.velY = (byte) velY;
        effect.lifetime = 25;
        switch (variant) {
            case 1:
                effect.speedChange = -2;
                effect.speedChangePeriod = 5;
                break;
            case 2:
                // slowdown 3 with slowdownPeriod 5 makes update slow both speeds by 3 toward zero
                // on frames where the lifetime divides by slowdownPeriod.
                effect.slowdown = 3;
                effect.slowdownPeriod = 5;
        }
        this.setupSprite(effect);
        return effect;
    }

    /**
     * Fills effects for the current type, then restores the caster's direction and captures its
     * duration. The switch stores directions 1 to 4 back unchanged, and any other value passes
     * through as well.
     */
    private void buildEffects() {
        byte savedDirection;
        switch (savedDirection = this.caster.direction) {
            case 1:
                this.caster.direction = 1;
                break;
            case 2:
                this.caster.direction = 2;
                break;
            case 3:
                this.caster.direction = 3;
                break;
            case 4:
                this.caster.direction = 4;
        }
        this.facing = this.caster.direction;
        int kindId = 0;
        // kindId comes from column 7 only for types inside the current player's spawnTable; types
        // at or past its length take the fixed list below, which gives every one of them a single
        // record.
        if (this.type < Game.players[Game.playerIndex].spawnTable.length) {
            kindId = Game.effectValue(this.type, 7);
        }
        if (this.type >= Game.players[Game.playerIndex].spawnTable.length) {
            this.effects = new Attributes[1];
            switch (this.type) {
                case 23:
                    this.effects[0] = this.createEffect(this.facing, 0, 0, 11);
                    // createEffect has already run setupSprite, so this replaces the animation it
                    // took from the table.
                    this.effects[0].sprite.animId = 9;
                    break;
                case 24:
                    this.effects[0] = this.createEffect(this.facing, 0, 0, 3);
                    this.effects[0].sprite.animId = 4;
                    break;
                case 25:
                    this.effects[0] = this.createEffect(this.facing, 0, -15, 3);
                    break;
                case 26:
                    this.effects[0] = this.createEffect(this.facing, 0, 0, 1);
                    break;
                case 27:
                    this.effects[0] = this.createEffect(this.facing, 0, 0, 11);
                    this.effects[0].sprite.animId = 4;
                    break;
                case 28:
                    this.effects[0] = this.createEffect(this.facing, 0, 0, 3);
                    this.effects[0].sprite.animId = 6;
                    // Forces layer 1, so draw paints this record only in the layer 1 pass.
                    this.effects[0].layer = 1;
                    break;
                case 29:
                    this.effects[0] = this.createEffect(this.facing, 0, -15, 7);
                    break;
                case 30:
                    this.effects[0] = this.createEffect(this.facing, 0, 0, 7);
                    break;
                case 32:
                case 33:
                    this.effects[0] = this.createEffect(this.facing, 0, 0, 11);
                    break;
                case 34:
                    this.effects[0] = this.createEffect(this.facing, 0, -15, 16);
                    break;
                case 35:
                    this.effects[0] = this.createEffect(this.facing, 0, -15, 7);
                    break;
                case 36:
                    this.effects[0] = this.createEffect(this.facing, 0, 0, 7);
                    break;
                case 39:
                    this.effects[0] = this.createEffect(this.facing, 0, 0, 7);
                    break;
                case 43:
                    this.effects[0] = this.createEffect(this.facing, 0, 0, 7);
                    break;
                default:
                    this.effects[0] = this.createEffect(this.facing, 0, -15, 7);
            }
        } else {
            // Types inside the table mostly use kindId and differ only in count and vertical
            // offset; types 11 and 14 force kinds 19 and 20.
            switch (this.type) {
                case 0:
                case 1:
                case 3:
                case 7:
                    this.effects = new Attributes[1];
                    this.effects[0] = this.createEffect(this.facing, 0, 20, kindId);
                    break;
                case 2:
                    // Two records of the table's kind whose positions are then replaced by points
                    // on a ring around the origin; angleIndex and radius are the values spiral
                    // kinds 13 and 14 advance in update.
                    this.effects = new Attributes[2];
                    this.effects[0] = this.createEffect(this.facing, 0, 20, kindId);
                    this.effects[1] = this.createEffect(this.facing, 0, 20, kindId);
                    // The two records start at table indexes 0 and 11 (0 and 165 degrees) with
                    // radius × 10 / 2 = 20 pixels. The first therefore starts at originX + 20,
                    // originY - 20.
                    this.effects[0].angleIndex = 0;
                    this.effects[1].angleIndex = 11;
                    this.effects[0].radius = 4;
                    this.effects[1].radius = 4;
                    this.effects[0].x = this.originX + ((this.effects[0].radius * 10) * cosTable[this.effects[0].angleIndex] / 2000);
                    this.effects[0].y = this.originY - 20 + ((this.effects[0].radius * 10) * sinTable[this.effects[0].angleIndex] / 2000);
                    this.effects[1].x = this.originX + ((this.effects[1].radius * 10) * cosTable[this.effects[1].angleIndex] / 2000);
                    this.effects[1].y = this.originY - 20 + ((this.effects[1].radius * 10) * sinTable[this.effects[1].angleIndex] / 2000);
                    break;
                case 4:
                    this.effects = new Attributes[1];
                    this.effects[0] = this.createEffect(this.facing, 0, -30, kindId);
                    break;
                case 5:
                case 8:
                    this.effects = new Attributes[1];
                    this.effects[0] = this.createEffect(this.facing, 0, 0, kindId);
                    break;
                case 6:
                    this.effects = new Attributes[1];
                    this.effects[0] = this.createEffect(this.facing, 0, 20, kindId);
                    break;
                case 9:
                    this.effects = new Attributes[1];
                    this.effects[0] = this.createEffect(this.facing, 0, 20, kindId);
                    // Lifetime is column 3 times 4, e.g. 15 gives 60 updates, and the current
                    // player's shotCooldown is set to the same number.
                    this.effects[0].lifetime = Game.effectValue(this.type, 3) << 2;
                    Game.players[Game.playerIndex].shotCooldown = this.effects[0].lifetime;
                    break;
                case 11:
                    this.effects = new Attributes[1];
                    this.effects[0] = this.createEffect(this.facing, 0, 20, 19);
                    break;
                case 14:
                    this.effects = new Attributes[1];
                    this.effects[0] = this.createEffect(this.facing, 0, 20, 20);
                    break;
                default:
                    this.effects = new Attributes[1];
                    this.effects[0] = this.createEffect(this.facing, 0, 0, kindId);
            }
        }
        // Only the first record gets startLifetime; type 2's second record is left without it
        // here.
        if (this.effects != null) {
            // startLifetime keeps the starting lifetime; draw uses it to hide a kind-20 record for
            // its first frames.
            this.effects[0].startLifetime = this.effects[0].lifetime;
        }
        this.caster.direction = savedDirection;
        this.savedState = this.caster.duration;
    }

    /**
     * Advances every record once per call. A record is moved by its kind, has its speed adjusted,
     * loses one lifetime and is then tested against fighters; a record that reaches lifetime 1
     * runs its finishing action. Records at or below 0 count as done.
     */
    public final void update() {
        if (this.finished) {
            return;
        }
        // Counts spent records during this call only, so the finish check below needs every record
        // to be spent in the same call.
        int doneCount = 0;
        if (this.effects == null) {
            return;
        }
        if (this.effects.length <= 0) {
            return;
        }
        for (int idx = 0; idx < this.effects.length; ++idx) {
            // Null records and records whose sprite has no hitboxes are neither moved nor counted
            // as done.
            if (this.effects[idx] == null || this.effects[idx].sprite.hitboxes == null) continue;
            if (this.effects[idx].lifetime > 0) {
                int absX;
                int absY;
                Attributes effect = this.effects[idx];
                // Kinds without a case here, such as 3 and 6, keep their position and only age.
                switch (effect.kind) {
                    case 0:
                    case 2:
                    case 18:
                    case 19:
                    case 20:
                        effect.x += effect.velX;
                        effect.y += effect.velY;
                        break;
                    case 1:
                        // Circles the origin at radius pixels, stepping one table index (15
                        // degrees) backward per frame and wrapping from 0 to 23.
                        effect.x = this.originX + effect.radius * cosTable[effect.angleIndex % 24] / 1000;
                        effect.y = this.originY + effect.radius * sinTable[effect.angleIndex % 24] / 1000;
                        effect.angleIndex--;
                        if (effect.angleIndex < 0) {
                            effect.angleIndex = 23;
                        }
                        break;
                    case 4:
                    case 5:
                        effect.y += effect.velY;
                        break;
                    case 7:
                        // At the sprite's last frame the lifetime drops to 2: the decrement below
                        // makes it 1 in this call, and the next call spends it.
                        if (effect.sprite.frame >= effect.sprite.frameCount - 1) {
                            effect.lifetime = 2;
                        }
                        // Type 4 restores energy while its sprite shows frame 5: the caster gains
                        // energyRegen × 10, or column 3 of the table when its side is 0, capped at
                        // maxEnergy.
                        if (this.type != 4 || effect.sprite.frame != 5) break;
                        int regen = this.caster.energyRegen * 10;
                        if (this.caster.side == 0) {
                            regen = Game.effectValue(this.type, 3);
                        }
                        this.caster.energy += regen;
                        Game.applyDamage(this.caster, regen);
                        if (this.caster.energy <= this.caster.maxEnergy) break;
                        this.caster.energy = this.caster.maxEnergy;
                        break;
                    case 8:
                        effect.x += effect.velX;
                        effect.y += effect.velY;
                        // Moves by velocity, then pulls 6 pixels toward the current player's
                        // position plus the camera on each axis; when level on an axis it moves 6
                        // toward the smaller value.
                        if (effect.x < Game.players[Game.playerIndex].posX + Game.cameraX) {
                            effect.x += 6;
                        } else {
                            effect.x -= 6;
                        }
                        if (effect.y < Game.players[Game.playerIndex].posY + Game.cameraY) {
                            effect.y += 6;
                            break;
                        }
                        effect.y -= 6;
                        break;
                    case 9:
                        // Closes in on the origin by the speed magnitudes; an axis with speed 0
                        // borrows the other, e.g. velX 0 and velY -4 step 4 on both axes. An axis
                        // already level with the origin does not move.
                        absX = Math.abs(effect.velX);
                        absY = Math.abs(effect.velY);
                        if (absX == 0) {
                            absX = absY;
                        }
                        if (absY == 0) {
                            absY = absX;
                        }
                        if (effect.x < this.originX) {
                            effect.x += absX;
                        }
                        if (effect.x > this.originX) {
                            effect.x -= absX;
                        }
                        if (effect.y < this.originY) {
                            effect.y += absY;
                        }
                        if (effect.y <= this.originY) break;
                        effect.y -= absY;
                        break;
                    case 10:
                        // Moves by velocity plus a random shift between -5 and 5 on each axis.
                        effect.x += effect.velX + Game.randomRange(-5, 5);
                        effect.y += effect.velY + Game.randomRange(-5, 5);
                        break;
                    case 11:
                        // Follows the caster at posY + height - 20 and ends once the caster has no
                        // energy left.
                        effect.x = this.caster.posX;
                        effect.y = this.caster.posY + this.caster.height - 20;
                        if (this.caster.energy > 0) break;
                        effect.lifetime = 0;
                        break;
                    case 13:
                        // This spirals outward: the distance, radius × 10 / 2 pixels, grows by 5
                        // pixels a frame while the index steps backward. This case indexes without
                        // % 24, so angleIndex must stay in 0..23, as the wrap below keeps it.
                        effect.x = this.originX + (effect.radius * 10) * cosTable[effect.angleIndex] / 2000;
                        effect.y = this.originY - 20 + ((effect.radius * 10) * sinTable[effect.angleIndex] / 2000);
                        effect.angleIndex--;
                        if (effect.angleIndex < 0) {
                            effect.angleIndex = 23;
                        }
                        ++effect.radius;
                        break;
                    case 14:
                        // Same spiral growth, turning the other way; % 24 keeps the ever-growing
                        // angleIndex inside the tables.
                        effect.x = this.originX + (effect.radius * 10) * cosTable[effect.angleIndex % 24] / 2000;
                        effect.y = this.originY + (effect.radius * 10) * sinTable[effect.angleIndex % 24] / 2000;
                        ++effect.angleIndex;
                        ++effect.radius;
                        break;
                    case 16: {
                        // On even frames, the first half of each period adds a second velX
                        // step and the second half cancels the usual one, so x advances in bursts.
                        // y rises one pixel on phases 0, 1, 5 and 6. zigzagStep only advances on
                        // even frames, so with zigzagPeriod 10 a cycle takes 20 frames.
                        int phase = effect.zigzagStep % effect.zigzagPeriod;
                        if (Game.frameCounter % 2 == 0) {
                            if (phase < effect.zigzagPeriod / 2) {
                                effect.x += effect.velX;
                                if (phase < 2) {
                                    effect.y--;
                                }
                            } else {
                                effect.x -= effect.velX;
                                if (phase < 7) {
                                    effect.y--;
                                }
                            }
                            effect.zigzagStep++;
                        }
                        effect.x += effect.velX;
                        effect.y += effect.velY;
                        break;
                    }
                    case 17:
                        // Holds a fixed point on a circle around the origin, since neither radius
                        // nor angleIndex changes here, and ends at the sprite's last frame like
                        // kind 7.
                        effect.x = this.originX + (effect.radius * 10) * cosTable[effect.angleIndex % 24] / 2000;
                        effect.y = this.originY + (effect.radius * 10) * sinTable[effect.angleIndex % 24] / 2000;
                        if (effect.sprite.frame < effect.sprite.frameCount - 1) break;
                        effect.lifetime = 2;
                }
                // Speeds change on frames where the lifetime divides by speedChangePeriod, which
                // counts down to 1, after which this happens every frame. A negative speedChange
                // makes the speeds grow, e.g. 3 becomes 5 with speedChange -2.
                if (effect.speedChangePeriod > 0) {
                    if (effect.lifetime % effect.speedChangePeriod == 0) {
                        if (effect.velX > 0) {
                            effect.velX -= effect.speedChange;
                        }
                        if (effect.velX < 0) {
                            effect.velX += effect.speedChange;
                        }
                        if (effect.velY > 0) {
                            effect.velY -= effect.speedChange;
                        }
                        if (effect.velY < 0) {
                            effect.velY += effect.speedChange;
                        }
                    }
                    if (effect.speedChangePeriod > 1) {
                        effect.speedChangePeriod--;
                    }
                }
                // Speeds move toward zero by slowdown and stop at zero. slowdownPeriod counts down
                // to 1 like speedChangePeriod.
                if (effect.slowdownPeriod > 0) {
                    if (effect.lifetime % effect.slowdownPeriod == 0) {
                        if (effect.velX > 0) {
                            effect.velX -= effect.slowdown;
                            if (effect.velX < 0) {
                                effect.velX = 0;
                            }
                        }
                        if (effect.velX < 0) {
                            effect.velX += effect.slowdown;
                            if (effect.velX > 0) {
                                effect.velX = 0;
                            }
                        }
                        if (effect.velY > 0) {
                            effect.velY -= effect.slowdown;
                            if (effect.velY < 0) {
                                effect.velY = 0;
                            }
                        }
                        if (effect.velY < 0) {
                            effect.velY += effect.slowdown;
                            if (effect.velY > 0) {
                                effect.velY = 0;
                            }
                        }
                    }
                    if (effect.slowdownPeriod > 1) {
                        effect.slowdownPeriod--;
                    }
                }
                // Lifetime is spent after movement and before the hit test, so a record that
                // entered with lifetime 1 still tests for hits at 0.
                this.effects[idx].lifetime--;
                // Any nonzero mode: a fighter is a target when it is on side 0 or is of kind 3,
                // has hitboxes, overlaps the attack box and is not invulnerable, and the record's
                // hitbox is enabled. Only the first such fighter is hit per call.
                if (this.mode != 0) {
                    for (int j = 0; j < Game.fighters.size(); ++j) {
                        Fighter other;
                        if (((other = (Fighter) Game.fighters.elementAt(j)).side != 0) && other.kind != 3 || other.hitboxes == null || !Game.boxesOverlap(this.effects[idx].x + Game.cameraX + this.effects[idx].sprite.hitboxes.attackBox.x, this.effects[idx].y + Game.cameraY + this.effects[idx].sprite.hitboxes.attackBox.y, this.effects[idx].sprite.hitboxes.attackBox.w, this.effects[idx].sprite.hitboxes.attackBox.h, other.posX + Game.cameraX + other.hitboxes.hurtBox.x, other.posY + Game.cameraY + other.hitboxes.hurtBox.y, other.hitboxes.hurtBox.w, other.hitboxes.hurtBox.h) || !this.effects[idx].sprite.hitboxes.hitEnabled || other.isInvulnerable()) continue;
                        if (this.destroyOnHit) {
                            this.effects[idx].lifetime = 0;
                        }
                        byte animId;
                        // Column 22 picks the reaction: a negative value keeps the fighter's
                        // animation, 0 plays animation 39 and any other value plays that
                        // animation.
                        if ((animId = (byte) Game.effectValue(this.type, 22)) >= 0) {
                            if (animId == 0) {
                                other.setAnimation((byte) 39);
                            } else {
                                other.setAnimation(animId);
                            }
                        }
                        other.facing = this.facing;
                        other.launched = true;
                        // The hit fighter keeps its previous duration, gets 20 unless
                        // fixedDuration is set, and is put into state 4 from its first frame.
                        other.prevDuration = other.duration;
                        if (!other.fixedDuration) {
                            other.duration = 20;
                        }
                        other.state = 4;
                        other.frame = 0;
                        other.phase = 0;
                        other.projectileSeed = this.caster.seed;
                        other.facing = this.caster.direction;
                        // Energy is clamped at 0 before applyDamage and finishHit run; the break
                        // then ends the search for this record.
                        int damage = Game.calcDamage(this.caster, other, this.type);
                        if ((other.energy -= damage) < 0) {
                            other.energy = 0;
                        }
                        Game.applyDamage(other, damage);
                        Game.finishHit();
                        break;
                    }
                } else {
                    // Mode 0 skips fighter 0 and only hits while gameState is 11. Unlike the other
                    // mode it does not stop at the first hit, so one record can hit several
                    // fighters in the same call.
                    for (int j = 1; j < Game.fighters.size(); ++j) {
                        Fighter other;
                        int attackX;
                        int attackY;
                        if (Game.isHittable(other = (Fighter) Game.fighters.elementAt(j)) && other.hitboxes != null && Game.gameState == 11) {
                            attackX = this.effects[idx].x + Game.cameraX + this.effects[idx].sprite.hitboxes.attackBox.x;
                            attackY = this.effects[idx].y + Game.cameraY + this.effects[idx].sprite.hitboxes.attackBox.y;
                            short attackW = this.effects[idx].sprite.hitboxes.attackBox.w;
                            short attackH = this.effects[idx].sprite.hitboxes.attackBox.h;
                            int hurtX = other.posX + Game.cameraX + other.hitboxes.hurtBox.x;
                            int hurtY = other.posY + Game.cameraY + other.hitboxes.hurtBox.y;
                            short hurtW = other.hitboxes.hurtBox.w;
                            short hurtH = other.hitboxes.hurtBox.h;
                            // A hit needs a kind 1 target, a record that is not kind 2 and not
                            // alive, an enabled attack hitbox, a target that is not invulnerable
                            // and overlapping boxes.
                            if (other.kind == 1 && this.effects[idx].kind != 2 && this.effects[idx].sprite.hitboxes.hitEnabled && !other.isInvulnerable() && Game.boxesOverlap(attackX, attackY, attackW, attackH, hurtX, hurtY, hurtW, hurtH) && !this.effects[idx].alive) {
                                // Rage grows by 6 per hit, capped at 100: 97 becomes 100.
                                other.rage += 6;
                                if (other.rage > 100) {
                                    other.rage = 100;
                                }
                                if (other.kind == 1) {
                                    int status;
                                    // Column 4 values 1 to 7 apply that status with 10, and column
                                    // 5 values 1 to 3 apply that buff; other values are ignored.
                                    if ((status = Game.effectValue(this.type, 4)) >= 1 && status <= 7) {
                                        other.applyStatus(status, 10);
                                    }
                                    if ((status = Game.effectValue(this.type, 5)) >= 1 && status <= 3) {
                                        other.applyBuff(status);
                                    }
                                    byte animId;
                                    if ((animId = (byte) Game.effectValue(this.type, 22)) >= 0) {
                                        if (animId == 0) {
                                            other.setAnimation((byte) 39);
                                        } else {
                                            other.setAnimation(animId);
                                        }
                                    }
                                    if (other.shieldTime <= 0) {
                                        other.shieldTime = this.shieldTime;
                                    }
                                    other.facing = this.facing;
                                    other.launched = true;
                                    other.prevDuration = other.duration;
                                    other.savedState = this.savedState;
                                    other.sourceType = this.caster.effectType;
                                    if (!other.fixedDuration) {
                                        other.duration = 20;
                                    }
                                    other.state = 4;
                                    other.frame = 0;
                                    other.phase = 0;
                                    other.projectileSeed = this.caster.seed;
                                    // Damage is computed with the current player as attacker, not
                                    // the caster; energy is only reduced when the damage is
                                    // positive and the caster still has energy.
                                    int damage = Game.calcDamage(Game.players[Game.playerIndex], other, this.type);
                                    Game.applyDamage(other, damage);
                                    if (damage > 0 && this.caster.energy > 0) {
                                        other.energy -= damage;
                                        other.refresh();
                                    }
                                } else {
                                    GameSession.instance.pendingHit = true;
                                    GameSession.instance.hitX = other.posX;
                                    GameSession.instance.hitY = other.posY;
                                }
                                // Setting lifetime to 0 does not stop this loop, so other fighters
                                // overlapping in the same call are still hit.
                                if (this.destroyOnHit) {
                                    this.effects[idx].lifetime = 0;
                                }
                                // A hit fighter with no energy, height 0 and a nonzero side is
                                // reported to the session as a kill.
                                if (other.energy <= 0 && other.height == 0 && other.side != 0) {
                                    GameSession.instance.onKill(other, other.side);
                                }
                            }
                        }
                    }
                }
                // Only a record that reached exactly 1 this call runs a finishing action; one set
                // to 0 by a hit skips it. Kind 2 is the only kind with one.
                if (this.effects[idx].lifetime != 1) continue;
                Attributes finishing = this.effects[idx];
                switch (finishing.kind) {
                    case 2: {
                        this.caster.startAnimation(36, finishing.x, finishing.y, 0, 1, 1, 1);
                        Game.playSound(2, 4);
                        // The extra effect is spawned when a roll between 0 and 100 is at most 60.
                        if (Game.randomRange(0, 100) <= 60) {
                            Game.spawnEffect(66, 26, finishing.x, finishing.y, 0, 0, 70, 0);
                        }
                    }
                }
            } else {
                // Spent records add to doneCount and skip all movement and hit tests.
                ++doneCount;
            }
            // Reached only once every record has been counted as done. It marks the manager
            // finished and releases the sprite of each record.
            if (doneCount < this.effects.length) continue;
            this.finished = true;
            for (int done = 0; done < this.effects.length; ++done) {
                Attributes d;
                (d = this.effects[done]).lifetime = 0;
                // The sprite is released before the reference is dropped and the slot set to null.
                d.sprite.release();
                d.sprite = null;
                this.effects[done] = null;
            }
        }
    }

    /**
     * Paints the live records whose layer matches, offset by offsetX and offsetY. Each visited
     * record's sprite is advanced here, so the frame that update checks for kinds 7 and 17 moves
     * on with draw calls.
     */
    public final void draw(Graphics graphics, int offsetX, int offsetY, int layer) {
        if (this.effects == null) {
            return;
        }
        if (this.finished) {
            return;
        }
        for (int idx = 0; idx < this.effects.length; ++idx) {
            // Records are drawn only when their layer is the one being drawn; the loop stops at
            // the first record on another layer.
            if (layer != this.effects[idx].layer) {
                return;
            }
            if (this.effects[idx] == null || this.effects[idx].sprite == null || this.effects[idx].lifetime <= 0) continue;
            // Advancing comes before the visibility test, so off-screen records keep animating.
            this.effects[idx].sprite.advance();
            if (this.effects[idx].kind == 20) {
                // The sprite stays hidden for the first three frames: with startLifetime 20, it
                // appears once the lifetime drops to 16.
                if (this.effects[idx].lifetime < this.effects[idx].startLifetime - 3 && Game.isVisible(this.effects[idx].x, this.effects[idx].y)) {
                    this.effects[idx].sprite.draw(graphics, this.effects[idx].x + offsetX, this.effects[idx].y + offsetY);
                }
                // The ring is centred 6 pixels right of and 6 pixels above the caster's position
                // plus the camera offset, and is drawn on every call for every live kind-20
                // record, even while its sprite is hidden.
                int cx = this.caster.posX + Game.cameraX + 6;
                int cy = this.caster.posY + Game.cameraY - 6;
                int color = 16774656;
                int pulse;
                // Expanding ring around the caster, restarting every 20 frames
                int diameter = (pulse = Game.frameCounter % 20 + 1) * 30;
                graphics.setColor(color);
                // No ring is drawn when GameConfig.variant is "08"; the colour is set either way.
                if (!GameConfig.variant.equals("08")) {
                    // pulse runs from 1 to 20, so the diameter goes from 30 to 600 pixels.
                    // Subtracting half the diameter keeps the ring centred on cx and cy.
                    graphics.drawArc(cx - (diameter >> 1), cy - (diameter >> 1), diameter, diameter, 0, 360);
                }
            } else if (Game.isVisible(this.effects[idx].x, this.effects[idx].y) && (this.effects[idx].kind != 11 || Game.playerIndex == 0)) {
                this.effects[idx].sprite.draw(graphics, this.effects[idx].x + offsetX, this.effects[idx].y + offsetY);
            }
        }
    }
}
