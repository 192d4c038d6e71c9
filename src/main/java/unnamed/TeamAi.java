/*
 * Plans a cue shot. planShot fills work[9] with an aim direction in x and y and a strength in w. A
 * break gets a nearly straight fixed shot. Otherwise each target ball is tried against each
 * pocket, aiming the cue ball at a point about one diameter behind the ball, and the straightest
 * unobstructed shot wins. With no such shot, it searches direct and cushion-mirrored angular
 * windows for the widest unblocked view of a target. placeCueBall reruns planShot from five fixed
 * spots when placing the cue ball, and applyResult fires the plan held in work[9].
 */
package unnamed;

import java.util.Random;

public final class TeamAi {
   private Vec4[] pockets;
   private Vec4[] pocketDirs;
   private Particle[] balls;
   private int ballCount;
   private int pocketCount;
   private int ballDiameter;
   /**
    * Scratch vectors: 0 is the pocket-to-ball direction, 1 and 2 the aim offset and aim point, 3
    * the cue aim, 8 the saved cue position, and 9 the plan (x, y direction, w strength); the rest
    * are temporaries.
    */
   private Vec4[] work;
   /**
    * Five candidate cue-ball spots, stored as x, y pairs.
    */
   private int[] cueSpots;
   /**
    * Arc tables indexed [view][ball]. View 0 is the direct view from the cue ball; views 1 to 4
    * show the ball mirrored across the x or y line through pockets[0] or pockets[5].
    */
   private int[][] arcStart;
   private int[][] arcEnd;
   private int[][] arcDistance;
   private int lastScore;
   private int[] colors;
   /**
    * Seeded from the clock in each constructor; it only jitters the break shot.
    */
   private static Random breakRandom;
   /**
    * Set by planShot when it finds no direct pot, and read back by placeCueBall.
    */
   public static boolean noDirectShot = false;

   public TeamAi(int ballCount, int pocketCount, Vec4[] pockets, Vec4[] pocketDirs, Particle[] balls, int radius) {
      this.pockets = pockets;
      this.pocketDirs = pocketDirs;
      this.balls = balls;
      this.ballCount = ballCount;
      this.pocketCount = pocketCount;
      this.ballDiameter = radius << 1;
      this.arcStart = new int[5][ballCount];
      this.arcEnd = new int[5][ballCount];
      this.arcDistance = new int[5][ballCount];
      this.cueSpots = new int[10];
      // Pairs 0 and 1 are mirror images in x, as are pairs 3 and 4, which sit 2304 less in y; pair
      // 2 lies on x = 0.
      this.cueSpots[0] = GameSettings.boardSize[4] >> 1;
      this.cueSpots[1] = GameSettings.boardSize[7];
      this.cueSpots[2] = -this.cueSpots[0];
      this.cueSpots[3] = this.cueSpots[1];
      this.cueSpots[4] = 0;
      this.cueSpots[5] = GameSettings.boardSize[7] - GameSettings.boardSize[4];
      this.cueSpots[6] = this.cueSpots[0];
      this.cueSpots[7] = this.cueSpots[1] - 2304;
      this.cueSpots[8] = -this.cueSpots[0];
      this.cueSpots[9] = this.cueSpots[7];
      this.lastScore = 0;
      this.work = new Vec4[10];

      for(int index = 0; index < 10; ++index) {
         this.work[index] = new Vec4();
      }

      breakRandom = new Random(System.currentTimeMillis());
      this.colors = new int[2];
      this.colors[0] = 7803153;
   }

   // Returns 1 if a ball blocks the cue ball's path, 2 if one blocks the object ball's path to the pocket, else 0.
   private int findObstruction(Vec4 cueStart, Vec4 cueDir, Vec4 contact, Vec4 target, Vec4 targetDir, Vec4 pocket, int ignoredBall) {
      // work[5] is the cue direction turned a quarter turn, so a dot with it gives a ball's
      // sideways offset from the cue line.
      this.work[5].x = cueDir.y;
      this.work[5].y = -cueDir.x;
      this.work[5].z = 0;
      contact.subtract(cueStart, this.work[7]);
      int cueLength = this.work[7].dot(cueDir);
      int targetLength = 0;
      if (target != null) {
         this.work[6].x = targetDir.y;
         this.work[6].y = -targetDir.x;
         this.work[6].z = 0;
         pocket.subtract(target, this.work[7]);
         // targetDir points from the pocket to the object ball, so negating the dot gives the
         // object ball's distance along the pocket line.
         targetLength = -this.work[7].dot(targetDir);
      }

      // Starts at 1 because index 0 is the cue ball; balls with flags bit 2 set are skipped as off
      // the table.
      for(int ball = 1; ball < this.ballCount; ++ball) {
         if (ball != ignoredBall && (this.balls[ball].flags & 2) == 0) {
            this.balls[ball].position.subtract(cueStart, this.work[7]);
            int side;
            int along;
            // A ball blocks when its centre lies within one diameter sideways of the line, so the
            // two would touch, and strictly between the start and the contact point.
            if ((side = this.work[7].dot(this.work[5])) > -this.ballDiameter && side < this.ballDiameter && (along = this.work[7].dot(cueDir)) > 0 && along < cueLength) {
               return 1;
            }

            if (target != null) {
               this.balls[ball].position.subtract(target, this.work[7]);
               int targetSide;
               int targetAlong;
               // The same test on the object ball's route: along is measured from the object ball
               // toward the pocket, so only balls between them count.
               if ((targetSide = this.work[7].dot(this.work[6])) > -this.ballDiameter && targetSide < this.ballDiameter && (targetAlong = -this.work[7].dot(targetDir)) > 0 && targetAlong < targetLength) {
                  return 2;
               }
            }
         }
      }

      return 0;
   }

   // Computes the angular range a ball covers as seen from the cue ball, mirrored across a cushion when mirror is 1..4.
   private void computeArc(int ball, int mirror) {
      int x = this.balls[ball].position.x;
      int y = this.balls[ball].position.y;
      switch(mirror) {
      case 1:
         x = this.pockets[0].x - (x - this.pockets[0].x);
         break;
      case 2:
         x = this.pockets[5].x + (this.pockets[5].x - x);
         break;
      case 3:
         y = this.pockets[0].y - (y - this.pockets[0].y);
         break;
      case 4:
         y = this.pockets[5].y + (this.pockets[5].y - y);
      }

      // Any component beyond 4096 makes all of them divide by 16, which keeps the squared sum
      // within int range; the distance is scaled back afterwards.
      int scale = 1;
      int diameter = this.ballDiameter;
      int dx = x - this.balls[0].position.x;
      int dy = y - this.balls[0].position.y;
      if (dx > 4096 || dx < -4096 || dy > 4096 || dy < -4096) {
         dx /= 16;
         dy /= 16;
         diameter /= 16;
         scale = 16;
      }

      // Angles run 0 to 4095 per turn. planShot feeds 1024 - aim to sinQuarter and cosQuarter,
      // which reverses this step.
      int angle = 1024 - FixedMath.angleOf(dx, dy) & 4095;
      int distance = dx * dx + dy * dy >> 8;
      distance = FixedMath.sqrtFixed(distance);
      int halfWidth;
      // This is the angle the ball's diameter takes up at that distance, folded below a half-turn.
      // start and end can fall outside 0..4095, which planShot's ±4096 comparisons cover.
      if ((halfWidth = FixedMath.angleOf(diameter, distance)) >= 2048) {
         halfWidth = 4096 - halfWidth;
      }

      this.arcStart[mirror][ball] = angle - halfWidth;
      this.arcEnd[mirror][ball] = angle + halfWidth;
      this.arcDistance[mirror][ball] = distance * scale;
   }

   /**
    * Tries each spot in turn: places the cue ball there, skips the spot if the ball overlaps any
    * ball on the table, and otherwise lets planShot score it. For example, a fallback at spot 0
    * (score 0) followed by a direct shot scoring -100 at spot 2 leaves bestSpot 4, fallback false
    * and the cue ball at the spot 2 pair. Always returns 0.
    */
   public final int placeCueBall(int side, int targets, int extra, int skill, int flags) {
      int bestScore = 1;
      int bestSpot = 1;
      boolean fallback = true;
      Vec4 bestAim = new Vec4();

      for(int spot = 0; spot < 5; ++spot) {
         boolean free = true;
         int offset = spot << 1;
         this.balls[0].position.x = this.cueSpots[offset];
         this.balls[0].position.y = this.cueSpots[offset + 1];

         for(int ball = 1; ball < this.ballCount; ++ball) {
            if ((this.balls[ball].flags & 2) == 0 && this.balls[0].overlapsRadius(this.balls[ball]) != 0) {
               free = false;
               break;
            }
         }

         if (free) {
            this.planShot(side, targets, skill);
            // A fallback plan counts as 0, so the first free spot keeps one until a direct shot,
            // whose score is below 0, replaces it.
            int score = noDirectShot ? 0 : this.lastScore;
            if (fallback) {
               // Once any free spot yields a direct shot, fallback stays false.
               fallback = noDirectShot;
            }

            if (score < bestScore) {
               bestScore = score;
               bestSpot = offset;
               bestAim.set(this.work[9]);
            }
         }
      }

      // Only when no spot is free does the cue ball keep the last spot tried.
      if (bestScore <= 0) {
         noDirectShot = fallback;
         this.balls[0].position.x = this.cueSpots[bestSpot];
         this.balls[0].position.y = this.cueSpots[bestSpot + 1];
         this.work[9].set(bestAim);
      }

      return 0;
   }

   /**
    * Returns 0. The plan lands in work[9], and for every non-break shot lastScore ends negative,
    * lower for a straighter shot.
    */
   public final int planShot(int side, int targets, int skill) {
      noDirectShot = false;
      Random random = new Random();
      int variance = 128;
      if (GameSettings.breakShot) {
         variance = 40;
      }

      // Aim error comes from skill. With skill 6 the modulo is by 1, so offsetScale is exactly
      // 256, a full diameter. With skill 2, r ranges over 0..4 and offsetScale drops from 256 to
      // 199 (r = 4: 1280/9 = 142, 142 * 128 >> 8 = 71). skill must not be 7, which would divide by
      // zero.
      int offsetScale = 256 - (variance - (1280 / (5 + Math.abs(random.nextInt() % (7 - skill))) * variance >> 8));
      int best = 0;
      this.work[8].set(this.balls[0].position);
      if (GameSettings.breakShot) {
         // Break shot: x jitters from -5 to 4 around a straight shot along y with fixed strength
         // 682, and no search runs.
         int jitter = Math.abs(breakRandom.nextInt() % 10);
         jitter -= 5;
         this.work[9].x = 0 + jitter;
         this.work[9].y = 256;
         this.work[9].w = 682;
         return 0;
      } else {
         for(int pass = 0; pass < 2; ++pass) {
            for(int ball = 1; ball < this.ballCount; ++ball) {
               if ((this.balls[ball].flags & 2) == 0 && (targets & 1 << ball) != 0) {
                  for(int pocket = 0; pocket < this.pocketCount; ++pocket) {
                     this.balls[ball].position.subtract(this.pockets[pocket], this.work[0]);
                     this.work[0].normalize();
                     int alignment = this.work[0].dot(this.pocketDirs[pocket]);
                     this.lastScore = alignment;
                     // Pockets 1 and 4 need a higher alignment before the ball is considered:
                     // above 205 rather than 120.
                     if (alignment > 120 && pocket != 1 && pocket != 4 || (pocket == 1 || pocket == 4) && alignment > 205) {
                        // The aim point sits offsetScale/256 of a diameter behind the object ball,
                        // on the side away from the pocket.
                        this.work[0].scaleTo(this.ballDiameter * offsetScale >> 8, this.work[1]);
                        this.work[1].add(this.balls[ball].position, this.work[2]);
                        this.work[2].subtract(this.work[8], this.work[3]);
                        this.work[3].normalize();
                        // The cue aim should point against work[0], so a straight pot gives the
                        // lowest dot; adding 48 rejects cuts too thin to score below zero.
                        int score = this.work[3].dot(this.work[0]) + 48;
                        if (score < 0 && score < best) {
                           if (this.findObstruction(this.work[8], this.work[3], this.work[2], this.balls[ball].position, this.work[0], this.pockets[pocket], ball) == 0) {
                              best = score;
                              this.work[9].set(this.work[3]);
                              this.work[2].subtract(this.work[8], this.work[4]);
                              int cueDistance = this.work[3].dot(this.work[4]);
                              this.balls[ball].position.subtract(this.pockets[pocket], this.work[4]);
                              int pocketDistance = this.work[0].dot(this.work[4]);
                              // Strength grows with the cue-to-ball plus ball-to-pocket distance
                              // and with straightness; for example, a combined 24000 with score
                              // -200 gives 192 + (100 * 312 >> 8) = 313.
                              this.work[9].w = 192 + ((cueDistance + pocketDistance) / 240 * (512 + score) >> 8);
                              if (this.work[9].w > 1024) {
                                 this.work[9].w = 1024;
                              }
                           }
                        }
                     }
                  }
               }
            }

            // No pottable ball: look for the widest free view of a target, directly or off a cushion.
            if (best == 0) {
               noDirectShot = true;

               // Arcs are computed for every ball on the table, not just targets, because any of
               // them can block a view.
               for(int mirror = 0; mirror < 5; ++mirror) {
                  for(int ball = 1; ball < this.ballCount; ++ball) {
                     if ((this.balls[ball].flags & 2) == 0) {
                        this.computeArc(ball, mirror);
                     }
                  }
               }

               int farthest = 0;
               int farthestBall = 0;
               int farthestMirror = 0;

               for(int mirror = 0; mirror < 5; ++mirror) {
                  for(int ball = 1; ball < this.ballCount; ++ball) {
                     if ((this.balls[ball].flags & 2) == 0 && (targets & 1 << ball) != 0) {
                        int start = this.arcStart[mirror][ball];
                        int end = this.arcEnd[mirror][ball];
                        int distance;
                        if ((distance = this.arcDistance[mirror][ball]) > farthest) {
                           farthest = distance;
                           farthestBall = ball;
                           farthestMirror = mirror;
                        }

                        for(int other = 1; other < this.ballCount && start != end; ++other) {
                           if (ball != other && (this.balls[other].flags & 2) == 0) {
                              // For mirror 0 the loop body runs once.
                              int view = mirror + mirror;

                              // checks the same mirror first, then the direct view
                              do {
                                 view -= mirror;
                                 // Only balls nearer than the target can block it. Full cover
                                 // closes the window, overlap at either edge trims it, and the
                                 // ±4096 variants catch arcs that wrap.
                                 if (distance > this.arcDistance[view][other]) {
                                    if (this.arcStart[view][other] <= start && this.arcEnd[view][other] >= end) {
                                       start = end;
                                    } else if (this.arcStart[view][other] + 4096 <= start && this.arcEnd[view][other] + 4096 >= end) {
                                       start = end;
                                    } else if (this.arcStart[view][other] <= start + 4096 && this.arcEnd[view][other] >= end + 4096) {
                                       start = end;
                                    } else if (this.arcStart[view][other] >= start && this.arcStart[view][other] <= end) {
                                       end = this.arcStart[view][other];
                                    } else if (this.arcStart[view][other] + 4096 >= start && this.arcStart[view][other] + 4096 <= end) {
                                       end = this.arcStart[view][other] + 4096;
                                    } else if (this.arcStart[view][other] >= start + 4096 && this.arcStart[view][other] <= end + 4096) {
                                       end = this.arcStart[view][other] - 4096;
                                    } else if (this.arcEnd[view][other] >= start && this.arcEnd[view][other] <= end) {
                                       start = this.arcEnd[view][other];
                                    } else if (this.arcEnd[view][other] + 4096 >= start && this.arcEnd[view][other] + 4096 <= end) {
                                       start = this.arcEnd[view][other] + 4096;
                                    } else if (this.arcEnd[view][other] >= start + 4096 && this.arcEnd[view][other] <= end + 4096) {
                                       start = this.arcEnd[view][other] - 4096;
                                    }
                                 }
                              } while(view != 0 && start != end);
                           }
                        }

                        if (start != end) {
                           int width = end - start;
                           if (mirror != 0) {
                              // Cushion views count only a third of their width, so a direct view
                              // usually wins.
                              width /= 3;
                           }

                           int score = -width / 8;
                           // Windows narrower than 8 units score 0, so the first open window is
                           // forced to -1 to make sure it is kept.
                           if (best == 0 && score >= 0) {
                              score = -1;
                           }

                           if (score < best) {
                              if (mirror != 0) {
                                 ++mirror;
                                 --mirror;
                              }

                              best = score;
                              int aim = (start + end) / 2;
                              this.work[9].x = FixedMath.sinQuarter(1024 - aim);
                              this.work[9].y = FixedMath.cosQuarter(1024 - aim);
                              this.work[9].z = 0;
                              if (mirror == 0) {
                                 // Direct shots get a firmer base strength than cushion shots;
                                 // both are capped at 1024.
                                 this.work[9].w = 512 + distance / 512;
                              } else {
                                 this.work[9].w = 256 + distance / 180;
                              }

                              if (this.work[9].w > 1024) {
                                 this.work[9].w = 1024;
                              }
                           }
                        }
                     }
                  }
               }

               // Every window is blocked: aim at the centre of the farthest target's arc anyway,
               // with a softer strength.
               if (best == 0) {
                  best = -1;
                  int aim = (this.arcStart[farthestMirror][farthestBall] + this.arcEnd[farthestMirror][farthestBall]) / 2;
                  int distance = this.arcDistance[farthestMirror][farthestBall];
                  this.work[9].x = FixedMath.sinQuarter(1024 - aim);
                  this.work[9].y = FixedMath.cosQuarter(1024 - aim);
                  this.work[9].z = 0;
                  this.work[9].w = 128 + distance / 64;
                  if (this.work[9].w > 1024) {
                     this.work[9].w = 1024;
                  }
               }
            }
         }

         if (best == 0) {
            this.work[8].w = 0;
         }

         this.lastScore = best;
         this.balls[0].position.set(this.work[8]);
         return 0;
      }
   }

   public final void exportResult(Vec4 pocketDir, Vec4 aim) {
      // work[0] holds the pocket-to-ball direction from the last ball and pocket the search
      // examined.
      pocketDir.set(this.work[0]);
      aim.set(this.work[9]);
   }

   public final void applyResult() {
      // Fires the cue ball with the plan's strength w and direction x, y; the other arguments are
      // 0.
      this.balls[0].shoot(this.work[9].w, this.work[9].x, this.work[9].y, 0, 0, 0);
   }
}
