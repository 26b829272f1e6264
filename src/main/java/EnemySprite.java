/**
 * One enemy of kind 1, 2 or 3. Each instance owns three consecutive YuGame.s_data entries
 * starting at slot, which hold its animation progress.
 */
public final class EnemySprite {
    /**
     * Recomputed on every update from the camera rectangle; draw returns early when this is false.
     */
    public boolean visible;
    /**
     * First of three s_data entries: index 0 uses 500 to 502, index 1 uses 503 to 505, so two
     * different indexes never share entries.
     */
    public int slot;
    public int kind;
    public int x;
    public int y;
    /**
     * Codes 0 to 4 are shared by all kinds: 0 waits at home, 1 acts, 2 is a timed pause after a
     * hit, 3 plays the explosion and 4 follows it. The boss also uses 5, 6 and 7. Code 8 passed to
     * setState refills hp and then acts as 0.
     */
    public int state;
    public int vx;
    public int vy;
    public int hp;
    public int dropItem;
    /**
     * Always either idleAnim or attackAnim, chosen by setMode. Only kind 1 loads attackAnim, and
     * only updateArcher calls setMode with variant 1.
     */
    public Animation anim;
    /**
     * Milliseconds the hero has stayed in range of an idle archer; the archer starts shooting once
     * this passes 500.
     */
    private int rangeTime;
    /**
     * Spawn point. State 0 returns here, and the boss teleports within 110 horizontally and 66
     * vertically of it.
     */
    private int homeX;
    private int homeY;
    /**
     * Flags from the last vertical probe in move. Bit 0 blocks movement either way, and the bits
     * in 6 block only a downward step. For soldiers, a value of exactly 16 causes an explosion and
     * bit 0x20 deals damage.
     */
    private int floorFlags;
    /**
     * Flags from the last horizontal probe in move. A mask of 0x101 blocks movement, and a value
     * of exactly 16 makes a knocked-back soldier explode.
     */
    private int wallFlags;
    /**
     * For kinds 1 and 2, 0 means moving or shooting toward negative x and 1 toward positive x.
     * Render flag 4 is passed for facing 1 on those kinds but for facing 0 on the boss.
     */
    public int facing;
    /**
     * Milliseconds since the last state change. Each set*State call resets it, and update advances
     * it even while the enemy is dormant.
     */
    public int stateTime;
    public int variant;
    /**
     * Culling box as offsets from x and y, where y is the feet line, so the top offset is
     * negative.
     */
    private int boxLeft;
    private int boxTop;
    private int boxRight;
    private int boxBottom;
    private boolean inActiveArea;
    private int shotCount;
    private Animation idleAnim;
    private Animation attackAnim;

    /**
     * A kind outside 1 to 3 loads no animation and gets no box. setBoxes has to run before the
     * first update because the culling there reads the box offsets.
     */
    public EnemySprite(int kind, int index, int dropItem, int x, int y) {
        this.slot = 500 + index * 3;
        this.kind = kind;
        this.state = 0;
        this.x = x;
        this.y = y;
        this.homeX = x;
        this.homeY = y;
        this.hp = YuGame.getDifficultyValue(kind);
        this.dropItem = dropItem;
        switch (kind) {
            case 1: // Archer enemy
                this.idleAnim = Animation.load("earch2", YuGame.s_archerSprite, 1);
                this.attackAnim = Animation.load("earch1", YuGame.s_archerSprite, 1);
                break;
            case 2: // Soldier enemy
                this.idleAnim = Animation.load("esold", YuGame.s_soldierSprite, 0);
                break;
            case 3: // Boss
                this.idleAnim = Animation.load("eboss", YuGame.s_bossSprite, 0);
        }
        setMode(0, 0);
        setBoxes();
    }

    /**
     * Reuses the source's Animation objects instead of loading them again. Kind, state, hp,
     * variant and facing are taken from src, while position, home, slot and drop come from the
     * arguments.
     */
    public EnemySprite(EnemySprite src, int index, int dropItem, int x, int y) {
        this.slot = 500 + index * 3;
        this.kind = src.kind;
        this.state = src.state;
        this.x = x;
        this.y = y;
        this.homeX = x;
        this.homeY = y;
        this.hp = src.hp;
        this.dropItem = dropItem;
        this.idleAnim = src.idleAnim;
        this.attackAnim = src.attackAnim;
        // setMode picks anim from idleAnim or attackAnim, so those must be assigned first.
        setMode(src.variant, src.facing);
        setBoxes();
    }

    /**
     * anim needs no release of its own, because it always points to idleAnim or attackAnim.
     */
    public final void release() {
        if (this.idleAnim != null) {
            this.idleAnim.release();
        }
        if (this.attackAnim != null) {
            this.attackAnim.release();
        }
        this.idleAnim = null;
        this.attackAnim = null;
        this.anim = null;
    }

    public final void setState(int newState) {
        switch (this.kind) {
            case 1:
                setArcherState(newState);
                break;
            case 2:
                setSoldierState(newState);
                break;
            case 3:
                setBossState(newState);
        }
    }

    /**
     * Advances stateTime before anything else, so a dormant enemy also accumulates time.
     */
    public final void update(int elapsed) {
        this.stateTime += elapsed;
        // inActiveArea uses the wider active area and decides whether the enemy runs at all.
        this.inActiveArea = (this.x + this.boxLeft <= YuGame.s_activeRight) && (this.x + this.boxRight >= YuGame.s_activeLeft) && (this.y + this.boxTop <= YuGame.s_activeBottom) && (this.y + this.boxBottom >= YuGame.s_activeTop);
        // Outside the active area the enemy is hidden. Only a dormant one stops here; an active
        // one still runs, so its update method can send it back home to state 0, and an exploding
        // one finishes its explosion.
        if (!this.inActiveArea) {
            this.visible = false;
            if (this.state == 0) {
                return;
            }
        } else {
            // visible uses the camera bounds and decides whether the enemy is drawn.
            this.visible = (this.x + this.boxLeft <= YuGame.s_cameraRight) && (this.x + this.boxRight >= YuGame.s_cameraLeft) && (this.y + this.boxTop <= YuGame.s_cameraBottom) && (this.y + this.boxBottom >= YuGame.s_cameraTop);
            // Kinds 1 and 2 wake only while inside the active area but outside the camera. Kind 3
            // wakes as soon as it is on screen.
            if ((this.state == 0) && (this.visible) && (this.kind != 3)) {
                return;
            }
        }
        switch (this.kind) {
            case 1:
                updateArcher(elapsed);
                break;
            case 2:
                updateSoldier(elapsed);
                break;
            case 3:
                updateBoss(elapsed);
        }
    }

    /**
     * For example, an archer at x 100 spans 81 to 119 and y - 38 to y + 11. These boxes are larger
     * than the collision rectangles built in the update methods.
     */
    private void setBoxes() {
        switch (this.kind) {
            case 1:
                this.boxLeft = -19;
                this.boxTop = -38;
                this.boxRight = 19;
                this.boxBottom = 11;
                break;
            case 2:
                this.boxLeft = -17;
                this.boxTop = -38;
                this.boxRight = 18;
                this.boxBottom = 11;
                break;
            case 3:
                this.boxLeft = -28;
                this.boxTop = -80;
                this.boxRight = 28;
                this.boxBottom = 11;
        }
    }

    /**
     * Clearing the three progress entries makes the chosen animation start again from its first
     * frame, even when the variant does not change.
     */
    private void setMode(int variant, int facing) {
        if (variant == 0) {
            this.anim = this.idleAnim;
        } else {
            this.anim = this.attackAnim;
        }
        YuGame.s_data[this.slot] = 0;
        YuGame.s_data[(this.slot + 1)] = 0;
        YuGame.s_data[(this.slot + 2)] = 0;
        this.variant = variant;
        this.facing = facing;
    }

    /**
     * Unknown kinds get 0. drawHurtMarks centres its marks with this width.
     */
    public final int getWidth() {
        switch (this.kind) {
            case 1:
                return 18;
            case 2:
                return 18;
            case 3:
                return 22;
        }
        return 0;
    }

    /**
     * The archer is 22 tall while idle and 35 while attacking, which matches the rect1Top set in
     * updateArcher.
     */
    public final int getHeight() {
        switch (this.kind) {
            case 1:
                return this.variant == 0 ? 22 : 35;
            case 2:
                return 35;
            case 3:
                return 84;
        }
        return 0;
    }

    // Moves by vy then vx against the tile map; returns true when landing on ground.
    private boolean move() {
        // Falling probes the row at the feet, and rising or standing still probes the row at the
        // head, each moved by vy. For example, y 200 with vy 10 probes 210.
        int probeY = (this.vy > 0 ? this.y : GameUtil.rect1Top) + this.vy;
        this.floorFlags = GameUtil.collidesHorizontal(GameUtil.rect1Left, probeY, GameUtil.rect1Right, 255);
        // Bits in 6 block only a fall that reaches the start of a 22-pixel row at or below the
        // feet. For y 198 and vy 10, 208 / 22 * 22 = 198 >= 198, so the fall is blocked. For y 200
        // and vy 5, 198 < 200, so the fall passes.
        boolean blocked = ((this.floorFlags & 1) != 0) || ((this.vy > 0) && ((this.floorFlags & 6) != 0) && ((this.y + this.vy) / 22 * 22 >= this.y));
        boolean landed = false;
        if (blocked) {
            // resolveVertical adjusts the shared rectangle, and y is taken from its bottom. Only a
            // downward stop counts as landing.
            GameUtil.resolveVertical(this.vy);
            this.y = GameUtil.rect1Bottom;
            if (this.vy > 0) {
                landed = true;
            }
            this.vy = 0;
        } else {
            this.y += this.vy;
            // The rectangle is kept in step with y because the horizontal probe below reads
            // rect1Top.
            GameUtil.rect1Top += this.vy;
            GameUtil.rect1Bottom += this.vy;
        }
        if (this.vx != 0) {
            // Probes the column just past the leading edge, from the head down to the feet.
            this.wallFlags = GameUtil.collidesVertical((this.vx > 0 ? GameUtil.rect1Right : GameUtil.rect1Left) + this.vx, GameUtil.rect1Top, this.y, 255);
            if ((this.wallFlags & 0x101) > 0) {
                GameUtil.resolveHorizontal(this.vx);
                // x is rebuilt as the centre of the collision box. For a box 92..109,
                // 109 - (18 >> 1) = 100.
                this.x = (GameUtil.rect1Right - (GameUtil.rect1Right - GameUtil.rect1Left + 1 >> 1));
                this.vx = 0;
            } else {
                this.x += this.vx;
                GameUtil.rect1Left += this.vx;
                GameUtil.rect1Right += this.vx;
            }
        }
        return landed;
    }

    public final void takeDamage(int damage, int direction) {
        // The state is not changed here; callers pick the next state from hp. The boss only loses
        // hp.
        this.hp -= damage;
        switch (this.kind) {
            case 1:
                if (direction != 0) {
                    // A negative direction sets facing to 1, and a positive one sets it to 0.
                    // Direction 0 leaves facing as it is.
                    this.facing = (direction < 0 ? 1 : 0);
                }
                break;
            case 2:
                // The knockback is 3 sideways, following the sign of direction, plus an upward vy
                // of -14. Direction 0 gives a straight hop.
                this.vx = 0;
                if (direction < 0) {
                    this.vx = -3;
                } else if (direction > 0) {
                    this.vx = 3;
                }
                this.vy = -14;
                if (direction != 0) {
                    this.facing = (direction < 0 ? 1 : 0);
                }
        }
    }

    public final void draw() {
        if (!this.visible) {
            return;
        }
        if (this.kind == 3) {
            drawBoss();
            return;
        }
        int screenX = this.x - YuGame.s_cameraLeft;
        // Kinds 1 and 2 are drawn 11 pixels below y, which is the bottom offset of their box.
        // States 0 and 4 draw nothing.
        int screenY = this.y - YuGame.s_cameraTop + 11;
        switch (this.state) {
            case 1:
                this.anim.render(YuGame.s_data, this.slot, screenX, screenY, this.facing == 1 ? 4 : 0);
                break;
            case 2:
                // For the first 200 ms of state 2 the hurt marks show instead of the animation.
                if (this.stateTime > 200) {
                    this.anim.render(YuGame.s_data, this.slot, screenX, screenY, this.facing == 1 ? 4 : 0);
                } else {
                    drawHurtMarks();
                }
                break;
            case 3:
                // Once the explosion has finished, nothing is drawn until the state changes to 4.
                if (this.stateTime < YuGame.s_explosionEffect.totalDuration) {
                    YuGame.s_explosionEffect.render(YuGame.s_data, this.slot, screenX, screenY, 0);
                }
                break;
        }
    }

    private void drawHurtMarks() {

        int firstMark;
        int secondMark;

        // Frames 19 and 20 are used for facing 1, and frames 21 and 22 otherwise.
        if (this.facing == 1) {
            firstMark = 19;
            secondMark = 20;
        } else {
            firstMark = 21;
            secondMark = 22;
        }
        // For example, x 100 with width 18 gives left 91.
        int left = this.x - (getWidth() >> 1);
        // The marks sit 54 pixels above the feet. The second is drawn 8 lower and sideways by
        // facing.
        int top = this.y - 54 + 11;
        int x = left - YuGame.s_cameraLeft;
        int y = top - YuGame.s_cameraTop;
        YuGame.s_weaponSprite.drawFrame(firstMark, x, y);
        y = y + 8;
        if (this.facing == 0) {
            x += 32;
        } else {
            x -= 8;
        }
        YuGame.s_weaponSprite.drawFrame(secondMark, x, y);
    }

    /**
     * A state without its own case, such as 4, is still stored and resets stateTime.
     */
    private void setArcherState(int newState) {
        switch (newState) {
            // Falls through into case 0 after refilling hp, so 8 acts as a full respawn.
            case 8:
                this.hp = YuGame.getDifficultyValue(this.kind);
                newState = 0;
            case 0:
                // Goes home, idle, with facing 0 and no velocity.
                this.x = this.homeX;
                this.y = this.homeY;
                setMode(0, 0);
                this.vy = (this.vx = 0);
                break;
            case 1:
                // Restarting rangeTime makes the archer wait another 500 ms in range before it
                // shoots.
                this.rangeTime = 0;
                setMode(0, 0);
                break;
            case 2:
                setMode(0, this.facing);
                break;
            case 3:
                // The explosion effect uses the same three entries, so they are cleared to start
                // it from its first frame.
                YuGame.s_data[slot] = 0;
                YuGame.s_data[(this.slot + 1)] = 0;
                YuGame.s_data[(this.slot + 2)] = 0;
        }
        this.state = newState;
        this.stateTime = 0;
    }

    private void updateArcher(int elapsed) {
        // -1 means the state stays. A change is applied only after this frame's work is done.
        int newState = -1;

        // The collision box is x-8..x+8 with the right edge exclusive, and its height follows
        // getHeight for the current variant.
        GameUtil.rect1Left = this.x - 8;
        GameUtil.rect1Right = this.x + 8 + 1;
        GameUtil.rect1Top = this.y - (this.variant == 0 ? 22 : 35) + 1;
        GameUtil.rect1Bottom = this.y;
        switch (this.state) {
            case 0:
                // A visible dormant archer never gets here, because update returns first. So an
                // archer wakes only while it is inside the active area but outside the camera.
                if (this.inActiveArea) {
                    if (!this.visible) {
                        newState = 1;
                    }
                }
                break;
            case 1:
                if (!this.inActiveArea) {
                    newState = 0;
                } else {
                    // Read before locate advances the animation, so a change of frame in this call
                    // can be detected.
                    int prevFrame = YuGame.s_data[(this.slot + 1)];
                    this.anim.locate(YuGame.s_data, this.slot, elapsed);
                    int dx = YuGame.s_hero.posX - this.x;
                    int dy = YuGame.s_hero.posY - this.y;

                    switch (this.variant) {
                        case 0:
                            // The hero must be within 44 vertically and 88 horizontally. Leaving
                            // that range resets rangeTime.
                            if ((Math.abs(dy) < 44) && (Math.abs(dx) < 88)) {
                                this.rangeTime += elapsed;

                                if (this.rangeTime > 500) {
                                    this.shotCount = 0;
                                    setMode(1, this.facing);
                                } else if (this.facing != (dx < 0 ? 0 : 1)) {
                                    setMode(0, dx < 0 ? 0 : 1);
                                }
                            } else {
                                this.rangeTime = 0;
                            }
                            break;
                        case 1:
                            // Fires once, on the step from the second-to-last frame to the last
                            // one; with 6 frames that is the step from 4 to 5.
                            if ((prevFrame == this.anim.getFrameCount() - 2) && (YuGame.s_data[(this.slot + 1)] == this.anim.getFrameCount() - 1)) {

                                this.shotCount += 1;

                                int shotSpeed;
                                if (this.facing == 0) {
                                    shotSpeed = -8;
                                } else {
                                    shotSpeed = 8;
                                }
                                // Spawned at x - 38 when facing 0 or x + 10 when facing 1, 24
                                // above the feet, moving at 8 in the facing direction.
                                YuGame.spawnProjectile(3, this.kind, this.x + (facing == 0 ? -38 : 10), this.y - 24, shotSpeed, 0, -1);
                            }
                            // When the low four bits of the third entry equal 2, the code treats
                            // the play-through as finished. Before the third shot it replays the
                            // attack animation; after that it returns to idle with rangeTime
                            // cleared.
                            if (this.shotCount < 3) {
                                if ((YuGame.s_data[(this.slot + 2)] & 0xF) == 2) {
                                    YuGame.s_data[this.slot] = 0;
                                    YuGame.s_data[(this.slot + 1)] = 0;
                                    YuGame.s_data[(this.slot + 2)] = 0;
                                }
                            } else if ((YuGame.s_data[(this.slot + 2)] & 0xF) == 2) {
                                this.rangeTime = 0;
                                setMode(0, this.facing);
                            }
                            break;
                    }

                    // The hitbox is posted on every frame that the archer is active and in the
                    // active area.
                    YuGame.addHitbox(GameUtil.rect1Left, GameUtil.rect1Top, 18, GameUtil.rect1Bottom - GameUtil.rect1Top + 1, this.kind, 1, this.x, 0, -1);
                }
                break;
            case 2:
                // After 1500 ms of being hurt, the archer becomes active again.
                if (this.stateTime > 1500) {
                    newState = 1;
                }
                break;
            case 3:
                // Nothing in updateArcher handles state 4, so the archer stays there.
                if (this.stateTime >= YuGame.s_explosionEffect.totalDuration) {
                    newState = 4;
                } else {
                    YuGame.s_explosionEffect.locate(YuGame.s_data, this.slot, elapsed);
                }
                break;
        }

        if (newState >= 0) {
            setArcherState(newState);
        }
    }

    private void setSoldierState(int newState) {
        switch (newState) {
            case 8:
                this.hp = YuGame.getDifficultyValue(this.kind);
                newState = 0;
            case 0:
                // Unlike the archer, no setMode call is made here, so facing and the animation
                // progress are kept.
                this.x = this.homeX;
                this.y = this.homeY;
                this.vy = (this.vx = 0);
                break;
            case 1:
                // Walks toward the hero at speed 4 and faces that way. setSoldierState has no case
                // for state 2, so the velocity from takeDamage carries into that state.
                if (YuGame.s_hero.posX < this.x) {
                    setMode(0, 0);
                    this.vx = -4;
                } else {
                    setMode(0, 1);
                    this.vx = 4;
                }
                break;
            case 3:
                YuGame.s_data[slot] = 0;
                YuGame.s_data[(this.slot + 1)] = 0;
                YuGame.s_data[(this.slot + 2)] = 0;
        }
        this.state = newState;
        this.stateTime = 0;
    }

    private void updateSoldier(int elapsed) {
        int newState = -1;

        GameUtil.rect1Left = (this.x - 8);
        GameUtil.rect1Right = (this.x + 8 + 1);
        GameUtil.rect1Top = (this.y - 35 + 1);
        GameUtil.rect1Bottom = this.y;
        switch (this.state) {
            case 0:
                if (this.inActiveArea) {
                    if (!this.visible) {
                        newState = 1;
                    }
                }
                break;
            case 1:
                if (!this.inActiveArea) {
                    newState = 0;
                } else {
                    this.anim.locate(YuGame.s_data, this.slot, elapsed);

                    // Gravity adds 3 per update, not per millisecond, and is capped at 10.
                    this.vy += 3;
                    if (this.vy > 10) {
                        this.vy = 10;
                    }
                    move();

                    // Hitting a wall reverses both the direction and the facing.
                    if ((this.wallFlags & 0x101) != 0) {
                        if (this.facing == 0) {
                            setMode(0, 1);
                            this.vx = 4;
                        } else {
                            setMode(0, 0);
                            this.vx = -4;
                        }

                    }
                    // For example, with hp 1, the damage brings hp to 0 and the soldier goes to
                    // state 3; with more hp it goes to the 1500 ms state 2.
                    if (this.floorFlags == 16) {
                        newState = 3;
                    } else if ((this.floorFlags & 0x20) != 0) {
                        takeDamage(1, 0);
                        newState = this.hp <= 0 ? 3 : 2;
                    } else {
                        YuGame.addHitbox(GameUtil.rect1Left, GameUtil.rect1Top, 18, 35, this.kind, 1, this.x, this.vx, -1);
                    }
                }
                break;
            case 2:
                // During the 1500 ms the soldier falls under gravity while keeping its knockback
                // velocity.
                if (this.stateTime > 1500) {
                    newState = 1;
                } else {
                    this.vy += 3;
                    if (this.vy > 10) {
                        this.vy = 10;
                    }
                    boolean landed = move();
                    // Landing undoes this frame's horizontal step and stops the slide. For
                    // example, vx 3 moves x back by 3.
                    if (landed) {
                        this.x -= this.vx;
                        GameUtil.rect1Left -= this.vx;
                        GameUtil.rect1Right -= this.vx;
                        this.vx = 0;
                    }

                    // wallFlags is only refreshed when vx is nonzero, so after stopping it keeps
                    // the last value.
                    if (this.wallFlags == 16) {
                        // This test can match before the soldier has landed.
                        newState = 3;
                    }
                }
                break;
            case 3:
                // Plays the explosion, then stops in state 4, which no case handles.
                if (this.stateTime >= YuGame.s_explosionEffect.totalDuration) {
                    newState = 4;
                } else {
                    YuGame.s_explosionEffect.locate(YuGame.s_data, this.slot, elapsed);
                }
                break;
        }

        if (newState >= 0) {
            setSoldierState(newState);
        }
    }

    private void setBossState(int newState) {
        switch (newState) {
            case 8:
                this.hp = YuGame.getDifficultyValue(this.kind);
                newState = 0;
            // Only hides the boss until the next update recomputes visible; its velocity is left
            // as it is.
            case 0:
                this.x = this.homeX;
                this.y = this.homeY;
                this.visible = false;
                break;
            case 3:
                YuGame.s_data[slot] = 0;
                YuGame.s_data[(this.slot + 1)] = 0;
                YuGame.s_data[(this.slot + 2)] = 0;
                break;
            case 4:
                // Reaching state 4 sets YuGame.s_gameNextState to 2.
                YuGame.s_gameNextState = 2;
                break;
            case 5:
                // Turns toward the hero and restarts the animation: facing becomes 1 when the hero
                // has a larger x.
                setMode(0, (x - YuGame.s_hero.posX) < 0 ? 1 : 0);
                break;
            case 6:
                // The new position is drawn from the two ranges using GameUtil.random. Because
                // drawBoss has no case for state 6, the boss stays undrawn at its new spot.
                this.x = GameUtil.random(homeX - 110, homeX + 110);
                this.y = GameUtil.random(homeY - 66, homeY + 66);
                break;
        }
        this.state = newState;
        this.stateTime = 0;
    }

    /**
     * The cycle runs from 0 to 5 (1000 ms blinking) to 1 (up to 5000 ms active) to 7 (1000 ms
     * blinking) to 6 (3000 ms unseen, teleported) and back to 5. State 2 shows a 200 ms white
     * flash and then goes to 6. State 3 runs 5000 ms and then goes to 4.
     */
    private void updateBoss(int elapsed) {
        int newState = -1;

        // The state time before this frame, so the shot at 2500 ms fires exactly once, in the
        // frame that crosses it.
        int previousTime = this.stateTime - elapsed;
        GameUtil.rect1Left = (this.x - 10);
        GameUtil.rect1Right = (this.x + 10 + 1);
        GameUtil.rect1Top = (this.y - 84 + 1);
        GameUtil.rect1Bottom = this.y;
        switch (this.state) {
            case 0:
                // update lets a visible dormant boss through, so the boss wakes as soon as it is
                // in the active area.
                if (this.inActiveArea) {
                    newState = 5;
                }
                break;
            case 1:
                if (this.stateTime > 5000) {
                    newState = 7;
                } else {
                    this.anim.locate(YuGame.s_data, this.slot, elapsed);
                    if ((previousTime < 2500) && (this.stateTime >= 2500)) {
                        int dx = YuGame.s_hero.posX - x;
                        int dy = YuGame.s_hero.posY - (y - 42);
                        // The aim points from 42 above the feet toward the hero, scaled to a speed
                        // of about 11. For example, dx 300 and dy 400 give dist 500 and a velocity
                        // of (6, 8). A minimum of 1 avoids dividing by zero.
                        int dist = Math.max(1, GameUtil.isqrt(dx * dx + dy * dy));
                        dx *= 11;
                        dy *= 11;
                        dx = dx / dist;
                        dy = dy / dist;
                        YuGame.spawnProjectile(6, 3, this.x, this.y - 42, dx, dy, -1);
                    }

                    int towardHero = (x - YuGame.s_hero.posX) < 0 ? 1 : 0;
                    if (this.facing != towardHero) {
                        setMode(0, towardHero);
                    }
                    // The boss posts its hitbox only in state 1.
                    YuGame.addHitbox(GameUtil.rect1Left, GameUtil.rect1Top, 22, 84, this.kind, 1, this.x, 0, -1);
                }

                break;
            case 2:
                if (this.stateTime > 200) {
                    newState = 6;
                }
                break;
            case 3:
                // The explosion plays once, and the white flashes in drawBoss continue until 5000
                // ms.
                if (this.stateTime < YuGame.s_explosionEffect.totalDuration) {
                    YuGame.s_explosionEffect.locate(YuGame.s_data, this.slot, elapsed);
                }

                if (this.stateTime > 5000) {
                    newState = 4;
                }
                break;
            case 4:
                break;
            case 5:
                this.anim.locate(YuGame.s_data, this.slot, elapsed);
                if (this.stateTime > 1000) {
                    newState = 1;
                }
                break;
            case 6:
                if (this.stateTime > 3000) {
                    newState = 5;
                }
                break;
            case 7:
                this.anim.locate(YuGame.s_data, this.slot, elapsed);
                if (this.stateTime > 1000) {
                    newState = 6;
                }
                break;
        }

        if (newState >= 0) {
            setBossState(newState);
        }
    }

    private void drawBoss() {
        // Unlike kinds 1 and 2, the boss is drawn without the 11-pixel offset.
        int screenX = this.x - YuGame.s_cameraLeft;
        int screenY = this.y - YuGame.s_cameraTop;
        switch (this.state) {
            case 1:
                if (this.visible) {
                    this.anim.render(YuGame.s_data, this.slot, screenX, screenY, this.facing == 0 ? 4 : 0);
                }
                break;
            case 2:
                // A colour of -1 sets all colour bits, which fills the whole screen with white.
                Device.graphics.setColor(-1);
                Device.graphics.fillRect(0, 0, Device.screenWidth, Device.screenHeight);
                break;
            case 5:
            case 7:
                // Drawn during even 100 ms periods: for example, shown from 0 to 99, hidden from
                // 100 to 199.
                if ((this.visible) && ((this.stateTime / 100) % 2 == 0)) {
                    this.anim.render(YuGame.s_data, this.slot, screenX, screenY, this.facing == 0 ? 4 : 0);
                }
                break;
            case 3:
                if (this.visible) {
                    if (this.stateTime < YuGame.s_explosionEffect.totalDuration) {
                        YuGame.s_explosionEffect.render(YuGame.s_data, slot, screenX, screenY, 0);
                    }
                }
                // Bit 7 of stateTime flips every 128 ms, so the screen is white from 0 to 127,
                // clear from 128 to 255, and so on.
                if (((this.stateTime >> 7) & 1) == 0) {
                    Device.graphics.setColor(-1);
                    Device.graphics.fillRect(0, 0, Device.screenWidth, Device.screenHeight);
                }
        }
    }
}
