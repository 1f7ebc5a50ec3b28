/**
 * A caster and target. Side 0 is the player's side; kind 1 is an enemy that player effects hit,
 * kind 3 is also hit by enemy effects. Direction is 1 up, 2 down, 3 left, 4 right. posX and posY
 * are the foot point, and hitboxes.hurtBox is the body around it.
 */
public final class Fighter {
    byte effectType;
    byte direction;
    byte facing;
    byte duration;
    byte prevDuration;
    byte savedState;
    byte sourceType;
    byte animation;
    int posX;
    int posY;
    int offsetX;
    int offsetY;
    int spawnOffsetX;
    int height;
    int energy;
    int maxEnergy;
    int energyRegen;
    int side;
    int kind;
    int state;
    int frame;
    int phase;
    int seed;
    int projectileSeed;
    int rage;
    int shieldTime;
    int shotCooldown;
    int status;
    int statusTime;
    int buff;
    int damageShown;
    int damageTime;
    boolean launched;
    boolean fixedDuration;
    byte[][] spawnTable;
    Hitboxes hitboxes;

    /**
     * A fighter with full energy, facing right on side 0 and left on the other side.
     */
    public Fighter(int side, int kind, int posX, int posY, int maxEnergy) {
        this.side = side;
        this.kind = kind;
        this.posX = posX;
        this.posY = posY;
        this.energy = maxEnergy;
        this.maxEnergy = maxEnergy;
        this.energyRegen = 1;
        this.direction = (byte) (side == 0 ? 4 : 3);
        this.hitboxes = new Hitboxes();
        this.hitboxes.hurtBox = new Box();
        this.hitboxes.hurtBox.x = -12;
        this.hitboxes.hurtBox.y = -32;
        this.hitboxes.hurtBox.w = 24;
        this.hitboxes.hurtBox.h = 32;
    }

    boolean isInvulnerable() {
        return this.shieldTime > 0;
    }

    void setAnimation(byte animation) {
        this.animation = animation;
    }

    void applyStatus(int status, int frames) {
        this.status = status;
        this.statusTime = frames;
    }

    void applyBuff(int buff) {
        this.buff = buff;
    }

    /**
     * Keeps energy within 0..maxEnergy after it changed.
     */
    void refresh() {
        if (this.energy < 0) {
            this.energy = 0;
        }
        if (this.energy > this.maxEnergy) {
            this.energy = this.maxEnergy;
        }
    }

    /**
     * Plays animation anim of the effect sprite once at (x, y); the frame loop advances and draws
     * it until its last frame.
     */
    void startAnimation(int anim, int x, int y, int extra1, int extra2, int extra3, int extra4) {
        Attributes played = new Attributes();
        played.sprite = new Sprite("/ex1.png", "/ex1.crd", false);
        played.sprite.animId = (byte) anim;
        played.x = x;
        played.y = y;
        GameSession.instance.animations.addElement(played);
    }

    /**
     * One frame: the shield, the status, the shot cooldown and the shown damage run down.
     */
    void step() {
        if (this.shieldTime > 0) {
            this.shieldTime--;
        }
        if (this.statusTime > 0 && --this.statusTime == 0) {
            this.status = 0;
        }
        if (this.shotCooldown > 0) {
            this.shotCooldown--;
        }
        if (this.damageTime > 0) {
            this.damageTime--;
        }
    }
}
