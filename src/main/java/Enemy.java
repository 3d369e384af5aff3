/*
 * Keeps a shared array of enemies that are decoded from packed level ints, moved, hit-tested and
 * drawn each frame. spawn fills a slot, sortByY orders the slots by world y, and renderAll walks
 * only the slots near the current scroll position, calling updateEnemy for living enemies and draw
 * for visible ones. The kind bits of the packed int decide movement, firing, scoring and which
 * shared sprite sheet is used. Each enemy owns one Bullet, and the kind 9437184 owns two more for
 * mines. kill starts a dying sequence counted in state, and renderAll clears the slot once that
 * count reaches 4 and the bullet is idle.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Enemy {
  /**
   * Shared by every instance; reset sizes it, spawn fills it, sortByY orders it and renderAll
   * consumes it, setting slots to null once an enemy is finished.
   */
  private static Enemy[] _enemies;
  /**
   * Supplies the 0..3 jitter used when the side-firing kinds 7340032 and 8388608 decide whether to
   * shoot.
   */
  public static Random rnd = new Random();

  /**
   * Sprite sheets are static and shared, so each draw call sets frame and position immediately
   * before painting.
   */
  private static final Sprite _tankSprite = GameView.loadSprite("/enemy_tank_sprite.png", 24, 24);
  private static final Sprite _shipSprite = GameView.loadSprite("/enemy_ship_sprite.png", 24, 20);
  private static final Sprite _bombarderSprite = GameView.loadSprite("/enemy_bombarder.png", 48, 60);
  private static final Sprite _mineSprite = GameView.loadSprite("/enemy_bombarder_mine.png", 12, 12);
  private static final Sprite _heliSprite = GameView.loadSprite("/enemy_heli_sprite.png", 24, 24);

  /**
   * Frame lists for moving with positive speed and negative speed; the ship kinds use them modulo
   * 2, and the heli kinds use them directly.
   */
  private static final int[] _goodAnimCycle = { 0, 1, 2, 3 };
  private static final int[] _evilAnimCycle = { 10, 11, 12, 13 };

  /**
   * After spawn, only bits 20-23 of the packed value remain, so kinds compare against multiples of
   * 1048576 (0x100000).
   */
  public int type;
  /**
   * Starts at -1; kill sets it to 0 and draw counts it up to 4 while dying. The kind 9437184 uses
   * 100 for its hit-and-leaving phase and 4 when it has left.
   */
  public int state;
  /**
   * Horizontal step per update; its sign also picks the facing frames in draw.
   */
  public int speed;
  /**
   * Only set for kind 9437184, which adds it to y each update.
   */
  public int verticalSpeed;
  /**
   * World coordinates after the 24/16 scaling in spawn; y grows upward on screen, as draw's
   * formula shows.
   */
  private int x;
  private int y;

  private int animCnt;
  private boolean isAlive;
  /**
   * Created for every enemy in spawn, so draw and updateEnemy may use it without a null check;
   * secondFire and thirdFire exist only for kind 9437184.
   */
  private Bullet Fire;
  private Bullet secondFire;
  private Bullet thirdFire;

  /**
   * Index where the next renderAll scan starts; it lives on the instance used for reset and
   * renderAll, so both should be called through the same instance.
   */
  private int firstVisible;

  /**
   * A state of -1 keeps a fresh object out of the dying sequence until spawn or kill changes it.
   */
  public Enemy() {
    this.state = -1;
    this.type = 0;
  }

  /**
   * Decodes a packed level value: bits 24-31 give x, bits 20-23 the kind and bits 0-19 y. For
   * example 0x0A300020 gives x 10 → 15, y 32 → 48, and kind 0x300000 = 3145728.
   */
  public static void spawn(final int i, final int type) {
    // Indices beyond the array size set by reset are reported and ignored.
    if (i >= Enemy._enemies.length) {
      System.out.println("Hatal\u00ef\u00bf\u00bd enemy indexi i:" + i);
      return;
    }

    Enemy._enemies[i] = new Enemy();
    Enemy._enemies[i].type = type;
    // The signed shift makes a top byte of 0x80 or more negative; the +256 below restores 0..255.
    // For example 0xC8 gives -56, then 200, then 200*24/16 = 300.
    Enemy._enemies[i].x = (Enemy._enemies[i].type & 0xFF000000) >> 24;
    // Both coordinates are scaled by 24/16, multiplying before dividing so integer division only
    // truncates at the end.
    Enemy._enemies[i].y = (Enemy._enemies[i].type & 0x000FFFFF);
    Enemy._enemies[i].y *= 24;
    Enemy._enemies[i].y /= 16;

    // Done after x and y are extracted, because those read the unmasked value.
    Enemy._enemies[i].type &= 0x00F00000;

    if (Enemy._enemies[i].x < 0) {
      Enemy._enemies[i].x += 256;
    }

    Enemy._enemies[i].x *= 24;
    Enemy._enemies[i].x /= 16;

    Enemy._enemies[i].animCnt = 0;
    // Every kind gets a primary bullet, even kinds that never launch it, because renderAll and
    // draw read it unconditionally.
    Enemy._enemies[i].Fire = new Bullet(false);

    // Direction alternates by slot index: even slots start moving with positive speed and odd
    // slots with negative speed, so neighbours in a row head apart.
    switch (Enemy._enemies[i].type) {
    case 1048576:
    case 2097152:
      Enemy._tankSprite.setFrame(0);
      if (i % 2 == 0) {
        Enemy._enemies[i].speed = 1;
      } else {
        Enemy._enemies[i].speed = -1;
      }
      break;
    case 3145728:
      if (i % 2 == 0) {
        Enemy._enemies[i].speed = 2;
      } else {
        Enemy._enemies[i].speed = -2;
      }
      break;
    case 4194304:
      if (i % 2 == 0) {
        Enemy._enemies[i].speed = 1;
      } else {
        Enemy._enemies[i].speed = -1;
      }
      break;
    case 5242880:
      if (i % 2 == 0) {
        Enemy._enemies[i].speed = 2;
      } else {
        Enemy._enemies[i].speed = -2;
      }
      break;
    case 6291456:
      if (i % 2 == 0) {
        Enemy._enemies[i].speed = 1;
      } else {
        Enemy._enemies[i].speed = -1;
      }
      break;
    // The speed of 2 is overwritten by the parity choice just below, so this kind ends with ±1 and
    // drifts one unit in y per update.
    case 9437184:
      Enemy._enemies[i].speed = 2;
      Enemy._enemies[i].verticalSpeed = 1;
      if (i % 2 == 0) {
        Enemy._enemies[i].speed = 1;
      } else {
        Enemy._enemies[i].speed = -1;
      }
      // Mine bullets are created only here; draw and updateEnemy touch secondFire and thirdFire
      // only in the 9437184 branches.
      Enemy._enemies[i].secondFire = new Bullet(false);
      Enemy._enemies[i].thirdFire = new Bullet(false);
      break;
    default:
      break;
    }

    Enemy._enemies[i].isAlive = true;
  }

  /**
   * Draws one enemy with dy as the vertical scroll term; a sprite row is scrollOffsetV + 320 - (y
   * - dy), so larger y draws higher. Bullets use the same formula with their own posY and small
   * centring offsets.
   */
  private void draw(final Graphics g, final int dy) {
    // Alive enemies draw their body and bullet. Dying ones draw an explosion frame and advance
    // state, and stop drawing the body once state reaches 4.
    if (isAlive) {
      switch (type) {
      case 2097152:
        // This kind draws its bullet first, so the body paints over it; frames 8 and 9 alternate
        // on the parity of animCnt.
        Enemy._tankSprite.setFrame(8 + animCnt % 2);
        _tankSprite.setPosition(Fire.posX + GameView.mapOffsetX - 6, GameView.scrollOffsetV + (dy + 320) - Fire.posY - 12);
        Enemy._tankSprite.paint(g);

        _tankSprite.setFrame(animCnt % 2);
        _tankSprite.setPosition(GameView.mapOffsetX + x, GameView.scrollOffsetV + 320 - (y - dy));
        Enemy._tankSprite.paint(g);
        break;
      case 3145728:
        if (speed > 0) {
          // animCnt++ advances the cycle only while visible, and %2 reduces the four-step cycle to
          // frames 0 and 1 (or 10 and 11 when facing the other way).
          _shipSprite.setFrame(_goodAnimCycle[animCnt++ % 4] % 2);
          _shipSprite.setPosition(x + GameView.mapOffsetX, GameView.scrollOffsetV + 320 - (y - dy));
          _shipSprite.paint(g);
        } else {
          _shipSprite.setFrame(10 + _goodAnimCycle[animCnt++ % 4] % 2);
          _shipSprite.setPosition(x + GameView.mapOffsetX, GameView.scrollOffsetV + 320 - (y - dy));
          _shipSprite.paint(g);
        }
        break;
      case 4194304:
        if (speed > 0) {
          _shipSprite.setFrame(_goodAnimCycle[animCnt++ % 4] % 2);
          _shipSprite.setPosition(x + GameView.mapOffsetX, GameView.scrollOffsetV + 320 - (y - dy));
          _shipSprite.paint(g);
        } else {
          _shipSprite.setFrame(10 + _goodAnimCycle[animCnt++ % 4] % 2);
          _shipSprite.setPosition(x + GameView.mapOffsetX, GameView.scrollOffsetV + 320 - (y - dy));
          _shipSprite.paint(g);
        }
        // The two branches differ only by a one-pixel x offset for the bullet, depending on which
        // side of zero its posX is.
        if (Fire.posX > 0) {
          _shipSprite.setFrame(8 + animCnt % 2);
          _shipSprite.setPosition(Fire.posX + GameView.mapOffsetX - 7, GameView.scrollOffsetV + (dy + 320) - Fire.posY - 10);
          _shipSprite.paint(g);
        } else {
          _shipSprite.setFrame(8 + animCnt % 2);
          _shipSprite.setPosition(Fire.posX + GameView.mapOffsetX - 6, GameView.scrollOffsetV + (dy + 320) - Fire.posY - 10);
          _shipSprite.paint(g);
        }
        break;
      case 5242880:
        if (speed > 0) {
          _heliSprite.setFrame(_goodAnimCycle[animCnt++ % 4]);
          _heliSprite.setPosition(x + GameView.mapOffsetX, GameView.scrollOffsetV + 320 - (y - dy));
          _heliSprite.paint(g);
        } else {
          _heliSprite.setFrame(_evilAnimCycle[animCnt++ % 4]);
          _heliSprite.setPosition(x + GameView.mapOffsetX, GameView.scrollOffsetV + 320 - (y - dy));
          _heliSprite.paint(g);
        }
        break;
      case 6291456:
        if (speed > 0) {
          _heliSprite.setFrame(_goodAnimCycle[animCnt++ % 4]);
          _heliSprite.setPosition(x + GameView.mapOffsetX, GameView.scrollOffsetV + 320 - (y - dy));
          _heliSprite.paint(g);
        } else {
          _heliSprite.setFrame(_evilAnimCycle[animCnt++ % 4]);
          _heliSprite.setPosition(x + GameView.mapOffsetX, GameView.scrollOffsetV + 320 - (y - dy));
          _heliSprite.paint(g);
        }
        // The bullet frame follows its horizontal direction: positive drift uses frames 8 and 9,
        // otherwise 18 and 19 with a different x offset.
        if (Fire.drift > 0) {
          _heliSprite.setFrame(8 + animCnt % 2);
          _heliSprite.setPosition(Fire.posX + GameView.mapOffsetX - 12, GameView.scrollOffsetV + (dy + 320) - Fire.posY - 12);
          _heliSprite.paint(g);
        } else {
          _heliSprite.setFrame(18 + animCnt % 2);
          _heliSprite.setPosition(Fire.posX + GameView.mapOffsetX - 4, GameView.scrollOffsetV + (dy + 320) - Fire.posY - 12);
          _heliSprite.paint(g);
        }
        break;
      case 7340032:
        _tankSprite.setFrame(28 + animCnt % 2);
        _tankSprite.setPosition(GameView.mapOffsetX + Fire.posX - 5, GameView.scrollOffsetV + (dy + 320) - Fire.posY - 6);
        _tankSprite.paint(g);
        // The body frame depends on how close the bullet is horizontally: within 12 it shows frame
        // 22, within 24 frame 23, and otherwise it idles on 20 and 21, advancing animCnt.
        if (Math.abs(Fire.posX - x) < 12) {
          _tankSprite.setFrame(22);
        } else if (Math.abs(Fire.posX - x) < 24) {
          _tankSprite.setFrame(23);
        } else {
          _tankSprite.setFrame(20 + animCnt++ % 2);
        }
        _tankSprite.setPosition(GameView.mapOffsetX + x, GameView.scrollOffsetV + 320 - (y - dy));
        _tankSprite.paint(g);
        break;
      case 8388608:
        _tankSprite.setFrame(18 + animCnt % 2);
        _tankSprite.setPosition(GameView.mapOffsetX + Fire.posX - 11, GameView.scrollOffsetV + (dy + 320) - Fire.posY - 6);
        _tankSprite.paint(g);
        // This mirror kind measures bullet minus body x: more than 26 and up to 36 gives frame 13,
        // 1..26 gives 12, and anything else idles on 10 and 11.
        if (Fire.posX - x <= 36) {
          if (Fire.posX - x > 26) {
            _tankSprite.setFrame(13);
          } else if (Fire.posX - x > 0) {
            _tankSprite.setFrame(12);
          } else {
            _tankSprite.setFrame(10 + animCnt++ % 2);
          }
        } else {
          _tankSprite.setFrame(10 + animCnt++ % 2);
        }
        _tankSprite.setPosition(GameView.mapOffsetX + x, GameView.scrollOffsetV + 320 - (y - dy));
        _tankSprite.paint(g);
        break;
      case 9437184:
        drawMine(g, Fire);
        drawMine(g, secondFire);
        drawMine(g, thirdFire);

        // State 100 switches the body to frames 3 and 4; (animCnt % 6) / 3 holds each frame for
        // three draws.
        if (state != 100) {
          _bombarderSprite.setFrame((animCnt++ % 6) / 3);
        } else {
          _bombarderSprite.setFrame(3 + (animCnt++ % 6) / 3);
        }
        _bombarderSprite.setPosition(x + GameView.mapOffsetX, GameView.scrollOffsetV + 320 - (y - dy));
        _bombarderSprite.paint(g);
        break;
      default:
        return;
      }
    } else {
      // Kinds without a dying case, including 1048576, 7340032, 8388608 and 9437184, draw nothing
      // once isAlive is false.
      switch (type) {
      case 2097152:
        _tankSprite.setFrame(8 + animCnt % 2);
        _tankSprite.setPosition(Fire.posX + GameView.mapOffsetX - 6, GameView.scrollOffsetV + (dy + 320) - Fire.posY - 12);
        Enemy._tankSprite.paint(g);
        // The explosion is drawn for state 0..3, each draw adding one, so the body disappears on
        // the fourth frame after kill while the bullet keeps drawing.
        if (state == 4) {
          return;
        }

        Enemy._tankSprite.setFrame(4 + animCnt % 4);
        _tankSprite.setPosition(GameView.mapOffsetX + x, GameView.scrollOffsetV + 320 - (y - dy));
        Enemy._tankSprite.paint(g);
        // renderAll checks state 4 before calling draw, which is what ends the sequence.
        state++;
        break;
      case 3145728:
      case 4194304:
        if (Fire.posX > 0) {
          _shipSprite.setFrame(8 + animCnt % 2);
          _shipSprite.setPosition(Fire.posX + GameView.mapOffsetX - 7, GameView.scrollOffsetV + (dy + 320) - Fire.posY - 10);
          _shipSprite.paint(g);
        } else {
          _shipSprite.setFrame(8 + animCnt % 2);
          _shipSprite.setPosition(Fire.posX + GameView.mapOffsetX - 6, GameView.scrollOffsetV + (dy + 320) - Fire.posY - 10);
          _shipSprite.paint(g);
        }
        if (state == 4) {
          return;
        }
        if (speed > 0) {
          _shipSprite.setFrame(4 + _goodAnimCycle[animCnt++ % 4]);
          _shipSprite.setPosition(x + GameView.mapOffsetX, GameView.scrollOffsetV + 320 - (y - dy));
          _shipSprite.paint(g);
        } else {
          _shipSprite.setFrame(14 + _goodAnimCycle[animCnt++ % 4]);
          _shipSprite.setPosition(x + GameView.mapOffsetX, GameView.scrollOffsetV + 320 - (y - dy));
          _shipSprite.paint(g);
        }
        state++;
        break;
      case 5242880:
        if (speed > 0) {
          _heliSprite.setFrame(4 + _goodAnimCycle[animCnt++ % 4]);
          _heliSprite.setPosition(x + GameView.mapOffsetX, GameView.scrollOffsetV + 320 - (y - dy));
          _heliSprite.paint(g);
        } else {
          _heliSprite.setFrame(4 + _evilAnimCycle[animCnt++ % 4]);
          _heliSprite.setPosition(x + GameView.mapOffsetX, GameView.scrollOffsetV + 320 - (y - dy));
          _heliSprite.paint(g);
        }
        state++;
        break;
      case 6291456:
        if (Fire.drift > 0) {
          _heliSprite.setFrame(8 + animCnt % 2);
          _heliSprite.setPosition(Fire.posX + GameView.mapOffsetX - 12, GameView.scrollOffsetV + (dy + 320) - Fire.posY - 12);
          _heliSprite.paint(g);
        } else {
          _heliSprite.setFrame(18 + animCnt % 2);
          _heliSprite.setPosition(Fire.posX + GameView.mapOffsetX - 4, GameView.scrollOffsetV + (dy + 320) - Fire.posY - 12);
          _heliSprite.paint(g);
        }
        if (state == 4) {
          return;
        }
        if (speed > 0) {
          _heliSprite.setFrame(4 + _goodAnimCycle[animCnt++ % 4]);
          _heliSprite.setPosition(x + GameView.mapOffsetX, GameView.scrollOffsetV + 320 - (y - dy));
          _heliSprite.paint(g);
        } else {
          _heliSprite.setFrame(4 + _evilAnimCycle[animCnt++ % 4]);
          _heliSprite.setPosition(x + GameView.mapOffsetX, GameView.scrollOffsetV + 320 - (y - dy));
          _heliSprite.paint(g);
        }
        state++;
        break;
      default:
        return;
      }

    }
  }

  /**
   * Discards every enemy and starts the scan from slot 0; spawn must fill the new array before
   * renderAll or sortByY run.
   */
  public final void reset(final int enemiesQty) {
    Enemy._enemies = null;
    Enemy._enemies = new Enemy[enemiesQty];
    firstVisible = 0;
  }

  /**
   * Relies on the array being sorted by ascending y. The scan starts at firstVisible, records the
   * first on-screen slot there, and stops at the first off-screen enemy after a visible run or at
   * an enemy above the view. Slots before firstVisible are never revisited.
   */
  public final void renderAll(final Bullet pBullet, final Plane plane, final Graphics g, final int dy) {
    boolean visibleFound = false;

    int i = firstVisible;
    while (i < Enemy._enemies.length) {
      if (Enemy._enemies[i] == null) {
        ++i;

      } else {
        // Visibility is tested against GameView.scrollY, while drawing uses dy.
        if (isOnScreen(Enemy._enemies[i], GameView.scrollY)) {
          if (!visibleFound) {
            firstVisible = i;
            visibleFound = true;
          }

          // State 4 means the dying sequence is over: the slot is cleared once the bullet is idle,
          // otherwise only the bullet keeps moving and can still hit the plane.
          if (Enemy._enemies[i].state == 4) {
            if (!Enemy._enemies[i].Fire.isFired()) {
              Enemy._enemies[i] = null;
            } else {
              Enemy._enemies[i].draw(g, dy);
              Enemy._enemies[i].Fire.update();
              Enemy._enemies[i].Fire.checkCollision(plane);
            }

          } else {
            // Dying enemies skip updates but are still drawn so their explosion frames advance.
            if (Enemy._enemies[i].isAlive) {
              updateEnemy(Enemy._enemies[i], plane, pBullet);
            }
            Enemy._enemies[i].draw(g, dy);
          }

          ++i;
        } else if (visibleFound) {
          return;
        } else if (Enemy._enemies[i].y > (320 + GameView.scrollY)) {
          return;
        } else {
          ++i;
        }

      }
    }
  }

  /**
   * The null guard makes this callable for any enemy, though spawn always creates Fire.
   */
  private void checkPlayerHit(final Plane plane) {
    if (Fire != null) {
      Fire.checkCollision(plane);
    }
  }

  /**
   * Per-frame logic, chosen by kind: collisions with the player's bullet (pBullet) and plane,
   * movement that turns at obstacles or limits, and firing. Kinds 1048576 and others not listed do
   * nothing here.
   */
  private static void updateEnemy(final Enemy enemy, final Plane plane, final Bullet pBullet) {
    switch (enemy.type) {
    case 2097152: {
      // tank: dies on certain level tiles, patrols and fires upwards
      switch (PetrolLevel.getNodeId(enemy.x / 24, (enemy.y / 24) - 1) + 1) {
      // PetrolLevel.getNodeId is read one tile below the enemy (tile = coordinate / 24); node ids
      // 2, 48 and 54 (after the +1) kill it.
      case 3:
      case 49:
      case 55:
        enemy.kill();
        break;

      default:
        break;
      }

      // Speed reverses when isPassable is true just ahead, 32 px past the right edge or 8 px
      // before the left, or when the next x leaves 48..168.
      if ((enemy.speed > 0 && PetrolLevel.isPassable(enemy.x + enemy.speed + 24 + 8, enemy.y - 2)) || (enemy.x + enemy.speed) > 168) {
        enemy.speed *= -1;
      } else if (enemy.speed < 0 && PetrolLevel.isPassable(enemy.x + enemy.speed - 8, enemy.y - 2) || (enemy.x + enemy.speed) < (24 + 24)) {
        enemy.speed *= -1;
      } else {
        enemy.x += enemy.speed;
      }

      // Two of every five scroll steps allow a launch, and only while the previous bullet is idle,
      // so at most one bullet is ever in flight.
      if ((GameView.scrollY % 5 == 0) || (GameView.scrollY % 5 == 1)) {
        if (!enemy.Fire.isFired()) {
          enemy.Fire.launch(enemy.x + 6, enemy.y - 12, 0, -5);
        }
      }

      enemy.Fire.update();
      enemy.checkPlayerHit(plane);
      break;
    }
    // Player-bullet hit box: posX in x-2..x+24 and posY in y-15..y+4. Plane contact: posX in
    // x-24..x+24 and the y range posY-36..posY overlapping y-15..y.
    case 3145728: {
      // if hit -> explode
      if (pBullet.posX + 2 >= enemy.x && pBullet.posX <= enemy.x + 24 &&
          pBullet.posY - 4 <= enemy.y && pBullet.posY >= enemy.y - 15) {
        enemy.kill();
        pBullet.kill();
      }
      // if fire player
      if (plane.posY - 36 <= enemy.y && plane.posY >= enemy.y - 15 && plane.posX + 24 >= enemy.x && plane.posX <= enemy.x + 24 && plane.alive) {
        System.err.println(plane + " hit " + enemy);
        plane.hit(enemy);
      }

      // Here the turn happens when the tile ahead is not passable or x would pass 260; the second
      // branch also keeps x from going below 0.
      if ((enemy.speed > 0 && !PetrolLevel.isPassable(enemy.x + enemy.speed + 24 + 5, enemy.y - 2)) || enemy.x + enemy.speed > 260) {
        enemy.speed *= -1;
      } else if ((enemy.speed < 0 && !PetrolLevel.isPassable(enemy.x + enemy.speed - 6, enemy.y - 2)) || (enemy.x + enemy.speed) > 260
          || enemy.x + enemy.speed < 0) {
        enemy.speed *= -1;
      } else {
        enemy.x += enemy.speed;
      }
      break;
    }
    case 4194304: {
      // if hit -> explode
      if (pBullet.posX + 2 >= enemy.x && pBullet.posX <= enemy.x + 24 &&
          pBullet.posY - 4 <= enemy.y && pBullet.posY >= enemy.y - 15) {
        enemy.kill();
        pBullet.kill();
      }

      // if fire player
      if (plane.posY - 36 <= enemy.y && plane.posY >= enemy.y - 15 && plane.posX + 24 >= enemy.x && plane.posX <= enemy.x + 24 && plane.alive) {
        plane.hit(enemy);
      }

      // nextInt() % 2 is 0 for even values and ±1 for odd, so on an even draw a speed of ±1
      // becomes ±3, and on an odd draw any speed drops back to ±1.
      if (GameView.random.nextInt() % 2 == 0) {
        if (enemy.speed == 1) {
          enemy.speed = 3;
        } else if (enemy.speed == -1) {
          enemy.speed = -3;
        }
      } else {
        if (enemy.speed > 0) {
          enemy.speed = 1;
        } else if (enemy.speed < 0) {
          enemy.speed = -1;
        }
      }

      // moving & turn on obstacle
      if ((enemy.speed > 0 && !PetrolLevel.isPassable(enemy.x + enemy.speed + 24 + 3, enemy.y - 3)) || (enemy.x + enemy.speed) > 260 ||
          enemy.x + enemy.speed < 0) {
        enemy.speed *= -1;
      } else if ((enemy.speed < 0 && !PetrolLevel.isPassable(enemy.x + enemy.speed - 3, enemy.y - 3)) || (enemy.x + enemy.speed) > 260 ||
          enemy.x + enemy.speed < 0) {
        // Blocked while moving with negative speed sets speed to +1 instead of negating, so a ±3
        // sprint always resumes at 1.
        enemy.speed = 1;
      } else {
        enemy.x += enemy.speed;
      }

      // fire
      if ((GameView.scrollY % 6 == 0) || (GameView.scrollY % 6 == 1)) {
        // Fires on two of every six scroll steps, from 3 px higher than the tank kind.
        if (!enemy.Fire.isFired()) {
          enemy.Fire.launch(enemy.x + 7, enemy.y - 12 + 3, 0, -3);
        }
      }

      enemy.Fire.update();
      enemy.checkPlayerHit(plane);
      break;
    }
    // Same bullet box as the ship kinds, but the plane box is shifted 5 down, widened by 3 and
    // trimmed 2 on the right.
    case 5242880: {
      // if hit -> explode
      if (pBullet.posX + 2 >= enemy.x && pBullet.posX <= enemy.x + 24 &&
          pBullet.posY - 4 <= enemy.y && pBullet.posY >= enemy.y - 15) {
        enemy.kill();
        pBullet.kill();
      }

      // if fire player
      if (plane.posY - 36 - 5 <= enemy.y && plane.posY - 5 >= enemy.y - 15 - 3 && plane.posX + 24 >= enemy.x && plane.posX <= enemy.x + 24 - 2
          && plane.alive) {
        plane.hit(enemy);
      }

      // moving & turn on obstacle
      if ((enemy.speed > 0 && !PetrolLevel.isPassable(enemy.x + enemy.speed + 24, enemy.y - 5))
          || enemy.x + enemy.speed > 260 || enemy.x + enemy.speed < 0) {
        enemy.speed *= -1;
      } else if ((enemy.speed < 0 && !PetrolLevel.isPassable(enemy.x + enemy.speed, enemy.y - 5)) || (enemy.x + enemy.speed) > 260 ||
          enemy.x + enemy.speed < 0) {
        enemy.speed *= -1;
      } else {
        enemy.x += enemy.speed;
      }
      break;
    }
    case 6291456: {
      // if hit -> explode
      if (pBullet.posX + 2 >= enemy.x && pBullet.posX <= enemy.x + 24 &&
          pBullet.posY - 4 <= enemy.y && pBullet.posY >= enemy.y - 15) {
        enemy.kill();
        pBullet.kill();
      }

      // if fire player
      if (plane.posY - 36 - 5 <= enemy.y && plane.posY - 5 >= enemy.y - 15 - 3 && plane.posX + 24 >= enemy.x && plane.posX <= enemy.x + 24 - 2
          && plane.alive) {
        plane.hit(enemy);
      }

      // moving & turn on obstacle
      if ((enemy.speed > 0 && !PetrolLevel.isPassable(enemy.x + enemy.speed + 24, enemy.y - 5))
          || enemy.x + enemy.speed > 260 || enemy.x + enemy.speed < 0) {
        enemy.speed *= -1;
      } else if ((enemy.speed < 0 && !PetrolLevel.isPassable(enemy.x + enemy.speed, enemy.y - 5)) || (enemy.x + enemy.speed) > 260
          || enemy.x + enemy.speed < 0) {
        enemy.speed *= -1;
      } else {
        enemy.x += enemy.speed;
      }

      // fire
      if (((GameView.scrollY % 6 == 0) || (GameView.scrollY % 6 == 1))) {
        // The shot goes horizontally in the direction of travel: (x+15, y-14) with 5 when speed is
        // positive, (x+1, y-14) with -5 when negative, and none at speed 0.
        if (enemy.speed > 0) {
          if (!enemy.Fire.isFired()) {
            enemy.Fire.launch(enemy.x + 15, enemy.y - 12 - 2, 5, 0);
          }
        } else if (enemy.speed < 0) {
          if (!enemy.Fire.isFired()) {
            enemy.Fire.launch(enemy.x + 1, enemy.y - 12 - 2, -5, 0);
          }
        }
      }

      enemy.Fire.update();
      enemy.checkPlayerHit(plane);
      break;
    }
    case 7340032:
    case 8388608: {
      // Both kinds fire sideways when the plane lies roughly on a diagonal; sub adds 0..3 times 5
      // px of random slack. For example, enemy (100,200) and plane (40,150) give 60 <= 60 + sub*5,
      // which fires for any sub.
      int sub;

      if ((7340032 == enemy.type))// tankleft
      {
        if (!enemy.Fire.isFired()) {
          sub = Math.abs(rnd.nextInt() % (4));
          // The condition compares vertical gap + 10 with horizontal gap, so a plane far above and
          // near horizontally is not shot at.
          if (enemy.y - plane.posY + 10 <= (enemy.x - plane.posX + sub * 5)) {
            enemy.Fire.launch(enemy.x - 2, enemy.y - 12 + 6, -5, 0);
          }
        }
      } else {
        if (!enemy.Fire.isFired()) {
          sub = Math.abs(rnd.nextInt() % (4));
          if (enemy.y - plane.posY + 2 <= (plane.posX - enemy.x + sub * 5)) {
            enemy.Fire.launch(enemy.x + 18, enemy.y - 12 + 6, 5, 0);
          }
        }
      }

      {
        // When playerSpeedMode is 4 and the plane is less than 30 behind the scroll, the enemy
        // creeps up one y per frame while the probe tile (x, or x+10 for 8388608) at y+5 is not
        // passable.
        if (GameView.playerSpeedMode == 4 && GameView.scrollY - plane.posY < 30) {
          if (!PetrolLevel.isPassable(enemy.x + (7340032 == enemy.type ? 0 : 10), enemy.y + 5)) {
            ++enemy.y;
          }
        }
        enemy.Fire.update();
        enemy.checkPlayerHit(plane);
        break;
      }
    }
    case 9437184: {
      // The bullet must lie inside a 32-wide box between y-16 and y-4. The part below y-12 only
      // counts in the centre strip x+6..x+18, while the upper part counts over the full width. The
      // state check scores 50 once.
      if (pBullet.posX < enemy.x + 32 && pBullet.posX + 2 > enemy.x && (enemy.y - 16) < pBullet.posY && enemy.y > (pBullet.posY + 4)) {
        if (enemy.y - 12 > pBullet.posY) {
          if ((pBullet.posX < enemy.x + 18 && pBullet.posX + 2 > (enemy.x + 6))) {
            pBullet.kill();
            if (enemy.state != 100) {
              enemy.state = 100;
              GameView.levelScore += 50;
              GameView.instance.onAction(3);
            }
          }
        } else {
          if (pBullet.posX < enemy.x + 32 && pBullet.posX + 2 > enemy.x) {
            pBullet.kill();
            if (enemy.state != 100) {
              enemy.state = 100;
              GameView.instance.onAction(3);
              GameView.levelScore += 50;
            }
          }
        }
      }

      // Contact with the plane also switches to state 100 without scoring; below y-22 the full 32
      // width counts, above it only x+11..x+22.
      if ((plane.posY > (enemy.y - 24)) && (plane.posY - 36) < enemy.y) {
        if (plane.posY > (enemy.y - 22)) {
          if ((enemy.x + 32 > plane.posX && enemy.x < plane.posX + 24)) {
            plane.hit(enemy);
            enemy.state = 100;
          }
        } else {
          if (((enemy.x + 22) > plane.posX && ((enemy.x + 11) < plane.posX + 24 - 1))) {
            plane.hit(enemy);
            enemy.state = 100;
          }
        }
      }

      // Before being hit it advances y by verticalSpeed and bounces between x 48 and 144.
      if (enemy.state != 100) {
        enemy.y += enemy.verticalSpeed;
        enemy.x += enemy.speed;

        if (enemy.x > 144) {
          enemy.speed *= -1;
        } else if (enemy.x < (24 + 24)) {
          enemy.speed *= -1;
        }
        // Drops mines only within 20 px of the plane horizontally. Each later mine waits until the
        // previous one's posX is more than 20 px from the enemy's current x, spacing them along
        // its path.
        int sub = Math.abs(enemy.x - plane.posX);
        if (sub < 20) {
          if (!enemy.Fire.isFired()) {
            enemy.Fire.launch(enemy.x + 8, enemy.y + 4, 0, 0);

          } else if (!enemy.secondFire.isFired()) {
            sub = Math.abs(enemy.Fire.posX - enemy.x);
            if (sub > 20) {
              enemy.secondFire.launch(enemy.x + 8, enemy.y + 4, 0, 0);
            }
          } else if (!enemy.thirdFire.isFired()) {
            sub = Math.abs(enemy.secondFire.posX - enemy.x);
            if (sub > 20) {
              enemy.thirdFire.launch(enemy.x + 8, enemy.y + 4, 0, 0);
            }
          }
        }
      } else {
        // After a hit it flies at speed 2 toward the nearer side (left below x 76) and sets state
        // 4 once x leaves -30..250, letting renderAll clear it.
        if (enemy.x < 76) {
          enemy.speed = -2;
        } else {
          enemy.speed = 2;
        }

        enemy.y += enemy.verticalSpeed;
        enemy.x += enemy.speed;

        if (enemy.x < -30 || enemy.x > 250) {
          enemy.state = 4;
        }
      }

      enemy.Fire.update();
      enemy.secondFire.update();
      enemy.thirdFire.update();

      // Mines use a fixed hit box around GameView.plane; the || stops at the first mine that hits.
      if (bulletHitsPlayer(enemy.Fire) || bulletHitsPlayer(enemy.secondFire) || bulletHitsPlayer(enemy.thirdFire)) {
        plane.hit(enemy);
        return;
      }

      break;
    }
    default:
      break;
    }
  }

  /**
   * Sets state and animCnt to 0 so draw starts the explosion from its first frame, and awards
   * points by kind, for example 100 for 2097152 and 40 for 6291456.
   */
  public final void kill() {
    isAlive = false;
    GameView.instance.onAction(3);
    animCnt = 0;
    state = 0;

    switch (type) {
    case 1048576:
      GameView.levelScore += 10;
      break;
    case 2097152:
      GameView.levelScore += 100;
      break;
    case 3145728:
      GameView.levelScore += 15;
      break;
    case 4194304:
      GameView.levelScore += 30;
      break;
    case 5242880:
      GameView.levelScore += 20;
      break;
    case 6291456:
      GameView.levelScore += 40;
      break;
    default:
      break;
    }
  }

  /**
   * Type is printed in hex after masking, and y appears twice, decimal then hex.
   */
  public final String toString() {
    return "<<Enemy>>[POS:" + x + "," + y + "; TYPE:" + Long.toString(this.type, 16) + "; isAlive:" + this.isAlive + "]:" +
        Long.toString(y, 16);
  }

  /**
   * Visible when y lies strictly between startHeight - 24 and startHeight + 368; with startHeight
   * 100 that is 77..467.
   */
  private static boolean isOnScreen(final Enemy enemy, final int startHeight) {
    return (enemy.y + 24 > startHeight && enemy.y - 24 < (320 + startHeight + 24));
  }

  /**
   * Bubble sort by ascending y, which renderAll's early exits rely on. Every slot must hold an
   * enemy, because each entry's y is read.
   */
  public final static void sortByY() {
    for (int m = 0; m < Enemy._enemies.length - 1; m++)
      for (int j = 0; j < Enemy._enemies.length - m - 1; j++)
        if (Enemy._enemies[j].y > Enemy._enemies[j + 1].y) {
          final Enemy temp = Enemy._enemies[j];
          Enemy._enemies[j] = Enemy._enemies[j + 1];
          Enemy._enemies[j + 1] = temp;
        }
  }

  /**
   * Mines only: the frame depends on mine y minus plane y, animating 0/1 above 40 and 2/3 above
   * 20, then frames 4 to 8 in fixed steps down to -22. Below that the mine is not drawn.
   */
  private void drawMine(final Graphics g, final Bullet mine) {
    if (mine.isFired()) {
      if (mine.posY - GameView.plane.posY > 40) {
        _mineSprite.setFrame(animCnt++ % 2);
      } else if (mine.posY - GameView.plane.posY > 20) {
        _mineSprite.setFrame(2 + animCnt++ % 2);
      } else if (mine.posY - GameView.plane.posY > 10) {
        _mineSprite.setFrame(4);
      } else if (mine.posY - GameView.plane.posY > 2) {
        _mineSprite.setFrame(5);
      } else if (mine.posY - GameView.plane.posY > -6) {
        _mineSprite.setFrame(6);
      } else if (mine.posY - GameView.plane.posY > -14) {
        _mineSprite.setFrame(7);
      } else if (mine.posY - GameView.plane.posY > -22) {
        _mineSprite.setFrame(8);
      } else {
        return;
      }

      // Uses GameView.scrollY as the scroll term instead of draw's dy.
      _mineSprite.setPosition(GameView.mapOffsetX + mine.posX, GameView.scrollOffsetV + 320 - (mine.posY - GameView.scrollY));
      _mineSprite.paint(g);
    }
  }

  /**
   * Horizontal test: the plane span posX+2..posX+22 overlaps the bullet span posX..posX+12.
   */
  private static boolean bulletHitsPlayer(final Bullet bullet) {
    if (((GameView.plane.posX + 0 + 2) <= (bullet.posX + 12) && (GameView.plane.posX + 24 - 2) >= bullet.posX)) {
      // Vertical test: the bullet's posY-10..posY-5 band overlaps the plane's posY-36..posY.
      if (GameView.plane.posY - 36 <= (bullet.posY) - 5 && (GameView.plane.posY) >= (bullet.posY) - 12 + 2) {
        return true;
      }
    }

    return false;
  }
}
