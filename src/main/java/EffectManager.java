import javax.microedition.lcdui.Graphics;

/**
 * Each effect is an Attributes record used as a moving object: hp and maxHp hold its x and y,
 * strength and agility its x and y velocity, attack the frames it has left, defense its starting
 * lifetime, and mana the movement kind that update and draw switch on.
 */
public final class EffectManager {
    // Cosine and sine lookup tables in 15-degree steps, scaled by 1000.
    private static short[] cosTable = {1000, 966, 866, 707, 500, 256, 0, -256, -500, -707, -866, -966, -1000, -966, -866, -707, -500, -256, 0, 256, 500, 707, 866, 966};
    /**
     * Both tables have 24 entries, so every index into them must stay in 0..23; update wraps the
     * index or takes it modulo 24 for this.
     */
    private static short[] sinTable = {0, 256, 500, 707, 866, 966, 1000, 966, 866, 707, 500, 256, 0, -256, -500, -707, -866, -966, -1000, -966, -866, -707, -500, -256};
    private Fighter caster;
    Attributes[] effects;
    boolean finished;
    private boolean destroyOnHit;
    private int originX;
    private int originY;
    private int wave;
    private int waveSize;
    private byte mode;
    private byte facing;
    private byte type;
    private byte savedState;
    private byte shieldTime;

    /**
     * Uses the caster's position as the origin. wave and waveSize stay 0, so this constructor
     * cannot place kind-16 effects.
     */
    public EffectManager(byte mode, Fighter caster, int extra1, int extra2) {
        this.mode = mode;
        this.caster = caster;
        this.finished = false;
        this.type = caster.effectType;
        this.originX = caster.posX;
        this.originY = caster.posY;
        this.buildEffects();
    }

    /**
     * Takes an explicit origin, plus the wave index and wave count used to spread kind-16 effects
     * across the screen.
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
     * Loads the effect sprite and reads this type's columns: 13 is the sprite kind, 20 chooses
     * destroyOnHit (zero destroys on the first hit), 21 the shield time given to targets, 10 the
     * animation and 19 the draw layer. When column 11 is 4, the caster's direction 1..4 selects
     * one of four consecutive kinds; for example, base 10 with direction 3 gives 12. Types past
     * effectTable use the type itself as the kind.
     */
    private void setupSprite(Attributes effect) {
        effect.owner = new Sprite("/ex1.png", "/ex1.crd", true);
        int spriteIndex = Game.effectValue(this.type, 13);
        if (this.type < Game.effectTable.length) {
            if (Game.effectValue(this.type, 11) == 4) {
                effect.owner.spriteKind = (byte) (this.caster.direction - 1 + spriteIndex);
            } else {
                effect.owner.spriteKind = (byte) spriteIndex;
            }
        } else {
            effect.owner.spriteKind = this.type;
        }
        // These manager-wide fields are rewritten on every call; all records share one type, so
        // every call sets the same values.
        if (Game.effectValue(this.type, 20) == 0) {
            this.destroyOnHit = true;
        } else {
            this.destroyOnHit = false;
        }
        this.shieldTime = (byte) Game.effectValue(this.type, 21);
        effect.owner.animId = (byte) Game.effectValue(this.type, 10);
        byte rank;
        // Only a value of 1 is copied; any other value leaves the record's rank unchanged.
        if ((rank = (byte) Game.effectValue(this.type, 19)) == 1) {
            effect.rank = rank;
        }
    }

    /**
     * Rises straight up at 2 pixels a frame from the caster, with up to 10 pixels of horizontal
     * scatter, for 20 frames.
     */
    private Attributes createBaseEffect(int extra) {
        Attributes effect = new Attributes();
        this.setupSprite(effect);
        effect.hp = this.caster.posX + Game.randomRange(-10, 10);
        effect.maxHp = this.caster.posY;
        effect.strength = 0;
        effect.agility = -2;
        effect.intellect = 0;
        effect.attack = 20;
        return effect;
    }

    /**
     * Creates one record of the given kind; angle picks the projectile direction and offsetY
     * shifts the start.
     */
    private Attributes createEffect(int angle, int extra, int offsetY, int kind) {
        Attributes effect = new Attributes();
        int dx = 0;
        int dy = 0;
        // The 20-pixel spawn offset only feeds the projectile kinds 0, 8, 9 and 10. With direction
        // 3, dx is 20, so the shot starts at posX - 20 and angle 3 sends it left, ahead of the
        // caster.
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
                if (this.type == 1) {
                    effect = this.createProjectile(angle, dx, offsetY + dy, 6, 0);
                } else {
                    effect = this.createProjectile(angle, dx, offsetY + dy, 1, 1);
                }
                break;
            case 1:
                effect = new Attributes();
                effect.hp = this.caster.posX;
                effect.maxHp = this.caster.posY;
                effect.strength = 0;
                effect.agility = 0;
                effect.attack = 50;
                this.setupSprite(effect);
                break;
            case 2:
                effect = new Attributes();
                effect.hp = this.caster.posX - this.caster.offsetX + Game.randomRange(-(GameConfig.screenWidth / 2), GameConfig.screenWidth);
                effect.maxHp = this.caster.posY - this.caster.offsetY;
                effect.agility = (byte) Game.randomRange(10, 20);
                effect.strength = (byte) Game.randomRange(1, 12);
                // Lifetime is capped near the frames needed to fall the screen height: with
                // screenHeight 320 and agility 16, it is at most 20. agility is at least 10, so
                // the division never hits zero.
                effect.attack = Game.randomRange(1, GameConfig.screenHeight / effect.agility);
                this.setupSprite(effect);
                break;
            case 3:
            case 7:
                effect = new Attributes();
                effect.hp = this.originX + this.caster.spawnOffsetX;
                effect.maxHp = this.originY + offsetY + this.caster.height;
                effect.attack = 70;
                this.setupSprite(effect);
                break;
            case 4:
                effect = new Attributes();
                effect.hp = this.caster.posX - this.caster.offsetX + Game.randomRange(0, GameConfig.screenWidth);
                effect.maxHp = this.caster.posY - this.caster.offsetY + GameConfig.screenHeight - 20;
                effect.agility = -1;
                effect.strength = 0;
                effect.attack = Game.randomRange(20, 35);
                // stamina -2 with dodge 5 makes update grow both speeds by 2 in magnitude on
                // frames where the lifetime divides by dodge, so the rise speeds up.
                effect.stamina = -2;
                effect.dodge = 5;
                this.setupSprite(effect);
                break;
            case 5:
            case 6:
                effect = this.createBaseEffect(2);
                break;
            case 16:
                effect = new Attributes();
                // Spreads waves across the screen. With screenWidth 240, waveSize 4 and wave 2, x
                // is 2 × 60 - 30 = 90 past the caster's screen x, and each wave starts 10 pixels
                // higher. waveSize must be nonzero, so this kind needs the constructor that sets
                // it.
                effect.hp = this.caster.posX - this.caster.offsetX + this.wave * (GameConfig.screenWidth / this.waveSize) - 30;
                effect.maxHp = this.caster.posY - this.caster.offsetY - this.wave * 10 + Game.randomRange(-15, 15);
                effect.agility = (byte) Game.randomRange(15, 17);
                effect.strength = (byte) Game.randomRange(2, 4);
                effect.attack = Game.randomRange(20, 30);
                // critRate counts zigzag steps and resistance is their period in update;
                // resistance must stay nonzero.
                effect.critRate = 0;
                effect.resistance = 10;
                this.setupSprite(effect);
                break;
            case 18:
                effect = this.createProjectile(angle, 0, offsetY, 10, 2);
                break;
            case 19:
                effect = new Attributes();
                effect.hp = this.caster.posX - this.caster.offsetX - 20;
                // With screenHeight 320 this spans 0..256 minus 106, so the start lies from about
                // 106 above to 150 below the caster.
                effect.maxHp = this.caster.posY - this.caster.offsetY + Game.randomRange(0, GameConfig.screenHeight - GameConfig.screenHeight / 5) - GameConfig.screenHeight / 3;
                effect.agility = (byte) Game.randomRange(10, 30);
                effect.strength = 30;
                effect.attack = Game.randomRange(20, 35);
                this.setupSprite(effect);
                break;
            case 20:
                effect = new Attributes();
                effect.hp = this.caster.posX;
                effect.maxHp = this.caster.posY - 20;
                effect.strength = (byte) Game.randomRange(-15, 15);
                effect.agility = (byte) Game.randomRange(-15, 15);
                // Keep both velocity components at least 4 away from zero
                if (effect.strength < 0 && effect.strength > -4) {
                    effect.strength = -4;
                } else if (effect.strength >= 0 && effect.strength < 4) {
                    effect.strength = 4;
                }
                if (effect.agility < 0 && effect.agility > -4) {
                    effect.agility = -4;
                } else if (effect.agility >= 0 && effect.agility < 4) {
                    effect.agility = 4;
                }
                effect.attack = Game.randomRange(10, 30);
                this.setupSprite(effect);
                break;
            default:
                effect = this.createProjectile(angle, 0, offsetY, 1, 1);
        }
        // Mode 1 halves any velocity component above 2 in magnitude. Division truncates toward
        // zero, so -7 becomes -3, while -2..2 stay as they are.
        if (this.mode == 1) {
            if (Math.abs(effect.strength) > 2) {
                effect.strength /= 2;
            }
            if (Math.abs(effect.agility) > 2) {
                effect.agility /= 2;
            }
        }
        // Stored so update and draw can pick the movement and drawing rules for this record.
        effect.mana = (byte) kind;
        return effect;
    }

    /**
     * All sixteen angles move about 2 × speed per frame. Diagonals use 7/5 per axis, and the other
     * eight use 4/5 and 9/5. For example, speed 5 gives 7 and 7, a length of about 9.9. Any other
     * angle leaves the velocity at 0.
     */
    private Attributes createProjectile(int angle, int offsetX, int offsetY, int speed, int variant) {
        int velY = 0;
        int velX = 0;
        Attributes effect = new Attributes();
        switch (angle) {
            case 1:
                velX = 0;
                // This parses as (-speed) << 1, that is, -2 × speed.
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
                // Integer division truncates toward zero, so speed 1 gives -1 and 1 on the
                // diagonals.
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
        // Offsets are subtracted, so a positive offsetX starts the effect left of the caster.
        effect.hp = this.caster.posX - offsetX;
        effect.maxHp = this.caster.posY - offsetY;
        // Velocities are stored as bytes, so 2 × speed must stay within -128..127.
        effect.strength = (byte) velX;
        effect.agility = (byte) velY;
        effect.attack = 25;
        switch (variant) {
            case 1:
                effect.stamina = -2;
                effect.dodge = 5;
                break;
            case 2:
                // intellect 3 with luck 5 makes update slow both speeds by 3 toward zero on frames
                // where the lifetime divides by luck.
                effect.intellect = 3;
                effect.luck = 5;
        }
        this.setupSprite(effect);
        return effect;
    }

    /**
     * Builds the records for this type. Types at or past the current player's spawnTable length
     * get one record whose kind is fixed per type. The rest take their kind from column 7.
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
        if (this.type < Game.players[Game.playerIndex].spawnTable.length) {
            kindId = Game.effectValue(this.type, 7);
        }
        if (this.type >= Game.players[Game.playerIndex].spawnTable.length) {
            this.effects = new Attributes[1];
            switch (this.type) {
                case 23:
                    this.effects[0] = this.createEffect(this.facing, 0, 0, 11);
                    this.effects[0].owner.animId = 9;
                    break;
                case 24:
                    this.effects[0] = this.createEffect(this.facing, 0, 0, 3);
                    this.effects[0].owner.animId = 4;
                    break;
                case 25:
                    this.effects[0] = this.createEffect(this.facing, 0, -15, 3);
                    break;
                case 26:
                    this.effects[0] = this.createEffect(this.facing, 0, 0, 1);
                    break;
                case 27:
                    this.effects[0] = this.createEffect(this.facing, 0, 0, 11);
                    this.effects[0].owner.animId = 4;
                    break;
                case 28:
                    this.effects[0] = this.createEffect(this.facing, 0, 0, 3);
                    this.effects[0].owner.animId = 6;
                    this.effects[0].rank = 1;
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
            switch (this.type) {
                case 0:
                case 1:
                case 3:
                case 7:
                    this.effects = new Attributes[1];
                    this.effects[0] = this.createEffect(this.facing, 0, 20, kindId);
                    break;
                case 2:
                    this.effects = new Attributes[2];
                    this.effects[0] = this.createEffect(this.facing, 0, 20, kindId);
                    this.effects[1] = this.createEffect(this.facing, 0, 20, kindId);
                    // The two records start at table indexes 0 and 11 (0 and 165 degrees) with
                    // radius speed × 10 / 2 = 20. The first therefore starts at originX + 20,
                    // originY - 20.
                    this.effects[0].level = 0;
                    this.effects[1].level = 11;
                    this.effects[0].speed = 4;
                    this.effects[1].speed = 4;
                    this.effects[0].hp = this.originX + ((this.effects[0].speed * 10) * cosTable[this.effects[0].level] / 2000);
                    this.effects[0].maxHp = this.originY - 20 + ((this.effects[0].speed * 10) * sinTable[this.effects[0].level] / 2000);
                    this.effects[1].hp = this.originX + ((this.effects[1].speed * 10) * cosTable[this.effects[1].level] / 2000);
                    this.effects[1].maxHp = this.originY - 20 + ((this.effects[1].speed * 10) * sinTable[this.effects[1].level] / 2000);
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
                    // Lifetime is column 3 × 4, and the player's shotCooldown is set to the same
                    // number of frames.
                    this.effects[0].attack = Game.effectValue(this.type, 3) << 2;
                    Game.players[Game.playerIndex].shotCooldown = this.effects[0].attack;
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
        if (this.effects != null) {
            // defense keeps the starting lifetime; draw uses it to hide a kind-20 record for its
            // first frames.
            this.effects[0].defense = this.effects[0].attack;
        }
        // Restores the direction read at the start; savedState is later passed to targets this
        // effect hits.
        this.caster.direction = savedDirection;
        this.savedState = this.caster.duration;
    }

    /**
     * Runs once per frame. It moves each live record by its kind, applies speed changes, counts
     * down its lifetime, checks hits and runs the last-frame action when one frame is left.
     */
    public final void update() {
        if (this.finished) {
            return;
        }
        int doneCount = 0;
        if (this.effects == null) {
            return;
        }
        if (this.effects.length <= 0) {
            return;
        }
        for (int idx = 0; idx < this.effects.length; ++idx) {
            // Records that are null or have no hitboxes are skipped; they are neither moved nor
            // counted as done.
            if (this.effects[idx] == null || this.effects[idx].owner.hitboxes == null) continue;
            if (this.effects[idx].attack > 0) {
                int absX;
                int absY;
                Attributes effect = this.effects[idx];
                switch (effect.mana) {
                    case 0:
                    case 2:
                    case 18:
                    case 19:
                    case 20:
                        effect.hp += effect.strength;
                        effect.maxHp += effect.agility;
                        break;
                    case 1:
                        // Circles the origin at radius speed, stepping one table index (15
                        // degrees) backward per frame and wrapping from 0 to 23.
                        effect.hp = this.originX + effect.speed * cosTable[effect.level % 24] / 1000;
                        effect.maxHp = this.originY + effect.speed * sinTable[effect.level % 24] / 1000;
                        effect.level--;
                        if (effect.level < 0) {
                            effect.level = 23;
                        }
                        break;
                    case 4:
                    case 5:
                        effect.maxHp += effect.agility;
                        break;
                    case 7:
                        // Setting 2 lets the decrement below leave 1, so the last-frame step runs
                        // now and the record ends on the next update.
                        if (effect.owner.frame >= effect.owner.frameCount - 1) {
                            effect.attack = 2;
                        }
                        if (this.type != 4 || effect.owner.frame != 5) break;
                        // On frame 5 of type 4, the caster regains energy: energyRegen × 10, or
                        // column 3 when the caster is on side 0, capped at maxEnergy.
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
                        effect.hp += effect.strength;
                        effect.maxHp += effect.agility;
                        // Homes on the current player, adding 6 pixels per frame toward their
                        // position on each axis on top of the velocity.
                        if (effect.hp < Game.players[Game.playerIndex].posX + Game.cameraX) {
                            effect.hp += 6;
                        } else {
                            effect.hp -= 6;
                        }
                        if (effect.maxHp < Game.players[Game.playerIndex].posY + Game.cameraY) {
                            effect.maxHp += 6;
                            break;
                        }
                        effect.maxHp -= 6;
                        break;
                    case 9:
                        // Moves toward the origin by the speed magnitudes; an axis with zero speed
                        // borrows the other axis's speed so both still close in.
                        absX = Math.abs(effect.strength);
                        absY = Math.abs(effect.agility);
                        if (absX == 0) {
                            absX = absY;
                        }
                        if (absY == 0) {
                            absY = absX;
                        }
                        if (effect.hp < this.originX) {
                            effect.hp += absX;
                        }
                        if (effect.hp > this.originX) {
                            effect.hp -= absX;
                        }
                        if (effect.maxHp < this.originY) {
                            effect.maxHp += absY;
                        }
                        if (effect.maxHp <= this.originY) break;
                        effect.maxHp -= absY;
                        break;
                    case 10:
                        effect.hp += effect.strength + Game.randomRange(-5, 5);
                        effect.maxHp += effect.agility + Game.randomRange(-5, 5);
                        break;
                    case 11:
                        // Follows the caster; its lifetime is cut to zero once the caster's energy
                        // reaches 0.
                        effect.hp = this.caster.posX;
                        effect.maxHp = this.caster.posY + this.caster.height - 20;
                        if (this.caster.energy > 0) break;
                        effect.attack = 0;
                        break;
                    case 13:
                        // This spirals outward: the radius, speed × 10 / 2 pixels, grows by 5
                        // pixels a frame while the index steps backward. This case indexes without
                        // % 24, so level must stay in 0..23, as the wrap below keeps it.
                        effect.hp = this.originX + (effect.speed * 10) * cosTable[effect.level] / 2000;
                        effect.maxHp = this.originY - 20 + ((effect.speed * 10) * sinTable[effect.level] / 2000);
                        effect.level--;
                        if (effect.level < 0) {
                            effect.level = 23;
                        }
                        ++effect.speed;
                        break;
                    case 14:
                        // Same spiral growth, turning the other way; % 24 keeps the ever-growing
                        // level inside the tables.
                        effect.hp = this.originX + (effect.speed * 10) * cosTable[effect.level % 24] / 2000;
                        effect.maxHp = this.originY + (effect.speed * 10) * sinTable[effect.level % 24] / 2000;
                        ++effect.level;
                        ++effect.speed;
                        break;
                    case 16: {
                        // On even frames, the first half of each period adds a second strength
                        // step and the second half cancels the usual one, so x advances in bursts.
                        // y rises one pixel on phases 0, 1, 5 and 6. critRate only advances on
                        // even frames, so with resistance 10 a cycle takes 20 frames.
                        int phase = effect.critRate % effect.resistance;
                        if (Game.frameCounter % 2 == 0) {
                            if (phase < effect.resistance / 2) {
                                effect.hp += effect.strength;
                                if (phase < 2) {
                                    effect.maxHp--;
                                }
                            } else {
                                effect.hp -= effect.strength;
                                if (phase < 7) {
                                    effect.maxHp--;
                                }
                            }
                            effect.critRate++;
                        }
                        effect.hp += effect.strength;
                        effect.maxHp += effect.agility;
                        break;
                    }
                    case 17:
                        // Holds a fixed orbit until the animation reaches its last frame, then
                        // ends the same way as kind 7.
                        effect.hp = this.originX + (effect.speed * 10) * cosTable[effect.level % 24] / 2000;
                        effect.maxHp = this.originY + (effect.speed * 10) * sinTable[effect.level % 24] / 2000;
                        if (effect.owner.frame < effect.owner.frameCount - 1) break;
                        effect.attack = 2;
                }
                // Speeds change on frames where the lifetime divides by dodge. dodge counts down
                // to 1, after which this happens every frame. A negative stamina makes the speeds
                // grow, e.g. 3 becomes 5 with stamina -2.
                if (effect.dodge > 0) {
                    if (effect.attack % effect.dodge == 0) {
                        if (effect.strength > 0) {
                            effect.strength -= effect.stamina;
                        }
                        if (effect.strength < 0) {
                            effect.strength += effect.stamina;
                        }
                        if (effect.agility > 0) {
                            effect.agility -= effect.stamina;
                        }
                        if (effect.agility < 0) {
                            effect.agility += effect.stamina;
                        }
                    }
                    if (effect.dodge > 1) {
                        effect.dodge--;
                    }
                }
                // Speeds move toward zero by intellect and stop at zero. luck counts down to 1
                // like dodge.
                if (effect.luck > 0) {
                    if (effect.attack % effect.luck == 0) {
                        if (effect.strength > 0) {
                            effect.strength -= effect.intellect;
                            if (effect.strength < 0) {
                                effect.strength = 0;
                            }
                        }
                        if (effect.strength < 0) {
                            effect.strength += effect.intellect;
                            if (effect.strength > 0) {
                                effect.strength = 0;
                            }
                        }
                        if (effect.agility > 0) {
                            effect.agility -= effect.intellect;
                            if (effect.agility < 0) {
                                effect.agility = 0;
                            }
                        }
                        if (effect.agility < 0) {
                            effect.agility += effect.intellect;
                            if (effect.agility > 0) {
                                effect.agility = 0;
                            }
                        }
                    }
                    if (effect.luck > 1) {
                        effect.luck--;
                    }
                }
                // Lifetime falls by one each frame; a record at 0 or below is counted as done.
                this.effects[idx].attack--;
                if (this.mode != 0) {
                    // Both boxes are shifted by the camera so they are compared in the same space.
                    // Only side 0 fighters and kind 3 fighters can be hit. The loop stops after
                    // the first hit, so a record hits at most one target per frame.
                    for (int j = 0; j < Game.fighters.size(); ++j) {
                        Fighter other;
                        if (((other = (Fighter) Game.fighters.elementAt(j)).side != 0) && other.kind != 3 || other.hitboxes == null || !Game.boxesOverlap(this.effects[idx].hp + Game.cameraX + this.effects[idx].owner.hitboxes.attackBox.x, this.effects[idx].maxHp + Game.cameraY + this.effects[idx].owner.hitboxes.attackBox.y, this.effects[idx].owner.hitboxes.attackBox.w, this.effects[idx].owner.hitboxes.attackBox.h, other.posX + Game.cameraX + other.hitboxes.hurtBox.x, other.posY + Game.cameraY + other.hitboxes.hurtBox.y, other.hitboxes.hurtBox.w, other.hitboxes.hurtBox.h) || !this.effects[idx].owner.hitboxes.hitEnabled || other.isInvulnerable()) continue;
                        if (this.destroyOnHit) {
                            this.effects[idx].attack = 0;
                        }
                        byte animId;
                        if ((animId = (byte) Game.effectValue(this.type, 22)) >= 0) {
                            if (animId == 0) {
                                other.setAnimation((byte) 39);
                            } else {
                                other.setAnimation(animId);
                            }
                        }
                        other.facing = this.facing;
                        other.launched = true;
                        other.prevDuration = other.duration;
                        if (!other.fixedDuration) {
                            other.duration = 20;
                        }
                        other.state = 4;
                        other.frame = 0;
                        other.phase = 0;
                        other.projectileSeed = this.caster.seed;
                        other.facing = this.caster.direction;
                        int damage = Game.calcDamage(this.caster, other, this.type);
                        // Target energy is clamped at 0.
                        if ((other.energy -= damage) < 0) {
                            other.energy = 0;
                        }
                        Game.applyDamage(other, damage);
                        Game.finishHit();
                        break;
                    }
                } else {
                    // Starts at index 1, so the first fighter is never a target here; hits only
                    // count in gameState 11.
                    for (int j = 1; j < Game.fighters.size(); ++j) {
                        Fighter other;
                        int attackX;
                        int attackY;
                        if (Game.isHittable(other = (Fighter) Game.fighters.elementAt(j)) && other.hitboxes != null && Game.gameState == 11) {
                            attackX = this.effects[idx].hp + Game.cameraX + this.effects[idx].owner.hitboxes.attackBox.x;
                            attackY = this.effects[idx].maxHp + Game.cameraY + this.effects[idx].owner.hitboxes.attackBox.y;
                            short attackW = this.effects[idx].owner.hitboxes.attackBox.w;
                            short attackH = this.effects[idx].owner.hitboxes.attackBox.h;
                            int hurtX = other.posX + Game.cameraX + other.hitboxes.hurtBox.x;
                            int hurtY = other.posY + Game.cameraY + other.hitboxes.hurtBox.y;
                            short hurtW = other.hitboxes.hurtBox.w;
                            short hurtH = other.hitboxes.hurtBox.h;
                            // Only kind 1 targets are hit, and never by kind-2 records or by
                            // records flagged alive.
                            if (other.kind == 1 && this.effects[idx].mana != 2 && this.effects[idx].owner.hitboxes.hitEnabled && !other.isInvulnerable() && Game.boxesOverlap(attackX, attackY, attackW, attackH, hurtX, hurtY, hurtW, hurtH) && !this.effects[idx].alive) {
                                // Each hit adds 6 rage, capped at 100.
                                other.rage += 6;
                                if (other.rage > 100) {
                                    other.rage = 100;
                                }
                                if (other.kind == 1) {
                                    int status;
                                    // Column 4 applies a status only for values 1..7, and column 5
                                    // a buff only for values 1..3.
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
                                    // A running shield is not extended; a new one is set only once
                                    // the old one has run out.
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
                                    // Damage is computed from the current player rather than the
                                    // caster, and energy drops only while the caster still has
                                    // energy.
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
                                if (this.destroyOnHit) {
                                    this.effects[idx].attack = 0;
                                }
                                // A target counts as killed when its energy is 0 or less, its
                                // height is 0 and it is not on side 0.
                                if (other.energy <= 0 && other.height == 0 && other.side != 0) {
                                    GameSession.instance.onKill(other, other.side);
                                }
                            }
                        }
                    }
                }
                // The code below is the last-frame action, run once when one frame of lifetime is
                // left.
                if (this.effects[idx].attack != 1) continue;
                Attributes finishing = this.effects[idx];
                switch (finishing.mana) {
                    case 2: {
                        this.caster.startAnimation(36, finishing.hp, finishing.maxHp, 0, 1, 1, 1);
                        Game.playSound(2, 4);
                        // Spawns a follow-up effect about 60% of the time.
                        if (Game.randomRange(0, 100) <= 60) {
                            Game.spawnEffect(66, 26, finishing.hp, finishing.maxHp, 0, 0, 70, 0);
                        }
                    }
                }
            } else {
                ++doneCount;
            }
            // Reached only once every record has been counted as done. It marks the manager
            // finished and releases the sprite of each record.
            if (doneCount < this.effects.length) continue;
            this.finished = true;
            for (int done = 0; done < this.effects.length; ++done) {
                Attributes d;
                (d = this.effects[done]).attack = 0;
                d.owner.release();
                d.owner = null;
                this.effects[done] = null;
            }
        }
    }

    public final void draw(Graphics graphics, int offsetX, int offsetY, int layer) {
        if (this.effects == null) {
            return;
        }
        if (this.finished) {
            return;
        }
        for (int idx = 0; idx < this.effects.length; ++idx) {
            // Records are drawn only on the layer equal to their rank; the loop stops at the first
            // record on another layer.
            if (layer != this.effects[idx].rank) {
                return;
            }
            if (this.effects[idx] == null || this.effects[idx].owner == null || this.effects[idx].attack <= 0) continue;
            // Advances the animation once per draw call, and only for live records.
            this.effects[idx].owner.advance();
            if (this.effects[idx].mana == 20) {
                // The sprite stays hidden for the first three frames: with defense 20, it appears
                // once the lifetime drops to 16.
                if (this.effects[idx].attack < this.effects[idx].defense - 3 && Game.isVisible(this.effects[idx].hp, this.effects[idx].maxHp)) {
                    this.effects[idx].owner.draw(graphics, this.effects[idx].hp + offsetX, this.effects[idx].maxHp + offsetY);
                }
                int cx = this.caster.posX + Game.cameraX + 6;
                int cy = this.caster.posY + Game.cameraY - 6;
                int color = 16774656;
                int pulse;
                // Expanding ring around the caster, restarting every 20 frames
                int diameter = (pulse = Game.frameCounter % 20 + 1) * 30;
                graphics.setColor(color);
                if (!GameConfig.variant.equals("08")) {
                    // pulse runs from 1 to 20, so the diameter goes from 30 to 600 pixels.
                    // Subtracting half the diameter keeps the ring centred on cx and cy.
                    graphics.drawArc(cx - (diameter >> 1), cy - (diameter >> 1), diameter, diameter, 0, 360);
                }
            } else if (Game.isVisible(this.effects[idx].hp, this.effects[idx].maxHp) && (this.effects[idx].mana != 11 || Game.playerIndex == 0)) {
                // Kind 11 records are drawn only when playerIndex is 0.
                this.effects[idx].owner.draw(graphics, this.effects[idx].hp + offsetX, this.effects[idx].maxHp + offsetY);
            }
        }
    }
}
