/*
 * Holds one animated game object that is read from a byte record, placed on a screen lane, moved
 * each tick by velocity and acceleration, and stepped through the frames of its sprite's action
 * tables. Static fields hold state that every actor shares: one reference per special actor type,
 * chosen in registerActor, plus the mode and powerMode values, the swing angle, timers and catch
 * counters. update calls applyVelocity, which runs the per-type logic in updateByType, and then
 * advanceFrame. draw renders the actor and recomputes the target and aim points that later ticks
 * read. handleInput is static and turns key presses into swing steps, the start of a swing (mode
 * 1) and power modes that spend itemCounts.
 */
import javax.microedition.lcdui.Graphics;

public class Actor {
   public int animType;
   public SpriteData sprite;
   /**
    * Part id of the current frame, taken from sprite.getPartId; it indexes frameRects and
    * frameFlags in groups of four, and a negative value makes getBoxOffsets return an all-zero
    * box.
    */
   private int frameIndex;
   public int state;
   private int sequenceIndex;
   private int frame;
   /**
    * Ticks since the frame last advanced; advanceFrame and changeState set it back to 0.
    */
   private byte ticks;
   public byte facing;
   public int elementIndex;
   public short slotIndex;
   public boolean finished;
   public int posX;
   public int posY;
   public int velX;
   public int velY;
   public int accelX;
   public int accelY;
   /**
    * Index 0 is horizontal flip and 1 is vertical flip; 2, 3 and 4 come from bits 4, 8 and 16 of
    * the record flags. When index 3 is set, update keeps running while the element is off view,
    * and setActive stores the inverse of its argument in index 4.
    */
   private boolean[] flags;
   private byte[] stateBytes;
   /**
    * Four signed box offsets (left, top, right, bottom) relative to posX/posY, copied from
    * frameFlags and mirrored when flipped; clampX, clampY and collidesWith use them as this
    * actor's own box.
    */
   private byte[] boxBytes;
   /**
    * Four offsets from frameRects that getHitBox fills during draw; overlaps uses them as the
    * other actor's box, and attachToBall and computeTargets read the ball's copy as an anchor
    * point.
    */
   private short[] worldBox;
   /**
    * One offset per sprite part, read in loadState and passed to drawFrame; the array has five
    * slots, so sprite.size() must not exceed 5.
    */
   private short[] partOffsets;
   private String label;
   /**
    * Set by registerActor according to animType; if several actors share a type, the last one
    * registered is the one kept.
    */
   public static Actor leadActor;
   public static Actor hardActor;
   public static Actor ballActor;
   public static Actor chaserActor;
   public static Actor shooterActor;
   public static Actor rollerActor;
   /**
    * Set by the first constructor call only; later canvases passed to the constructor are ignored.
    */
   public static GameCanvas game;
   public int[] laneRows;
   public int moveSpeed;
   public int lives;
   public boolean collided;
   public boolean attacking;
   public boolean startsFromRight;
   public boolean reversing;
   public int anchorY;
   public static int lastCaughtType;
   public static int pauseTicks;
   public static boolean debugEnabled;
   public int idleTicks;
   public int savedVelX;
   public int savedVelY;
   /**
    * Shared counts of off-screen waiting ticks for types 8 and 6, which respawn after 300 and 150
    * ticks.
    */
   public static int hardWaitTicks;
   public static int chaserWaitTicks;
   /**
    * Screen points derived from the ball's box in computeTargets; the aim point feeds type 15's
    * position.
    */
   public static int targetX;
   public static int targetY;
   public static int aimX;
   public static int aimY;
   /**
    * Catch count per animType, cleared by clearTypeCounts; it has 15 slots, so any animType
    * counted here must be below 15.
    */
   public static int[] typeCounts;
   public int waitCounter;
   /**
    * Per power-mode tick counters; updateByType ends powerMode when toFrame of the counter reaches
    * 100, that is after 1200 ticks.
    */
   public static int strongTicks;
   public static int speedTicks;
   /**
    * Charges for the three power modes: slot 0 feeds powerMode 1 (star key), slot 1 feeds 2 (key
    * 0) and slot 2 feeds 3 (pound key). Collecting a charge caps the slot at 9.
    */
   public static byte[] itemCounts;
   public static int freezeTicks;
   public static int reactionTicks;
   public int hardTicks;
   public boolean forceAdvance;
   /**
    * Frame-duration adjustment that advanceFrame rewrites; only the ball (type 12) adds it to its
    * durations.
    */
   public static int delayBonus;
   /**
    * Number of frames the ball moves per advance: 2 while powerMode is 2, otherwise 1.
    */
   public static int stepSize;
   public static int[] spareCounters;
   /**
    * Recomputed in registerActor from the screen size; for example a 240x320 screen gives centerX
    * 122 and floorY 320 - 53 - 1 = 266.
    */
   public static int centerX;
   public static int floorY;
   public static int arcRadius;
   /**
    * Shared by drawSparks and returnHome, which both increment it and reset it at their own
    * limits.
    */
   public static int cycleTicks;
   public static int ballSpeed;
   public static double arcX;
   public static double arcY;
   public static int spareTicks;
   public static boolean controlEnabled;
   public static int savedFrame;
   /**
    * Swing phase for the ball: 0 idle, 1 swinging (started by key 5), 2 and 3 settle the ball back
    * to frame 0, 4 is set while a type 7 or 9 actor is landing, and 5 while a type 8 actor is
    * attacking.
    */
   public static byte mode;
   public static byte powerMode;
   /**
    * Indexed by |swing|/10, which gives 0 to 6, for the X term; the Y term uses length -
    * |swing|/10 - 1, which gives 13 down to 7.
    */
   public static final double[] arcTable;
   /**
    * Swing angle in steps of 10, kept between -60 and 60 by adjustSwing; its sign selects the
    * side.
    */
   public static int swing;
   public static int lastSwing;
   public static boolean swingLeft;
   public static boolean levelChanged;
   public static int levelCounter;

   /**
    * Sets defaults and allocates five flags, sixteen state bytes and five part offsets; loadState
    * relies on these sizes.
    */
   public Actor(GameCanvas canvas) {
      this.animType = -1;
      this.sprite = null;
      this.facing = 0;
      this.elementIndex = 0;
      this.slotIndex = 0;
      this.finished = false;
      this.posX = 0;
      this.posY = 0;
      this.velX = 0;
      this.velY = 0;
      this.accelX = 0;
      this.accelY = 0;
      this.flags = null;
      this.stateBytes = null;
      this.boxBytes = new byte[]{0, 0, 0, 0};
      this.worldBox = new short[]{0, 0, 0, 0};
      this.partOffsets = null;
      // Screen rows: indexes 0 to 5 are the lanes chosen at random, and index 6 is the row used
      // by type 9.
      this.laneRows = new int[]{215, 194, 168, 142, 116, 90, 38};
      this.lives = 2;
      this.idleTicks = 0;
      this.hardTicks = 1;
      this.forceAdvance = false;
      if (game == null) {
         game = canvas;
      }

      this.flags = new boolean[5];
      this.stateBytes = new byte[16];
      this.partOffsets = new short[5];
   }

   /**
    * Parses an actor record: two skipped bytes, then type, state, flag bits, an extra-byte count,
    * big-endian x and y, eight skipped bytes, count state bytes, one short per sprite part and a
    * UTF label. For example, flag bits 5 set flipX (so facing becomes 1) and flags[2], and leave
    * flipY clear.
    */
   public void loadState(byte[] data, int offset) {
      int pos = offset + 2;
      byte type = data[pos++];
      this.animType = type;
      // sprite must be set before the part loop and setState, since both read it.
      this.sprite = GameCanvas.parts[type];
      this.state = data[pos++];
      int flagBits = data[pos++];
      this.setFlipX((flagBits & 1) != 0);
      if (this.isFlipX()) {
         this.facing = 1;
      }

      this.setFlipY((flagBits & 2) != 0);
      this.flags[2] = (flagBits & 4) != 0;
      this.flags[3] = (flagBits & 8) != 0;
      this.flags[4] = (flagBits & 16) != 0;
      byte count = data[pos++];
      this.posX = GameCanvas.readShort(data, pos);
      pos += 2;
      this.posY = GameCanvas.readShort(data, pos);
      pos += 2;
      pos += 8;
      if (count > 0) {
         System.arraycopy(data, pos, this.stateBytes, 0, count);
      }

      // Clears the tail so that bytes from an earlier record do not carry over into this one.
      for (int i = count; i < this.stateBytes.length; i++) {
         this.stateBytes[i] = 0;
      }

      int partPos = pos + count;

      for (int i = 0; i < this.sprite.size(); i++) {
         this.partOffsets[i] = (short)GameCanvas.readShort(data, partPos);
         partPos += 2;
      }

      this.label = GameCanvas.readUTFAt(data, partPos);
      // Registration runs before setState so the static references exist; setState is forced so
      // that velocities load even when the state number already matches.
      this.registerActor();
      this.setState(this.state, true);
      // Runs last and may overwrite the position just read from the record.
      this.setupAnimation();
   }

   public void setupAnimation() {
      // Every type except 9, 10 and 12 is moved to a random lane among indexes 0 to 5 and a random
      // x; the cases below then set speed and may narrow the lane.
      if (!this.isFixedType() && this.animType != 9) {
         this.posY = this.laneRows[GameCanvas.randomRange(0, 5)];
         this.posX = GameCanvas.randomRange(0, GameCanvas.screenWidth);
      }

      System.out.println(new StringBuffer().append("m_animType is").append(this.animType).toString());
      switch (this.animType) {
         case 0:
            this.moveSpeed = 2 + this.extraSpeed();
            break;
         case 1:
            this.moveSpeed = 2 + this.extraSpeed();
            break;
         case 2:
            this.moveSpeed = 3 + this.extraSpeed();
            break;
         case 3:
            this.moveSpeed = 3 + this.extraSpeed();
            break;
         case 4:
            this.moveSpeed = 5 + this.extraSpeed();
            // Recorded after the lane is chosen, so that patrol bobs type 4 within 15 pixels of
            // this row.
            this.anchorY = this.posY;
            break;
         case 5:
            this.moveSpeed = 2 + this.extraSpeed();
            break;
         case 6:
            this.moveSpeed = 6 + this.extraSpeed();
            break;
         case 7:
            this.posY = this.laneRows[GameCanvas.randomRange(0, 3)];
            this.moveSpeed = 4 + this.extraSpeed();
            break;
         case 8:
            this.posY = this.laneRows[GameCanvas.randomRange(4, 5)];
            this.moveSpeed = 3 + this.extraSpeed();
            break;
         case 9:
            this.moveSpeed = 1 + this.extraSpeed();
            this.posY = this.laneRows[6];
            break;
         case 13:
            // Actors in the lower half of the screen take x = 20 + randomBelow(screenWidth - 40);
            // those in the upper half keep a 40-pixel margin instead.
            this.posX = this.posY > GameCanvas.screenHeight / 2 ? GameCanvas.randomBelow(GameCanvas.screenWidth - 40) + 20 : GameCanvas.randomBelow(GameCanvas.screenWidth - 80) + 40;
            break;
         case 14:
            // Starts type 14 off screen on a random side; updateByType later brings it on screen
            // after its wait.
            this.posX = GameCanvas.randomRange(0, 1) == 0 ? -50 : 370;
      }
   }

   /**
    * Adds nothing, so each type moves at its base speed.
    */
   private int extraSpeed() {
      return 0;
   }

   /**
    * Acts only while pauseTicks is 0 or below and then increments it, so from 0 it fires once; for
    * type 14 it re-rolls x with the same half-screen margins as setupAnimation.
    */
   public void pauseTick() {
      if (pauseTicks <= 0) {
         if (this.animType == 14) {
            this.posX = this.posY > GameCanvas.screenHeight / 2 ? GameCanvas.randomBelow(GameCanvas.screenWidth - 40) + 20 : GameCanvas.randomBelow(GameCanvas.screenWidth - 80) + 40;
         }

         pauseTicks++;
      }
   }

   public void registerActor() {
      centerX = (GameCanvas.screenWidth >> 1) + 2;
      floorY = GameCanvas.screenHeight - (GameCanvas.screenHeight / 6) - 1;
      switch (this.animType) {
         case 6:
            chaserActor = this;
            break;
         case 8:
            hardActor = this;
            break;
         case 10:
            leadActor = this;
            // The lead actor is also handed to TileMap.follow.
            TileMap.follow(this, false);
            break;
         case 12:
            ballActor = this;
            break;
         case 13:
            shooterActor = this;
            break;
         case 15:
            rollerActor = this;
      }
   }

   private boolean isFixedType() {
      return this.animType == 10 || this.animType == 12;
   }

   /**
    * Reads a signed byte, a short or an int from elementData at the element's start plus offset;
    * any size other than 1, 2 or 4 yields 0.
    */
   public static int readElementAttribute(int element, int offset, int size) {
      int index = GameCanvas.elementOffsets[element] + offset;
      switch (size) {
         case 1:
            return GameCanvas.elementData[index];
         case 2:
            return GameCanvas.readShort(GameCanvas.elementData, index);
         case 4:
            return GameCanvas.readInt(GameCanvas.elementData, index);
         default:
            return 0;
      }
   }

   public void update() {
      // A finished animation (see advanceFrame) releases the actor through setActive(true).
      if (this.finished) {
         this.setActive(true);
      } else {
         // Unless flags[3] is set, an actor whose element is not visible is released as inactive
         // instead of being moved.
         if (!this.flags[3] && !game.isElementVisible(this.elementIndex)) {
            this.setActive(false);
         } else {
            this.applyVelocity();
            this.advanceFrame();
         }
      }
   }

   private void applyVelocity() {
      // Movement freezes while menuState is 4 or 6, the states set by the soft keys in
      // handleInput.
      if (game.gameView.menuState == 4 || game.gameView.menuState == 6) {
         return;
      }

      // Position moves by the old velocity before acceleration is applied: with velY 0 and accelY
      // 2, the first tick leaves posY unchanged and velY becomes 2.
      this.posX += this.velX;
      this.posY += this.velY;
      this.velX += this.accelX;
      this.velY += this.accelY;
      // Refreshes boxBytes before the clamps, which read them.
      this.getBoxOffsets();
      if (this.velY != 0) {
         this.clampY(this.velY > 0);
      }

      if (this.velX != 0 && this.isFixedType()) {
         this.clampX(this.velX > 0);
      }

      this.updateByType();
   }

   /**
    * Type 15 is skipped here because updateByType pins it to the aim point.
    */
   private void stepAi() {
      if (this.animType == 15) {
         return;
      }
      // Faces the actor toward its travel direction, as set by respawn through startsFromRight.
      this.setFlipX(!this.startsFromRight);
      if (this.animType != 5) {
         this.patrol(this.startsFromRight);
      } else {
         // Type 5 picks its heading afresh on each call and moves left only when randomRange(0, 3)
         // returns above 2; its flip then follows the sign of velX.
         this.patrol(GameCanvas.randomRange(0, 3) > 2);
         this.setFlipX(this.velX > 0);
      }

      this.checkHitByBall();
   }

   /**
    * Sets velocity for a roaming actor while it is within 90 pixels of the screen, and respawns it
    * once it leaves that band. respawn places actors at 80 pixels outside the screen, inside the
    * band, so they come straight back in.
    */
   private void patrol(boolean movingLeft) {
      if (powerMode == 3) {
         // frozen while the power mode is active
         this.savedVelX = this.velX;
         this.velX = 0;
         this.savedVelY = this.velY;
         this.velY = 0;
         return;
      } else if (this.animType == 14) {
         return;
      }

      byte range = 15;
      if (this.posX > -90 && this.posX < GameCanvas.screenWidth + 90) {
         if (this.animType == 5) {
            this.idleTicks++;
            // Type 5 changes its velocity only every 20 ticks, choosing either a stop or a step of
            // moveSpeed in the given direction.
            if (this.idleTicks == 20) {
               if (movingLeft) {
                  this.velX = GameCanvas.randomRange(1, 3) == 1 ? 0 : -this.moveSpeed;
               } else {
                  this.velX = GameCanvas.randomRange(1, 3) == 1 ? 0 : this.moveSpeed;
               }

               this.idleTicks = 0;
            }
         } else if (this.animType == 4) {
            // Type 4 reverses at anchorY + 15 and anchorY - 15 and draws a new random vertical
            // speed of 1 to 2 on each tick.
            if (this.posY >= this.anchorY + range) {
               this.reversing = true;
            } else if (this.posY <= this.anchorY - range) {
               this.reversing = false;
            }

            this.velY = this.reversing ? GameCanvas.randomRange(-2, -1) : GameCanvas.randomRange(1, 2);
         }

         if (this.animType != 5) {
            this.velX = movingLeft ? -this.moveSpeed : this.moveSpeed;
         }
      } else {
         // Off-screen type 8 stays parked until 300 shared ticks have passed, then respawns with a
         // horizontal speed of 3 in a random direction.
         if (this.animType == 8) {
            this.velX = 0;
            hardWaitTicks++;
            if (hardWaitTicks >= 300) {
               this.velX = GameCanvas.randomRange(0, 1) > 0 ? 3 : -3;
               this.respawn();
               hardWaitTicks = 0;
            }

            return;
         }

         // Type 6 waits in the same way for 150 ticks.
         if (this.animType == 6) {
            this.velX = 0;
            chaserWaitTicks++;
            if (chaserWaitTicks >= 150) {
               this.velX = GameCanvas.randomRange(0, 1) > 0 ? 3 : -3;
               this.respawn();
               chaserWaitTicks = 0;
            }

            return;
         }

         this.respawn();
      }
   }

   /**
    * Sends the actor back to 80 pixels beyond a random screen edge and records the side, which
    * stepAi then uses as its travel direction. With a screen width of 240, x becomes -80 or 320.
    */
   private void respawn() {
      byte leftX = -80;
      int rightX = GameCanvas.screenWidth + 80;
      boolean fromRight = GameCanvas.randomRange(0, 1) == 0;
      this.posX = fromRight ? rightX : leftX;
      this.startsFromRight = fromRight;
      this.posY = this.animType == 9 ? this.laneRows[6] : this.laneRows[GameCanvas.randomRange(0, 5)];
      // Types 7 and 8 keep their restricted lanes, as in setupAnimation, and get fixed speeds of 4
      // and 2 here.
      switch (this.animType) {
         case 7:
            this.posY = this.laneRows[GameCanvas.randomRange(0, 3)];
            this.moveSpeed = 4;
            break;
         case 8:
            this.posY = this.laneRows[GameCanvas.randomRange(4, 5)];
            this.moveSpeed = 2;
      }
   }

   public void checkHitByBall() {
      // A type 9 or 7 actor already in state 2 is skipped entirely.
      if (this.animType != 9 && this.animType != 7 || this.state != 2) {
         if (powerMode == 3 && this.animType == 8) {
            return;
         }

         // The assignment keeps the collision result in collided. Types 9, 7 and 15 keep it set so
         // updateByType can react, type 8 ignores the hit, and the other types respawn.
         if (this.collided = this.collidesWith(shooterActor)) {
            if (this.animType == 9 || this.animType == 7 || this.animType == 15) {
               return;
            }

            this.collided = false;
            if (this.animType == 8) {
               return;
            }

            this.respawn();
         }

         // Contact with the ball counts only while a swing is in progress (mode 1); in powerMode 1
         // the roller is tested instead of the ball.
         if (mode != 1) {
            return;
         }

         if (powerMode != 1) {
            if (this.attacking = this.collidesWith(ballActor)) {
               mode = 3;
               ballSpeed = 3;
               this.attacking = true;
            }
         } else if (this.attacking = this.collidesWith(rollerActor)) {
            mode = 3;
            ballSpeed = 3;
            this.attacking = true;
         }
      }
   }

   /**
    * Carries a caught actor on the ball's box corner, made of the ball's position plus worldBox[0]
    * and worldBox[3], until the ball's state returns to 0. At that point the catch is scored and
    * the actor respawns.
    */
   public void attachToBall() {
      if (this.animType != 13 && this.animType != 15) {
         this.posX = targetX;
         this.posY = targetY;
         int attachX = ballActor.worldBox[0] + ballActor.posX;
         int attachY = ballActor.worldBox[3] + ballActor.posY;
         this.posX = attachX;
         this.posY = attachY;
         if (ballActor.state != 0) {
            return;
         }

         if (this.animType != 9 && this.animType != 7) {
            // Records the type only if the actor was still flagged as attacking; otherwise it
            // records -1.
            lastCaughtType = this.attacking ? this.animType : -1;
            lastSwing = swing;
            this.attacking = false;
            if (this.animType == 14) {
               // For type 14, the actor's state (0 to 2) selects which charge slot grows, and the
               // slot stops at 9.
               if (itemCounts[this.state] < 9) {
                  itemCounts[this.state]++;
               } else {
                  itemCounts[this.state] = 9;
               }
            }

            typeCounts[this.animType]++;
            // The lead reacts only while idle in state 0, and only when randomRange(0, 2) returns
            // 0.
            if (leadActor.state == 0 && GameCanvas.randomRange(0, 2) == 0) {
               this.requestAnimation(GameCanvas.randomRange(0, 1) > 0 ? 4 : 7);
            }

            this.respawn();
         }
      }
   }

   public void updateByType() {
      // Counts down the active power mode for each actor that runs this method on a tick; toFrame
      // divides by 12, so the mode ends once a counter reaches 1200.
      switch (powerMode) {
         case 1:
            if (leadActor.state == 0 && GameCanvas.randomRange(0, 2) == 0) {
               this.requestAnimation(GameCanvas.randomRange(0, 1) > 0 ? 5 : 7);
            }

            strongTicks++;
            if (this.toFrame(strongTicks) >= 100) {
               powerMode = 0;
               strongTicks = 0;
            }
            break;
         case 2:
            if (leadActor.state == 0 && GameCanvas.randomRange(0, 2) == 0) {
               this.requestAnimation(GameCanvas.randomRange(0, 1) > 0 ? 5 : 7);
            }

            speedTicks++;
            if (this.toFrame(speedTicks) >= 100) {
               powerMode = 0;
               speedTicks = 0;
            }
            break;
         case 3:
            if (leadActor.state == 0 && GameCanvas.randomRange(0, 2) == 0) {
               this.requestAnimation(7);
            }

            freezeTicks++;
            if (this.toFrame(freezeTicks) >= 100) {
               powerMode = 0;
               freezeTicks = 0;
            }
      }

      // Roaming types either patrol or ride the ball. An attacking type 8 does neither, because
      // its case below hands it to the ball's mode 5.
      if (!this.isFixedType() && this.animType != 11) {
         if (!this.attacking) {
            this.stepAi();
         } else if (this.animType != 8) {
            this.attachToBall();
         }
      }

      switch (this.animType) {
         case 7:
            if (this.attacking) {
               if (this.state == 0) {
                  this.setState(1, false);
               }

               // The landing row is floorY minus laneRows[6]; with floorY 266 it is 266 - 38 =
               // 228. Reaching it switches to state 2, and once that state shows frame 6 the actor
               // is reset and counted.
               if (this.posY >= floorY - this.laneRows[6]) {
                  if (this.state != 2) {
                     this.setState(2, false);
                  } else {
                     mode = 4;
                     if (this.frame == 6) {
                        this.attacking = false;
                        this.respawn();
                        this.setState(0, false);
                        typeCounts[this.animType]++;
                     }
                  }
               }
            }

            // A type 7 hit by the shooter plays state 2 and respawns at frame 6 without being
            // counted.
            if (this.collided) {
               if (this.state != 2) {
                  this.setState(2, false);
               } else if (this.frame == 6) {
                  this.respawn();
                  this.setState(0, false);
                  this.collided = false;
               }
            }
            break;
         case 8:
            if (this.attacking) {
               // Puts the ball into mode 5, where advanceFrame holds its frame and returnHome
               // carries it off with this actor.
               mode = 5;
               if (this.state != 0) {
                  this.setState(0, false);
               }
            }
            break;
         case 9:
            if (this.attacking) {
               if (this.state == 0) {
                  this.setState(1, false);
               }

               if (this.posY >= floorY - this.laneRows[6]) {
                  if (this.state != 2) {
                     this.setState(2, false);
                  } else {
                     mode = 4;
                     if (this.frame == 6) {
                        this.attacking = false;
                        this.respawn();
                        this.setState(0, false);
                        typeCounts[this.animType]++;
                     }
                  }
               }
            }
            break;
         case 10:
            // Once the swing ends, the lead falls back to state 0 after 24 ticks in any other
            // state.
            if (mode == 0 && this.state != 0) {
               reactionTicks++;
               if (reactionTicks >= 24) {
                  this.setState(0, false);
                  reactionTicks = 0;
               }
            }
            break;
         case 11:
            // Type 11 sits 30 pixels in from the edge the chaser faces, at the chaser's row. It
            // shows state 0 only while the chaser is moving away beyond 30 pixels past an edge,
            // and state 1 otherwise.
            int edgeX = chaserActor.isFlipX() ? 30 : GameCanvas.screenWidth - 30;
            this.posY = chaserActor.posY;
            this.posX = edgeX;
            this.setFlipX(chaserActor.isFlipX());
            if ((chaserActor.velX >= 0 || chaserActor.posX <= GameCanvas.screenWidth + 30)
                    && (chaserActor.velX <= 0 || chaserActor.posX >= -30)) {
               this.setState(1, false);
            } else {
               this.setState(0, false);
            }
            break;
         case 12:
            // The ball's own mode machine: mode 1 plays the swing, modes 2 and 3 wait for the
            // frame to return to 0 and then restore the frame saved when the swing started, mode 4
            // runs showHard and mode 5 runs returnHome.
            switch (mode) {
               case 0:
                  ballActor.setState(0, false);
                  break;
               case 1:
                  this.updateSwingAttack();
                  break;
               case 2:
                  if (this.frame == 0) {
                     mode = 0;
                     ballActor.setState(0, false);
                     ballActor.frame = savedFrame;
                  }
                  break;
               case 3:
                  // In mode 3, advanceFrame steps the ball's frame backward, so this check is
                  // eventually met.
                  if (this.frame == 0) {
                     mode = 0;
                     ballActor.setState(0, false);
                     ballActor.frame = savedFrame;
                  }
                  break;
               case 4:
                  this.showHard();
                  break;
               case 5:
                  this.returnHome();
                  break;
               default:
                  break;
            }
            break;
         case 13:
            if (this.attacking) {
               // An attacking shooter plays state 1 once, then resets and respawns when that state
               // shows frame 6.
               if (this.state != 1) {
                  this.setState(1, false);
                  if (leadActor.state == 0 && GameCanvas.randomRange(0, 2) == 0) {
                     this.requestAnimation(8);
                  }
               } else if (this.frame == 6) {
                  this.setState(0, false);
                  this.attacking = false;
                  this.respawn();
               }
            } else {
               // An idle shooter that is off screen waits until toFrame(waitCounter) is exactly
               // 20, which happens at 240 ticks, then re-rolls its x.
               if (this.posX >= 0 && this.posX <= GameCanvas.screenWidth) {
                  return;
               }

               this.waitCounter++;
               if (this.toFrame(this.waitCounter) == 20) {
                  this.posX = this.posY > GameCanvas.screenHeight / 2 ? GameCanvas.randomBelow(GameCanvas.screenWidth - 40) + 20 : GameCanvas.randomBelow(GameCanvas.screenWidth - 80) + 40;
                  this.waitCounter = 0;
               }
            }
            break;
         case 14:
            if (GamePlay.tutorialStage == 3) {
               this.pauseTick();
            }

            if (!this.attacking) {
               if (this.posX >= 0 && this.posX <= GameCanvas.screenWidth) {
                  return;
               }

               // The counter keeps growing while menuState is 7; only the reposition is skipped. A
               // reposition happens when toFrame equals 30, at 360 ticks.
               this.waitCounter++;
               if (game.gameView.menuState == 7) {
                  return;
               }

               if (this.toFrame(this.waitCounter) == 30) {
                  this.posX = this.posY > GameCanvas.screenHeight / 2 ? GameCanvas.randomBelow(GameCanvas.screenWidth - 40) + 20 : GameCanvas.randomBelow(GameCanvas.screenWidth - 80) + 40;
                  // The state of a type 14 actor indexes itemCounts, which has three slots.
                  this.setState(GameCanvas.randomBelow(3), false);
                  this.waitCounter = 0;
               }
            }
            break;
         case 15:
            // The roller follows the aim point and shows state 0 only during powerMode 1 while a
            // swing is running or settling (modes 1 to 3).
            this.posX = aimX;
            this.posY = aimY;
            if (powerMode == 1 && (mode == 1 || mode == 3 || mode == 2)) {
               this.setState(0, false);
            } else {
               this.setState(1, false);
            }
            break;
         default:
            break;
      }
   }

   /**
    * Converts ticks to units of 12, as used by the timers above.
    */
   public int toFrame(int count) {
      return count / 12;
   }

   /**
    * Drags the ball and the lead along with the hard actor's velocity, flipping the lead every 4
    * ticks. Once the ball leaves the screen, both return to centerX/floorY facing the swing side,
    * the hard actor's attack ends and mode returns to 0.
    */
   private void returnHome() {
      cycleTicks++;
      if (cycleTicks >= 4) {
         leadActor.setFlipX(!leadActor.isFlipX());
         cycleTicks = 0;
      }

      this.velX = hardActor.velX;
      leadActor.velX = hardActor.velX;
      leadActor.setState(3, false);
      if (this.posX < 0 || this.posX > GameCanvas.screenWidth) {
         this.velX = 0;
         leadActor.velX = 0;
         this.posX = centerX;
         this.posY = floorY;
         leadActor.posX = centerX;
         leadActor.posY = floorY;
         leadActor.setFlipX(swing > 0);
         this.setFlipX(swing > 0);
         hardActor.attacking = false;
         mode = 0;
         this.setState(0, false);
         if (leadActor.state == 0) {
            if (GameCanvas.randomRange(0, 2) == 0) {
               this.requestAnimation(8);
            }
         } else {
            leadActor.setState(0, false);
         }
      }
   }

   /**
    * Plays an animation on the lead only if it is idle in state 0, so any running reaction is left
    * to finish.
    */
   public void requestAnimation(int animation) {
      if (leadActor.state != 0) {
         return;
      }
      leadActor.setState(animation, false);
   }

   /**
    * Puts the ball in state 8 and the lead in state 9 or 10, then after the tick counter reaches
    * 38 returns both to rest and mode to 0. hardTicks starts at 1 and is reset to 0, so the first
    * run is one tick shorter than later ones.
    */
   private void showHard() {
      System.out.println("showHard()*************************");
      if (this.state != 8 && (leadActor.state != 9 || leadActor.state != 10)) {
         this.setState(8, false);
         leadActor.setState(GameCanvas.randomRange(9, 10), false);
      }

      this.hardTicks++;
      if (this.hardTicks == 38) {
         this.setState(0, false);
         if (leadActor.state == 0) {
            if (GameCanvas.randomRange(0, 2) == 0) {
               this.requestAnimation(6);
            }
         } else {
            leadActor.setState(0, false);
         }

         mode = 0;
         this.hardTicks = 0;
      }
   }

   /**
    * Keeps the leading box edge 2 pixels inside the map. For example, a right offset of 10 gives
    * an edge of 12, so on a 500-pixel map posX is capped at 486.
    */
   private void clampX(boolean forward) {
      int edge = forward ? this.boxBytes[2] + 2 : this.boxBytes[0] - 2;
      int boxEdge = this.posX + edge;
      if (forward && boxEdge > TileMap.mapPixelWidth - 2) {
         if (!this.isFixedType()) {
            this.posX = TileMap.mapPixelWidth - 2 - edge;
         }
      } else if (!forward && boxEdge < 2) {
         if (!this.isFixedType()) {
            this.posX = 2 - edge;
         }
      }
   }

   private void clampY(boolean down) {
      // Moving down uses offset 0, so posY itself is kept above mapPixelHeight - 2; moving up uses
      // the box top.
      byte top = down ? (byte)0 : this.boxBytes[1];
      int boxTop = this.posY + top;
      if (down && boxTop > TileMap.mapPixelHeight - 2) {
         this.posY = TileMap.mapPixelHeight - 2 - top;
      } else if (!down && boxTop < 2) {
         this.posY = 2 - top;
      }
   }

   private void advanceFrame() {
      if (game.gameView.menuState == 4 || game.gameView.menuState == 6) {
         return;
      }

      // Sets the shared stepSize and delayBonus; whichever actor runs last before the ball decides
      // the ball's timing.
      stepSize = powerMode == 2 ? 2 : 1;
      if ((this.animType == 0 || this.animType == 1 || this.animType == 14) && this.attacking) {
         delayBonus = -2;
      } else if ((this.animType == 2 || this.animType == 3 || this.animType == 4 || this.animType == 5)
              && this.attacking) {
         delayBonus = -1;
      } else if ((this.animType == 6 || this.animType == 9 || this.animType == 7) && this.attacking) {
         delayBonus = 0;
      } else if (mode == 1 || mode == 2) {
         delayBonus = -2;
      }

      this.ticks++;
      // The even entries of actionFrames[state] are part ids and the odd entries are frame durations
      // in ticks. Only the ball (type 12) adds delayBonus, and that value is whatever the most
      // recently updated actor left in the static. ticks is a byte, so durations must stay at or
      // below 127.
      if (this.forceAdvance || this.ticks >= this.sprite.actionFrames[this.state][(this.frame << 1) + 1] + (this.animType == 12 ? delayBonus : 0)) {
         if (mode == 3 && this.animType == 12) {
            // In mode 3 the ball steps backward and stops at 0. In mode 5 it holds its frame, and
            // otherwise it moves forward by stepSize.
            this.frame = this.frame <= stepSize ? 0 : this.frame - stepSize;
         } else if (mode != 5 || this.animType != 12) {
            if (this.animType == 12) {
               this.frame += stepSize;
            } else {
               this.frame++;
            }
         }

         // A frame past the last one wraps to 0 rather than modulo the count, so a 2-frame step
         // never lands on a wrapped index. When sequenceIndex equals the number of actions, the
         // actor is marked finished instead.
         if (this.frame > this.sprite.actionFrameCounts[this.state] - 1) {
            if (this.sequenceIndex == this.sprite.actionFrames.length) {
               this.finished = true;
               return;
            }

            this.frame = 0;
         }

         this.frameIndex = this.sprite.getPartId(this.state, this.frame);
         this.ticks = 0;
      }
   }

   /**
    * Stores the inverse of active in flags[4] and hands the actor back to the canvas.
    */
   public void setActive(boolean active) {
      this.flags[4] = !active;
      game.releaseActor(this);
   }

   /**
    * Writes back the fields that loadState read, in the same positions: state at offset+3, flag
    * bits with the same bit layout, then x and y high byte first. For example, posX 300 is written
    * as 1 and 44. The type byte at offset+2 is left untouched.
    */
   public void saveState(byte[] data, int offset) {
      int pos = offset + 3;
      data[pos++] = (byte)this.state;
      byte flagBits = 0;
      if (this.isFlipX()) {
         flagBits = (byte)(flagBits + 1);
      }

      if (this.isFlipY()) {
         flagBits = (byte)(flagBits + 2);
      }

      if (this.flags[2]) {
         flagBits = (byte)(flagBits + 4);
      }

      if (this.flags[3]) {
         flagBits = (byte)(flagBits + 8);
      }

      if (this.flags[4]) {
         flagBits = (byte)(flagBits + 16);
      }

      data[pos++] = flagBits;
      // the extra byte count is taken from the buffer, not written
      byte count = data[pos++];
      data[pos++] = (byte)(this.posX >> 8);
      data[pos++] = (byte)this.posX;
      data[pos++] = (byte)(this.posY >> 8);
      data[pos++] = (byte)this.posY;
      pos += 8;
      if (count > 0) {
         for (int i = 0; i < count; i++) {
            data[pos++] = this.stateBytes[i];
         }
      }
   }

   /**
    * Clears runtime state for reuse; the state, sequence index and slot become -1. Sprite,
    * position and label are kept.
    */
   public void reset() {
      for (int i = 0; i < 5; i++) {
         this.flags[i] = false;
      }

      for (int i = 0; i < 16; i++) {
         this.stateBytes[i] = 0;
      }

      this.velX = 0;
      this.velY = 0;
      this.accelX = 0;
      this.accelY = 0;
      this.state = -1;
      this.sequenceIndex = -1;
      this.facing = 0;
      this.slotIndex = -1;
      this.finished = false;
      this.elementIndex = 0;
   }

   /**
    * Copies the frame's four rect offsets and mirrors them for flips. For example, left -5 and
    * right 7 become -7 and 5 when flipped in X. The byte casts keep each mirrored value within
    * -128 to 127.
    */
   public short[] getHitBox() {
      System.arraycopy(this.sprite.frameRects, this.frameIndex << 2, this.worldBox, 0, 4);
      if (this.isFlipX()) {
         short left = this.worldBox[0];
         this.worldBox[0] = (short)(byte)-this.worldBox[2];
         this.worldBox[2] = (short)(byte)-left;
      }

      if (this.isFlipY()) {
         short top = this.worldBox[1];
         this.worldBox[1] = (short)(byte)-this.worldBox[3];
         this.worldBox[3] = (short)(byte)-top;
      }

      return this.worldBox;
   }

   public byte[] getBoxOffsets() {
      // A fresh zero array is returned here, and boxBytes keeps its previous values.
      if (this.frameIndex < 0) {
         return new byte[]{0, 0, 0, 0};
      } else {
         System.arraycopy(this.sprite.frameFlags, this.frameIndex << 2, this.boxBytes, 0, 4);
         if (this.isFlipX()) {
            byte left = this.boxBytes[0];
            this.boxBytes[0] = (byte)(-this.boxBytes[2] & 255);
            this.boxBytes[2] = (byte)(-left & 255);
         }

         if (this.isFlipY()) {
            byte top = this.boxBytes[1];
            this.boxBytes[1] = (byte)(-this.boxBytes[3] & 255);
            this.boxBytes[3] = (byte)(-top & 255);
         }

         return this.boxBytes;
      }
   }

   /**
    * Tests this actor's boxBytes against the other actor's worldBox, which holds the values from
    * that actor's last getHitBox call during draw.
    */
   public boolean collidesWith(Actor other) {
      return other == null ? false : overlaps(this.posX, this.posY, this.boxBytes, other, 0);
   }

   public static void clearTypeCounts() {
      swing = 0;

      for (int i = 0; i < typeCounts.length; i++) {
         typeCounts[i] = 0;
      }
   }

   public static void clearCharges() {
      swing = 0;

      for (int i = 0; i < itemCounts.length; i++) {
         itemCounts[i] = 0;
      }
   }

   /**
    * An empty box (zero width or height) never overlaps. Edges that touch count as overlapping,
    * and margin widens the other box on every side. For example, a box spanning 95 to 105 against
    * one spanning 105 to 115 overlaps.
    */
   public static boolean overlaps(int x, int y, byte[] box, Actor other, int margin) {
      if (other == null) {
         System.out.println("e error");
      }

      if (other.worldBox == null) {
         System.out.println("box error");
      }

      if (other.worldBox[0] == other.worldBox[2] || other.worldBox[1] == other.worldBox[3]) {
         return false;
      } else if (x + box[0] <= other.posX + other.worldBox[2] + margin
              && y + box[1] <= other.posY + other.worldBox[3] + margin) {
         return x + box[2] < other.posX + other.worldBox[0] - margin ? false : y + box[3] >= other.posY + other.worldBox[1] - margin;
      } else {
         return false;
      }
   }

   public boolean setState(int newState, boolean force) {
      return this.changeState(newState, force, true);
   }

   /**
    * Requesting the current state without force changes nothing and returns true. Otherwise the
    * frame and ticks restart, the part id and box refresh, and optionally the velocities reload;
    * the call then returns false.
    */
   public boolean changeState(int newState, boolean force, boolean loadData) {
      if (newState == this.state && !force) {
         return true;
      } else {
         this.state = newState;
         this.frame = 0;
         this.ticks = 0;
         this.frameIndex = this.sprite.getPartId(this.state, this.frame);
         this.getBoxOffsets();
         if (loadData) {
            this.loadFrameData();
         }

         return false;
      }
   }

   /**
    * modes holds 7 values per state, of which the first five are read: velocity x and y,
    * acceleration x and y, and sequence index. Flips negate the matching axis so that motion
    * follows the facing.
    */
   public void loadFrameData() {
      int base = this.state * 7;
      this.velX = this.sprite.modes[base];
      this.velY = this.sprite.modes[base + 1];
      this.accelX = this.sprite.modes[base + 2];
      this.accelY = this.sprite.modes[base + 3];
      this.sequenceIndex = this.sprite.modes[base + 4];
      if (this.isFlipX()) {
         this.velX = -this.velX;
         this.accelX = -this.accelX;
      }

      if (this.isFlipY()) {
         this.velY = -this.velY;
         this.accelY = -this.accelY;
      }
   }

   public void setFlipX(boolean flip) {
      // facing is kept in step with the flip only for types 10 and 12.
      if (this.isFixedType()) {
         this.facing = flip ? (byte)1 : 0;
      }

      this.flags[0] = flip;
   }

   public void setFlipY(boolean flip) {
      this.flags[1] = flip;
   }

   public boolean isFlipX() {
      return this.flags[0];
   }

   public boolean isFlipY() {
      return this.flags[1];
   }

   /**
    * Runs inside every actor's draw with that actor's screen position, so targetX/targetY hold
    * values from the most recent draw call. The ball's left-bottom corner is used when swing is
    * positive and its right-bottom corner otherwise; during a swing the aim point is raised by 20.
    */
   private void computeTargets(Graphics g, int x, int y) {
      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      g.setColor(65280);
      g.setClip(0, 0, 240, 320);
      g.setColor(16711680);
      if (swing > 0) {
         targetX = ballActor.worldBox[0] + x;
         targetY = ballActor.worldBox[3] + y;
      } else {
         targetX = ballActor.worldBox[2] + x;
         targetY = ballActor.worldBox[3] + y;
      }

      aimX = targetX;
      aimY = mode == 1 ? targetY - 20 : targetY;
   }

   public void draw(Graphics g, int offsetX, int offsetY) {
      int screenX = this.posX - offsetX;
      int screenY = this.posY - offsetY;
      if (mode == 0) {
         if (this.animType == 12) {
            drawSparks(g);
         }
      }

      // Refreshes worldBox before drawing; collisions and target points read it.
      this.getHitBox();
      this.sprite.drawFrame(g, screenX, screenY, this.isFlipX(), this.isFlipY(), this.frameIndex, this.partOffsets);
      this.computeTargets(g, screenX, screenY);
   }

   /**
    * Scales the table entry for |swing|/10 by arcRadius and step, offset from centerX toward the
    * swing side. For example, swing -30 subtracts arcRadius * arcTable[3] * step.
    */
   public static int computeArcX(int step) {
      if (swing < 0) {
         arcX = centerX - arcRadius * arcTable[-swing / 10] * step;
      } else if (swing > 0) {
         arcX = centerX + arcRadius * arcTable[swing / 10] * step;
      } else if (swing == 0) {
         arcX = centerX;
      }

      return (int) arcX;
   }

   public static int computeArcY(int step) {
      if (swing < 0) {
         // Reads the table from its far end, so swing 60 uses index 13 - 6 = 7; swing 0 rises
         // straight up by arcRadius * step.
         arcY = floorY - arcRadius * arcTable[arcTable.length - -swing / 10 - 1] * step;
      } else if (swing > 0) {
         arcY = floorY - arcRadius * arcTable[arcTable.length - swing / 10 - 1] * step;
      } else if (swing == 0) {
         arcY = floorY - arcRadius * step;
      }

      return (int) arcY;
   }

   /**
    * Draws 12 two-pixel dots along the swing line on ticks 1 to 7 and 9 to 15, and none on ticks 8
    * and 16. The radius set after each batch applies to the next frame.
    */
   public static void drawSparks(Graphics g) {
      g.setColor(16777215);
      cycleTicks++;
      if (cycleTicks < 8) {
         for (int i = 0; i < 12; i++) {
            g.fillRect(computeArcX(i), computeArcY(i), 2, 2);
         }

         arcRadius = 9;
      }

      if (cycleTicks > 8 && cycleTicks < 16) {
         for (int i = 0; i < 12; i++) {
            g.fillRect(computeArcX(i), computeArcY(i), 2, 2);
         }

         arcRadius = 10;
      }

      cycleTicks = cycleTicks >= 16 ? 0 : cycleTicks;
   }

   static {
      game = null;
      lastCaughtType = -1;
      pauseTicks = 0;
      debugEnabled = false;
      // One slot for each animType from 0 to 14.
      typeCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      itemCounts = new byte[]{0, 0, 0};
      delayBonus = -2;
      spareCounters = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      arcRadius = 9;
      ballSpeed = 5;
      spareTicks = 0;
      controlEnabled = false;
      mode = 0;
      powerMode = 0;
      arcTable = new double[]{0.0, 0.156, 0.334, 0.61, 0.749, 0.911, 0.967, 0.255, 0.412, 0.662, 0.792, 0.943, 0.988,
              1.0};
      swing = 0;
      lastSwing = 0;
      swingLeft = false;
   }

   /**
    * Maps the swing angle to a ball state: 0 gives state 1, ±10 gives 2, and so on up to ±60,
    * which gives 7. The swing ends (mode 2) once the ball's frame reaches a threshold that drops
    * from 20 at ±10 to 9 at ±60. Any other swing value leaves the mode unchanged.
    */
   public void updateSwingAttack() {
      switch (swing) {
         case -60:
            ballActor.setState(7, false);
            if (this.frame >= 9) {
               mode = 2;
            }
            break;
         case -50:
            ballActor.setState(6, false);
            if (this.frame >= 11) {
               mode = 2;
            }
            break;
         case -40:
            ballActor.setState(5, false);
            if (this.frame >= 13) {
               mode = 2;
            }
            break;
         case -30:
            ballActor.setState(4, false);
            if (this.frame >= 17) {
               mode = 2;
            }
            break;
         case -20:
            ballActor.setState(3, false);
            if (this.frame >= 19) {
               mode = 2;
            }
            break;
         case -10:
            ballActor.setState(2, false);
            if (this.frame >= 20) {
               mode = 2;
            }
            break;
         case 0:
            ballActor.setState(1, false);
            if (this.frame >= 19) {
               mode = 2;
            }
            break;
         case 10:
            ballActor.setState(2, false);
            if (this.frame >= 20) {
               mode = 2;
            }
            break;
         case 20:
            ballActor.setState(3, false);
            if (this.frame >= 19) {
               mode = 2;
            }
            break;
         case 30:
            ballActor.setState(4, false);
            if (this.frame >= 17) {
               mode = 2;
            }
            break;
         case 40:
            ballActor.setState(5, false);
            if (this.frame >= 13) {
               mode = 2;
            }
            break;
         case 50:
            ballActor.setState(6, false);
            if (this.frame >= 11) {
               mode = 2;
            }
            break;
         case 60:
            ballActor.setState(7, false);
            if (this.frame >= 9) {
               mode = 2;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Needs the lead actor and controlEnabled. Soft keys pause play by setting menuState to 4 or 6,
    * which freezes movement in applyVelocity. A soft-key press that the current menu state does
    * not allow ends the call with no other input handled.
    */
   public static void handleInput() {
      if (leadActor == null) {
         return;
      }

      if (!controlEnabled) {
         return;
      }

      if (GameCanvas.isKeyPressed(GameCanvas.getSoftKeyRight())) {
         if (game.gameView.menuState != 1 && game.gameView.menuState != 7) {
            return;
         }

         game.gameView.menuState = 4;
         game.gameView.menuCursor = 0;
      } else if (GameCanvas.isKeyPressed(GameCanvas.getSoftKeyLeft())) {
         if (game.gameView.menuState != 1) {
            return;
         }

         game.gameView.menuState = 6;
      }

      if (mode != 0) {
         return;
      }

      if (mode == 0) {
         // The else-if chain handles at most one action per tick. Keys 4 and 6 step the swing
         // while held, key 5 starts a swing and saves the ball frame, and star, 0 and pound each
         // spend a charge to start power mode 1, 2 or 3 unless the slot is empty or that mode is
         // already active.
         ballSpeed = 5;
         if (GameCanvas.isKeyHeld(GameCanvas.KEY_NUM4)) {
            swingLeft = true;
            adjustSwing();
         } else if (GameCanvas.isKeyHeld(GameCanvas.KEY_NUM6)) {
            swingLeft = false;
            adjustSwing();
         } else if (GameCanvas.isKeyPressed(GameCanvas.KEY_NUM5)) {
            swingLeft = swing < 0;
            mode = 1;
            savedFrame = ballActor.frame;
         } else if (GameCanvas.isKeyPressed(GameCanvas.KEY_STAR)) {
            if (itemCounts[0] <= 0 || powerMode == 1) {
               return;
            }

            powerMode = 1;
            itemCounts[0] = (byte) (itemCounts[0] >= 0 ? itemCounts[0] - 1 : 0);
         } else if (GameCanvas.isKeyPressed(GameCanvas.KEY_NUM0)) {
            if (itemCounts[1] <= 0 || powerMode == 2) {
               return;
            }

            powerMode = 2;
            itemCounts[1] = (byte) (itemCounts[1] >= 0 ? itemCounts[1] - 1 : 0);
         } else {
            if (!GameCanvas.isKeyPressed(GameCanvas.KEY_POUND)) {
               return;
            }

            if (itemCounts[2] <= 0 || powerMode == 3) {
               return;
            }

            powerMode = 3;
            itemCounts[2] = (byte) (itemCounts[2] >= 0 ? itemCounts[2] - 1 : 0);
         }
      }
   }

   public static void shiftSwing(int delta) {
      swing += delta;
   }

   /**
    * Starting from 0, the first step turns the lead and ball to face the chosen side: left needs
    * flipX false and right needs flipX true. Each later step moves 10 toward that side and stops
    * at ±60. Holding key 6 from 0 gives 10, 20 and so on up to 60.
    */
   public static void adjustSwing() {
      if (swing == 0) {
         if (swingLeft) {
            if (leadActor.isFlipX()) {
               leadActor.setFlipX(!leadActor.isFlipX());
               ballActor.setFlipX(!ballActor.isFlipX());
            }

            shiftSwing(-10);
         } else {
            if (!leadActor.isFlipX()) {
               leadActor.setFlipX(!leadActor.isFlipX());
               ballActor.setFlipX(!ballActor.isFlipX());
            }

            shiftSwing(10);
         }
      } else if (swingLeft) {
         if (swing <= -60) {
            swing = -60;
            return;
         }

         if (swing > 0) {
            shiftSwing(-10);
         } else {
            shiftSwing(-10);
         }
      } else {
         if (swing >= 60) {
            swing = 60;
            return;
         }

         if (swing < 0) {
            shiftSwing(10);
         } else {
            shiftSwing(10);
         }
      }
   }
}
