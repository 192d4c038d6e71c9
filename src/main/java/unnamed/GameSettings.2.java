/*
 * Moves the balls of a pool-style table simulation in fixed sub-steps and draws the bar of scores
 * and hints that sits over it. Nearly all state is static and shared: before simulate runs, the
 * table bounds, the six pocket positions, the pocket radius and the cue-ball markers must be set.
 * During the run it records events as bit masks indexed by ball and as the index of the first
 * colliding ball, and the caller reads these afterwards. The drawing helpers only read the shared
 * scores, frame counts, timers and labels.
 */
package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class GameSettings
extends FullCanvas
implements CommandListener {
    /**
     * Bit j is set when ball j drops into a pocket. No shown code clears it, so it collects bits
     * across calls until outside code resets it.
     */
    private static int pottedMask;
    /**
     * Bit j is set when ball j hits a cushion, but only once enemyKind is no longer -1, that is,
     * after the first collision has been recorded.
     */
    private static int cushionMask;
    /**
     * simulate runs 2 * moveSpeed sub-steps per call, so a value of 0 moves nothing.
     */
    private static int moveSpeed;
    private static int arrowSize2;
    /**
     * Index 0 is the x half-extent and index 1 the y half-extent, used to work out which cushion
     * the cue ball struck.
     */
    private static int[] boardSize;
    public static int firstPlayer;
    public static int frameCount;
    public static int gameMode;
    public static int currentPlayer;
    public static int score;
    public static int[] framesWon;
    public static WSC20082D midlet;
    public static GameData point;
    public static Particle ballTemplate = new Particle();
    public static int canvasWidth;
    public static int canvasHeight;
    public static int centerX;
    public static short[] lookupTable;
    public static int pocketRadius;
    /**
     * Holds the cue ball's position before its latest sub-step move, and endPoint holds the
     * position right after it.
     */
    public static GameData minPoint;
    public static GameData endPoint;
    public static int[] scores;
    /**
     * Bit j is set when ball j's height goes past the upper limit, which also stops the ball.
     */
    public static int offTableMask;
    /**
     * -1 means no collision yet; otherwise it holds the index j of the higher-numbered ball in the
     * first pair that resolveCollision reported.
     */
    public static int enemyKind;
    /**
     * Six pocket positions, indexed by quadrant() and tested by the pocket loop in simulate.
     */
    public static GameData[] effectDialogs;
    public static int[] timers;
    public static int barHeight;
    public static int scoreBoxWidth;
    public static int scoreBoxPadding;
    public static String[] labels;
    public static int hudMode;
    /**
     * Adds up the milliseconds spent inside simulate, and bestLevel counts its calls.
     */
    public long bestTime;
    public int bestLevel;

    public GameSettings() {}

    /*
     * Advances all balls by the configured number of sub-steps, handling cushions,
     * pockets, spin and ball-to-ball collisions. Returns how many ball moves happened.
     */
    private final int simulate(Particle[] particles, int count, boolean noRespot) {
        long start = System.currentTimeMillis();
        GameData reflected = new GameData(false, false, false);
        GameData previous = new GameData(false, false, false);
        GameData step = new GameData(false, false, false);
        new GameData(false, false, false);
        new GameData(false, false, false);
        // Friction is applied once per call, and only to the cue ball, before any sub-step runs.
        particles[0].applyFriction();
        int moving = 0;
        for (int i = 2 * moveSpeed - 1; i >= 0; --i) {
            for (int j = count - 1; j >= 0; --j) {
                Particle particle = particles[j];
                int side = -1;
                // Balls with no x, y or height velocity are skipped completely, so they can't be
                // potted or bounced in this sub-step.
                if (particle.velocity.x != 0 || particle.velocity.y != 0 || ((GameData) particle.velocity).height != 0) {
                    ++moving;
                    if (j == 0) {
                        minPoint.set(particle.position);
                    }
                    // A height above 3840 sends the ball to the else branch, where it is stopped
                    // and flagged in offTableMask.
                    if (((GameData) particle.position).height <= 3840) {
                        // A height below -768 means the ball is falling into a pocket: its
                        // velocity is rebuilt at length 128 from the nearest pocket's position and
                        // it gets an upward speed of 24.
                        if (((GameData) particle.position).height < -768) {
                            int pocket = quadrant(particles[j].position);
                            effectDialogs[pocket].reflect(particle.position, reflected);
                            reflected.normalize();
                            reflected.scale(128);
                            particle.velocity.set(reflected);
                            ((GameData) particle.velocity).height = 24;
                        }
                        // The old position is kept so that bounceOffCushion can test the whole
                        // path from previous to previous + step.
                        previous.set(particle.position);
                        particle.position.x += particle.velocity.x;
                        particle.position.y += particle.velocity.y;
                        if (j == 0) {
                            endPoint.set(particle.position);
                        }
                        // The height speed grows by a quarter plus one each sub-step, e.g. 24
                        // becomes 24 + 6 + 1 = 31.
                        if (((GameData) particle.velocity).height != 0) {
                            ((GameData) particle.position).height += ((GameData) particle.velocity).height;
                            ((GameData) particle.velocity).height += (((GameData) particle.velocity).height >> 2) + 1;
                        }
                        step.x = particle.velocity.x;
                        step.y = particle.velocity.y;
                        GameData hit = bounceOffCushion(previous, step, false);
                        if (hit != null) {
                            // Bit 2 of weight marks a potted ball; such balls take the bounce at
                            // the else branch below instead.
                            if ((particle.weight & 2) == 0) {
                                // A contact point beyond these bounds quarters the step before
                                // damping, e.g. 100 → 25 → 12 + 6 = 18.
                                if (hit.x > 11600 || hit.x < -11600 || hit.y > 24057 || hit.y < -24057) {
                                    step.x >>= 2;
                                    step.y >>= 2;
                                }
                                if (enemyKind != -1) {
                                    cushionMask |= 1 << j;
                                }
                                // Keeps three quarters of the step, so x = 100 becomes 50 + 25 =
                                // 75.
                                particle.velocity.x = (step.x >> 1) + (step.x >> 2);
                                particle.velocity.y = (step.y >> 1) + (step.y >> 2);
                                // spin on the cue ball is applied along the cushion that was hit
                                if (j == 0 && particle.spin != 0) {
                                    int x = particle.position.x;
                                    int y = particle.position.y;
                                    // Inside the x bounds but past the y bounds gives side 0 or 3.
                                    // Past the x bounds, the signs of x and y give sides 1, 2, 4
                                    // or 5. Inside both bounds, side stays -1 and the spin is left
                                    // alone.
                                    if (particle.position.x <= boardSize[0] && particle.position.x >= -boardSize[0]) {
                                        if (particle.position.y > boardSize[1] || particle.position.y < -boardSize[1]) {
                                            if (particle.position.y <= 0) {
                                                side = 0;
                                            } else {
                                                side = 3;
                                            }
                                        }
                                    } else if (particle.position.x > 0) {
                                        if (particle.position.y > 0) {
                                            side = 1;
                                        } else {
                                            side = 2;
                                        }
                                    } else if (particle.position.y <= 0) {
                                        side = 4;
                                    } else {
                                        side = 5;
                                    }
                                    int spin = particle.spin;
                                    // Sides 1, 2, 4 and 5 add spin to the y velocity, with the
                                    // sign taken from x. Sides 0 and 3 add it to the x velocity,
                                    // with the sign taken from y. Each such hit halves the spin,
                                    // e.g. 40 → 20.
                                    if (side != 3 && side != 0) {
                                        if (side != -1) {
                                            if (x > 0) {
                                                particle.velocity.y += spin;
                                            } else {
                                                particle.velocity.y -= spin;
                                            }
                                            particle.spin >>= 1;
                                        }
                                    } else {
                                        if (y < 0) {
                                            particle.velocity.x += spin;
                                        } else {
                                            particle.velocity.x -= spin;
                                        }
                                        particle.spin >>= 1;
                                    }
                                    // Scales both fields by 10/64, e.g. 64 → 10.
                                    particle.velocityX = particle.velocityX * 10 >> 6;
                                    particle.velocityY = particle.velocityY * 10 >> 6;
                                }
                            } else {
                                // A potted ball bouncing off a cushion keeps a quarter of its step
                                // and doubles its vertical speed.
                                particle.velocity.x = step.x >> 2;
                                particle.velocity.y = step.y >> 2;
                                ((GameData) particle.velocity).height *= 2;
                            }
                            // The ball is first put back at the contact point and then advanced by
                            // the new velocity, so it never stays past the cushion line.
                            particle.position.x = hit.x;
                            particle.position.y = hit.y;
                            particle.position.x += particle.velocity.x;
                            particle.position.y += particle.velocity.y;
                        } else if ((particle.weight & 2) == 0) {
                            int x = particle.position.x;
                            int y = particle.position.y;
                            boolean potted = false;
                            // Pockets are only checked near the table edges, and a ball counts as
                            // potted when it lies within pocketRadius of any one of the six pocket
                            // positions.
                            if (x > 10064 || x < -10064 || y > 22521 || y < -22521) {
                                ballTemplate.radius = pocketRadius;
                                for (int k = 0; k < 6; ++k) {
                                    ballTemplate.position = effectDialogs[k];
                                    if (particle.isWithinRadiusOf(ballTemplate) != 0) {
                                        potted = true;
                                        break;
                                    }
                                }
                            }
                            if (potted) {
                                // Assigning 2 replaces any other weight bits the ball had.
                                particle.weight = 2;
                                pottedMask |= 1 << j;
                                int pocket = quadrant(particles[j].position);
                                effectDialogs[pocket].reflect(particle.position, reflected);
                                reflected.normalize();
                                reflected.scale(128);
                                particle.velocity.set(reflected);
                                ((GameData) particle.velocity).height = 24;
                            }
                        }
                    } else {
                        particle.setVelocity(0, 0, 0);
                        offTableMask |= 1 << j;
                    }
                }
            }
            // Each ball j ≥ 1 is tested against every lower index, so ball 0 only ever appears as
            // "other". A pair is resolved only when at least one ball is moving and neither is
            // potted. clampSpeed still runs for every ball, including potted ones.
            for (int j = count - 1; j > 0; --j) {
                Particle particle = particles[j];
                if ((particle.weight & 2) == 0) {
                    boolean selfMoving = false;
                    if (particle.velocity.x != 0 || particle.velocity.y != 0) {
                        selfMoving = true;
                    }
                    for (int k = j - 1; k >= 0; --k) {
                        boolean otherMoving = false;
                        Particle other = particles[k];
                        if (other.velocity.x != 0 || other.velocity.y != 0) {
                            otherMoving = true;
                        }
                        // remember the first ball involved in a collision
                        if ((selfMoving || otherMoving) && (other.weight & 2) == 0 && particle.resolveCollision(other, enemyKind) && enemyKind == -1) {
                            enemyKind = j;
                        }
                    }
                }
                particle.clampSpeed();
            }
            particles[0].clampSpeed();
        }
        // Once nothing moved and the caller allows a respot, a potted cue ball at or above the
        // height limit gets its potted bit cleared. It is also moved back to a fixed spot, except
        // when gameMode is 3. Returning 1 tells the caller that the shot has not settled yet.
        if (moving == 0 && !noRespot) {
            Particle cueBall = particles[0];
            if ((cueBall.weight & 2) != 0 && ((GameData) cueBall.position).height >= 3840) {
                if (gameMode != 3) {
                    cueBall.setPosition(-2708, -15526, -768);
                    cueBall.setVelocity(0, 0, 0);
                    cueBall.setMotion(0, 0);
                }
                moving = 1;
                cueBall.weight &= ~2;
            }
        }
        bestTime += System.currentTimeMillis() - start;
        ++bestLevel;
        return moving;
    }

    // reads a length-prefixed array of chars starting at the given offset
    public static int[] readIntArray(int n, String string) {
        // The char at offset n gives the count, and the next count chars become the values. For
        // example, n = 0 with chars {2, p, q} returns {p, q}.
        int n2 = n + 1;
        char c = string.charAt(n);
        int[] arrn = new int[c];
        for (n = 0; n < c; ++n) {
            arrn[n] = string.charAt(n2);
            ++n2;
        }
        return arrn;
    }

    /**
     * Picks one of six pocket indices: 0–2 for x ≤ 0 and 3–5 for x > 0, split by the y thresholds.
     * For example, (-5, 0) gives 1 and (5, 20000) gives 5.
     */
    private static int quadrant(GameData gameData) {
        if (gameData.x <= 0) {
            if (gameData.y < -11645) {
                return 0;
            }
            if (gameData.y <= 11644) {
                return 1;
            }
            return 2;
        }
        if (gameData.y < -11645) {
            return 3;
        }
        if (gameData.y <= 11644) {
            return 4;
        }
        return 5;
    }

    /**
     * Draws a one-pixel column at the left edge, or mirrored from the right edge when n2 is 1. It
     * then draws columns starting at offset 2 that shrink by 2 pixels each, centred on the bar,
     * and returns the offset after the last one. With barHeight 10 it draws columns of 10, 8, 6, 4
     * and 2 pixels, then one of height 0, and returns 8.
     */
    private static int drawArrow(Graphics g, int n, int n2) {
        g.setColor(16776960);
        int n3 = (barHeight >> 1) + 1;
        int n4 = 1;
        int n5 = 0;
        if (n2 == 1) {
            n4 = -1;
            n5 = canvasWidth;
        }
        int n6 = 0;
        int n7 = 2;
        g.fillRect(n5, n, 1 * n4, barHeight);
        while (n6 < n3) {
            g.fillRect(n5 + n7 * n4, n + n6, 1 * n4, barHeight - (n6 << 1));
            ++n7;
            ++n6;
        }
        return n7;
    }

    /**
     * n3 picks the direction: the default points both signs positive, 1 flips y, 2 flips x, and 3
     * or 4 flip both. Cases 1 and 3 shift x by arrowSize2 and draw vertical lines, while the
     * others shift y and draw horizontal lines. Line i spans 2*i pixels, so n4 lines form a wedge.
     */
    public static final void drawChevron(Graphics g, int n, int n2, int n3, int n4, int n5) {
        int n6 = 0;
        g.setColor(n5);
        int n7 = 1;
        int n8 = 1;
        switch (n3) {
            case 2: {
                n7 = -1;
                break;
            }
            case 3: 
            case 4: {
                n8 = -1;
                n7 = -1;
                break;
            }
            case 1: {
                n8 = -1;
            }
        }
        if (n3 == 1 || n3 == 3) {
            n += arrowSize2 * n7;
            n6 = 1;
        } else {
            n2 += arrowSize2 * n8;
        }
        for (int i = 0; i < n4; ++i) {
            if (n6 != 0) {
                g.drawLine(n + i * n7, n2 + i * n8, n + i * n7, n2 - i * n8);
                continue;
            }
            g.drawLine(n + i * n7, n2 + i * n8, n - i * n7, n2 + i * n8);
        }
    }

    /**
     * Fills the bar at y and then draws the layout chosen by hudMode. After that it draws the
     * timed hint and always restores the full clip.
     */
    private static void drawHud(Graphics graphics, int y) {
        int digitWidth = TextRenderer.stringWidth("0");
        int boxWidth = scoreBoxWidth + (scoreBoxPadding << 1);
        graphics.setColor(5386843);
        graphics.fillRect(0, y, canvasWidth, barHeight);
        switch (hudMode) {
            case 0: {
                graphics.setColor(8348547);
                // The outer box is wider than the inner one by scoreBoxPadding on each side, which
                // leaves a border around the score area.
                graphics.fillRect(centerX - (boxWidth >> 1), y, boxWidth, barHeight);
                graphics.setColor(16776960);
                graphics.fillRect(centerX - (scoreBoxWidth >> 1), y, scoreBoxWidth, barHeight);
                // The arrow is drawn at the right edge when currentPlayer is at least firstPlayer,
                // and at the left edge otherwise.
                if (currentPlayer >= firstPlayer) {
                    drawArrow(graphics, y, 1);
                } else {
                    drawArrow(graphics, y, 3);
                }
                int leftX = centerX - (scoreBoxWidth >> 1) - 1;
                // Anchor 24 matches MIDP's RIGHT|TOP and 20 matches LEFT|TOP, so the two scores
                // sit against each side of the inner box.
                TextRenderer.drawString(graphics, Integer.toString(scores[0]), leftX, y, 24);
                int rightX = centerX + (scoreBoxWidth >> 1) + 2;
                TextRenderer.drawString(graphics, Integer.toString(scores[1]), rightX, y, 20);
                TextRenderer.setOutline(true);
                TextRenderer.drawString(graphics,
                        new StringBuffer().append(framesWon[0]).append(" ").append("(").append(frameCount).append(")").append(" ")
                        .append(framesWon[1]).toString(), canvasWidth >> 1, y + (barHeight >> 1), 3);
                break;
            }
            case 1: {
                int fieldWidth = digitWidth * 4;
                graphics.setColor(8348547);
                // The score field starts 10 pixels past the label and is four digit-widths wide,
                // and the score is drawn ending at its right edge.
                int labelWidth = TextRenderer.textWidth(208);
                int labelX = canvasWidth / 7;
                int fieldX = labelX + labelWidth + 10;
                graphics.fillRect(fieldX, y, fieldWidth, barHeight);
                int valueX = fieldX + fieldWidth;
                TextRenderer.setOutline(true);
                TextRenderer.drawText(graphics, 208, labelX, y, 16);
                TextRenderer.setOutline(true);
                TextRenderer.drawString(graphics, Integer.toString(scores[0]), valueX, y, 24);
                break;
            }
            case 2: {
                graphics.setColor(8348547);
                int labelX = canvasWidth / 20;
                int fieldWidth = digitWidth * 5;
                // The five-digit field is fixed to the right edge of the canvas.
                graphics.fillRect(canvasWidth - fieldWidth, y, fieldWidth, barHeight);
                TextRenderer.drawText(graphics, 71, labelX, y, 16);
                int valueX = canvasWidth - digitWidth;
                TextRenderer.drawString(graphics, Integer.toString(score), valueX, y, 24);
                break;
            }
            default:
                break;
        }
        // The hint is shown while timers[4] is positive. Its box is wide enough for both labels
        // plus 15 pixels; if that is wider than the canvas, it is sized to labels[1] only.
        if (timers[4] > 0) {
            graphics.setClip(0, 0, canvasWidth, canvasHeight);
            graphics.setClip(0, y - barHeight, canvasWidth, barHeight);
            graphics.setColor(16776960);
            int hintWidth = TextRenderer.stringWidth(labels[0]) + TextRenderer.stringWidth(labels[1]) + 15;
            boolean tooWide = false;
            if (hintWidth > canvasWidth) {
                tooWide = true;
                hintWidth = TextRenderer.stringWidth(labels[1]) + 4;
            }
            graphics.fillRect(5, y, hintWidth, barHeight);
            TextRenderer.setOutline(true);
            if (!tooWide) {
                TextRenderer.drawClippedString(graphics, new StringBuffer().append(labels[0]).append(" ").append(labels[1]).toString(), 4, y, canvasWidth, 20);
            } else if ((1024 & System.currentTimeMillis()) == 0L) {
                // alternate the two parts of the hint when both don't fit
                TextRenderer.drawClippedString(graphics, labels[1], 4, y, canvasWidth, 20);
            } else {
                TextRenderer.drawClippedString(graphics, labels[0], 4, y, canvasWidth, 20);
            }
        }
        // Resets the clip so that later drawing on this Graphics is not cut off by the hint's
        // clip.
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
    }
}
