/**
 * One effect record, used as a moving object as EffectManager's class comment says.
 */
public final class Attributes {
    Sprite sprite;
    int x;
    int y;
    byte velX;
    byte velY;
    byte slowdown;
    byte speedChange;
    byte speedChangePeriod;
    byte slowdownPeriod;
    int lifetime;
    int startLifetime;
    int angleIndex;
    int radius;
    int zigzagStep;
    int zigzagPeriod;
    byte kind;
    byte layer;
    boolean alive;
}
