/**
 * Opponent logic for a two-sided match with three slots per side. Each turn one side is chosen,
 * then either an attack or a defence is planned for it. Results go out as scheduler.fireEvent calls
 * and changes to the shared AiState.
 */
public class AiController
{
  private GameResources game;
  /**
   * sides and aiState are the references held by game when this controller is built, so changes
   * made through them are seen by everything else that reads game.players and game.aiState.
   */
  private InventorySlots[] sides;
  private AiState aiState;
  /**
   * Per-slot tables indexed 0 to 2, shared by planAttack and planDefense; each planner refills the
   * entries it reads during its own scoring loop, so a value left by the other planner never
   * reaches a decision.
   */
  private int[] scores = new int[3];
  private int[] distances = new int[3];
  private int[] advantages = new int[3];
  private boolean[] threatened = new boolean[3];
  private int[] ranks = new int[3];
  private int[] alternativeRanks = new int[3];

  public AiController(GameResources game)
  {
    this.game = game;
    sides = game.players;
    aiState = game.aiState;
  }

  /**
   * Runs at most one planning turn per call. turnTime counts down, and when elapsed reaches it the
   * overshoot is wrapped back into a 200 period. Example: turnTime 50 and elapsed 480 give -430,
   * then -230, then -30, and finally 170.
   */
  public final void consumeTurnTime(int elapsed)
  {
    int side;
    // While a unit holds the ball and stance is not 3, turnTime is forced to 0, so every call
    // plans a turn, including a call with elapsed 0.
    if (aiState.stance != 3 && game.ball.getGrabbed() != null)
    {
      aiState.turnTime = 0;
    }
    if (elapsed >= aiState.turnTime)
    {
      aiState.turnTime -= elapsed;
      while (aiState.turnTime < 0)
      {
        aiState.turnTime += 200;
      }
      // Plans for side 1 while side 0 is active, otherwise for side 0.
      if (sides[0].active)
      {
        side = 1;

      }
      else
      {
        side = 0;

      }
      // waitCount falls once per turn before planning; both planners treat 0 as the moment a
      // delayed plan is carried out.
      if (aiState.waitCount > 0)
      {
        aiState.waitCount--;

      }
      // The side holding the ball attacks; otherwise the turn plans a defence against the other
      // side.
      if (sides[side].hasBall)
      {
        planAttack(side);

      }
      else
      {
        planDefense(side);

      }

    }
    else
    {
      aiState.turnTime -= elapsed;

    }

  }

  /**
   * Has three phases keyed by aiState.stance. A stance of 0 to 2, stored by startJumpShot, watches
   * that slot's acceleration for the release moment. Stance 3 with plan 6 and a spent delay
   * launches a delayed jump shot. Stance 3 with plan 0 and a held ball scores every slot, then
   * either plans a jump shot, fires a swap event or looks for a pass.
   */
  private final void planAttack(int side)
  {
    int focusIndex = -1;
    // Percent per difficulty that each threatened slot triggers event 27,1; indexed by
    // recordBook.difficulty, so difficulty must be 0 to 3.
    int[] swapChance = {5, 20, 35, 50};
    if (sides[side].containsBlockingItem())
    {
      return;

    }
    if (aiState.stance != 3)
    {
      // Negative acceleration is folded to three quarters of its size before the band test, e.g.
      // -800 gives 800 - 200 = 600, which falls in the band for threat 601.
      int pow = sides[side].slots[aiState.stance].getAcceleration();
      if (pow < 0)
      {
        int magnitude = -pow;
        pow = magnitude - (magnitude >> 2);
      }
      int lower;
      int upper;
      // The threat values that startJumpShot sets (0, 601, 1501, 3201) each fall in exactly one
      // band here. The bounds are exclusive, so threat 601 accepts power 600..1499.
      if (aiState.threat < 600)
      {
        lower = -1;
        upper = 600;
      }
      else if (aiState.threat < 1500)
      {
        lower = 599;
        upper = 1500;
      }
      else if (aiState.threat < 3200)
      {
        lower = 1499;
        upper = 3200;
      }
      else
      {
        lower = 3199;
        upper = 51200;

      }
      // Inside the band the release event fires and stance returns to 3, so later turns go back to
      // choosing a new plan.
      if (pow > lower && pow < upper)
      {
        game.scheduler.fireEvent(28, 8);
        aiState.stance = 3;
        return;

      }

    }
    else
    {
      // Completes a jump shot delayed by the plan 6 branch below: once consumeTurnTime has counted
      // waitCount down to 0, the slot now holding the ball is found and shot from. The plan is
      // cleared even when no slot of this side holds the ball, which drops the shot.
      if (aiState.plan == 6 && aiState.waitCount == 0)
      {
        for (int slot = 0; slot < 3; slot++)
        {
          if (sides[side].slots[slot] == game.ball.getGrabbed())
          {
            focusIndex = slot;
            break;
          }
        }

        if (focusIndex != -1)
        {
          startJumpShot(focusIndex);
        }

        aiState.plan = 0;
        return;

      }
      if (game.ball.getGrabbed() != null && aiState.plan == 0)
      {
        // The stance from choosePace is used only for the score thresholds below. Stance 3 skips
        // the whole attack evaluation.
        int stance = choosePace(side, game.teamData[sides[side].selected].paceIndex);
        if (stance != 3)
        {
          byte style = game.teamData[sides[side].selected].styleIndex;
          int pressure = aiState.shotStyleFor(side, style);
          // Fills scores, threatened and the focused slot in one pass; distances is reset to 999
          // so that a slot never given a positionScore, the focus included, can never pass the
          // below-3 test of the pass search.
          for (int slot = 0; slot < 3; slot++)
          {
            int distance = classifyDistance(side, slot);
            if (sides[side].slots[slot] == game.ball.getGrabbed())
            {
              focusIndex = slot;

            }
            int eval;
            // At difficulty 2 and above, the second flag of evaluate is set only at distance class
            // 0, or when both clock values exceed 3000 and aiState.cpuAttackStopped is set.
            if (game.recordBook.difficulty >= 2)
            {
              if (distance != 0 && (game.shotClock <= 3000 || game.gameClock <= 3000 || !aiState.cpuAttackStopped))
              {
                eval = aiState.evaluate(side, slot, false, false);

              }
              else
              {
                eval = aiState.evaluate(side, slot, true, false);

              }

            }
            else
            {
              eval = aiState.evaluate(side, slot, false, false);

            }
            int range = unitRange(side, slot, distance, eval);
            scores[slot] = adjustedScore(distance, eval, range, stance, pressure);
            distances[slot] = 999;
            advantages[slot] = 0;
            // A non-focused slot at distance class 3 with eval 0 is always marked threatened, and
            // at class 2 with eval 0 it is marked on a 1 in 12 roll. The focused slot is never
            // marked.
            if (slot == focusIndex || distance != 3 || eval != 0)
            {
              if (slot != focusIndex && distance == 2 && eval == 0 && game.randomInt(12) == 0)
              {
                threatened[slot] = true;

              }
              else
              {
                threatened[slot] = false;

              }

            }
            else
            {
              threatened[slot] = true;

            }

          }
          // Focus on a unit in state 8 or 4 is ignored, so no shot or pass is planned from it.
          if (focusIndex > -1 && (sides[side].slots[focusIndex].state == 8 || sides[side].slots[focusIndex].state == 4))
          {
            focusIndex = -1;

          }
          if (focusIndex > -1 && focusIndex < 3)
          {
            int low;
            int high;
            // Stance 0 asks for the highest scores and stance 2 the lowest before a shot is
            // likely; any other stance uses the middle pair. Reaching high gives 50 percent,
            // reaching only low gives 15.
            switch (stance)
            {
            case 0x0:
              low = 25;
              high = 30;
              break;
            case 0x2:
              low = 15;
              high = 20;
              break;
            default:
              low = 20;
              high = 25;
            }
            int chance;
            if (scores[focusIndex] >= high)
            {
              chance = 50;

            }
            else if (scores[focusIndex] >= low)
            {
              chance = 15;

            }
            else
            {
              chance = 0;

            }
            // Each other slot whose score, cut by a quarter, still beats the focused score takes a
            // quarter off the chance, the cut rounded down: 50 becomes 38 after one such slot and
            // 29 after two.
            for (int slot = 0; slot < 3; slot++)
            {
              if (slot != focusIndex && scores[slot] - (scores[slot] >> 2) > scores[focusIndex])
              {
                chance -= chance >> 2;

              }

            }
            // With the focus on slot 0 and more than 8000 on the shot clock, the shot is
            // suppressed on 9 rolls in 10.
            if (focusIndex == 0 && game.shotClock > 8000 && game.randomInt(10) < 9)
            {
              chance = 0;

            }
            // When either clock is under 2000 the chance is raised to at least 50. Under pressure
            // 3 with gameClock under 10000 it drops to 0 unless the focused slot is at
            // distance class 0.
            if (game.gameClock < 2000 || game.shotClock < 2000)
            {
              if (chance < 50)
              {
                chance = 50;

              }
              if (pressure == 3 && game.gameClock < 10000 && classifyDistance(side, focusIndex) != 0)
              {
                chance = 0;

              }

            }
            // Applied after the clock rules, so a focused score of 32 or more restores at least 75
            // even when pressure 3 had zeroed the chance.
            if (scores[focusIndex] >= 32 && chance < 75)
            {
              chance = 75;

            }
            // On success plan 6 is stored with a rolled delay; under 3000 on either clock the
            // delay becomes 1, which launches on this turn below.
            if (game.randomInt(100) < chance)
            {
              aiState.plan = 6;
              aiState.waitCount = aiState.rollDelay();
              if (game.gameClock < 3000 || game.shotClock < 3000)
              {
                aiState.waitCount = 1;

              }
              // frameCounter 7 marks a long delay; rollShotMade sets it back to 0 when its eval is
              // above 0.
              if (aiState.waitCount > 5)
              {
                game.frameCounter = 7;

              }
              // With a delay above 1 the focused unit is moved onto its own position and set to
              // state 3 (holding, standing) to hold it in place. A delay of 0 or 1 chooses formation
              // at once.
              if (aiState.waitCount > 1)
              {
                int x = game.ball.getGrabbed().getX();
                int y = game.ball.getGrabbed().getY();
                game.ball.getGrabbed().setTarget(x, y);
                game.ball.getGrabbed().state = 3;

              }
              else
              {
                // The shot starts on this turn, so plan and delay are cleared to keep the plan 6
                // branch from launching it a second time.
                startJumpShot(focusIndex);
                aiState.plan = 0;
                aiState.waitCount = 0;

              }

            }
            else
            {
              int target = -1;
              for (int slot = 0; slot < 3; slot++)
              {
                if (threatened[slot])
                {
                  // Each threatened slot rolls on its own, so two threatened slots at difficulty 3
                  // give 1 - 0.5 x 0.5 = 75 percent that event 27,1 fires; pressure 3 blocks it.
                  // Only whether some roll hit matters, not which slot.
                  int swap = swapChance[game.recordBook.difficulty];
                  if (pressure == 3)
                  {
                    swap = 0;

                  }
                  if (game.randomInt(100) < swap)
                  {
                    target = slot;

                  }

                }

              }
              if (target != -1)
              {
                game.scheduler.fireEvent(27, 1);

              }
              else
              {
                // Pass search: distances gets the positionScore of each teammate and advantages
                // its score gain over the holder; the holder's own entries stay at 999 and 0.
                for (int slot = 0; slot < 3; slot++)
                {
                  if (slot != focusIndex)
                  {
                    distances[slot] = positionScore(side, slot, focusIndex);
                    advantages[slot] = scores[slot] - scores[focusIndex];

                  }

                }
                // No teammate scored below 3, so there is no open receiver; the holder may still
                // trigger event 27 with its own code, from state 11 on a 1 in 8 roll, or from
                // state 0 on a 1 in 75 roll when more than one targets entry points at it.
                if (distances[0] >= 3 && distances[1] >= 3 && distances[2] >= 3)
                {
                  int act = 0;
                  if (sides[side].slots[focusIndex].state == 11)
                  {
                    if (sides[side].slots[focusIndex].timeSinceShot > 500 && game.gameClock > 5000 && game.shotClock > 3500)
                    {
                      if (aiState.evaluate(side, focusIndex, false, false) > 0)
                      {
                        if (game.randomInt(8) == 0)
                        {
                          act = 1;

                        }

                      }

                    }

                  }
                  else if (sides[side].slots[focusIndex].state == 0 && aiState.evaluate(side, focusIndex, false, false) > 0 && game.gameClock > 5000 && game.shotClock > 3500)
                  {
                    int targetedCount = 0;
                    for (int slot = 0; slot < 3; slot++)
                    {
                      if (aiState.targets[slot] == focusIndex)
                      {
                        targetedCount++;

                      }

                    }
                    if (targetedCount > 1 && game.randomInt(75) == 0)
                    {
                      act = 1;

                    }

                  }
                  if (act != 0)
                  {
                    // Slots 0, 1 and 2 map to event codes 6, 2 and 5, the same mapping the pass
                    // below uses.
                    switch (focusIndex)
                    {
                    case 0:
                      game.scheduler.fireEvent(27, 6);
                      break;
                    case 0x1:
                      game.scheduler.fireEvent(27, 2);
                      break;
                    default:
                      game.scheduler.fireEvent(27, 5);
                    }

                  }

                }
                else
                {
                  // Picks the open teammate with the lowest distance, breaking ties by the larger
                  // advantage and then by the lower slot. Example with focus 0, distances {999, 1,
                  // 1} and advantages {0, 3, 5}: slot 1 is taken first, then slot 2 wins the tie
                  // because 5 > 3.
                  if (distances[0] < 3)
                  {
                    target = 0;

                  }
                  if (target != -1)
                  {
                    if (distances[1] < distances[target] || (distances[1] == distances[target] && advantages[1] > advantages[target]))
                    {
                      target = 1;

                    }

                  }
                  else if (distances[1] < 3)
                  {
                    target = 1;

                  }
                  if (target != -1)
                  {
                    if (distances[2] < distances[target] || (distances[2] == distances[target] && advantages[2] > advantages[target]))
                    {
                      target = 2;

                    }

                  }
                  else if (distances[2] < 3)
                  {
                    target = 2;

                  }
                  if (target != -1)
                  {
                    int passChance;
                    // Pass odds fall as the receiver gets more crowded: at 0 a positive advantage
                    // makes the pass certain, otherwise it is 10 percent.
                    if (distances[target] == 0)
                    {
                      if (advantages[target] > 0)
                      {
                        passChance = 100;

                      }
                      else
                      {
                        passChance = 10;

                      }

                    }
                    else if (distances[target] == 1)
                    {
                      if (advantages[target] > 4)
                      {
                        passChance = 20;

                      }
                      else
                      {
                        passChance = 2;

                      }
                      // Difficulties 0 and 1 raise the odds by half, rounded down: 20 becomes 30
                      // and 2 becomes 3.
                      if (game.recordBook.difficulty < 2)
                      {
                        passChance += passChance >> 1;
                      }

                    }
                    else
                    {
                      if (advantages[target] > 14)
                      {
                        passChance = 12;

                      }
                      else
                      {
                        passChance = 1;

                      }
                      // Difficulty 0 replaces the odds with 50, difficulty 1 adds half (12 becomes
                      // 18, 1 stays 1), difficulty 3 keeps a quarter (12 becomes 3, 1 becomes 0),
                      // and difficulty 2 leaves them as they are.
                      switch (game.recordBook.difficulty)
                      {
                      case 0x0:
                        passChance = 50;
                        break;
                      case 0x1:
                        passChance += passChance >> 1;
                        break;
                      case 0x3:
                        passChance >>= 2;

                      }

                    }
                    if (game.randomInt(100) < passChance)
                    {
                      if (target == 0)
                      {
                        game.scheduler.fireEvent(27, 6);

                      }
                      else if (target == 1)
                      {
                        game.scheduler.fireEvent(27, 2);

                      }
                      else
                      {
                        game.scheduler.fireEvent(27, 5);

                      }

                    }

                  }

                }

              }

            }

          }

        }

      }

    }

  }

  /**
   * Plans for the side without the ball by reading the other side's slots. A command chosen here
   * is stored in aiState.plan with a delay, then sent either on this turn when the delay is 1, or
   * by the block at the top of a later turn once waitCount has reached 0.
   */
  private final void planDefense(int side)
  {
    int focusIndex = -1;
    int other = 1 - side;
    // Odds per difficulty: a new formation is considered on a 1 in 25, 20, 14 or 8 roll.
    int[] formationOdds = {25, 20, 14, 8};
    // Carries out a stored plan once its delay is spent. Plans 1 to 5 map to events 27,8, 25, 23,
    // 24 and 26; any other value, 6 included, is cleared with no event.
    if (aiState.plan != 0)
    {
      if (aiState.waitCount == 0)
      {
        if (aiState.plan == 1)
        {
          game.scheduler.fireEvent(27, 8);

        }
        else if (aiState.plan == 2)
        {
          game.scheduler.fireEvent(25);

        }
        else if (aiState.plan == 3)
        {
          game.scheduler.fireEvent(23);

        }
        else if (aiState.plan == 4)
        {
          game.scheduler.fireEvent(24);

        }
        else if (aiState.plan == 5)
        {
          game.scheduler.fireEvent(26);

        }
        aiState.plan = 0;

      }

    }
    for (int slot = 0; slot < 3; slot++)
    {
      // Opponents are scored with stance 2 and pressure 1 fixed. When several slots qualify as
      // focus, the last one in slot order wins.
      int distance = classifyDistance(other, slot);
      // With nothing focused, an opponent unit in state 5 counts as the focus.
      if (sides[other].slots[slot] == game.ball.getGrabbed() || (game.ball.getGrabbed() == null && sides[other].slots[slot].state == 5))
      {
        focusIndex = slot;

      }
      int eval = aiState.evaluate(other, slot, false, false);
      int range = unitRange(other, slot, distance, eval);
      scores[slot] = adjustedScore(distance, eval, range, 2, 1);
      ranks[slot] = eval;
      // alternativeRanks holds the score this slot would get with eval flipped: eval 1 is rescored
      // as 0, and any other eval as 1.
      if (eval == 1)
      {
        alternativeRanks[slot] = adjustedScore(distance, 0, range, 2, 1);

      }
      else
      {
        alternativeRanks[slot] = adjustedScore(distance, 1, range, 2, 1);

      }
      if (slot == focusIndex || distance != 3 || eval != 0)
      {
        if (slot != focusIndex && distance == 2 && eval == 0 && game.randomInt(12) == 0)
        {
          threatened[slot] = true;

        }
        else
        {
          threatened[slot] = false;

        }

      }
      else
      {
        threatened[slot] = true;

      }

    }
    int command = -1;
    // cooldown and lockout each fall by one per defence turn; cooldown gates new formations and
    // lockout blocks marking the focused unit.
    if (aiState.cooldown > 0)
    {
      aiState.cooldown--;

    }
    if (aiState.lockout > 0)
    {
      aiState.lockout--;

    }
    // A dangerous focus, with score above 14, is marked with the command for its slot: 25, 23 or
    // 24. The fewer targets entries already on it, the likelier: 100, 30 or 5 percent for 0, 1, or
    // 2 or more entries.
    if (focusIndex != -1 && scores[focusIndex] > 14)
    {
      int targetedCount = 0;
      for (int slot = 0; slot < 3; slot++)
      {
        if (aiState.targets[slot] == focusIndex)
        {
          targetedCount++;

        }

      }
      int chance;
      if (targetedCount == 0)
      {
        chance = 100;

      }
      else if (targetedCount == 1)
      {
        chance = 30;

      }
      else
      {
        chance = 5;

      }
      if (aiState.lockout > 0)
      {
        chance = 0;

      }
      if (game.randomInt(100) < chance)
      {
        if (focusIndex == 0)
        {
          command = 25;

        }
        else if (focusIndex == 1)
        {
          command = 23;

        }
        else
        {
          command = 24;

        }

      }

    }
    if (command == -1)
    {
      // Any threatened opponent gives a 20 percent chance of command 26.
      if ((threatened[0] || threatened[1] || threatened[2]) && game.randomInt(100) < 20)
      {
        command = 26;

      }
      // Otherwise a formation is drawn by weight: 5 for each slot and 1 for command 26. The
      // focused slot and any slot already named in targets drop to 0, while a targets entry of
      // kind 3 drops the weight of 26 instead. Example: focus 1 and one entry on slot 0 of another
      // kind leave 0, 0, 5 and 1, so rolls 0 to 4 give 24 and roll 5 gives 26.
      if (command == -1 && aiState.cooldown == 0)
      {
        int odds = formationOdds[game.recordBook.difficulty];
        if (game.randomInt(odds) == 0)
        {
          int weightFirst = 5;
          int weightSecond = 5;
          int weightThird = 5;
          int weightHold = 1;
          if (focusIndex == 0)
          {
            weightFirst = 0;

          }
          else if (focusIndex == 1)
          {
            weightSecond = 0;

          }
          else if (focusIndex == 2)
          {
            weightThird = 0;

          }
          for (int entry = 0; entry < 3; entry++)
          {
            for (int slot = 0; slot < 3; slot++)
            {
              if (aiState.targets[entry] == slot)
              {
                if (aiState.kinds[entry] == 3)
                {
                  weightHold = 0;

                }
                else if (slot == 0)
                {
                  weightFirst = 0;

                }
                else if (slot == 1)
                {
                  weightSecond = 0;

                }
                else
                {
                  weightThird = 0;

                }

              }

            }

          }
          int roll = game.randomInt(weightFirst + weightSecond + weightThird + weightHold);
          if (roll < weightFirst)
          {
            command = 25;

          }
          else if (roll < weightFirst + weightSecond)
          {
            command = 23;

          }
          else if (roll < weightFirst + weightSecond + weightThird)
          {
            command = 24;

          }
          else
          {
            command = 26;

          }
          // Three formations in four start a 6-turn cooldown.
          if (game.randomInt(4) != 0)
          {
            aiState.cooldown = 6;

          }

        }

      }

    }
    // Commands 25, 23 and 24 become plans 2, 3 and 4, and 26 becomes plan 5. A new command
    // replaces a plan that is still waiting and keeps its remaining delay.
    if (command != -1)
    {
      if (command == 25)
      {
        aiState.plan = 2;

      }
      else if (command == 23)
      {
        aiState.plan = 3;

      }
      else if (command == 24)
      {
        aiState.plan = 4;

      }
      else
      {
        aiState.plan = 5;

      }
      if (aiState.waitCount <= 0)
      {
        aiState.waitCount = aiState.rollDelay();

      }
      // A delay of exactly 1 sends the command on this turn; any longer delay leaves it for the
      // top block of a later turn.
      if (aiState.waitCount == 1)
      {
        // When a different opponent unit in state 5 exists while another is focused, the command is
        // sent only if it matches the focused slot, and the plan is dropped either way.
        if (game.ball.getGrabbed() != null && ((sides[other].slots[0].state == 5 && game.ball.getGrabbed() != sides[other].slots[0]) || (sides[other].slots[1].state == 5 && game.ball.getGrabbed() != sides[other].slots[1]) || (sides[other].slots[2].state == 5 && game.ball.getGrabbed() != sides[other].slots[2])))
        {
          if ((game.ball.getGrabbed() == sides[other].slots[0] && command == 25) || (game.ball.getGrabbed() == sides[other].slots[1] && command == 23) || (game.ball.getGrabbed() == sides[other].slots[2] && command == 24))
          {
            game.scheduler.fireEvent(command);

          }
          aiState.plan = 0;
          aiState.waitCount = 0;

        }
        else
        {
          game.scheduler.fireEvent(command);
          aiState.plan = 0;
          aiState.waitCount = 0;

        }

      }

    }

  }

  /**
   * Returns a stance from 0 to 4 based on the score lead and the two clocks. The first matching
   * rule wins: trailing badly gives 2, a small lead with gameClock below shotClock gives
   * 3, short clocks give 4, leading well gives 0, and otherwise 0 softens to 1.
   */
  public final int choosePace(int side, int preferred)
  {
    int stance;
    int other;
    int lead;
    other = 1 - side;
    stance = preferred;
    // lead is positive when this side is ahead. Example: trailing by 4 with gameClock 25000 gives
    // 2; leading by 2 with gameClock 9000 and shotClock 12000 gives 3.
    lead = sides[side].score - sides[other].score;
    if ((lead < -7 && game.gameClock < 60000) || (lead <= -3 && game.gameClock < 30000))
    {
      stance = 2;

    }
    else if (lead > 0 && lead < 4 && game.gameClock < game.shotClock)
    {
      stance = 3;

    }
    else if (game.gameClock < 2000 || game.shotClock < 2000)
    {
      stance = 4;

    }
    else if ((lead > 7 && game.gameClock < 60000) || (lead > 3 && game.gameClock < 30000))
    {
      stance = 0;

    }
    else if ((game.gameClock < 5000 || game.shotClock < 5000) && stance == 0)
    {
      stance = 1;

    }
    return stance;

  }

  /**
   * Returns 1 or 0 from a percentage roll. The base chance and cap come from the distance class
   * and eval, scaled by range, then reduced for large power and for one slot taking most of the
   * side's shots. frameCounter records which rule last applied.
   */
  public final int rollShotMade(int slot, int side, int power)
  {
    int distance;
    int odds;
    int eval;
    int base;
    int step;
    int cap;
    int chance;
    int magnitude;
    distance = classifyDistance(side, slot);
    // Odds of 5 apply to the inactive side and to difficulty 2.
    odds = 5;
    // Only the active side uses difficulty to decide how often it re-evaluates: 1 in 25, 10, 5 or
    // 3. Otherwise it uses aiState.shotStartCoverage.
    if (sides[side].active)
    {
      if (game.recordBook.difficulty == 0)
      {
        odds = 25;

      }
      else if (game.recordBook.difficulty == 1)
      {
        odds = 10;

      }
      else if (game.recordBook.difficulty == 3)
      {
        odds = 3;

      }

    }
    if (game.randomInt(odds) == 0)
    {
      eval = aiState.evaluate(side, slot, false, false);

    }
    else
    {
      eval = aiState.shotStartCoverage;

    }
    // Marker 1: active side, eval above 0, and a combined score divisible by 4, e.g. 10 + 6 = 16.
    if (sides[side].active && eval > 0 && ((sides[side].score + sides[1 - side].score) & 3) == 0)
    {
      game.frameCounter = 1;

    }
    if (game.frameCounter == 7 && eval > 0)
    {
      game.frameCounter = 0;

    }
    int range = unitRange(side, slot, distance, eval);
    // Marker 3 flags an active-side unit rated below 5.
    if (sides[side].active && range < 5)
    {
      game.frameCounter = 3;

    }
    int scaled = aiState.adjustRating(range, sides[side].active, game.recordBook.difficulty);
    // Base, step and cap per distance class and eval; classes 1 and 3 share the last pair.
    // Example: class 0, eval 0 and scaled 7 give 40 + 42 = 82, while scaled 9 gives 94, capped at
    // 90.
    if (distance == 0)
    {
      if (eval == 0)
      {
        base = 40;
        step = 6;
        cap = 90;

      }
      else
      {
        base = 0;
        step = 4;
        cap = 25;

      }

    }
    else if (distance == 2)
    {
      if (eval == 0)
      {
        base = 72;
        step = 4;
        cap = 98;

      }
      else
      {
        base = 50;
        step = 5;
        cap = 95;

      }

    }
    else if (eval == 0)
    {
      base = 50;
      step = 5;
      cap = 95;

    }
    else
    {
      base = 15;
      step = 3;
      cap = 40;

    }
    chance = base + scaled * step;
    if (chance > cap)
    {
      chance = cap;

    }
    // Power is folded as in planAttack, and only a magnitude above 600 lowers the chance. Example
    // with chance 80 and magnitude 2000: 80 - 20 = 60, or 40 for the active side at difficulty 3;
    // from 3200 up, any side keeps a quarter.
    magnitude = power;
    if (magnitude < 0)
    {
      int negated = -magnitude;
      magnitude = negated - (negated >> 2);

    }
    if (magnitude > 600)
    {
      if (magnitude < 1500)
      {
        if (sides[side].active && game.recordBook.difficulty == 3)
        {
          chance -= chance >> 2;

        }
        else
        {
          chance -= chance >> 3;

        }

      }
      else if (magnitude < 3200)
      {
        if (sides[side].active && game.recordBook.difficulty == 3)
        {
          chance >>= 1;

        }
        else
        {
          chance -= chance >> 2;

        }

      }
      else
      {
        chance >>= 2;

      }
      if (sides[side].active && magnitude >= 1500)
      {
        game.frameCounter = 2;

      }

    }
    if (sides[side].active)
    {
      // When one slot has taken more than half of the side's shots, the chance is cut, and the
      // bigger the excess, the bigger the cut. Totals of 3 or less are skipped.
      int xTotal = sides[side].slots[0].shotCount + sides[side].slots[1].shotCount +
             sides[side].slots[2].shotCount;
      if (xTotal > 3)
      {
        // Example: shot counts 6, 1 and 1 total 8 with half 4, so slot 0 has excess 2 and loses an
        // eighth; an excess of 3 to 5 loses a quarter, 6 or 7 a half, and 8 or more three
        // quarters. Marker 4 records the cut.
        if (sides[side].slots[slot].shotCount > (xTotal >> 1))
        {
          int excess = sides[side].slots[slot].shotCount - (xTotal >> 1);
          if (excess < 3)
          {
            chance -= chance >> 3;

          }
          else if (excess < 6)
          {
            chance -= chance >> 2;

          }
          else if (excess < 8)
          {
            chance >>= 1;

          }
          else
          {
            chance >>= 2;

          }
          game.frameCounter = 4;

        }
        // At distance class 0, threePointAttempts above three quarters of the side's shots keep a
        // quarter of the chance, and above half keep half; with 8 shots, 7 attempts quarter it and
        // 5 halve it.
        if (distance == 0)
        {
          int laneTotal = sides[side].slots[0].threePointAttempts + sides[side].slots[1].threePointAttempts +
                 sides[side].slots[2].threePointAttempts;
          if (laneTotal > ((xTotal >> 1) + (xTotal >> 2)))
          {
            chance >>= 2;

          }
          else if (laneTotal > (xTotal >> 1))
          {
            chance >>= 1;

          }

        }

      }

    }
    if (game.randomInt(100) < chance)
    {
      return 1;

    }
    return 0;

  }

  /**
   * Maps rangeOf to a class: 0 at LONG_RANGE or above, 3 at CLOSE_RANGE or below, 2 at MID_RANGE
   * or below, and 1 otherwise. The order of the checks matters if the thresholds overlap.
   */
  private final int classifyDistance(int side, int slot)
  {
    int range;
    int distance;
    // The result, 0 to 3, indexes the bias tables in adjustedScore and picks the branches in
    // unitRange and rollShotMade.
    range = aiState.rangeOf(sides[side].slots[slot].getX(), sides[side].slots[slot].getY());
    if (range >= GameResources.LONG_RANGE)
    {
      distance = 0;

    }
    else if (range <= GameResources.CLOSE_RANGE)
    {
      distance = 3;

    }
    else if (range <= GameResources.MID_RANGE)
    {
      distance = 2;

    }
    else
    {
      distance = 1;

    }
    return distance;

  }

  /**
   * Returns the rating that indexes rangeBias in adjustedScore, so it must lie within 0 to 9
   * there. Classes 0 and 1 use strength; class 2 uses agility, or with eval 0 the larger of
   * agility and strength, raised to at least 6; class 3 keeps 9. Example: class 2, eval 0, agility
   * 3 and strength 4 give 6.
   */
  private final int unitRange(int side, int slot, int distance, int eval)
  {
    int range;
    range = 9;
    if (distance == 0 || distance == 1)
    {
      range = sides[side].slots[slot].strength;

    }
    else if (distance == 2)
    {
      range = sides[side].slots[slot].agility;
      if (eval == 0)
      {
        if (sides[side].slots[slot].strength > range)
        {
          range = sides[side].slots[slot].strength;

        }
        if (range < 6)
        {
          range = 6;

        }

      }

    }
    return range;

  }

  /**
   * Sums a base from eval, an early-clock penalty, a bias from the pressure table for the distance
   * class, and, except at class 3, a bias from range. eval and distance must be 0 to 3 and range 0
   * to 9 to stay inside the tables. Example: class 0, eval 0, range 9 and pressure 0 give 20 - 10
   * + 12 = 22.
   */
  private final int adjustedScore(int distance, int eval, int range, int stance, int pressure)
  {
    int[] evalBase = {20, -5, -15, -100};
    int[] modeThreeBias = {30, -100, -100, -100};
    int[] modeTwoBias = {20, -2, 8, 20};
    int[] defaultBias = {10, 0, 10, 20};
    int[] modeZeroBias = {-10, 10, 15, 25};
    int[] rangeBias = {0, -12, -11, -10, -1, 0, 1, 10, 11, 12};
    int score;
    score = evalBase[eval];
    // While both clocks are high, a nonzero eval costs an amount that doubles per eval step: eval
    // 1 loses 30 above 8000 or 16 above 6250, and eval 2 loses 60 or 32.
    if (eval > 0)
    {
      if (game.shotClock > 8000 && game.gameClock > 8000)
      {
        score -= 15 << eval;

      }
      else if (game.shotClock > 6250 && game.gameClock > 6250)
      {
        score -= 8 << eval;

      }

    }
    switch (pressure)
    {
    case 0x0:
      score += modeZeroBias[distance];
      break;
    case 0x2:
      score += modeTwoBias[distance];
      break;
    case 0x3:
      // Pressure 3 adds -100 for classes 1 to 3, so those slots score at most 20 - 100 + 12 = -68
      // and only class 0 can score well.
      score += modeThreeBias[distance];
      break;
    default:
      score += defaultBias[distance];

    }
    if (distance != 3)
    {
      score = score + rangeBias[range];

    }
    return score;

  }

  /**
   * Fires event 27,8, stores the slot as aiState.stance so planAttack watches its acceleration,
   * and rolls the threat that sets the release band. Difficulty 0: rolls 0 to 74 give 0, 75 to 94
   * give 601, 95 to 98 give 1501 and 99 gives 3201. At difficulties 2 and 3 the odds sum to 100,
   * so 3201 never occurs; at 3, rolls 0 to 94 give 0 and 95 to 99 give 601.
   */
  private final void startJumpShot(int slot)
  {
    int[] keepOdds = {75, 85, 90, 95};
    int[] lowOdds = {20, 13, 9, 5};
    int[] midOdds = {4, 1, 1, 0};
    int roll;
    game.scheduler.fireEvent( 27, 8 );
    aiState.stance = slot;
    roll = game.randomInt( 100 );
    if( roll < keepOdds[ game.recordBook.difficulty ] )
    {
        aiState.threat = 0;
    }
    else if( roll < (keepOdds[ game.recordBook.difficulty ] + lowOdds[ game.recordBook.difficulty ]) )
    {
        aiState.threat = 601;
    }
    else if( roll < (keepOdds[ game.recordBook.difficulty ] + lowOdds[ game.recordBook.difficulty ] + midOdds[ game.recordBook.difficulty ]) )
    {
        aiState.threat = 1501;
    }
    else
    {
        aiState.threat = 3201;
    }
  }

  /**
   * Counts opponents at least as close along the line as the slot, less a margin from
   * MathUtil.toFixed(4). Each one in the same direction code adds 5, and each in a neighbouring code
   * adds 1, where a spread of 15 counts as adjacent because codes wrap at 16.
   */
  private final int positionScore(int side, int slot, int focusIndex)
  {
    int score;
    int originX;
    int originY;
    int reach;
    int direction;
    int enemy;
    int opponent;
    int spread;
    int enemyDirection;
    opponent = 1 - side;
    score = 0;
    originX = sides[side].slots[focusIndex].getX();
    originY = sides[side].slots[focusIndex].getY();
    // planAttack reads the sum with below 3 meaning open: one opponent in the same direction adds
    // 5 and closes the lane, while two in neighbouring directions add 2 and leave it open.
    reach = aiState.lineScore(originX, originY, sides[side].slots[slot].getX(), sides[side].slots[slot].getY());
    direction = directionCode(sides[side].slots[slot].getX() - originX, sides[side].slots[slot].getY() - originY);
    for (enemy = 0; enemy < 3; enemy++)
    {
      if (reach >= (aiState.lineScore(originX, originY, sides[opponent].slots[enemy].getX(), sides[opponent].slots[enemy].getY()) - MathUtil.toFixed(4)))
      {
        enemyDirection = directionCode(sides[opponent].slots[enemy].getX() - originX, sides[opponent].slots[enemy].getY() - originY);
        if (direction == enemyDirection)
        {
          score += 5;

        }
        else
        {
          if (direction > enemyDirection)
          {
            spread = direction - enemyDirection;

          }
          else
          {
            spread = enemyDirection - direction;

          }
          if (spread < 2 || spread > 14)
          {
            score += 1;

          }
          else if (reach < 0 && focusIndex == 0 && (spread < 3 || spread > 11))
          {
            score += 1;

          }


        }

      }

    }
    return score;

  }

  // Maps a vector to one of 16 direction codes (0 = +x, 4 = +y, 8 = -x, 12 = -y).
  private final int directionCode(int dx, int dy)
  {
    // The slope tests use shift sums of the larger leg: about 0.195 (1/8 + 1/16 + 1/128) and about
    // 0.664 (1/2 + 1/8 + 1/32 + 1/128), splitting each quadrant into sectors. A zero vector
    // returns 12.
    int ax;
    int ay;
    int quad;
    int sx;
    int sy;
    if (dx == 0)
    {
      if (dy > 0)
      {
        return 4;
      }
      else
      {
        return 12;
      }

    }
    else if (dy == 0)
    {
      if (dx > 0)
      {
        return 0;
      }
      else
      {
        return 8;
      }

    }
    sx = 1;
    ax = dx;
    if (dx < 0)
    {
      sx = -1;
      ax = -dx;
    }
    sy = 1;
    ay = dy;
    if (dy < 0)
    {
      sy = -1;
      ay = -dy;
    }
    // quad 0 to 4 is the sector within the first quadrant, running from the x axis to the y axis,
    // and the sign step below mirrors it. Example: (10, 10) gives 2, (10, -10) gives 14, (-10, 10)
    // gives 6 and (-10, -10) gives 10.
    if (ay < (ax >> 3) + (ax >> 4) + (ax >> 7))
    {
      quad = 0;
    }
    else if (ay < (ax >> 1) + (ax >> 3) + (ax >> 5) + (ax >> 7))
    {
      quad = 1;

    }
    else if (ax < (ay >> 3) + (ay >> 4) + (ay >> 7))
    {
      quad = 4;
    }
    else if (ax < (ay >> 1) + (ay >> 3) + (ay >> 5) + (ay >> 7))
    {
      quad = 3;
    }
    else
    {
      quad = 2;
    }
    if (quad == 0 || quad == 4)
    {
      if (quad == 0)
      {
        if (sx == -1)
        {
          quad = 8;
        }
      }
      else
      {
        if (sy == -1)
        {
          quad = 12;
        }

      }
    }
    else
    {
      if (sx == 1)
      {
        if (sy == -1)
        {
          quad = 16 - quad;
        }
      }
      else
      {
        if (sy == 1)
        {
          quad = 8 - quad;
        }
        else
        {
          quad = 8 + quad;
        }

      }

    }
    return quad;

  }
}
