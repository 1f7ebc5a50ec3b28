/**
 * One effect record, used as a moving object as EffectManager's class comment says; owner is its
 * sprite.
 */
public final class Attributes {
    Sprite owner;
    int hp;
    int maxHp;
    byte strength;
    byte agility;
    byte intellect;
    byte stamina;
    byte dodge;
    byte luck;
    int attack;
    int defense;
    int level;
    int speed;
    int critRate;
    int resistance;
    byte mana;
    byte rank;
    boolean alive;
}
