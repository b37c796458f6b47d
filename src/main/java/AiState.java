/** The court state the AI reads and writes: plans, who guards whom, coverage, player places. */
public class AiState implements Updatable {
    /** The hoop is at (0, HOOP_Y); GameResources' court tables are spots on arcs around it. */
    private static final int HOOP_Y = MathUtil.toFixed(5);
    /** Inside this distance a defender guards a man (Unit switches to state 12 there too). */
    private static final int GUARD_RADIUS = MathUtil.toFixed(5);
    /** A defender in front of his man and this close contests him. */
    private static final int TIGHT_RADIUS = MathUtil.fixed(2, 75);
    /** Spot angles 0..8 go in 22.5 degree steps from the right corner over the top to the left. */
    private static final int[] LANE_FIRST = {3, 5, 0};
    private static final int[] LANE_LAST = {5, 8, 3};
    /** Start formation: guard (slot 0) at the top, forwards on the left (1) and right (2) wings. */
    private static final int[] HOME_ANGLE = {4, 6, 2};
    private static final int[] HOME_RING = {2, 1, 1};

    private GameResources game;

    /** 0 none; 1-5 queued defence (1 block jump, 2-5 commands 25, 23, 24, 26); 6 delayed attack. */
    public int plan;
    /** Planning steps until the queued plan fires. */
    public int waitCount;
    /** Milliseconds of CPU budget left before the next planning step. */
    public int turnTime;
    /** Slot 0..2 whose jump shot waits for its release; 3 = none. */
    public int stance;
    /** Release band of the pending shot: 0, 601, 1501 or 3201. */
    public int threat;
    public int cooldown;
    /**
     * lockout is set to 3 by a hand-off and to 5 by a defender's jump or a knock-down; reset
     * clears it.
     */
    public int lockout;
    /** Coverage of the last shooter, taken when the shot started. */
    public int shotStartCoverage;
    /** Set when the CPU attack was just stopped (block or steal): it then reads coverage wider. */
    public boolean cpuAttackStopped;
    /** Attacker slot guarded by each defender slot. */
    public int[] targets = {0, 1, 2};
    /** Per defender: 0 man to man, 1 helping on a double team, 3 holding near the basket. */
    public int[] kinds = new int[3];

    /** The court spot (angle 0..8, ring 0..2) each attacker slot moves to. */
    private int[] spotAngle = new int[3];
    private int[] spotRing = new int[3];
    private int motionTime;
    /** Attacker slot running to the basket (event 30). */
    private int runner;

    public AiState(GameResources game) {
        this.game = game;
        // 3 means no jump shot is pending.
        this.stance = 3;
    }

    private static int spotX(int angle, int ring) {
        // Angles 0..2 read the side tables, 3..5 the top table, and 6..8 mirror 2..0 with x
        // negated: angle 7 uses side row 1 at -x.
        if (angle < 3) return GameResources.SPOT_X_SIDE[angle][ring];
        if (angle <= 5) return GameResources.SPOT_X_TOP[angle - 3][ring];
        return -GameResources.SPOT_X_SIDE[8 - angle][ring];
    }

    private static int spotY(int angle, int ring) {
        if (angle < 3) return GameResources.SPOT_Y_SIDE[angle][ring];
        if (angle <= 5) return GameResources.SPOT_Y_TOP[angle - 3][ring];
        return GameResources.SPOT_Y_SIDE[8 - angle][ring];
    }

    /** x of the 3-unit step from a spot at this angle toward the hoop. */
    private static int shiftX(int angle) {
        if (angle < 3) return GameResources.SHIFT_X_SIDE[angle];
        if (angle <= 5) return GameResources.SHIFT_X_TOP[angle - 3];
        // Mirrored like spotX, so on the left side the step still points at the hoop.
        return -GameResources.SHIFT_X_SIDE[8 - angle];
    }

    private static int shiftY(int angle) {
        if (angle < 3) return GameResources.SHIFT_Y_SIDE[angle];
        if (angle <= 5) return GameResources.SHIFT_Y_TOP[angle - 3];
        return GameResources.SHIFT_Y_SIDE[8 - angle];
    }

    private int attackSide() {
        // Side 1 counts as attacking whenever side 0's player lacks the ball, loose balls
        // included.
        return game.players[0].hasBall ? 0 : 1;
    }

    /** Coverage of an attacker, 0..3: 0 open, 1 guarded, 2 contested, 3 double-teamed. */
    public final int evaluate(int side, int slot, boolean wide, boolean frontOnly) {
        Unit man = game.players[side].slots[slot];
        int manRange = rangeOf(man.getX(), man.getY());
        // The wide reading adds 2 units to the guarding distance.
        int radius = wide ? GUARD_RADIUS + MathUtil.toFixed(2) : GUARD_RADIUS;
        int near = 0;
        boolean tight = false;
        for (int i = 0; i < 3; i++) {
            Unit d = game.players[1 - side].slots[i];
            // Defenders in states 24 and 25 do not count.
            if (d.getState() == 24 || d.getState() == 25) {
                continue;
            }
            int dist = lineScore(man.getX(), man.getY(), d.getX(), d.getY());
            // "In front" means nearer the hoop than his man.
            boolean front = rangeOf(d.getX(), d.getY()) < manRange;
            if (dist < radius && (front || !frontOnly)) {
                near++;
                tight |= front && dist < TIGHT_RADIUS;
            }
        }
        // Tight defenders add one more, however many there are: two near, one of them tight in
        // front, gives 3.
        if (tight) {
            near++;
        }
        return near > 3 ? 3 : near;
    }

    /** The team's style: 0 inside, 1 normal, 2 outside; 3 = long shots only (late, 3+ behind). */
    public final int shotStyleFor(int side, byte style) {
        int behind = game.players[1 - side].score - game.players[side].score;
        // Style 3 applies when the side is 3 or more behind and gameClock is under 20000.
        if (behind >= 3 && game.gameClock < 20000) {
            return 3;
        }
        return style;
    }

    /** Reaction delay in planning steps: shorter at higher difficulty. */
    public final int rollDelay() {
        // Difficulty d gives 3 - d plus 0..3; at d = 1 that is 2..5.
        return 3 - game.recordBook.difficulty + game.randomInt(4);
    }

    /** Distance to the hoop. */
    public final int rangeOf(int x, int y) {
        return GameResources.distance(x, y, 0, HOOP_Y);
    }

    public final int lineScore(int x1, int y1, int x2, int y2) {
        return GameResources.distance(x1, y1, x2, y2);
    }

    /** A rating 0..9; the CPU's is raised or lowered by the difficulty. */
    public final int adjustRating(int stat, boolean active, int difficulty) {
        // Only the side that is not active gets the difficulty shift, -1 at 0 and +2 at 3; the
        // result is clamped to 0..9.
        int value = active ? stat : stat + difficulty - 1;
        return value < 0 ? 0 : (value > 9 ? 9 : value);
    }

    /** Moves every player toward his place, then lets the CPU plan. */
    public final void tick(int dt) {
        int a = attackSide();
        motionTime -= dt;
        if (motionTime <= 0) {
            // One attacker without the ball cuts to another spot in his lane.
            motionTime = 1200 + game.randomInt(1500);
            int slot = game.randomInt(3);
            // The ball holder is never moved to a new spot here.
            if (game.players[a].slots[slot] != game.ball.getGrabbed()) {
                pickSpot(slot);
            }
        }
        for (int s = 0; s < 3; s++) {
            Unit u = game.players[a].slots[s];
            if (canSteer(u)) {
                u.setMaxSpeed(4 + (u.strength + u.agility) / 4);
                u.setTarget(spotX(spotAngle[s], spotRing[s]), spotY(spotAngle[s], spotRing[s]));
            }
            Unit d = game.players[1 - a].slots[s];
            if (canSteer(d)) {
                // Defender slot s guards attacker targets[s], not attacker s.
                guard(d, s, game.players[a].slots[targets[s]]);
            }
        }
        // The planning budget is spent after this tick's moves.
        game.aiController.consumeTurnTime(dt);
    }

    private void guard(Unit d, int e, Unit man) {
        // The step follows the man's assigned spot angle, not where the man stands.
        int angle = spotAngle[man.getSlot()];
        int sx = shiftX(angle);
        int sy = shiftY(angle);
        int x = man.getX() + sx;
        int y = man.getY() + sy;
        if (kinds[e] == 1) {
            // Helper: half a step toward the hoop and two units to the side he comes from.
            int dx = d.getX() - man.getX();
            // The sign of the cross product tells which side of the man's line to the hoop the
            // helper is on; he stays on that side.
            int side = MathUtil.mul(dx, -sy) + MathUtil.mul(d.getY() - man.getY(), sx) < 0 ? -2 : 2;
            // Dividing the 3-unit shift by 3 gives a 2-unit perpendicular, side * (-sy, sx) / 3.
            x = man.getX() + (sx >> 1) - side * sy / 3;
            y = man.getY() + (sy >> 1) + side * sx / 3;
        } else if (kinds[e] == 3) {
            // Hold: 3 units out from the hoop on the line to his man, in the way of a run.
            int range = rangeOf(man.getX(), man.getY());
            // Within 3 units of the hoop the holding defender keeps the usual guard point.
            if (range > MathUtil.toFixed(3)) {
                // f = 3 / range scales the hoop-to-man vector to 3 units; the hoop's x is 0.
                int f = MathUtil.div(MathUtil.toFixed(3), range);
                x = MathUtil.mul(man.getX(), f);
                y = HOOP_Y + MathUtil.mul(man.getY() - HOOP_Y, f);
            }
        }
        int speed = 5 + d.stamina / 2;
        if (!game.players[d.getTeamIndex()].active) {
            // Only CPU defenders get the difficulty change, which is -1 at difficulty 0.
            speed += game.recordBook.difficulty - 1;
        }
        d.setMaxSpeed(speed);
        d.setTarget(x, y);
    }

    /** Standing, walking and guarding units are steered; passers and receivers after the catch. */
    private boolean canSteer(Unit u) {
        if (plan == 6 && u == game.ball.getGrabbed()) {
            return false; // the CPU holder stands still until its delayed shot (AiController)
        }
        switch (u.getState()) {
        case 0: case 2: case 3: case 4: case 5: case 6: case 12:
            return true;
        case 7: case 8:
            // Passer and receiver are steered only while someone else holds the ball.
            return game.ball.getGrabbed() != null && game.ball.getGrabbed() != u;
        default:
            return false;
        }
    }

    private void pickSpot(int slot) {
        for (int tries = 0; tries < 4; tries++) {
            // Lanes: slot 0 takes angles 3..5, slot 1 takes 5..8, slot 2 takes 0..3, each on any
            // ring 0..2. After 4 clashes with another slot's spot, the old spot stays.
            int angle = LANE_FIRST[slot] + game.randomInt(LANE_LAST[slot] - LANE_FIRST[slot] + 1);
            int ring = game.randomInt(3);
            boolean taken = false;
            for (int s = 0; s < 3; s++) {
                taken |= s != slot && spotAngle[s] == angle && spotRing[s] == ring;
            }
            if (!taken) {
                spotAngle[slot] = angle;
                spotRing[slot] = ring;
                return;
            }
        }
    }

    private static void place(Unit u, int x, int y) {
        // Zeroing speed and targeting the spot itself keeps the unit standing there.
        u.setPositionAndVelocity(x, y, 0);
        u.setSpeed(0, 0, 0);
        u.setTarget(x, y);
    }

    /** New play: no plans, man to man, the attack in its start formation, defenders on their men */
    public final void reset() {
        // cpuAttackStopped and shotStartCoverage survive a reset; only points clear the former.
        plan = 0;
        waitCount = 0;
        cooldown = 0;
        lockout = 0;
        stance = 3;
        motionTime = 1500;
        int a = attackSide();
        for (int s = 0; s < 3; s++) {
            targets[s] = s;
            kinds[s] = 0;
            spotAngle[s] = HOME_ANGLE[s];
            spotRing[s] = HOME_RING[s];
            int x = spotX(HOME_ANGLE[s], HOME_RING[s]);
            int y = spotY(HOME_ANGLE[s], HOME_RING[s]);
            place(game.players[a].slots[s], x, y);
            // Each defender starts one shift step from his man toward the hoop.
            x += shiftX(HOME_ANGLE[s]);
            y += shiftY(HOME_ANGLE[s]);
            place(game.players[1 - a].slots[s], x, y);
        }
    }

    private int holderCoverage() {
        Unit h = game.ball.getGrabbed();
        // -1 with no holder, so both holder tests below are false then.
        return h == null ? -1 : evaluate(h.getTeamIndex(), h.getSlot(), false, false);
    }

    /** Drives from 4 to 8.5 units are allowed only when the holder is open. */
    public final boolean isHolderOpen() {
        return holderCoverage() == 0;
    }

    /** A holder who is not contested drives on his own key; otherwise he hands off (pickTarget). */
    public final boolean isHolderUncontested() {
        int c = holderCoverage();
        return c >= 0 && c <= 1;
    }

    /** The holder's most open teammate; ties go to the one nearer the hoop. */
    public final int pickTarget(GameResources res) {
        Unit h = res.ball.getGrabbed();
        if (h == null) {
            // Falls back to the last holder; with neither, h is null and this throws.
            h = res.ball.getLastGrabbed();
        }
        int side = h.getTeamIndex();
        int best = -1;
        int bestCover = 0;
        int bestRange = 0;
        for (int s = 0; s < 3; s++) {
            if (s == h.getSlot()) {
                continue;
            }
            int cover = evaluate(side, s, false, false);
            Unit u = res.players[side].slots[s];
            int range = rangeOf(u.getX(), u.getY());
            // Exactly two slots compete, so a slot is always returned.
            if (best == -1 || cover < bestCover || (cover == bestCover && range < bestRange)) {
                best = s;
                bestCover = cover;
                bestRange = range;
            }
        }
        return best;
    }

    /** Defenders assigned to this attacker (not counting holding ones); 0 = unguarded. */
    public final int getGuardState(int slot) {
        int count = 0;
        for (int e = 0; e < 3; e++) {
            if (targets[e] == slot && kinds[e] != 3) {
                count++;
            }
        }
        return count;
    }

    /** The ball holder is closely guarded (double-teamed) while standing. */
    public final boolean isHolderTrapped() {
        Unit h = game.ball.getGrabbed();
        // Only a holder at zero velocity counts.
        return h != null && h.getVelocity() == 0 && holderCoverage() == 3;
    }

    /** Decides a clash of a runner to the basket with a defender; the CPU gains with difficulty. */
    public final boolean runnerWinsClash() {
        int d = game.recordBook.difficulty;
        // Human attackers win 80 - 10d percent of clashes and CPU attackers 45 + 10d: at d = 2, 60
        // and 65.
        int chance = game.players[attackSide()].active ? 80 - 10 * d : 45 + 10 * d;
        return game.randomInt(100) < chance;
    }

    /** Jump speed of a blocking defender, from his DEF rating. */
    public final int getBlockJumpSpeed(int slot) {
        Unit d = game.players[1 - attackSide()].slots[slot];
        // 15 units plus half the stamina: stamina 8 gives 19 units.
        return MathUtil.toFixed(15) + MathUtil.toFixed(d.stamina) / 2;
    }

    public final int getGuardedIndex(int slot) {
        return targets[slot];
    }

    /** Sends a defender to attacker k: back from holding, a switch if k is open, else a double. */
    private void cover(int k) {
        int count = getGuardState(k);
        // At most two defenders guard one man.
        if (count >= 2) {
            return;
        }
        int a = attackSide();
        Unit man = game.players[a].slots[k];
        int best = -1;
        int bestCost = 0;
        for (int e = 0; e < 3; e++) {
            Unit d = game.players[1 - a].slots[e];
            int cost = lineScore(d.getX(), d.getY(), man.getX(), man.getY());
            // A defender already on k is skipped unless he is holding; then he costs nothing and
            // comes back first.
            if (targets[e] == k) {
                if (kinds[e] != 3) {
                    continue;
                }
                cost = 0;
            } else if (kinds[e] != 3 && getGuardState(targets[e]) == 1) {
                // Leaving a man alone costs more, and most when he holds the ball.
                boolean onBall = game.players[a].slots[targets[e]] == game.ball.getGrabbed();
                // If the defender is his man's only guard, the cost rises by 10 units, or 40 when
                // that man has the ball.
                cost += MathUtil.toFixed(onBall ? 40 : 10);
            }
            if (best == -1 || cost < bestCost) {
                best = e;
                bestCost = cost;
            }
        }
        // With fewer than two on k, at most one defender is skipped, so best is always set.
        targets[best] = k;
        // No guard on k gives a plain switch; one guard gives a helper on a double team.
        kinds[best] = count == 0 ? 0 : 1;
    }

    /**
     * Drops the defender of the man farthest out back to the basket; when one holds already, all
     * go back man to man.
     */
    private void hold() {
        int a = attackSide();
        int best = -1;
        int bestRange = 0;
        for (int e = 0; e < 3; e++) {
            // A second hold while one defender holds puts all three back man to man on their own
            // slots.
            if (kinds[e] == 3) {
                for (int i = 0; i < 3; i++) {
                    targets[i] = i;
                    kinds[i] = 0;
                }
                return;
            }
            Unit man = game.players[a].slots[targets[e]];
            int range = rangeOf(man.getX(), man.getY());
            // The ball holder's defender never drops back.
            if (man != game.ball.getGrabbed() && (best == -1 || range > bestRange)) {
                best = e;
                bestRange = range;
            }
        }
        if (best != -1) {
            kinds[best] = 3;
        }
    }

    /** Game events from the EventScheduler: catches, passes, hand-offs, jumps, defence commands. */
    public void update(int event, int value) {
        int a = attackSide();
        Unit h = game.ball.getGrabbed();
        boolean cpuDefends = !game.players[1 - a].active;
        switch (event) {
        case 8: // a pass: the receiver stops to wait for the ball
            Unit r = game.players[a].slots[value];
            r.setTarget(r.getX(), r.getY());
            break;
        case 10: // a catch: the receiver holds, the passer walks on
            for (int s = 0; s < 3; s++) {
                Unit u = game.players[a].slots[s];
                // The holder goes to state 3 only from states 8, 0 or 2.
                if (u == h && (u.getState() == 8 || u.getState() == 0 || u.getState() == 2)) {
                    u.setState(3);
                } else if (u != h && (u.getState() == 7 || u.getState() == 8)) {
                    u.setState(0);
                }
            }
            break;
        case 11: // hand-off: holder and teammate swap spots
            if (h != null) {
                int s = h.getSlot();
                int angle = spotAngle[s];
                int ring = spotRing[s];
                spotAngle[s] = spotAngle[value];
                spotRing[s] = spotRing[value];
                spotAngle[value] = angle;
                spotRing[value] = ring;
                lockout = 3;
            }
            break;
        case 12: // jump or drive started
            if (h != null) {
                shotStartCoverage = holderCoverage();
                // In state 10 the holder stops. A CPU defence then queues a block jump with a 20 +
                // 15d percent chance, firing after 1 planning step at difficulty 2 and up, else
                // after 2.
                if (h.getState() == 10) {
                    h.setTarget(h.getX(), h.getY());
                    if (cpuDefends && game.randomInt(100) < 20 + 15 * game.recordBook.difficulty) {
                        plan = 1;
                        waitCount = game.recordBook.difficulty >= 2 ? 1 : 2;
                    }
                }
            }
            break;
        case 15: // the holder drives in on his own angle
            if (h != null) {
                // Ring 0 is the one the holder drives on.
                spotRing[h.getSlot()] = 0;
            }
            break;
        case 21: // a defender jumps straight up
            Unit d = game.players[1 - a].slots[value];
            d.setTarget(d.getX(), d.getY());
            lockout = 5;
            break;
        case 23: // defence commands: the arrow keys, or AiController for the CPU
            cover(1);
            break;
        case 24:
            cover(2);
            break;
        case 25:
            cover(0);
            break;
        case 26:
            hold();
            break;
        case 29: // points
            cpuAttackStopped = false;
            break;
        case 31: // block
        case 49: // steal
            // Set only when the stopped attack was the CPU's; the flag stays until points.
            cpuAttackStopped |= !game.players[a].active;
            break;
        case 30: // a run to the basket starts
            runner = value;
            break;
        case 46: // early in the run the CPU may drop the runner's defenders into the lane
            // With a 25 + 25d percent chance, every defender on the runner switches to holding.
            if (cpuDefends && game.randomInt(100) < 25 + 25 * game.recordBook.difficulty) {
                for (int e = 0; e < 3; e++) {
                    if (targets[e] == runner) {
                        kinds[e] = 3;
                    }
                }
            }
            break;
        case 33: // knock-downs
        case 34:
            lockout = 5;
            break;
        }
    }
}
