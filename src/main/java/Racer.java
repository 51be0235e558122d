/*
 * Simulates and draws one car in the race. update, run once per frame, wraps the heading, moves
 * the car by speed along the sine and cosine tables scaled by 10000, handles recoil, acceleration,
 * coasting and drift, advances the clock through updateClock, and counts a lap when the car's box
 * meets LevelMap.panel on the last path segment. draw places the box at posX, posY and paints one
 * frame of a car image through a clip. The lap test in update reads the box as last placed by
 * draw, not the position update has just computed. Lap times, ranks and finish flags go to shared
 * static fields of RaceGame.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One car, either the player or a computer racer. It moves along one of twelve headings (0 to 11),
 * keeps its own race clock and counts laps in lapsDone.
 */
public final class Racer {
    /**
     * Kept in 0 to 11 by update; each value picks one entry of the sine and cosine tables and one
     * image frame in draw.
     */
    int heading;
    int cellType;
    int cellHeading;
    int skin;
    /**
     * Distance per update before table scaling; acceleration stops raising it at maxSpeed + bonus.
     */
    int speed;
    int maxSpeed;
    /**
     * Collision box; draw moves it to posX, posY and update sets it to 18 by 18, up from the 15 by
     * 15 given in the constructor.
     */
    Rect sprite;
    int posX;
    int posY;
    boolean isPlayer;
    int tick;
    /**
     * Number of updates between speed changes of one; it must not be zero, since update takes tick
     * modulo it.
     */
    int tickInterval;
    /**
     * Counts recoil frames; recoil ends once it reaches 6.
     */
    int animStep;
    boolean accelerating;
    boolean recoiling;
    int drawX;
    int drawY;
    int lapsDone;
    /**
     * Index of the current path segment; a lap only counts when it equals LevelMap.pathLength - 1,
     * and each lap resets it to 0.
     */
    int segment = 0;
    int score;
    int turnSide;
    /**
     * Added only at headings 0, 3, 6 and 9, pushing the draw anchor up, right, down or left
     * respectively.
     */
    int wheelOffset;
    boolean finished;
    int millis = 0;
    int seconds = 0;
    int minutes = 0;
    /**
     * Time of the last 50 ms clock step; it is set when the object is created, so the clock runs
     * from construction.
     */
    long startTime = System.currentTimeMillis();
    /**
     * Read at each lap by the player to choose the next bonus, then reset to 0 unless it is
     * exactly 10.
     */
    int bonusTimer;
    int driftTimer;
    /**
     * Added to maxSpeed as the acceleration cap; only the player's is changed, at lap crossings,
     * to a value from -5 to 3, so a computer racer's stays 0.
     */
    int bonus;
    boolean drifting;

    /**
     * Computer racers leave bonus, drifting and driftTimer at their field defaults of 0 and false.
     */
    public Racer(int skin, int posX, int posY, int heading, int speed, int maxSpeed, boolean isPlayer, boolean accelerating, int tickInterval) {
        this.skin = skin;
        this.isPlayer = isPlayer;
        this.posX = posX;
        this.posY = posY;
        this.heading = heading;
        this.speed = speed;
        this.maxSpeed = maxSpeed;
        this.tickInterval = tickInterval;
        sprite = new Rect(this.posX, this.posY, 15, 15);
        animStep = 0;
        tick = 0;
        lapsDone = 0;
        segment = 0;
        this.accelerating = accelerating;
        millis = 0;
        seconds = 0;
        minutes = 0;
        finished = false;
        recoiling = false;
        wheelOffset = 0;
        score = 0;
        bonusTimer = 0;
        if (isPlayer) {
            bonus = 0;
            drifting = false;
            driftTimer = 0;
        }
    }

    final void update() {
        // Any negative heading becomes 11 and any above 11 becomes 0, so a turn two steps past
        // either end lands on the end value: -2 becomes 11, not 10.
        if (heading < 0) {
            heading = 11;
        } else if (heading > 11) {
            heading = 0;
        }
        if (heading >= 0 || heading <= 11) {
            // Integer division truncates toward zero: with speed 3 and a table entry of 5000 the
            // step is 15000 / 10000 = 1, and any product smaller than 10000 in size moves nothing
            // on that axis.
            posX += speed * RaceGame.sineTable[heading] / 10000;
            posY += speed * RaceGame.cosineTable[heading] / 10000;
        }
        // Every case sets the box to 18 by 18, so only drawX and drawY differ between headings.
        switch (heading) {
            case 0:
                drawX = posX + 6;
                drawY = posY - 3 - wheelOffset;
                sprite.width = 18;
                sprite.height = 18;
                break;
            case 1:
                drawX = posX + 15;
                drawY = posY + 2;
                sprite.width = 18;
                sprite.height = 18;
                break;
            case 2:
                drawX = posX + 20;
                drawY = posY + 4;
                sprite.width = 18;
                sprite.height = 18;
                break;
            case 3:
                drawX = posX + 23 + wheelOffset;
                drawY = posY + 5;
                sprite.width = 18;
                sprite.height = 18;
                break;
            case 4:
                drawX = posX + 19;
                drawY = posY + 15;
                sprite.width = 18;
                sprite.height = 18;
                break;
            case 5:
                drawX = posX + 17;
                drawY = posY + 20;
                sprite.width = 18;
                sprite.height = 18;
                break;
            case 6:
                drawX = posX + 6;
                drawY = posY + 22 + wheelOffset;
                sprite.width = 18;
                sprite.height = 18;
                break;
            case 7:
                drawX = posX + 1;
                drawY = posY + 19;
                sprite.width = 18;
                sprite.height = 18;
                break;
            case 8:
                drawX = posX + 1;
                drawY = posY + 16;
                sprite.width = 18;
                sprite.height = 18;
                break;
            case 9:
                drawX = posX - 1 - wheelOffset;
                drawY = posY + 5;
                sprite.width = 18;
                sprite.height = 18;
                break;
            case 10:
                drawX = posX;
                drawY = posY;
                sprite.width = 18;
                sprite.height = 18;
                break;
            case 11:
                drawX = posX + 5;
                drawY = posY + 1;
                sprite.width = 18;
                sprite.height = 18;
                break;
        }
        if (recoiling) {
            // Speed is forced to 0 on every recoil frame, so the car stands still until animStep
            // reaches 6.
            speed = 0;
            animStep++;
            if (animStep >= 6) {
                // A computer racer starts accelerating again after recoil; the player instead has
                // turnSide cleared.
                if (!isPlayer) {
                    accelerating = true;
                }
                recoiling = false;
                if (isPlayer) {
                    turnSide = 0;
                }
            }
        }
        if (accelerating) {
            tick++;
            // Speed rises by one every tickInterval updates; with tickInterval 3 a car at 0
            // reaches a cap of 5 after 15 updates. A speed already above the cap, as after bonus
            // drops, is left as it is, and a computer racer stops accelerating only at exactly the
            // cap.
            if (tick % tickInterval == 0) {
                if (speed < maxSpeed + bonus) {
                    speed++;
                } else if (speed == maxSpeed + bonus && !isPlayer) {
                    accelerating = false;
                }
            }
        }
        // This runs after the block above, which never clears accelerating for the player, so each
        // update the player either accelerates or coasts down by one every tickInterval updates
        // until 0, sharing the one tick counter.
        if (!accelerating && isPlayer) {
            tick++;
            if (tick % tickInterval == 0 && speed > 0) {
                speed--;
            }
        }
        if (isPlayer && drifting && speed > 0) {
            // Only updates with speed above 0 count, so drift ends on the eleventh moving update.
            driftTimer++;
            if (driftTimer > 10) {
                drifting = false;
                driftTimer = 0;
            }
        }
        updateClock();
        // crossing the finish panel on the last path segment completes a lap
        if (segment == LevelMap.pathLength - 1 && sprite.intersectsAt(LevelMap.panel, 0, 0)) {
            if (isPlayer) {
                // Above 10 gives -1 for 11 to 15 and so on down to -5 above 30; below 10 gives 3
                // for up to 2, 2 for 3 to 5 and 1 for 6 to 9. Exactly 10 leaves bonus and
                // bonusTimer unchanged. For example 17 sets bonus to -2, lowering the speed cap by
                // two.
                if (bonusTimer > 10) {
                    if (bonusTimer > 10 && bonusTimer <= 15) {
                        bonus = -1;
                    } else if (bonusTimer > 15 && bonusTimer <= 20) {
                        bonus = -2;
                    } else if (bonusTimer > 20 && bonusTimer <= 25) {
                        bonus = -3;
                    } else if (bonusTimer > 25 && bonusTimer <= 30) {
                        bonus = -4;
                    } else if (bonusTimer > 30) {
                        bonus = -5;
                    }
                    bonusTimer = 0;
                } else if (bonusTimer < 10) {
                    if (bonusTimer < 3) {
                        bonus = 3;
                    } else if (bonusTimer >= 3 && bonusTimer < 6) {
                        bonus = 2;
                    } else if (bonusTimer >= 6 && bonusTimer < 10) {
                        bonus = 1;
                    }
                    bonusTimer = 0;
                }
                if (lapsDone < 4) {
                    // Only the first four laps get a label, written as minutes:seconds:hundredths
                    // with no zero padding, so 0 minutes, 7 seconds and 50 ms becomes "0:7:5".
                    RaceGame.labels[lapsDone] = minutes + ":" + seconds + ":" + millis / 10;
                }
                RaceGame.showLap = true;
                RaceGame.lapFrames = 0;
                // Each RaceGame field becomes this clock's value minus its previous value, field
                // by field; 2:40:300 after 1:10:100 stores 1, 30 and 200.
                RaceGame.minutes = minutes - RaceGame.minutes;
                RaceGame.seconds = seconds - RaceGame.seconds;
                RaceGame.millis = millis - RaceGame.millis;
            }
            // The count is taken before lapsDone advances, so lapFinishers[n] is the number of racers
            // that have finished lap n, this one included. The array needs at least five entries.
            RaceGame.lapFinishers[lapsDone]++;
            lapsDone++;
            segment = 0;
            // The race ends after five laps. Adding finishBonus and then decrementing it gives
            // earlier finishers a larger score.
            if (lapsDone == 5) {
                score += RaceGame.finishBonus;
                RaceGame.finishBonus--;
                finished = true;
                if (isPlayer) {
                    RaceGame.finished = true;
                    // millis stays between 0 and 950 because updateClock wraps it at 1000, so the
                    // last term is always 0; a time of 2:15:900 adds 135.
                    RaceGame.raceSeconds += minutes * 60 + seconds + millis / 1000;
                    // lapFinishers[4] now counts the racers that have finished five laps, this one
                    // included, so the first to finish gets rank 1.
                    RaceGame.rank = RaceGame.lapFinishers[lapsDone - 1];
                }
            }
        }
    }

    /**
     * Converts map coordinates to the screen by adding LevelMap.offsetX and offsetY, then shows
     * one frame of a strip image by clipping to the frame's size and shifting the image so that
     * frame falls inside the clip. The player always uses the car2 images; other racers use car1,
     * car3, car4 or car5 for skin 1 to 4, and any other skin draws nothing. Anchor 20 is
     * Graphics.TOP | Graphics.LEFT.
     */
    final void draw(Graphics graphics) {
        int baseX = LevelMap.offsetX;
        int baseY = LevelMap.offsetY;
        // The box follows posX and posY, not drawX and drawY, and this is the position that
        // update's lap test reads next.
        sprite.x = posX;
        sprite.y = this.posY;
        // Headings 0 to 2 use the unrotated sheet, 3 to 5 use Rot270, 6 to 8 use Rot180, and 9 to
        // 11 use Rot90.
        switch (heading) {
            // The three frames of a sheet sit 0, 15 and 36 pixels along the strip on the unrotated
            // and Rot270 sheets, and 46, 25 and 0 on the Rot180 and Rot90 sheets, with clips of 15
            // by 26, 21 by 24 and 25 by 20, swapped in width and height on the sideways sheets.
            case 0:
                graphics.setClip(baseX + posX, baseY + this.posY, 15, 26);
                if (isPlayer) {
                    graphics.drawImage(GameCanvas.car2Image, baseX + posX, baseY + this.posY, 20);
                } else if (skin == 1) {
                    graphics.drawImage(GameCanvas.car1Image, baseX + posX, baseY + this.posY, 20);
                } else if (skin == 2) {
                    graphics.drawImage(GameCanvas.car3Image, baseX + posX, baseY + this.posY, 20);
                } else if (skin == 3) {
                    graphics.drawImage(GameCanvas.car4Image, baseX + posX, baseY + this.posY, 20);
                } else if (skin == 4) {
                    graphics.drawImage(GameCanvas.car5Image, baseX + posX, baseY + this.posY, 20);
                }
                break;
            case 1:
                graphics.setClip(baseX + posX, baseY + this.posY, 21, 24);
                if (isPlayer) {
                    graphics.drawImage(GameCanvas.car2Image, baseX + posX - 15, baseY + this.posY - 1, 20);
                } else if (skin == 1) {
                    graphics.drawImage(GameCanvas.car1Image, baseX + posX - 15, baseY + this.posY - 1, 20);
                } else if (skin == 2) {
                    graphics.drawImage(GameCanvas.car3Image, baseX + posX - 15, baseY + this.posY - 1, 20);
                } else if (skin == 3) {
                    graphics.drawImage(GameCanvas.car4Image, baseX + posX - 15, baseY + this.posY - 1, 20);
                } else if (skin == 4) {
                    graphics.drawImage(GameCanvas.car5Image, baseX + posX - 15, baseY + this.posY - 1, 20);
                }
                break;
            case 2:
                graphics.setClip(baseX + posX, baseY + this.posY, 25, 20);
                if (isPlayer) {
                    graphics.drawImage(GameCanvas.car2Image, baseX + posX - 36, baseY + this.posY - 3, 20);
                } else if (skin == 1) {
                    graphics.drawImage(GameCanvas.car1Image, baseX + posX - 36, baseY + this.posY - 3, 20);
                } else if (skin == 2) {
                    graphics.drawImage(GameCanvas.car3Image, baseX + posX - 36, baseY + this.posY - 3, 20);
                } else if (skin == 3) {
                    graphics.drawImage(GameCanvas.car4Image, baseX + posX - 36, baseY + this.posY - 3, 20);
                } else if (skin == 4) {
                    graphics.drawImage(GameCanvas.car5Image, baseX + posX - 36, baseY + this.posY - 3, 20);
                }
                break;
            case 3:
                graphics.setClip(baseX + posX, baseY + this.posY, 26, 15);
                if (isPlayer) {
                    graphics.drawImage(GameCanvas.car2Rot270, baseX + posX, baseY + this.posY, 20);
                } else if (skin == 1) {
                    graphics.drawImage(GameCanvas.car1Rot270, baseX + posX, baseY + this.posY, 20);
                } else if (skin == 2) {
                    graphics.drawImage(GameCanvas.car3Rot270, baseX + posX, baseY + this.posY, 20);
                } else if (skin == 3) {
                    graphics.drawImage(GameCanvas.car4Rot270, baseX + posX, baseY + this.posY, 20);
                } else if (skin == 4) {
                    graphics.drawImage(GameCanvas.car5Rot270, baseX + posX, baseY + this.posY, 20);
                }
                break;
            case 4:
                graphics.setClip(baseX + posX, baseY + this.posY, 24, 21);
                if (isPlayer) {
                    graphics.drawImage(GameCanvas.car2Rot270, baseX + posX - 1, baseY + this.posY - 15, 20);
                } else if (skin == 1) {
                    graphics.drawImage(GameCanvas.car1Rot270, baseX + posX - 1, baseY + this.posY - 15, 20);
                } else if (skin == 2) {
                    graphics.drawImage(GameCanvas.car3Rot270, baseX + posX - 1, baseY + this.posY - 15, 20);
                } else if (skin == 3) {
                    graphics.drawImage(GameCanvas.car4Rot270, baseX + posX - 1, baseY + this.posY - 15, 20);
                } else if (skin == 4) {
                    graphics.drawImage(GameCanvas.car5Rot270, baseX + posX - 1, baseY + this.posY - 15, 20);
                }
                break;
            case 5:
                graphics.setClip(baseX + posX, baseY + this.posY, 20, 25);
                if (isPlayer) {
                    graphics.drawImage(GameCanvas.car2Rot270, baseX + posX - 3, baseY + this.posY - 36, 20);
                } else if (skin == 1) {
                    graphics.drawImage(GameCanvas.car1Rot270, baseX + posX - 3, baseY + this.posY - 36, 20);
                } else if (skin == 2) {
                    graphics.drawImage(GameCanvas.car3Rot270, baseX + posX - 3, baseY + this.posY - 36, 20);
                } else if (skin == 3) {
                    graphics.drawImage(GameCanvas.car4Rot270, baseX + posX - 3, baseY + this.posY - 36, 20);
                } else if (skin == 4) {
                    graphics.drawImage(GameCanvas.car5Rot270, baseX + posX - 3, baseY + this.posY - 36, 20);
                }
                break;
            case 6:
                graphics.setClip(baseX + posX, baseY + this.posY, 15, 26);
                if (isPlayer) {
                    graphics.drawImage(GameCanvas.car2Rot180, baseX + posX - 46, baseY + this.posY, 20);
                } else if (skin == 1) {
                    graphics.drawImage(GameCanvas.car1Rot180, baseX + posX - 46, baseY + this.posY, 20);
                } else if (skin == 2) {
                    graphics.drawImage(GameCanvas.car3Rot180, baseX + posX - 46, baseY + this.posY, 20);
                } else if (skin == 3) {
                    graphics.drawImage(GameCanvas.car4Rot180, baseX + posX - 46, baseY + this.posY, 20);
                } else if (skin == 4) {
                    graphics.drawImage(GameCanvas.car5Rot180, baseX + posX - 46, baseY + this.posY, 20);
                }
                break;
            case 7:
                graphics.setClip(baseX + posX, baseY + this.posY, 21, 24);
                if (isPlayer) {
                    graphics.drawImage(GameCanvas.car2Rot180, baseX + posX - 25, baseY + this.posY - 1, 20);
                } else if (skin == 1) {
                    graphics.drawImage(GameCanvas.car1Rot180, baseX + posX - 25, baseY + this.posY - 1, 20);
                } else if (skin == 2) {
                    graphics.drawImage(GameCanvas.car3Rot180, baseX + posX - 25, baseY + this.posY - 1, 20);
                } else if (skin == 3) {
                    graphics.drawImage(GameCanvas.car4Rot180, baseX + posX - 25, baseY + this.posY - 1, 20);
                } else if (skin == 4) {
                    graphics.drawImage(GameCanvas.car5Rot180, baseX + posX - 25, baseY + this.posY - 1, 20);
                }
                break;
            case 8:
                graphics.setClip(baseX + posX, baseY + this.posY, 25, 20);
                if (isPlayer) {
                    graphics.drawImage(GameCanvas.car2Rot180, baseX + posX, baseY + this.posY - 3, 20);
                } else if (skin == 1) {
                    graphics.drawImage(GameCanvas.car1Rot180, baseX + posX, baseY + this.posY - 3, 20);
                } else if (skin == 2) {
                    graphics.drawImage(GameCanvas.car3Rot180, baseX + posX, baseY + this.posY - 3, 20);
                } else if (skin == 3) {
                    graphics.drawImage(GameCanvas.car4Rot180, baseX + posX, baseY + this.posY - 3, 20);
                } else if (skin == 4) {
                    graphics.drawImage(GameCanvas.car5Rot180, baseX + posX, baseY + this.posY - 3, 20);
                }
                break;
            case 9:
                graphics.setClip(baseX + posX, baseY + this.posY, 26, 15);
                if (isPlayer) {
                    graphics.drawImage(GameCanvas.car2Rot90, baseX + posX, baseY + this.posY - 46, 20);
                } else if (skin == 1) {
                    graphics.drawImage(GameCanvas.car1Rot90, baseX + posX, baseY + this.posY - 46, 20);
                } else if (skin == 2) {
                    graphics.drawImage(GameCanvas.car3Rot90, baseX + posX, baseY + this.posY - 46, 20);
                } else if (skin == 3) {
                    graphics.drawImage(GameCanvas.car4Rot90, baseX + posX, baseY + this.posY - 46, 20);
                } else if (skin == 4) {
                    graphics.drawImage(GameCanvas.car5Rot90, baseX + posX, baseY + this.posY - 46, 20);
                }
                break;
            case 10:
                graphics.setClip(baseX + posX, baseY + this.posY, 24, 21);
                if (isPlayer) {
                    graphics.drawImage(GameCanvas.car2Rot90, baseX + posX - 1, baseY + this.posY - 25, 20);
                } else if (skin == 1) {
                    graphics.drawImage(GameCanvas.car1Rot90, baseX + posX - 1, baseY + this.posY - 25, 20);
                } else if (skin == 2) {
                    graphics.drawImage(GameCanvas.car3Rot90, baseX + posX - 1, baseY + this.posY - 25, 20);
                } else if (skin == 3) {
                    graphics.drawImage(GameCanvas.car4Rot90, baseX + posX - 1, baseY + this.posY - 25, 20);
                } else if (skin == 4) {
                    graphics.drawImage(GameCanvas.car5Rot90, baseX + posX - 1, baseY + this.posY - 25, 20);
                }
                break;
            case 11:
                graphics.setClip(baseX + posX, baseY + this.posY, 20, 25);
                if (isPlayer) {
                    graphics.drawImage(GameCanvas.car2Rot90, baseX + posX - 3, baseY + this.posY, 20);
                } else if (skin == 1) {
                    graphics.drawImage(GameCanvas.car1Rot90, baseX + posX - 3, baseY + this.posY, 20);
                } else if (skin == 2) {
                    graphics.drawImage(GameCanvas.car3Rot90, baseX + posX - 3, baseY + this.posY, 20);
                } else if (skin == 3) {
                    graphics.drawImage(GameCanvas.car4Rot90, baseX + posX - 3, baseY + this.posY, 20);
                } else if (skin == 4) {
                    graphics.drawImage(GameCanvas.car5Rot90, baseX + posX - 3, baseY + this.posY, 20);
                }
                break;
        }
        // Restores the full-screen clip so that later drawing in the frame is not cut to this
        // car's frame.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Adds a fixed 50 ms step once at least 50 ms of real time has passed, however much more has
     * passed. A 120 ms gap still adds only 50 ms. Each racer keeps its own startTime.
     */
    final void updateClock() {
        // Every racer overwrites RaceGame.elapsed on each call, so it holds the time of the latest
        // call by any racer.
        RaceGame.elapsed = System.currentTimeMillis();
        if (RaceGame.elapsed - startTime >= 50L) {
            millis += 50;
            // Starting from 0 in steps of 50, millis reaches exactly 1000 after 20 steps and wraps
            // to 0 with seconds advanced; seconds wraps the same way at 60 into minutes.
            if (millis >= 1000) {
                millis = 0;
                seconds++;
            }
            if (seconds >= 60) {
                seconds = 0;
                minutes++;
            }
            // The next step is timed from this call rather than from when the step fell due, so
            // any time past 50 ms is dropped.
            startTime = System.currentTimeMillis();
        }
    }
}
