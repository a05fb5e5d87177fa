/*
 * Models the player's ship on top of Sprite: lives, shield, speed, weapon and score, with key
 * calls that move it inside the field. Each update moves its shots right and then either counts a
 * dead ship down to a respawn or runs the safe fly-in and fires on its own. reset gives a new
 * game's values, while startLevel only puts the ship back and makes it safe, keeping its stats.
 */
import javax.microedition.lcdui.Graphics;

public class Hero extends Sprite {

    static final int MAX_HEALTH = 10;
    static final int LIVES = 3;
    static final int SAFE_TICKS = 40;
    static final int RESPAWN_TICKS = 20;
    static final int SHOT_SPEED = 16;

    final int baseSpeed;
    final int playerId;
    int hits;
    private int lives;
    private int shield;
    private int speed;
    private int weapon;
    private int weaponCount;
    private int score;
    int safeTicks;

    public Hero(int type, int delay, int dx, int dy, int x, int y, int width, int height) {
        super(type, delay, dx, dy, x, y, width, height);
        // The starting x speed doubles as the move step per key, which reset restores after speed
        // pickups.
        baseSpeed = dx;
        playerId = type;
    }

    // a new game's values
    public void reset() {
        super.reset();
        health = MAX_HEALTH;
        lives = LIVES;
        shield = 0;
        speed = baseSpeed;
        weapon = 3;
        weaponCount = 0;
        score = 0;
        hits = 0;
        safeTicks = 0;
    }

    // back at the start, safe while it flies in
    public void startLevel() {
        super.reset();
        safeTicks = SAFE_TICKS;
    }

    public void update() {
        moveLanes(SHOT_SPEED);
        if (dead) {
            // setDead zeroed clock, so with RESPAWN_TICKS 20 the ship comes back on the 21st dead
            // tick; with no lives left it stays dead for good.
            if (lives > 0 && ++clock > RESPAWN_TICKS) {
                health = MAX_HEALTH;
                startLevel();
            }
            return;
        }
        if (safeTicks > 0) {
            safeTicks--;
            // While safe, the ship slides right by speed each tick until x reaches 8.
            if (x < 8) {
                x += speed;
            }
        }
        fire();
    }

    public void fire() {
        // Damage grows with weapon and count: weapon 3 with count 0 hits for 1, weapon 5 with
        // count 2 hits for 5. The -1 centres the 3-high shot on the ship.
        launch(weapon - 2 + weaponCount, weapon, x + width, y + height / 2 - 1);
    }

    public void moveUp() {
        y = Math.max(0, y - speed);
    }

    public void moveDown() {
        // Keeps the whole ship above the bottom bar, whose top is BOTTOM_BAR_Y.
        y = Math.min(GameCanvas.BOTTOM_BAR_Y - height, y + speed);
    }

    public void moveLeft() {
        x = Math.max(0, x - speed);
    }

    public void moveRight() {
        x = Math.min(GameCanvas.SCREEN_WIDTH - width, x + speed);
    }

    public int takeDamage(int damage) {
        // Counts every blow, including one of zero damage.
        hits++;
        return super.takeDamage(damage);
    }

    public void setHealth(int health) {
        this.health = health;
    }

    // a death costs one life, however often it is told in a tick
    public void setDead(boolean dead) {
        // Setting false leaves lives and clock as they are.
        if (dead && !this.dead) {
            lives--;
            clock = 0;
        }
        this.dead = dead;
    }

    public boolean isSafe() {
        return dead || safeTicks > 0;
    }

    public int getLives() {
        return lives;
    }

    public void setLives(int lives) {
        this.lives = lives;
    }

    public int getShield() {
        return shield;
    }

    public void setShield(int shield) {
        this.shield = Math.max(0, shield);
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getWeapon() {
        return weapon;
    }

    public int getWeaponCount() {
        return weaponCount;
    }

    public void setWeapon(int weapon, int count) {
        this.weapon = weapon;
        this.weaponCount = count;
    }

    public void addPoints(int points) {
        score += points;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void draw(Graphics g) {
        // The body is hidden while safeTicks / 2 is odd, so a safe ship blinks two ticks on and
        // two off; at 0 it always shows.
        draw(g, 0x00C0FF, 0xFFFF00, !dead && safeTicks / 2 % 2 == 0);
    }
}
