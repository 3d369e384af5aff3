/*
 * Models the player's plane: its position, direction, fuel, lives and the bullet it carries. It
 * moves sideways, handles collisions and draws both plane and bullet from one shared sprite sheet.
 * paint picks a pose from velocityX or GameView.playerSpeedMode and animates it through
 * frameOffsets. It also converts world Y to screen Y relative to scrollY. hit either spares the
 * plane or costs a life; a lost life resets frameCounter so paintExplosion then draws the
 * explosion step by step.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class Plane {
    /**
     * Shared by all planes with 24x36 frames: paint uses frames 0-7 for the plane and 12-13 for
     * the bullet, paintExplosion uses 8-11.
     */
    private static final Sprite sprite = GameView.loadSprite("/hero_sprite.png", 24, 36);
    public int[][] frameInfo;
    /**
     * Each pose shows its first frame for two paints, then its second for two: counter 0..3 gives
     * offsets 0, 0, 1, 1.
     */
    private int[] frameOffsets = new int[]{0, 0, 1, 1};
    private int frameCounter;
    public Bullet bullet;
    public int velocityX = 0;
    public int velocityY;
    public int posX;
    public int posY;
    public int fuel;
    public int lives;
    public boolean alive = true;
    /**
     * hit spares the plane while ceiling > GameView.scrollY, and paint blinks it while scrollY <=
     * ceiling.
     */
    public int ceiling;
    
    public Plane(Bullet bullet) {
        this.posX = 0;
        this.velocityY = 0;
        this.frameInfo = new int[5][];
        this.frameInfo[1] = new int[2];
        this.frameInfo[1][0] = 6;
        this.frameInfo[1][1] = 1;
        this.frameInfo[0] = new int[2];
        this.frameInfo[0][0] = 7;
        this.frameInfo[0][1] = 0;
        this.frameInfo[2] = new int[2];
        this.frameInfo[2][0] = 8;
        this.frameInfo[2][1] = 1;
        this.frameInfo[4] = new int[2];
        this.frameInfo[4][0] = 14;
        this.frameInfo[4][1] = 6;
        this.frameInfo[3] = new int[2];
        this.frameInfo[3][0] = 0;
        this.frameInfo[3][1] = 6;
        this.frameCounter = 0;
        this.lives = 3;
        this.fuel = 60;
        this.bullet = bullet;
    }
    
    public final void move(boolean right, boolean left) {
        if (right) {
            this.velocityX = 1;
            // Moves 3 pixels per call; reaching the width from PetrolLevel puts the plane back at
            // x 120 rather than clamping it.
            this.posX += 3;
            if (this.posX >= PetrolLevel.getScreenWidth()) {
                this.posX = 120;
                return;
            }
        } else if (left) {
            this.posX -= 3;
            this.velocityX = -1;
            // On the left side, x of -5 or less also resets to 120.
            if (this.posX <= -5) {
                this.posX = 120;
                return;
            }
        } else {
            this.velocityX = 0;
        }
    }
    
    public final void hit(Enemy enemy) {
        // Spared while menuStep is 1000 or scrolling has not passed ceiling; for example, ceiling
        // 500 and scrollY 400 spares it.
        if (GameView.menuStep == 1000 || this.ceiling > GameView.scrollY) {
            if (this.fuel <= 0) {
                this.fuel = 60;
            }
            if (enemy != null) {
                // Enemies of this type are not killed; a state of -1 becomes 100 and any other
                // state is left alone.
                if (enemy.type == 9437184) {
                    if (enemy.state == -1) {
                        enemy.state = 100;
                    }
                } else {
                    enemy.kill();
                }
            }
        } else {
            // A plane already down ignores further hits, so one crash costs one life.
            if (!this.alive) return;
            --this.lives;
            this.alive = false;
            GameView.gameOverTime = System.currentTimeMillis();
            GameView.instance.onAction(1);
            // Reset so paintExplosion plays its eight steps from the beginning.
            this.frameCounter = 0;
            // Vibrates only when loadSetting returns an odd value for these arguments.
            if (GameView.loadSetting(1, -1, -1, -1, -1) % 2 == 1) {
                GameView.midlet.display.vibrate(50);
            }
            return;
        }
    }
    
    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }
    
    public final void paint(Graphics graphics, int scrollY) {
        if (this.velocityX > 0) {
            Plane.sprite.setFrame(6 + this.frameOffsets[this.frameCounter % this.frameOffsets.length]);
        } else if (this.velocityX < 0) {
            Plane.sprite.setFrame(4 + this.frameOffsets[this.frameCounter % this.frameOffsets.length]);
        } else if (GameView.playerSpeedMode == 4) {
            Plane.sprite.setFrame(2 + this.frameOffsets[this.frameCounter % this.frameOffsets.length]);
        } else {
            Plane.sprite.setFrame(this.frameOffsets[this.frameCounter % this.frameOffsets.length]);
        }
        // Screen Y is 320 plus scrollOffsetV minus the plane's height above scrollY; for example,
        // posY 600 and scrollY 500 give 220 plus scrollOffsetV.
        Plane.sprite.setPosition(this.posX + GameView.mapOffsetX, 320 + GameView.scrollOffsetV - (this.posY - scrollY));
        // blink while below the ceiling
        if (scrollY > this.ceiling) {
            Plane.sprite.paint(graphics);
        } else if (GameView.frameCount % 3 != 0) {
            Plane.sprite.paint(graphics);
        }
        // The sprite is shared, so frame and position are set again before each paint; the bullet
        // is drawn 7 pixels left of and 3 pixels above its position.
        Plane.sprite.setFrame(12 + this.frameOffsets[this.frameCounter % this.frameOffsets.length]);
        Plane.sprite.setPosition(this.bullet.posX - 7 + GameView.mapOffsetX, 320 + GameView.scrollOffsetV + scrollY - this.bullet.posY - 3);
        Plane.sprite.paint(graphics);
        // Advanced once per paint, driving both the plane pose and the bullet frame.
        ++this.frameCounter;
    }
    
    public final String toString() {
        return "<<PLANE>>[POS:" + this.posX + "," + this.posY + " VX:" + this.velocityX + " VY:" + this.velocityY + "]";
    }
    
    public final void paintExplosion(Graphics graphics, int scrollY) {
        // Eight calls show frames 8, 8, 9, 9, 10, 10, 11, 11; after that frameCounter stays at 8
        // and nothing is drawn.
        if (this.frameCounter < 8) {
            Plane.sprite.setFrame(8 + this.frameCounter / 2);
            Plane.sprite.setPosition(this.posX + GameView.mapOffsetX, 320 + GameView.scrollOffsetV - (this.posY - scrollY));
            Plane.sprite.paint(graphics);
            ++this.frameCounter;
        }
    }
}
