/*
 * Models one player as a Sprite driven by a numeric state machine, with a team index, a slot
 * within that team, four ratings and per-game counters. update runs once per frame. It advances
 * motion or a stun, resolves body contact, turns the start and stop of movement and of being
 * airborne into state changes, checks the point (0, 1280) for scores and runs timers. It then
 * picks a view direction and an animation frame. The action methods (pass, alley-oop, jump shot,
 * release, dunk, block jump, chase, wait) set up motion on this unit and on the Striker given to
 * setBall, then enter a state that update carries on, sharing gameResources, its playStopped flag
 * and the scheduler events with the rest of the game.
 */
import javax.microedition.lcdui.Graphics;

/**
 * After construction, state is changed inside this class only through setState, which also raises
 * stateChanged so the next update picks a fresh frame.
 */
public class Unit
  extends Sprite {
  public byte lastFacing;
  public byte facing;
  /**
   * Ratings default to 5 until loadStats copies them from a Slot; in this class level is the one
   * read, by startPassTo.
   */
  public int strength;
  public int agility;
  public int level;
  public int stamina;
  /**
   * Per-game counters. resetStats zeroes shotCount through blockCount; shotCount grows in
   * onStateEnter for dunk-type states and in releaseShot for jump shots.
   */
  public int shotCount;
  public int threePointAttempts;
  public int score;
  public int assistCount;
  public int stealCount;
  public int blockCount;
  public int penalty;
  public int bonus;
  public int foulCount;
  /**
   * Edge detectors: update compares them with this frame's movement and height to find the single
   * frame where moving or being airborne begins or ends.
   */
  private boolean movedLastFrame = false;
  private boolean wasAirborne = false;
  private int teamIndex;
  private int slot;
  /**
   * Starts at -1, which matches no case in update, so nothing happens for this unit's state until
   * a setState.
   */
  int state;
  /**
   * Set by setState and cleared at the end of update; while set, update reselects the animation
   * frame.
   */
  private boolean stateChanged;
  private int lastState;
  /**
   * targetUnit is faced in states 7 and 18; pursuer, set by setPursuer, is faced in state 8.
   */
  private Unit targetUnit;
  private Unit pursuer;
  /**
   * idleTime times state 19 and chaseTime times state 18; startWait and startChaseTarget reset
   * them on entry.
   */
  private int idleTime;
  private int chaseTime;
  /**
   * The Striker set by setBall; most of the class reads it without a null check, so setBall must
   * come before update and the action methods.
   */
  private Striker carrier;
  /**
   * A view index from 0 to 7, first produced by getDirectionTo and then remapped per state before
   * it selects a frame.
   */
  private int direction;
  private boolean stunned;
  private int stunTime;
  /**
   * Milliseconds since the last releaseShot; showsShotMeter compares it with 500.
   */
  int timeSinceShot;
  /**
   * The acceleration at the moment of release, shown by drawShotMeter once this unit no longer
   * holds the carrier.
   */
  private int lastAim;
  private int fallTime;
  /**
   * Bounds of the pass range; startPassTo interpolates between them by level.
   */
  private static final int minRange = MathUtil.toFixed(30);
  private static final int maxRange = MathUtil.toFixed(80);

  /**
   * Ratings start at 5, state at -1 and carrier at null; team and slot fix which InventorySlots
   * and which rating group this unit uses.
   */
  public Unit(GameResources res, int team, int slotIndex) {
    super(res);
    lastFacing = 0;
    facing = 0;
    this.strength = 5;
    this.agility = 5;
    this.level = 5;
    this.stamina = 5;
    this.state = -1;
    this.stateChanged = false;
    this.direction = 0;
    this.lastState = -1;

    this.teamIndex = team;
    this.slot = slotIndex;

    this.targetUnit = null;
    this.pursuer = null;
    this.carrier = null;

    this.idleTime = 0;
    this.chaseTime = 0;
    this.stunTime = 0;
  }

  /**
   * Each slot owns four consecutive ratings; for slot 2, idx is 8, so entries 8 to 11 become
   * strength, agility, level and stamina.
   */
  public void loadStats(Slot s) {
    int idx = this.slot * 4;
    this.strength = s.ratings[ (idx + 0)];
    this.agility = s.ratings[ (idx + 1)];
    this.level = s.ratings[ (idx + 2)];
    this.stamina = s.ratings[ (idx + 3)];
  }

  public final void update(int dtMs, Unit[] units, int totalUnits) {
    // The position before this frame's motion is kept to detect movement, to decide whether to
    // push apart, and as the origin of the heading in states 4 and 6.
    int prevX = this.x;
    int prevY = this.y;

    // While stunned, super.update is skipped and only the animation frames advance.
    if (this.stunned) {
      this.stunTime += dtMs;
      // The stun ends after more than 1000 ms of accumulated frame time. onStateEnter resets
      // stunTime to 0 when the stun starts.
      if (this.stunTime > 1000) {
        this.stunned = false;
      }
      this.frames.advance(dtMs);
    }
    else {
      super.update(dtMs);
    }

    // Grows every frame, stunned or not.
    timeSinceShot += dtMs;

    // States 14, 16 and 26, entered by startDunk, skip all contact handling, so such a unit is
    // neither pushed apart nor clashes.
    switch (this.state) {
      case 14:
      case 16:
      case 26:
        break;
      case 20:
      case 22: {
        // a running unit clashes with every enemy it touches; the loser is knocked down
        boolean knockedDown = false;
        InventorySlots enemyTeam = this.gameResources.players[1 - this.teamIndex];
        // Only the three enemy slots are tested; teammates never clash.
        for (int i = 0; i < 3; i++) {
          Unit other = enemyTeam.slots[i];
          // Contact means squared centre distance below the squared sum of spreads; getSpread is a
          // constant, so the threshold is the same for every pair.
          if (GameResources.distanceSquared(this.x, this.y, other.getX(), other.getY()) <
              MathUtil.square(other.getSpread() + this.getSpread())) {
            // The offset from other to this unit becomes a unit vector; the length > 0 guard
            // leaves (0, 0) when both stand on the same spot, giving no push. Shifting by 4 then
            // scales it by 16.
            int dx = (this.x - other.getX()) << 1;
            int dy = (this.y - other.getY()) << 1;
            int length = MathUtil.sqrt(MathUtil.square(dx) + MathUtil.square(dy));
            if (length > 0) {
              dx = MathUtil.div(dx, length);
              dy = MathUtil.div(dy, length);
            }
            int pushX = dx << 4;
            int pushY = dy << 4;
            // Who loses the clash is decided by the aiState object, not by the unit stats.
            if (this.gameResources.aiState.runnerWinsClash()) {
              // A winner knocks the enemy down unless it is already in 24 or 25: it is pushed away
              // from this unit, and height velocity + 1 puts it above 0, so its next landing turns
              // 24 into 25.
              switch (other.getState()) {
                case 24:
                case 25:
                  break;
                default:
                  scheduler.fireEvent(34, other.getSlot());
                  other.setSpeed(-pushX, -pushY, 0);
                  other.setMoving(false);
                  other.setPositionAndVelocity(other.x, other.y, other.velocity + 1);
                  other.setState(24);
                  break;
              }
            }
            else {
              // A losing runner that holds the carrier drops it: the carrier is raised by
              // toFixed(5) and sent along the push at twice its strength, using this unit's
              // acceleration.
              if (this.carrier.getGrabbed() == this) {
                this.carrier.setGrabbed(null);
                this.carrier.setPositionAndVelocity(this.x, this.y, velocity + MathUtil.toFixed(5));
                this.carrier.setSpeed(pushX << 1, pushY << 1, acceleration);
              }
              scheduler.fireEvent(33, getSlot());
              this.setSpeed(pushX, pushY, 0);
              this.setMoving(false);
              this.setPositionAndVelocity(this.x, this.y, velocity + 1);
              this.setState(24);
              // knockedDown is set only when this runner loses, so only a lost clash can stop play
              // below.
              knockedDown = true;
            }
          }
        }
        // The first knockdown while play is not yet running fires the events once and sets
        // playStopped, so later clashes do not fire them again.
        if (knockedDown && !this.gameResources.playStopped) {
          scheduler.fireEvent(47);
          scheduler.schedule(38, 1000);
          this.gameResources.playStopped = true;
        }
        break;
      }
      default:
        // push apart units that overlap after moving
        if (!this.stunned && (prevX != this.x || prevY != this.y)) {
          // Every unit passed in is checked, teammates too, but only this unit moves, to exactly
          // the contact distance from other along the line between them.
          for (int i = 0; i < totalUnits; i++) {
            Unit other = units[i];

            if (other != this) {

              int dx = this.getX() - other.getX();
              int dy = this.getY() - other.getY();
              int dist = MathUtil.square(dx) +
                         MathUtil.square(dy);
              int limit = MathUtil.square(other.getSpread() +
                                                this.getSpread());
              // dist != 0 skips a unit on the very same spot, where there is no direction to push
              // along.
              if (dist < limit && dist != 0) {
                dist = MathUtil.sqrt(dist);
                dx = MathUtil.div(dx, dist);
                dy = MathUtil.div(dy, dist);
                // dist now holds the root of limit, the sum of both spreads; with spread s, this
                // unit ends 2s from other.
                dist = MathUtil.sqrt(limit);

                int pushX = MathUtil.mul(dx, dist);
                int pushY = MathUtil.mul(dy, dist);

                // Later units in the loop read the already moved position, so several overlaps are
                // resolved one after another in array order.
                this.setPositionAndVelocity(other.getX() + pushX,
                                            other.getY() + pushY,
                                            this.getVelocity());
              }
            }
          }
        }
        break;
    }

    boolean justStartedMove = false;
    boolean justStoppedMove = false;
    boolean startedFalling = false;
    boolean stoppedFalling = false;
    Unit guardedPlayer = null;

    // Movement is judged by position change over the whole frame, so a push-apart or a knock also
    // counts as moving.
    if (prevX != this.x || prevY != this.y) {
      if (!this.movedLastFrame) {
        this.movedLastFrame = true;
        justStartedMove = true;
      }
    }
    else {
      if (this.movedLastFrame) {
        this.movedLastFrame = false;
        justStoppedMove = true;
      }
    }

    // A height (velocity) above 0 counts as airborne; the two flags catch the frame where that
    // changes.
    boolean nowInAir = velocity > 0;
    if (nowInAir && !this.wasAirborne) {
      startedFalling = true;
    }
    else if (!nowInAir && this.wasAirborne) {
      stoppedFalling = true;
    }
    this.wasAirborne = nowInAir;

    // guardedPlayer is only looked up for the side whose team does not have the ball. It stays null
    // otherwise, and later code reads it only in that same case.
    if (!this.isActive()) {
      guardedPlayer = this.getGuardedUnit();
    }

    // Starting to move turns states 0, 2, 3, 7 and 8 into 5 when this unit holds the carrier and
    // into 4 otherwise; other states are kept.
    if (justStartedMove) {
      switch (this.state) {
        case 0:
        case 2:
        case 3:
        case 7:
        case 8:
          if (this.hasBall()) {
            this.setState(5);
          }
          else {
            this.setState(4);
          }
          break;
      }
    }
    else if (justStoppedMove) {
      switch (this.state) {
        case 4:
        case 6:
          this.setState(0);

          break;
        case 5:
          if (this.hasBall()) {
            this.setState(3);
          }
          else {
            this.setState(0);
          }
          break;
      }
    }

    // Runs on the landing frame only; the landing state chosen depends on the state the unit came
    // down in.
    if (!startedFalling && stoppedFalling) {
      switch (this.state) {
        // Landing while still in 10 means releaseShot never ran during the jump: event 14 fires
        // and, when play is running, a turnover is counted.
        case 10:
          scheduler.fireEvent(14);

          // Only the first landing from state 10 while play is not running counts a turnover for
          // this team.
          if (! (this.gameResources.playStopped)) {
            this.gameResources.players[ (this.teamIndex)].turnovers++;
            scheduler.fireEvent(0);
            this.gameResources.playStopped = true;
          }

          // movedLastFrame already reflects this frame, so a unit that lands while moving goes to
          // 4, otherwise to 0.
          if (this.movedLastFrame) {
            this.setState(4);
          }
          else {
            this.setState(0);
          }

          break;
        case 11:
          scheduler.fireEvent(14);

          if (this.movedLastFrame) {
            this.setState(4);
          }
          else {
            this.setState(0);
          }

          break;
        case 17:
        case 15:
        case 21:
        case 23:
        case 27:
          if (this.movedLastFrame) {
            this.setState(4);
          }
          else {
            this.setState(0);
          }
          break;
        // Landing from a block jump fires event 22 with this slot and returns to 12.
        case 13:
          scheduler.fireEvent(22, slot);
          this.setState(12);
          break;
        // Landing from a knockdown stops all motion and enters 25.
        case 24:
          this.setSpeed(0, 0, 0);
          this.setState(25);

          break;
      }
    }

    // State 24 also ends after more than 1000 ms without a landing; onStateEnter zeroes fallTime
    // on entry, so each knockdown is timed from its start.
    if (this.state == 24) {

      this.fallTime = fallTime + dtMs;
      if (this.fallTime > 1000) {
        this.setSpeed(0, 0, 0);
        this.setState(25);
      }
    }

    // For the team with the ball, 0 and 2 (still) and 4 and 6 (moving) swap by whether any enemy
    // is within 1280; 0 turns into 2 only when this unit does not hold the carrier.
    switch (this.state) {
      case 0:

        if (this.isActive() && !this.hasEnemyWithin(1280)) {
          if (!this.hasBall()) {
            this.setState(2);
          }
        }
        break;
      case 2:

        if (this.isActive() && this.hasEnemyWithin(1280)) {
          this.setState(0);
        }
        break;
      case 4:

        if (this.isActive() && !this.hasEnemyWithin(1280)) {
          this.setState(6);
        }
        break;
      case 6:

        if (this.isActive() && this.hasEnemyWithin(1280)) {
          this.setState(4);
        }
        break;
    }


    // For the team without the ball, and only when this unit is not holding the carrier, guarding
    // follows distance to the guarded unit: under 1280 enters 12, over 1280 leaves 12 for 4 or 0;
    // exactly 1280 changes nothing.
    if (!this.isActive()) {
      if (this.carrier.getGrabbed() != this) {
        switch (this.state) {
          case 12:
            if (GameResources.distance(this.x, this.y, guardedPlayer.getX(), guardedPlayer.getY()) > 1280) {
              if (this.movedLastFrame) {
                this.setState(4);
              }
              else {
                this.setState(0);
              }
            }
            break;
          case 13:
          case 25:
          case 24:
            break;
          default:
            // States 13, 24 and 25 were excluded above, so a jumping or knocked-down unit is not
            // pulled into 12.
            int acc = GameResources.distance(this.x, this.y, guardedPlayer.getX(), guardedPlayer.getY());
            if (acc < 1280) {
              this.setState(12);
            }
        }
      }
    }

    // A unit within fixed(0, 10) of (0, 1280) in states 14, 16 or 26 ends the move. Points go
    // through addScore, which credits res.ball's last holder, only once per stoppage because
    // playStopped guards them.
    switch (this.state) {
      case 16:
      case 26:
      case 14:
        if (GameResources.distance(this.x, this.y, 0, 1280) < MathUtil.fixed(0, 10)) {
          if (!this.gameResources.playStopped) {
            scheduler.fireEvent(29, 2);

            addScore(this.gameResources, 2);
            scheduler.fireEvent(39);
            scheduler.schedule(36, 1000);
            this.gameResources.playStopped = true;
          }

          // Each follow-up state is one above its source; entering it makes onStateEnter place the
          // unit and carrier and start the stun.
          switch (this.state) {
            case 16:
              this.setState(17);
              break;
            case 26:
              this.setState(27);
              break;
            case 14:
              this.setState(15);
              break;
          }
        }
        break;
      // For 20 and 22, points need this unit to hold the carrier on arrival, and event 37 is
      // scheduled instead of 36; the follow-up state is entered either way.
      case 22:
      case 20:
        if (GameResources.distance(this.x, this.y, 0, 1280) < MathUtil.fixed(0, 10)) {
          if (this.carrier.getGrabbed() == this) {
            if (!this.gameResources.playStopped) {
              scheduler.fireEvent(29, 2);
              
              addScore(this.gameResources, 2);
              scheduler.fireEvent(39);
              scheduler.schedule(37, 1000);
              this.gameResources.playStopped = true;
            }
          }

          switch (this.state) {
            case 22:
              this.setState(23);
              break;
            case 20:
              this.setState(21);
              break;
          }
        }
        break;
    }

    // Both timers end their state after more than 600 ms, firing event 16 and returning to 0.
    switch (this.state) {
      case 18:
        this.chaseTime = this.chaseTime + dtMs;
        if (this.chaseTime > 600) {
          scheduler.fireEvent(16);
          this.setState(0);
        }
        break;
      case 19:
        this.idleTime = this.idleTime + dtMs;
        if (this.idleTime > 600) {
          scheduler.fireEvent(16);
          this.setState(0);
        }
        break;
    }

    // -1 matches no case in the mapping below, so a state absent from this switch keeps its
    // previous direction.
    int dirToTarget = -1;
    switch (this.state) {
      // In state 2 the last holder keeps its current direction; any other unit faces whoever last
      // held the carrier.
      case 2:
        if (this.isLastHolder()) {
          dirToTarget = this.direction;
        }
        else {
          Unit c = this.carrier.getLastGrabbed();
          dirToTarget = this.getDirectionTo(this.x, this.y, c.getX(), c.getY());
        }
        break;
      case 6:
        if (this.isLastHolder()) {
          // Faces along this frame's movement; with no movement both deltas are 0, and
          // getDirectionTo returns 0.
          dirToTarget = this.getDirectionTo(prevX, prevY, this.x, this.y);
        }
        else {
          Unit c = this.carrier.getLastGrabbed();
          dirToTarget = this.getDirectionTo(this.x, this.y, c.getX(), c.getY());
        }
        break;
      case 0:
      case 25:
      case 24:
      case 27:
      case 17:
      case 15:
      case 21:
      case 23:
        dirToTarget = this.direction;
        break;
      case 14:
      case 20:
      case 16:
      case 26:
      case 5:
      case 11:
      case 10:
      case 3:
      case 19:
        // All these states face the point (0, 1280).
        dirToTarget = this.getDirectionTo(this.x, this.y, 0, 1280);
        break;
      case 7:
      case 18:
        dirToTarget = this.getDirectionTo(this.x, this.y, this.targetUnit.getX(), this.targetUnit.getY());
        break;
      case 8:
        dirToTarget = this.getDirectionTo(this.x, this.y, this.pursuer.getX(), this.pursuer.getY());
        break;
      case 12:
        if (guardedPlayer != null) {
          dirToTarget = this.getDirectionTo(this.x, this.y, guardedPlayer.getX(), guardedPlayer.getY());
        }
        else {
          // Without a guarded unit, the heading runs from (0, 1280) towards this unit.
          dirToTarget = this.getDirectionTo(0, 1280, this.x, this.y);
        }
        break;
      case 13:
        dirToTarget = this.getDirectionTo(this.x, this.y, this.carrier.getLastGrabbed().getX(), this.carrier.getLastGrabbed().getY());
         break;
      case 4:
        dirToTarget = this.getDirectionTo(prevX, prevY, this.x, this.y);
        break;
    }

    // Kept to see below whether the mapping changed the direction.
    int oldDir = this.direction;

    // map the raw direction onto the views the current state has frames for
    switch (this.state) {
      // 24 to 27 collapse to the two side views, 2 and 3, the only directions the frame table has
      // for these states.
      case 24:
      case 25:
      case 26:
      case 27:
        switch (dirToTarget) {
          case 2:
            this.direction = 2;
            break;
          case 0:
            this.direction = 2;
            break;
          case 3:
            this.direction = 3;
            break;
          case 4:
          case 5:
            this.direction = 2;
            break;
          case 6:
          case 7:
            this.direction = 3;
            break;
          case 1:
            this.direction = 3;
            break;
        }
        break;

      case 10:
      case 11:
      case 3:
      case 5:
      case 14:
      case 15:
      case 16:
      case 17:
      case 20:
      case 21:
      case 22:
      case 23:
      case 19:
        // These states map to 0, 2 and 3; 1 joins 2, and every diagonal becomes a side view.
        switch (dirToTarget) {
          case 0:
            this.direction = 0;
            break;
          case 2:
            this.direction = 2;
            break;
          case 3:
            this.direction = 3;
            break;
          case 7:
            this.direction = 3;
            break;
          case 6:
            this.direction = 3;
            break;
          case 1:
            this.direction = 2;
            break;
          case 4:
            this.direction = 2;
            break;
          case 5:
            this.direction = 2;
            break;
        }
        break;
      case 13:
      case 12:
      case 2:
      case 6:
      case 4:
        // These states keep 0 to 3; diagonals 4 and 5 become 2, and 6 and 7 become 3.
        switch (dirToTarget) {
          case 0:
            this.direction = 0;
            break;
          case 1:
            this.direction = 1;
            break;
          case 2:
            this.direction = 2;
            break;
          case 3:
            this.direction = 3;
            break;
          case 6:
            this.direction = 3;
            break;
          case 7:
            this.direction = 3;
            break;
          case 4:
            this.direction = 2;
            break;
          case 5:
            this.direction = 2;
            break;
        }
        break;
      case 7:
      case 8:
      case 18:
      case 0:
        // States 7, 8, 18 and 0 use 0, 1 and 4 to 7; plain 2 and 3 become the diagonals 5 and 7,
        // since their frame tables have no side views.
        switch (dirToTarget) {
          case 0:
            this.direction = 0;
            break;
          case 1:
            this.direction = 1;
            break;
          case 2:
            this.direction = 5;
            break;
          case 3:
            this.direction = 7;
            break;
          case 6:
            this.direction = 6;
            break;
          case 7:
            this.direction = 7;
            break;
          case 4:
            this.direction = 4;
            break;
          case 5:
            this.direction = 5;
            break;
        }
        break;

    }

    // setFrame is called only on a state change or a new direction, not on every frame of an
    // unchanged state; a direction the table lacks for the state leaves the current frame.
    if (this.stateChanged || (oldDir != this.direction)) {
      switch (this.state) {
        case 0:
          switch (this.direction) {
            case 0:
              this.frames.setFrame(34);
              break;
            case 1:
              this.frames.setFrame(35);
              break;
            case 4:
              this.frames.setFrame(36);
              break;
            case 5:
              this.frames.setFrame(38);
              break;
            case 6:
              this.frames.setFrame(37);
              break;
            case 7:
              this.frames.setFrame(39);
              break;
          }
          break;
        case 2:
          switch (this.direction) {
            case 0:
              this.frames.setFrame(46);
              break;
            case 1:
              this.frames.setFrame(48);
              break;
            case 2:
              this.frames.setFrame(50);
              break;
            case 3:
              this.frames.setFrame(52);
              break;
          }
          break;
        case 3:
        case 5:
          switch (this.direction) {
            case 0:
              this.frames.setFrame(4);
              break;
            case 2:
              this.frames.setFrame(8);
              break;
            case 3:
              this.frames.setFrame(12);
              break;
          }
          break;
        case 4:
          switch (this.direction) {
            case 0:
              this.frames.setFrame(54);
              break;
            case 1:
              this.frames.setFrame(58);
              break;
            case 2:
              this.frames.setFrame(62);
              break;
            case 3:
              this.frames.setFrame(66);
              break;
          }
          break;
        case 6:
          switch (this.direction) {
            case 0:
              this.frames.setFrame(46);
              break;
            case 1:
              this.frames.setFrame(48);
              break;
            case 2:
              this.frames.setFrame(70);
              break;
            case 3:
              this.frames.setFrame(74);
              break;
          }
          break;
        case 7:
        case 8:
        case 18:
          switch (this.direction) {
            case 0:
              this.frames.setFrame(40);
              break;
            case 1:
              this.frames.setFrame(41);
              break;
            case 4:
              this.frames.setFrame(42);
              break;
            case 5:
              this.frames.setFrame(44);
              break;
            case 6:
              this.frames.setFrame(43);
              break;
            case 7:
              this.frames.setFrame(45);
              break;
          }
          break;
        case 10:
          switch (this.direction) {
            case 0:
              this.frames.setFrame(78);
              break;
            case 2:
              this.frames.setFrame(79);
              break;
            case 3:
              this.frames.setFrame(81);
              break;
          }
          break;
        case 11:
          switch (this.direction) {
            case 0:
              this.frames.setFrame(78);
              break;
            case 2:
              this.frames.setFrame(80);
              break;
            case 3:
              this.frames.setFrame(82);
              break;
          }
          break;
        case 12:
          switch (this.direction) {
            case 0:
              this.frames.setFrame(46);
              break;
            case 1:
              this.frames.setFrame(48);
              break;
            case 2:
              this.frames.setFrame(50);
              break;
            case 3:
              this.frames.setFrame(52);
              break;
          }
          break;
        case 13:
          switch (this.direction) {
            case 0:
              this.frames.setFrame(0);
              break;
            case 1:
              this.frames.setFrame(1);
              break;
            case 2:
              this.frames.setFrame(2);
              break;
            case 3:
              this.frames.setFrame(3);
              break;
          }
          break;
        case 14:
        case 20:
          switch (this.direction) {
            case 0:
              this.frames.setFrame(16);
              break;
            case 2:
              this.frames.setFrame(17);
              break;
            case 3:
              this.frames.setFrame(19);
              break;
          }
          break;
        case 15:
        case 21:
          switch (this.direction) {
            case 0:
              this.frames.setFrame(25);
              break;
            case 2:
              this.frames.setFrame(26);
              break;
            case 3:
              this.frames.setFrame(28);
              break;
          }
          break;
        case 16:
        case 22:
          switch (this.direction) {
            case 0:
              this.frames.setFrame(16);
              break;
            case 2:
              this.frames.setFrame(21);
              break;
            case 3:
              this.frames.setFrame(23);
              break;
          }
          break;
        case 17:
        case 23:
          switch (this.direction) {
            case 0:
              this.frames.setFrame(25);
              break;
            case 2:
              this.frames.setFrame(26);
              break;
            case 3:
              this.frames.setFrame(28);
              break;
          }
          break;
        case 19:
          switch (this.direction) {
            case 0:
              this.frames.setFrame(78);
              break;
            case 2:
              this.frames.setFrame(79);
              break;
            case 3:
              this.frames.setFrame(81);
              break;
          }
          break;
        case 24:
          switch (this.direction) {
            case 2:
              this.frames.setFrame(30);
              break;
            case 3:
              this.frames.setFrame(32);
              break;
          }
          break;
        case 25:
          switch (this.direction) {
            case 2:
              this.frames.setFrame(31);
              break;
            case 3:
              this.frames.setFrame(33);
              break;
          }
          break;
        case 26:
          switch (this.direction) {
            case 2:
              this.frames.setFrame(86);
              break;
            case 3:
              this.frames.setFrame(83);
              break;
          }
          break;
        case 27:
          switch (this.direction) {
            case 2:
              this.frames.setFrame(90);
              break;
            case 3:
              this.frames.setFrame(89);
              break;
          }
          break;
      }
    }

    // Cleared last, so any setState made between two updates is still seen by the next frame
    // check.
    this.stateChanged = false;
  }

  /**
   * Places the given Striker at the hand of the current frame. The unit's screen point is raised
   * by its height and made relative to the frame, then offset per frame number, with (0, 0) for
   * frames not listed. The Striker's world y is set one below or above this unit's, chosen per
   * frame, and its height is copied.
   */
  public final void placeHeldBall(Striker canvas) {
    int startX = camera.screenX(this.x, this.y);
    int startY = camera.screenY(this.y);
    startY -= camera.heightOnScreen(this.y, velocity);

    int screenX = this.frames.relativeX(startX);
    int screenY = this.frames.relativeY(startY);

    int frameNumber = this.frames.getFrame();

    switch (frameNumber) {
      case 4:
        canvas.setScreenPosition(screenX + 17, screenY + 15);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;
      case 5:
        canvas.setScreenPosition(screenX + 17, screenY + 21);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;
      case 6:
        canvas.setScreenPosition(screenX + 16, screenY + 25);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;
      case 7:
        canvas.setScreenPosition(screenX + 17, screenY + 21);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;
      case 8:
        canvas.setScreenPosition(screenX + 5, screenY + 26);
        canvas.setPositionAndVelocity(this.x, this.y + 1, velocity);
        break;
      case 9:
        canvas.setScreenPosition(screenX + 5, screenY + 22);
        canvas.setPositionAndVelocity(this.x, this.y + 1, velocity);
        break;
      case 10:
        canvas.setScreenPosition(screenX + 5, screenY + 17);
        canvas.setPositionAndVelocity(this.x, this.y + 1, velocity);
        break;
      case 11:
        canvas.setScreenPosition(screenX + 5, screenY + 22);
        canvas.setPositionAndVelocity(this.x, this.y + 1, velocity);
        break;
      case 12:
        canvas.setScreenPosition(screenX + 8, screenY + 17);
        canvas.setPositionAndVelocity(this.x, this.y + 1, velocity);
        break;
      case 13:
        canvas.setScreenPosition(screenX + 8, screenY + 22);
        canvas.setPositionAndVelocity(this.x, this.y + 1, velocity);
        break;
      case 14:
        canvas.setScreenPosition(screenX + 8, screenY + 26);
        canvas.setPositionAndVelocity(this.x, this.y + 1, velocity);
        break;
      case 15:
        canvas.setScreenPosition(screenX + 8, screenY + 22);
        canvas.setPositionAndVelocity(this.x, this.y + 1, velocity);
        break;
      case 16:
        canvas.setScreenPosition(screenX + 5, screenY + 2);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;
      case 17:
        canvas.setScreenPosition(screenX + 19, screenY + 8);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;

      case 18:
        canvas.setScreenPosition(screenX + 17, screenY + 1);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;

      case 19:
        canvas.setScreenPosition(screenX + 0, screenY + 8);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;

      case 20:
        canvas.setScreenPosition(screenX + 2, screenY + 1);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;

      case 21:
        canvas.setScreenPosition(screenX + 16, screenY + 6);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;

      case 22:
        canvas.setScreenPosition(screenX + 15, screenY + 1);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;

      case 23:
        canvas.setScreenPosition(screenX + 0, screenY + 6);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;
      case 24:
        canvas.setScreenPosition(screenX + 1, screenY + 1);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;

      case 85:
        canvas.setScreenPosition(screenX + 5, screenY + 1);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;
      case 84:
        canvas.setScreenPosition(screenX + 4, screenY + 3);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;
      case 86:
        canvas.setScreenPosition(screenX + 0, screenY + 1);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;

      case 87:
        canvas.setScreenPosition(screenX + 4, screenY + 3);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;

      case 88:
        canvas.setScreenPosition(screenX + 7, screenY + 1);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;

      case 83:
        canvas.setScreenPosition(screenX + 6, screenY + 1);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;

      case 78:
        canvas.setScreenPosition(screenX + 5, screenY + 4);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;
      case 79:
        canvas.setScreenPosition(screenX + 0, screenY + 1);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;
      case 80:
        canvas.setScreenPosition(screenX + 0, screenY + 0);
        canvas.setPositionAndVelocity(this.x, this.y + 1, velocity);
        break;
      case 81:
        canvas.setScreenPosition(screenX + 6, screenY + 1);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;

      case 82:
        canvas.setScreenPosition(screenX + 10, screenY + 0);
        canvas.setPositionAndVelocity(this.x, this.y + 1, velocity);
        break;

      case 40:
        canvas.setScreenPosition(screenX + 4, screenY + 3);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;
      case 42:
        canvas.setScreenPosition(screenX + 2, screenY + 8);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;
      case 43:
        canvas.setScreenPosition(screenX + 11, screenY + 8);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;

      case 44:
        canvas.setScreenPosition(screenX + 2, screenY + 13);
        canvas.setPositionAndVelocity(this.x, this.y + 1, velocity);
        break;
      case 45:
        canvas.setScreenPosition(screenX + 13, screenY + 13);
        canvas.setPositionAndVelocity(this.x, this.y + 1, velocity);
        break;

      case 41:
        canvas.setScreenPosition(screenX + 5, screenY + 12);
        canvas.setPositionAndVelocity(this.x, this.y + 1, velocity);
        break;
      case 39:
        canvas.setScreenPosition(screenX + 12, screenY + 15);
        canvas.setPositionAndVelocity(this.x, this.y + 1, velocity);
        break;
      case 34:
        canvas.setScreenPosition(screenX + 5, screenY + 13);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;

      case 35:
        canvas.setScreenPosition(screenX + 5, screenY + 14);
        canvas.setPositionAndVelocity(this.x, this.y + 1, velocity);
        break;
      case 38:
        canvas.setScreenPosition(screenX + 2, screenY + 15);
        canvas.setPositionAndVelocity(this.x, this.y + 1, velocity);

        break;
      case 36:
        canvas.setScreenPosition(screenX + 2, screenY + 14);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;
      case 37:
        canvas.setScreenPosition(screenX + 10, screenY + 14);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;
      default:
        canvas.setScreenPosition(screenX + 0, screenY + 0);
        canvas.setPositionAndVelocity(this.x, this.y - 1, velocity);
        break;
    }

  }

  /**
   * The reach height is fixed(8, 50) during a block jump (13), 2304 during states 20 and 22, and
   * 1536 otherwise.
   */
  public final int getReachHeight() {
    switch (this.state) {
      case 13:

        return MathUtil.fixed(8, 50);
      case 20:
      case 22:
        return 2304;
      default:
        return 1536;
    }
  }

  /**
   * onStateEnter runs before the field changes, so it sees both the old and the new state. Setting
   * the same state again still runs the hook and marks the state as changed.
   */
  public final void setState(int newState) {
    this.onStateEnter(this.state, newState);
    this.state = newState;
    this.stateChanged = true;
  }

  /**
   * Acts on the state being entered. Shot-type states count a shot, and
   * end-of-shot states reset the carrier and this unit near the goal and stun the unit.
   */
  private final void onStateEnter(int oldState, int newState) {
    switch (newState) {
      case 14:
      case 16:
      case 20:
      case 26:
      case 22:
        // State 10 is not counted here; releaseShot counts that shot itself.
        this.shotCount++;
        break;
      case 17:
      case 15:
      case 27:
      case 21:
      case 23:
        // The carrier is put at (0, 1280) with height fixed(9, 25) and no speed, this unit at (0,
        // 1282) with height 1536, still, and stunned, so update holds it for more than 1000 ms.
        this.carrier.setGrabbed(null);
        this.carrier.setPositionAndVelocity(0, 1280, MathUtil.fixed(9, 25));
        this.carrier.setSpeed(0, 0, 0);
        this.setPositionAndVelocity(0, 1282, 1536);
        this.setSpeed(0, 0, 0);
        this.stunned = true;
        this.stunTime = 0;
        break;

      case 24:
        // Starts the knockdown timer that update uses to leave 24 after 1000 ms.
        this.fallTime = 0;
        break;
    }
  }

  /**
   * No range check; update's frame tables have entries only for the directions listed per state.
   */
  public final void setDirection(int direction) {
    this.direction = direction;
  }

  /**
   * dy is from minus to, so a positive dy means the target has a smaller y. The result is always
   * one of 0 to 7.
   */
  private final int getDirectionTo(int fromX, int fromY, int toX, int toY) {
    int dx = toX - fromX;
    int dy = fromY - toY;

    if (dx == 0) {
      return (dy >= 0) ? 0 : 1;
    }
    else {
      // fixed-point slope dy/dx picks one of eight view directions
      int slopeDeg10 = MathUtil.div(dy, dx);

      // A div result above 512 or at most -512 counts as vertical, as does dx == 0. From 128 to
      // 512 gives 6 or 5, from -128 to 128 gives 3 or 2 by the sign of dx, and from -512 to -128
      // gives 4 or 7; a result of 256 with dy >= 0 gives 6.
      if (slopeDeg10 <= 512 && slopeDeg10 > -512) {
        if (slopeDeg10 > 128 && slopeDeg10 <= 512) {
          return (dy >= 0) ? 6 : 5;
        }
        if (slopeDeg10 > -128 && slopeDeg10 <= 128) {
          return (dx >= 0) ? 3 : 2;
        }
        return (dy >= 0) ? 4 : 7;
      }
      else {
        return (dy >= 0) ? 0 : 1;
      }
    }
  }

  public final int getTeamIndex() {
    return this.teamIndex;
  }

  /**
   * Passes the carrier from this unit to target. Passing is refused in jump, shot and dunk states,
   * when this unit does not hold the carrier, and to itself.
   */
  public final void startPassTo(Unit target) {

    switch (state) {
      case 10:
      case 11:
      case 14:
      case 15:
      case 16:
      case 17:
      case 20:
      case 21:
      case 22:
      case 23:
      case 26:
      case 27:

        return;
    }

    if (this.carrier.getGrabbed() != this) {
      return;
    }

    if (target == this) {
      return;
    }

    this.targetUnit = target;

    int curTick = 0;

    // The side whose team has the ball is the one whose active value is passed to the aiState.
    if (this.gameResources.players[ (0)].hasBall) {
      curTick = 0;
    }
    else {
      curTick = 1;
    }

    // level, the ball team's active value and the record book difficulty go to
    // aiState.adjustRating before the pass is launched.
    this.gameResources.aiState.adjustRating(this.level, this.gameResources.players[ (curTick)].active,
                               this.gameResources.recordBook.difficulty);

    // The local maxRange shadows the static field, so the static one is reached as Unit.maxRange.
    // Level 1 passes at most minRange, level 9 at most the static maxRange, and level 5 gives 4/8
    // of the span, the midpoint.
    int maxRange = this.level - 1;
    int rangePercent = (maxRange * (Unit.maxRange - Unit.minRange)) / 8;
    int effectiveMax = Unit.minRange + rangePercent;

    // The carrier starts at this unit, toFixed(3) higher, and heads for the target at its height
    // plus toFixed(3), with speed capped by effectiveMax.
    this.carrier.setPositionAndVelocity(this.x, this.y,
                                        velocity + MathUtil.toFixed(3));
    this.carrier.moveToward(target.getX(), target.getY(),
                            target.getVelocity() + MathUtil.toFixed(3),
                            effectiveMax);
    this.carrier.setGrabbed(null);
    this.carrier.setState(0);
    this.setState(7);
    // setPursuer puts the receiver into state 8, facing this passer, while this unit enters 7
    // facing the receiver.
    this.targetUnit.setPursuer(this);

    scheduler.fireEvent(8, targetUnit.getSlot());
  }

  /**
   * Launches the carrier towards a point between target and (0, 1280), timed by randomPercent,
   * whether or not this unit holds it, and never refers the target back to this unit.
   */
  public final void throwAlleyOop(Unit target, int randomPercent) {

    switch (state) {
      case 10:
      case 11:
      case 14:
      case 15:
      case 16:
      case 17:
      case 20:
      case 21:
      case 22:
      case 23:

      case 26:
      case 27:
        return;
    }

    this.targetUnit = target;

    int speed = randomPercent;
    int delta;
    // A target already running in 20 or 22 uses its own acceleration as the vertical term; any
    // other uses toFixed(25).
    switch (this.targetUnit.getState()) {
      case 20:
      case 22:
        delta = this.targetUnit.getAcceleration();
        break;
      default:
        delta = MathUtil.toFixed(25);
    }
    int distance = GameResources.distance(this.targetUnit.getX(), this.targetUnit.getY(), 0, 1280);

    // half of the flight time to the target
    int f = (MathUtil.div(distance, MathUtil.toFixed(speed)) / 2);
    // aim halfway between the target and the goal
    int r = this.targetUnit.getX() / 2;
    int v = (this.targetUnit.getY() - 1280) / 2 + 1280;

    // The launch height is gravity/2 times f squared, plus delta times f, plus fixed(4, 50).
    int c = MathUtil.mul(GameResources.JUMP_GRAVITY / 2, MathUtil.square(f)) + MathUtil.mul(delta, f) + MathUtil.fixed(4, 50);

    // The aim x moves fixed(0, 25) further from 0 on the target's side; a target exactly at x = 0
    // gets no nudge.
    if (this.targetUnit.getX() < 0) {
      r = r - MathUtil.fixed(0, 25);
    }
    else if (this.targetUnit.getX() > 0) {
      r = r + MathUtil.fixed(0, 25);
    }

    // The horizontal speed is the distance to the aim point over f, so the carrier arrives in f.
    int h = MathUtil.div(GameResources.distance(this.getX(), this.getY(), r, v), f);
    // The carrier cannot be taken in flight, is worth 2 points and is not marked to score.
    this.carrier.setCanTake(false);
    this.carrier.setPositionAndVelocity(this.x, this.y,
                                        this.velocity + MathUtil.toFixed(3));
    this.carrier.moveToward(r, v, c, h);
    this.carrier.setGrabbed(null);
    this.carrier.setShotPoints(2);

    this.carrier.setWillScore(false);
    this.carrier.setState(0);

    this.carrier.playHit(true);
    this.setState(7);
  }

  /**
   * Records who passes to or chases this unit and enters state 8, which faces that unit.
   */
  public final void setPursuer(Unit pursuer) {
    this.pursuer = pursuer;
    this.setState(8);
  }

  /**
   * Starts a jump from the current ground speed with vertical speed BOARD_WIDTH and jump gravity,
   * in state 10; the same state list as the other actions refuses it. releaseShot must follow
   * before landing, else the landing counts a turnover.
   */
  public final void startJumpShot() {
    switch (state) {
      case 10:
      case 11:
      case 14:
      case 15:
      case 16:
      case 17:
      case 20:
      case 21:
      case 22:
      case 23:
      case 26:
      case 27:

        return;
    }

    this.setSpeed(this.getSpeedX(), this.getSpeedY(), GameResources.BOARD_WIDTH);
    this.setGravity(GameResources.JUMP_GRAVITY);
    this.setState(10);
    scheduler.fireEvent(12);
    this.carrier.markShotTime();
  }

  /**
   * Acts only in state 10, launching the carrier from the jump and entering 11; in any other state
   * it does nothing.
   */
  public final void releaseShot() {
    switch (this.state) {
      case 10:

        this.shotCount++;

        this.setGravity(GameResources.GRAVITY);
        // A shot from THREE_POINT_RANGE or more from (0, 5) gets 3 shot points and counts as a
        // three-point attempt. A nearer one gets 2.
        if (GameResources.distance(this.carrier.getX(), this.carrier.getY(),
                                   MathUtil.toFixed(0),
                                   MathUtil.toFixed(5)) >= GameResources.THREE_POINT_RANGE) {

          this.carrier.setShotPoints(3);
          this.threePointAttempts++;

        }
        else {
          this.carrier.setShotPoints(2);
          
        }

        // Frames 79 and 81 move the carrier fixed(1, 50) left or right first. Shot points were
        // judged before this move, but curDistance below is measured after it.
        switch (this.frames.getFrame()) {
          case 78:
            this.carrier.setPositionAndVelocity(this.x, this.y,
                                                this.velocity + MathUtil.toFixed(5));
            break;
          case 79:
            this.carrier.setPositionAndVelocity(this.x - MathUtil.fixed(1, 50), this.y,
                this.velocity + MathUtil.toFixed(5));

            break;
          case 81:
            this.carrier.setPositionAndVelocity(this.x + MathUtil.fixed(1, 50), this.y,
                this.velocity + MathUtil.toFixed(5));
            break;
        }

        int curDistance = GameResources.distance(this.carrier.getX(), this.carrier.getY(),
                                                 MathUtil.toFixed(0),
                                                 MathUtil.toFixed(5));

        int maxPower = GameResources.MAX_SHOT_POWER;
        int minPower = GameResources.MIN_SHOT_POWER;
        // range2 grows linearly with distance past 256, by (max-min) power per 20 units, starting
        // from MIN_SHOT_POWER. It can fall below the minimum when closer than 256.
        int range2 = MathUtil.div(MathUtil.mul(curDistance - 256, maxPower - minPower),
                                  MathUtil.toFixed(20)) + minPower;

        int custU = 0;
        int velBoost = 0;
        int range = 0;
        // A made shot aims with no sideways term and arrives at height fixed(9, 25), the same
        // height onStateEnter gives the carrier at (0, 1280).
        if (this.gameResources.aiController.rollShotMade(this.slot, this.teamIndex,
                                                       this.acceleration) == 1) {
          custU = MathUtil.toFixed(0);
          velBoost = MathUtil.toFixed(5);
          range = MathUtil.fixed(9, 25);
          this.carrier.setWillScore(true);
          this.carrier.setPending(true);
        }
        else {
          this.carrier.setWillScore(false);
          this.carrier.setPending(true);
          // A miss picks one of four fixed aims, each with a sideways term of plus or minus
          // toFixed(1).
          switch (Math.abs(gameResources.random.nextInt()) % 4) {
            case (0):
              custU = MathUtil.toFixed(1);
              velBoost = MathUtil.toFixed(6);
              range = MathUtil.toFixed(10);
              break;
            case (1):
              custU = -MathUtil.toFixed(1);
              velBoost = MathUtil.toFixed(5);
              range = MathUtil.fixed(9, 50);
              break;
            case (2):
              custU = MathUtil.toFixed(1);
              velBoost = MathUtil.toFixed(5);
              range = MathUtil.fixed(9, 50);
              break;
            case (3):
              custU = -MathUtil.toFixed(1);
              velBoost = MathUtil.toFixed(4);
              range = MathUtil.toFixed(10);
              break;
          }

          // Despite its name, this flag only decides whether the missed carrier may bounce.
          boolean canBlock = false;

          // Slot 1 looks at aiState's guard state for slot 2 and slot 2 at slot 1's; slot 0 can
          // only get the random chance below.
          if (this.slot == 1) {
            if (this.gameResources.aiState.getGuardState(2) == 0) {
              canBlock = true;
            }
          }
          else if (this.slot == 2 && this.gameResources.aiState.getGuardState(1) == 0) {
            canBlock = true;
          }

          // Also a 1 in 6 chance whenever the shooter stands more than 5 from x = 0 or beyond y =
          // 10.
          if (gameResources.randomInt(6) == 0 &&
                (this.x > MathUtil.toFixed(5) ||
                 this.x < -MathUtil.toFixed(5) ||
                 this.y > MathUtil.toFixed(10))) {
            canBlock = true;
          }

          if (canBlock) {
            // The sideways term is made to share the sign of this unit's x; for example, custU =
            // toFixed(1) with x < 0 becomes -toFixed(1).
            if ( ( (custU > 0) && (this.x < 0)) ||
                    ( (custU < 0) && (this.x > 0))) {
              custU = -custU;
            }

            // Within 7 of x = 0 and with y above abs(x), the miss goes straight with velBoost
            // toFixed(4).
            if (this.x <= MathUtil.toFixed(7) && this.x >= -MathUtil.toFixed(7) &&
                (this.y > this.x) && (this.y > -this.x)) {
              custU = MathUtil.toFixed(0);
              velBoost = MathUtil.toFixed(4);
            }

            this.carrier.setBounceEnabled(true);
          }
          else {
            this.carrier.setBounceEnabled(false);
          }
        }

        this.carrier.moveToward(custU, velBoost,
                                range, range2);
        this.carrier.setGrabbed(null);
        this.carrier.setState(1);
        this.setState(11);
        scheduler.fireEvent(13);

        // Starts the 500 ms window in which showsShotMeter keeps the meter up with lastAim.
        this.timeSinceShot = 0;
        this.lastAim = this.acceleration;

        break;
      default:
    }

  }

  /**
   * Jumps towards (0, 1280) at a speed scaled by distance and randomly picks state 26, 14 or 16;
   * update scores on arrival.
   */
  public final void startDunk() {
    switch (state) {
      case 10:
      case 11:
      case 14:
      case 15:
      case 16:
      case 17:
      case 20:
      case 21:
      case 22:
      case 23:
      case 26:
      case 27:
        return;
    }

    // getMoveScale grows with distance from (0, 1280) and is used both as maximum speed and, in
    // fixed point, as the move speed.
    int back = MathUtil.toInt(this.getMoveScale());

    scheduler.fireEvent(12);

    this.setMaxSpeed(back);
    int usX, usY;
      usX = 0;
      usY = 1280;
    this.setTarget(usX, usY);
    this.setGravity(GameResources.JUMP_GRAVITY);
    this.moveToward(usX, usY, 1280, MathUtil.toFixed(back));
    // Below 8 gives 26, below 54 gives 14, otherwise 16; if randomInt(100) returns 0 to 99, that
    // is 8, 46 and 46 in 100.
    int res = this.gameResources.randomInt(100);
    if (res < 8) {
      this.setState(26);
    }
    else if (res < 54) {
      this.setState(14);
    }
    else {
      this.setState(16);
    }

    this.carrier.markShotTime();
    this.carrier.playHit(true);
  }

  /**
   * Returns the move scale in every case, even when the run is refused for range or state.
   */
  public final int startAlleyOopRun() {
    int fallen = MathUtil.toInt(this.getMoveScale());

    if (GameResources.distance(this.
                               x, this.y, 0, 1280) >= GameResources.TICK_LIMIT) {
      return fallen;
    }

    switch (this.state) {
      case 10:
      case 11:
      case 14:
      case 15:
      case 16:
      case 17:
      case 20:
      case 21:
      case 22:
      case 23:

      case 26:
      case 27:
        return fallen;
    }

    scheduler.fireEvent(30, getSlot());
    this.setMaxSpeed(fallen);
    int usX, usY;
      usX = 0;
      usY = 1280;
    this.setTarget(usX, usY);
    this.setGravity(GameResources.JUMP_GRAVITY);
    this.moveToward(usX, usY, 1280, MathUtil.toFixed(fallen));

    // inc1 is the travel time in milliseconds: distance over speed, times 1000.
    int inc1 = MathUtil.toInt(
          MathUtil.div(
            GameResources.distance(this.x, this.y, 0,
                                   1280),
            MathUtil.toFixed(fallen)
        ) * 1000);

    // Events fire at 1/8, 2/8, 3/8 and 17/32 of the trip, then 47 on arrival; for inc1 = 800 that
    // is 100, 200, 300, 425 and 800 ms.
    scheduler.schedule(46, inc1 >> 3);
    scheduler.schedule(41, ( (inc1 * 2) >> 3));
    scheduler.schedule(43, ( (inc1 * 3) >> 3));
    scheduler.schedule(44, ( (inc1 * 17) >> 5));
    scheduler.schedule(47, inc1);

    // The run enters 20 or 22 at random; update clashes in either and scores on arrival only while
    // holding the carrier.
    switch (this.gameResources.randomInt(2)) {
      case 0:
        this.setState(20);
        break;
      case 1:
        this.setState(22);
        break;
    }

    this.carrier.markShotTime();

    return fallen;
  }

  /**
   * Linear in distance from (0, 1280): BORDER at distance 256, CURSOR_SIZE at 256 + 2304,
   * truncated by integer division.
   */
  private final int getMoveScale() {
    int k = GameResources.distance(this.x, this.y, 0, 1280);
    k -= 256;

    int range = (GameResources.CURSOR_SIZE - GameResources.BORDER);
    k = k * range;
    k = k / 2304;
    k = k + GameResources.BORDER;
    return k;
  }

  /**
   * Ignored in 13, 24 and 25; otherwise jumps with aiState's per-slot vertical speed and enters
   * 13, whose landing returns to 12.
   */
  public final void startBlockJump() {
    switch (this.state) {
      case 13:
      case 24:
      case 25:
        break;
      default:

        this.setSpeed(this.getSpeedX(), this.getSpeedY(), this.gameResources.aiState.getBlockJumpSpeed(this.slot));
        this.setGravity(GameResources.JUMP_GRAVITY);
        this.setState(13);
        scheduler.fireEvent(21, slot);
    }
  }

  /**
   * Resets the timer that ends state 19 after 600 ms.
   */
  public final void startWait() {
    this.idleTime = 0;
    this.setState(19);
    scheduler.fireEvent(15);
  }

  /**
   * Resets the timer that ends state 18 after 600 ms and makes the target face this unit.
   */
  public final void startChaseTarget(Unit target) {
    this.targetUnit = target;
    this.chaseTime = 0;
    this.setState(18);
    scheduler.fireEvent(11, targetUnit.getSlot());
    this.targetUnit.setPursuer(this);
  }

  /**
   * With or without the ball, the unit returns to state 0 facing 0. Clearing both edge flags makes
   * the next movement or height above 0 count as a start.
   */
  public final void resetState() {
    if (isActive()) {
      this.setState(0);
      this.setDirection(0);
    }
    else {
      this.setState(0);
      this.setDirection(0);
    }
    this.movedLastFrame = false;
    this.wasAirborne = false;
  }

  /**
   * penalty, bonus and foulCount are left as they are.
   */
  public final void resetStats() {
    this.shotCount = 0;
    this.threePointAttempts = 0;
    this.score = 0;
    this.assistCount = 0;
    this.stealCount = 0;
    this.blockCount = 0;
  }

  /**
   * True when this unit's whole team has the ball, not only when this unit holds it.
   */
  public final boolean isActive() {
    return this.gameResources.players[ (teamIndex)].hasBall;
  }

  /**
   * Tests only the three enemy slots, with a strict less-than on distance.
   */
  public final boolean hasEnemyWithin(int radius) {
    InventorySlots enemyTeam = this.gameResources.players[ (1 - this.teamIndex)];

    for (int i = 0; i < 3; i++) {
      Unit remote = enemyTeam.slots[i];
      if (GameResources.distance(this.x, this.y, remote.getX(), remote.getY()) < radius) {
        return true;
      }
    }
    return false;
  }

  public final boolean isLastHolder() {
    return this.carrier.getLastGrabbed() == this;
  }

  public final boolean hasBall() {
    return this.carrier.getGrabbed() == this;
  }

  /**
   * Returns null when the aiState reports an index outside 0 to 2. The callers in update read the
   * result without checking for null.
   */
  public final Unit getGuardedUnit() {
    // aiState picks, by this unit's slot, which enemy slot it guards.
    int guardedIndex = this.gameResources.aiState.getGuardedIndex(this.
        slot);
    if (guardedIndex >= 0 && guardedIndex <= 2) {
      return this.gameResources.players[ (1 - this.teamIndex)].slots[guardedIndex];
    }
    else {
      System.err.println("ERROR!!!: guardedPlayerIndex: " + guardedIndex);
      return null;
    }
  }

  public final int getSlot() {
    return this.slot;
  }

  public final int getState() {
    return this.state;
  }

  /**
   * The same for every unit, so the contact distance between any two is twice this.
   */
  public final int getSpread() {
    return MathUtil.fixed(0, 85);
  }

  public final void setBall(Striker s) {
    this.carrier = s;
  }

  /**
   * A scorer adds k points. An assist is counted only when the ball reports one, and it also
   * increments that team's assists.
   */
  public static final void addScore(GameResources res, int k) {
    // No points are given when the ball has no last holder.
    if (res.ball.getLastGrabbed() != null) {
      res.ball.getLastGrabbed().score
          += k;
    }
    if (res.ball.getAssister() != null &&
        res.ball.isRecent()) {
      res.ball.getAssister().assistCount++;
      res.players[res.ball.getAssister().getTeamIndex()].assists++;
    }
  }

  /**
   * Draws a 4 by 20 bar beside this unit whose fill shrinks as the absolute aim value grows;
   * nothing is drawn while the record book has the meter off.
   */
  public final void drawShotMeter(Graphics g) {
    //draw power
    int k = 0;
    // While holding, the live acceleration is shown; after release, the value saved as lastAim.
    if (this.carrier.getGrabbed() == this) {
      k = this.acceleration;
    }
    else {
      k = lastAim;
    }
    if (!this.gameResources.recordBook.shotMeterOn) {
      return;
    }
    int xK = camera.screenX(this.x, this.y);
    int yE = camera.screenY(this.y);
    yE -= camera.heightOnScreen(this.y, velocity);

    // The bar sits 25 above the unit's raised screen point, 9 to the left when x < 0, else 5 to
    // the right.
    if (this.x < 0) {
      xK = xK - 9;
      yE = yE - 25;
    }
    else {
      xK = xK + 5;
      yE = yE - 25;
    }

    // Near a screen edge the bar moves 14 pixels to the other side of the unit.
    if (xK < 0) {
      xK = xK + 9;
      xK = xK + 5;
    }
    else if (xK + 4 >= GameMIDlet.screenWidth) {
      xK = xK - 9;
      xK = xK - 5;
    }

    // k = 0 fills all 18 columns; an absolute k equal to BOARD_WIDTH fills none.
    int columns = 18;
    columns -= 18 * MathUtil.abs(k) / GameResources.BOARD_WIDTH;
    // A negative k counts three quarters towards the colour test; for k = -1800, xx is 1800 - 450
    // = 1350, under 1500, so green.
    int xx = k;
    if (xx < 0) {
      xx = -xx;
      xx = xx - (xx >> 2);
    }

    g.setColor(102);
    g.fillRect(xK, yE, 4, 20);
    if (xx < 1500) {
      g.setColor(0, 255, 0);
    }
    else {
      g.setColor(255, 0, 0);
    }
    g.fillRect(xK + 1, yE + 20 - 1 -
               columns, 2, columns);

  }

  /**
   * Without the carrier, the meter shows for 500 ms after releaseShot; while holding, only in
   * states 10 and 11.
   */
  public final boolean showsShotMeter() {
    if (this.carrier.getGrabbed() != this) {
      return this.timeSinceShot <= 500;
    }
    switch (this.state) {
      case 10:
      case 11:
        return true;
      default:
        return false;
    }
  }

}
