/*
 * Drives a single player character through a side-scrolling level. Each update reads the pressed
 * key, turns it into an input code and looks up the next action in a byte transition table whose
 * rows are written only for facing 64 and are mirrored for facing 96. update() runs one of seven
 * numbered states (0 to 6), moves the body against the level through GameUtil's shared rect1 box,
 * and spawns attacks. render() draws the matching animation, the state 4 effects and the optional
 * key hints. The action animation cursor lives in YuGame.s_data from 497 and the power animation
 * cursor from 587; setAction and requestAction zero the first three entries on every action
 * change.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero
{

	// row length of the action transition table
	private int inputCount;
	// action transition table: row = current action, column = requested input
	private byte[] transitions;
	/**
	 * Full action code. The low 5 bits are the table row and animation index, and bits 0x60 are
	 * the facing: 64 moves left and 96 moves right. Bit 0x80 never stays set, because
	 * requestAction masks targets with 0x7F.
	 */
	public int actionId;
	public int actionRow;
	public int facing;
	/**
	 * Milliseconds spent in the current action. animate adds dt and an action change resets it;
	 * the jump impulses and the 500 ms crouch window read it.
	 */
	public int actionTime;
	/**
	 * Indexed by actionRow; one animation object serves rows 6, 10 and 12.
	 */
	public Animation[] animations;
	/**
	 * Numbered state 0 to 6, read by update and render. setState is the only method here that
	 * assigns it, and it also zeroes stateTimer.
	 */
	public int state;
	public int stateTimer;
	public int posX;
	public int posY;
	/**
	 * Per-update displacements. Gravity adds 3 to velocityY each update up to 11, and a negative
	 * velocityY moves up.
	 */
	public int velocityX;
	public int velocityY;
	/**
	 * Milliseconds left before state 5 returns to state 0. It is set to 2000 after a hard landing
	 * or a super power, and to 8000 by power-up kind 5.
	 */
	private int delay;
	/**
	 * Milliseconds spent in rows 4, 5 and 8; past 1500 it sets YuGame.s_lookDown.
	 */
	private int crouchTime;
	/**
	 * 1 throws a bomb and spends one when the projectile is spawned; 2 is set by the fire key. The
	 * value is passed on as the projectile kind.
	 */
	private int attackKind;
	/**
	 * Input code last sent to requestAction from update or updateAction. It is static so that
	 * drawHints can compare it with hintTriggers.
	 */
	public static int requestedAction;
	/**
	 * Selects the impulse applied when row 2 begins: 0 goes straight up at -17, 1 goes up at -17
	 * with a sideways push of 4, 2 goes straight up at -22, and 3 applies none.
	 */
	private int jumpKind;
	/**
	 * Smallest posY since the last landing or fall damage. fallDistance is how far posY now lies
	 * below it, and a value over 121 costs health.
	 */
	private int fallY;
	private int fallDistance;
	/**
	 * Index into POWER_PHASE_MS for the current super power time; 6 means every phase has passed.
	 */
	private int powerPhase;
	/**
	 * Key mask recorded at each fresh press and kept across updates; keyLast holds the press
	 * before it for double-tap checks.
	 */
	public static int s_heroLastKey;
	/**
	 * Length in milliseconds of each super power phase. update reads it to find the phase and
	 * render reads it to scale the drawing.
	 */
	private static final int[] POWER_PHASE_MS = { 400, 300, 100, 200, 3000, 300 };
	private Animation powAnim;
	private int powerTime;
	/**
	 * Milliseconds into the current phase, used by render.
	 */
	private int phaseTime;
	private boolean powerDone;
	/**
	 * True when the last move was stopped while moving down.
	 */
	private boolean onGround;
	/**
	 * Set by a double tap down on a floor whose probe reads 2, so that move lets a falling body
	 * pass through it. Cleared when a probe finds nothing.
	 */
	private boolean dropThrough;
	/**
	 * True once left or right steers a jump, which stops the jumpKind 1 sideways push.
	 */
	private boolean steered;
	/**
	 * Value of YuGame.s_data[498] before this update's animate, so spawnAttack can detect the step
	 * onto the last frame.
	 */
	private int prevFrame;
	/**
	 * Flags from the last vertical probe in move. update treats 16 and 256 as losing a life and
	 * bit 0x20 as a hurt.
	 */
	private int floorFlags;
	private int keyLast;
	public Image[] digitImages;
	public Image[] buttonImages;
	public Image crossImage;
	/**
	 * One box per hint, as left, bottom, right, top. A hint shows while posX lies in [left, right)
	 * and posY in (top, bottom].
	 */
	private int[][] hintAreas =
	{
	{ 30,417, 110,359 },
	{ 115,417, 185,415 },
	{ 230,417, 290,359 },
	{ 125,373, 225,372 },
	{ 309,373, 360,309 },
	{ 365,290, 405,283 },
	{ 330,417, 460,416 },
	{ 485,417, 510,359 },

	{ 696,307, 756,259 },

	{ 1150,439, 1234,438 },

	{ 1940,351, 1985,350 }
	};
	/**
	 * Digit image indexes for each hint. The entry count picks the layout drawHints uses; in the
	 * three-entry layout the middle -1 is never read, because a cross image is drawn there
	 * instead.
	 */
	private int[][] hintDigits =

	{
	{ 2,4,6,8 },
	{ 5 },

	{ 1,3 },
	{ 5 },

	{ 2,-1,2 },
	{ 8,-1,8 },
	{ 6,-1,6 },
	{ 3,-1,3 },
	{ 8,-1,2 },

	{ 7,9 },

	{ 0 }

	};
	/**
	 * Whether each digit is still drawn. A matching trigger clears it, and nothing in this class
	 * sets it back.
	 */
	private boolean[][] hintShown =
	{
	{ true,true,true,true },
	{ true },

	{ true,true },
	{ true },

	{ true },
	{ true },
	{ true },
	{ true },
	{ true },

	{ true,true },

	{ true }
	};
	/**
	 * [k] is compared with requestedAction; in the 1- and 3-entry layouts, [1] is compared
	 * with getKeyMask().
	 */
	private int[][] hintTriggers =

	{

	{ 3,65,98,6 },
	{ 9,256 },

	{ 68,101 },
	{ 9,256 },

	{ 16,4 },
	{ 13,32 },
	{ 14,2 },
	{ 16,16 },
	{ 12,4 },

	{ 71,104 },

	{ 9,1024 }

	};

	/**
	 * Allocates a zero-filled rows × inputCount table, where zero means no transition, and starts
	 * in startAction.
	 */
	private void initTable( final int rows, final int inputCount, final Animation[] animations, final int startAction )
	{
		this.inputCount = inputCount;
		this.transitions = new byte[ rows * inputCount ];
		this.animations = animations;
		this.setAction( startAction );
	}

	/**
	 * Switches action at once, bypassing both the table and the wait for the animation.
	 */
	private void setAction( final int actionId )
	{
		this.actionId = actionId;
		// The low 5 bits pick the table row and animation, and bits 0x60 the facing; the animation
		// cursor at YuGame.s_data 497..499 restarts.
		this.actionRow = ( actionId & 0x1F );
		this.facing = ( actionId & 0x60 );
		this.actionTime = 0;
		YuGame.s_data[ 497 ] = 0;
		YuGame.s_data[ 498 ] = 0;
		YuGame.s_data[ 499 ] = 0;
	}

	/**
	 * Both row and column come from the low 5 bits, so one call defines a facing-64 entry that
	 * requestAction also uses, mirrored, for facing 96. Targets above 127 are stored as negative
	 * bytes and still keep bit 0x80 when read back as an int.
	 */
	private void setTransition( final int from, final int input, final int to )
	{
		this.transitions[ ( from & 0x1F ) * this.inputCount + ( input & 0x1F ) ] = ( byte ) to;
	}

	/**
	 * For facing 96 the table is read as the mirrored facing-64 case: direction 64 moves one
	 * column right, direction 96 one column left, and the target's facing bit is flipped. Example:
	 * facing 96 at row 0, request 98 reads column 1, and its 193 becomes 225, an immediate
	 * facing-96 walk. Request 65 reads column 2, and its 224 becomes 192, an immediate facing-64
	 * stand.
	 */
	private void requestAction( final int request )
	{
		int flipped = 0;
		int column = request & 0x1F;
		final int direction = request & 0x60;
		if ( this.facing == 96 )
		{
			if ( direction == 64 )
			{
				column++;
			}
			else if ( direction == 96 )
			{
				column--;
			}
			flipped = 1;
		}
		int next;
		// A zero entry leaves the action unchanged, so an input with no transition is ignored.
		if ( ( next = this.transitions[ this.actionRow * this.inputCount + ( column & 0x1F ) ] ) == 0 )
		{
			return;
		}
		if ( flipped != 0 )
		{
			next ^= 0x20;
		}
		final int action = next & 0x7F;

		// Targets with bit 0x80 switch at once; the others wait until the low nibble of
		// YuGame.s_data[499] is 2. Example: row 67 input 0 gives 64, so a standing throw returns to
		// standing only then, while row 64 input 65 gives 193 = 0x80|65, an immediate walk.
		if ( ( YuGame.s_data[ 499 ] & 0xF ) == 2 || ( next & 0x80 ) != 0x0 )
		{
			// Re-requesting the same action keeps actionTime, so timers such as the 500 ms crouch
			// window keep running.
			if ( action != this.actionId )
			{
				this.actionTime = 0;
			}
			this.actionId = action;
			this.actionRow = ( action & 0x1F );
			this.facing = ( action & 0x60 );
			YuGame.s_data[ 497 ] = 0;
			YuGame.s_data[ 498 ] = 0;
			YuGame.s_data[ 499 ] = 0;
		}
	}

	/**
	 * Advances the cursor at s_data 497 by dt and adds dt to actionTime; update calls this before
	 * updateAction.
	 */
	private void animate( final int dt )
	{
		this.animations[ this.actionRow ].locate( YuGame.s_data, 497, dt );
		this.actionTime += dt;
	}

	/**
	 * x and y are screen coordinates. Facing 64 passes 4 as the last render argument, and any
	 * other facing passes 0.
	 */
	private void drawAnimation( final int x, final int y )
	{
		this.animations[ this.actionRow ].render( YuGame.s_data, 497, x, y, ( this.facing == 64 ) ? 4 : 0 );
	}

	/**
	 * Rows 4, 5 and 8 use a 20-high box and all others 39. update builds rect1 from this value,
	 * and head-room checks probe at the 39 standing height.
	 */
	public final int getHeight()
	{
		int height;

		switch ( this.actionRow )
		{
		case 4:
		case 5:
		case 8:
			height = 20;
			break;

		default:
			height = 39;
			break;
		}
		return height;
	}

	/**
	 * Draws two s_weaponSprite frames in place of the animation for the first 200 ms of state 1.
	 * Facing picks the pair, and they are placed from the box's top-left corner.
	 */
	private void drawHurtMarks()
	{
		int first, second;
		if ( this.facing == 96 )
		{
			first = 19;
			second = 20;
		}
		else
		{
			first = 21;
			second = 22;
		}
		final int left = this.posX - 10;
		final int top = this.posY - 54 + 11;
		int x = left - YuGame.s_cameraLeft;
		int y = top - YuGame.s_cameraTop;
		YuGame.s_weaponSprite.drawFrame( first, x, y );
		// The second frame sits 8 lower, and either 32 to the right when facing 64 or 8 to the
		// left otherwise.
		y += 8;
		if ( this.facing == 64 )
		{
			x += 32;
		}
		else
		{
			x -= 8;
		}
		YuGame.s_weaponSprite.drawFrame( second, x, y );
	}

	/**
	 * Needs GameUtil.rect1 set from posX and posY, as update does first, and keeps rect1 in step
	 * with every position change. Vertical motion is tried first and horizontal motion second,
	 * using the updated box. Returns true only when a downward move was stopped.
	 */
	private boolean move()
	{
		// Moving down probes the feet at posY, otherwise the top of the box; either probe is
		// offset by velocityY.
		int probeY = ( this.velocityY > 0 ) ? this.posY : GameUtil.rect1Top;

		probeY += this.velocityY;
		this.floorFlags = GameUtil.collidesHorizontal( GameUtil.rect1Left, probeY, GameUtil.rect1Right, 255 );
		boolean blocked = false;
		switch ( this.floorFlags & 0x7 )
		{
		case 0:
			this.dropThrough = false;
			break;

		// Flags 2 with dropThrough set let a falling body pass; otherwise they are handled like 4
		// and 6.
		case 2:
			if ( this.velocityY > 0 && this.dropThrough )
			{
				break;
			}
			// falls through
		case 4:
		case 6:
			// These flags block only a downward move that crosses a multiple of 22 from above.
			// Example: posY 40 with velocityY 5 gives 45/22*22 = 44, not below 40, so it blocks.
			// posY 45 with velocityY 3 gives 44, below 45, so the body passes.
			if ( this.velocityY <= 0 || ( this.posY + this.velocityY ) / 22 * 22 < this.posY )
			{
				break;
			}
			// falls through
		default:
			blocked = true;
			break;
		}
		boolean landed;
		if ( blocked )
		{
			// posY follows rect1Bottom after resolveVertical, and velocityY is zeroed so gravity
			// restarts from 0.
			GameUtil.resolveVertical( this.velocityY );
			this.posY = GameUtil.rect1Bottom;
			landed = ( this.velocityY > 0 );
			this.velocityY = 0;
		}
		else
		{
			this.posY += this.velocityY;
			GameUtil.rect1Top += this.velocityY;
			GameUtil.rect1Bottom += this.velocityY;
			landed = false;
		}
		if ( this.velocityX != 0 )
		{
			// The probe column is the leading edge plus velocityX, tested from the box top down to
			// posY, and bits 0x101 block. After resolveHorizontal, posX is rebuilt from rect1Right
			// minus the half width of 10.
			final int probeX = ( ( this.velocityX > 0 ) ? GameUtil.rect1Right : GameUtil.rect1Left ) + this.velocityX;
			if ( ( GameUtil.collidesVertical( probeX, GameUtil.rect1Top, this.posY, 255 ) & 0x101 ) <= 0 )
			{
				this.posX += this.velocityX;
				GameUtil.rect1Left += this.velocityX;
				GameUtil.rect1Right += this.velocityX;
			}
			else
			{
				GameUtil.resolveHorizontal( this.velocityX );
				this.posX = GameUtil.rect1Right - 10;
				this.velocityX = 0;
			}
		}
		// Rising lowers fallY along with posY, so fallDistance counts only from the peak. Example:
		// a jump from 300 to a peak of 250 that lands at 400 gives 150.
		if ( this.posY < this.fallY )
		{
			this.fallDistance = 0;
			this.fallY = this.posY;
		}
		else
		{
			this.fallDistance = this.posY - this.fallY;
		}
		if ( landed )
		{
			this.fallY = this.posY;
		}
		return landed;
	}

	/**
	 * Hint images load only when YuGame.g_showHints is 1, and a failed load is printed. Every
	 * animation is read against YuGame.s_heroSprite.
	 */
	public Hero()
	{
		if ( YuGame.g_showHints == 1 )
		{
			try
			{
				this.digitImages = new Image[ 10 ];
				for ( int i = 0; i < 10; i++ )
				{
					this.digitImages[ i ] = Image.createImage( "/act/number_" + i + ".png" );
				}
				this.buttonImages = new Image[ 2 ];
				for ( int j = 0; j < 2; j++ )
				{
					this.buttonImages[ j ] = Image.createImage( "/act/but-" + j + ".png" );
				}
				this.crossImage = Image.createImage( "/act/cross.png" );
			}
			catch ( IOException ex )
			{
				ex.printStackTrace();
			}
		}
		this.powAnim = Animation.load( "ypow", YuGame.s_heroSprite, 0 );
		final Animation standAnim = Animation.load( "ystand", YuGame.s_heroSprite, 1 );
		final Animation walkAnim = Animation.load( "ywalk", YuGame.s_heroSprite, 1 );
		final Animation jumpAnim = Animation.load( "yjump", YuGame.s_heroSprite, 1 );
		final Animation throwStandAnim = Animation.load( "ythros", YuGame.s_heroSprite, 1 );
		final Animation rollAnim = Animation.load( "yroll", YuGame.s_heroSprite, 1 );
		final Animation crouchAnim = Animation.load( "ycrouc", YuGame.s_heroSprite, 1 );
		final Animation landAnim = Animation.load( "yland", YuGame.s_heroSprite, 1 );
		final Animation fallAnim = Animation.load( "yfall", YuGame.s_heroSprite, 1 );
		final Animation throwCrouchAnim = Animation.load( "ythroc", YuGame.s_heroSprite, 1 );
		final Animation slashAnim = Animation.load( "yslash", YuGame.s_heroSprite, 1 );
		final Animation deadAnim = Animation.load( "ydead", YuGame.s_heroSprite, 1 );
		final Animation slashCrouchAnim = Animation.load( "yslasc", YuGame.s_heroSprite, 1 );
		final Animation jumpThrowAnim = Animation.load( "yjumpt", YuGame.s_heroSprite, 1 );
		// The array index is the action row, and the start action 96 is row 0 facing 96.
		this.initTable( 15, 17, new Animation[]
		{ standAnim, walkAnim, jumpAnim, throwStandAnim, rollAnim, crouchAnim, landAnim, fallAnim, throwCrouchAnim, slashAnim, landAnim, slashCrouchAnim,
			landAnim, jumpThrowAnim, deadAnim }, 96 );
		// Entries read from, input, to, always for facing 64, and targets above 127 switch
		// immediately. Example: row 64 with input 9 gives 195, an immediate move to row 3, which
		// spawnAttack fires from.
		this.setTransition( 64, 0, 64 );
		this.setTransition( 64, 65, 193 );
		this.setTransition( 64, 98, 224 );
		this.setTransition( 64, 3, 194 );
		this.setTransition( 64, 68, 194 );
		this.setTransition( 64, 101, 226 );
		this.setTransition( 64, 9, 195 );
		this.setTransition( 64, 71, 196 );
		this.setTransition( 64, 104, 228 );
		this.setTransition( 64, 6, 197 );
		this.setTransition( 64, 12, 198 );
		this.setTransition( 64, 13, 199 );
		this.setTransition( 64, 14, 201 );
		this.setTransition( 64, 10, 204 );

		this.setTransition( 65, 0, 192 );
		this.setTransition( 65, 65, 65 );
		this.setTransition( 65, 98, 225 );
		this.setTransition( 65, 3, 194 );
		this.setTransition( 65, 68, 194 );
		this.setTransition( 65, 101, 226 );
		this.setTransition( 65, 11, 65 );
		this.setTransition( 65, 9, 195 );
		this.setTransition( 65, 6, 197 );
		this.setTransition( 65, 13, 199 );
		this.setTransition( 65, 14, 201 );
		this.setTransition( 65, 10, 204 );
		this.setTransition( 65, 71, 196 );
		this.setTransition( 65, 104, 228 );

		// From row 2, input 16 goes to row 11 and input 9 to row 13, both immediately, while input
		// 13 goes to row 7.
		this.setTransition( 66, 0, 66 );
		this.setTransition( 66, 13, 199 );
		this.setTransition( 66, 16, 203 );
		this.setTransition( 66, 9, 205 );

		// Rows 3 and 8 return to their resting action only when the animation allows, since those
		// targets lack bit 0x80. Input 98 sends them to action 96 at the same point.
		this.setTransition( 67, 0, 64 );
		this.setTransition( 67, 9, 67 );
		this.setTransition( 67, 98, 96 );

		this.setTransition( 69, 0, 69 );
		this.setTransition( 69, 71, 196 );
		this.setTransition( 69, 104, 228 );
		this.setTransition( 69, 3, 192 );
		this.setTransition( 69, 65, 193 );
		this.setTransition( 69, 98, 229 );
		this.setTransition( 69, 12, 198 );
		this.setTransition( 69, 9, 200 );
		this.setTransition( 69, 13, 199 );
		this.setTransition( 69, 10, 204 );

		this.setTransition( 70, 0, 66 );
		this.setTransition( 70, 13, 199 );

		this.setTransition( 71, 0, 71 );
		this.setTransition( 71, 11, 202 );
		this.setTransition( 71, 9, 205 );

		this.setTransition( 72, 0, 69 );
		this.setTransition( 72, 9, 72 );
		this.setTransition( 72, 98, 96 );

		this.setTransition( 68, 0, 69 );
		this.setTransition( 68, 71, 68 );
		this.setTransition( 68, 13, 199 );
		this.setTransition( 68, 6, 69 );

		// Rows 9 and 10 return to walking and standing after their animation; rows 11 to 14 return
		// at once to action 192 on input 0.
		this.setTransition( 73, 0, 65 );
		this.setTransition( 73, 13, 199 );

		this.setTransition( 74, 0, 64 );

		this.setTransition( 78, 0, 192 );

		this.setTransition( 75, 0, 192 );
		this.setTransition( 75, 13, 71 );

		// Row 12 keeps itself on input 10, which update sends on every state 4 update, and input 6
		// queues a crouch.
		this.setTransition( 76, 0, 192 );
		this.setTransition( 76, 10, 76 );
		this.setTransition( 76, 6, 69 );

		this.setTransition( 77, 0, 192 );
		this.setTransition( 77, 11, 202 );
		this.setTransition( 77, 13, 71 );
		this.setTransition( 77, 3, 66 );
	}

	/**
	 * After this call the object cannot be updated or rendered, since both read transitions and
	 * animations.
	 */
	public final void release()
	{
		this.transitions = null;
		for ( int i = 0; i < this.animations.length; ++i )
		{
			this.animations[ i ].release();
			this.animations[ i ] = null;
		}
		this.animations = null;
		this.powAnim.release();
		this.powAnim = null;
	}

	/**
	 * Applies the entry effects of the new state, then stores it and zeroes stateTimer. Entering 1
	 * charges a pending fall, 2 zeroes speed and plays row 14, 3 takes a life, 4 spends a super
	 * power and restarts its timeline, and 6 respawns and is stored as 0.
	 */
	public final void setState( int state )
	{
		switch ( state )
		{
		case 1:
			if ( this.fallDistance > 121 )
			{
				this.applyFallDamage();
			}
			break;

		case 2:
			this.velocityY = (this.velocityX = 0);
			this.setAction( 0xE | this.facing );
			YuGame.s_lookDown = true;
			Device.playSound( 2 );
			break;

		case 3:
			YuGame.s_heroLives--;

			System.out.println( "--YuGame.s_heroLives" );

			YuGame.s_hudDirty = true;
			// Sound 2 plays here only if entering state 2 did not already play it.
			if ( this.state != 2 )
			{
				Device.playSound( 2 );
			}
			break;

		case 4:
			this.velocityX = 0;
			YuGame.s_heroSuperPowers--;
			YuGame.s_hudDirty = true;
			// Zeroes the power animation cursor at s_data 587 before phase 4 advances it.
			YuGame.s_data[ 587 ] = (YuGame.s_data[ 588 ] = (YuGame.s_data[ 589 ] = 0));
			this.powerTime = 0;
			this.powerDone = false;
			this.setAction( 0xC | this.facing );
			YuGame.s_lookDown = false;
			break;

		case 6:
			this.setAction( 96 );
			this.velocityX = (this.velocityY = 0);
			if ( YuGame.s_checkpoint >= 0 )
			{
				final int offset = 228 + YuGame.s_checkpoint * 4;
				// Respawns at the horizontal centre and the bottom of the checkpoint's box; with
				// no checkpoint (below 0) the position is kept.
				this.posX = YuGame.s_data[ offset + 0 ] + ( ( YuGame.s_data[ offset + 2 ] - YuGame.s_data[ offset + 0 ] ) >> 1 );
				this.posY = YuGame.s_data[ offset + 3 ];
			}
			this.crouchTime = 0;
			this.fallY = this.posY;
			this.fallDistance = 0;
			this.onGround = true;
			this.dropThrough = false;
			YuGame.s_hudDirty = true;
			// The camera moves straight to the new position, with s_cameraLockY at -1, and a fade
			// starts from 256 in steps of -16.
			YuGame.s_cameraX = this.posX;
			YuGame.s_cameraY = this.posY - 22;
			YuGame.s_lookDown = false;
			YuGame.s_cameraLockY = -1;
			YuGame.s_fading = true;
			YuGame.s_fadeAmount = 256;
			YuGame.s_fadeSpeed = -16;
			YuGame.s_fadeFullScreen = false;
			YuGame.clearItems();
			YuGame.clearProjectiles();
			// respawning ends in the normal state
			state = 0;
			break;
		default:
			break;
		}
		this.state = state;
		this.stateTimer = 0;
	}

	/**
	 * Rebuilds rect1 from the current position before any collision test, because move and the
	 * zone checks read it. State changes wait in nextState until the end, except for the end-zone
	 * return.
	 */
	public final void update( final int dt )
	{
		int nextState = -1;
		this.stateTimer += dt;
		GameUtil.rect1Left = this.posX - 10;
		GameUtil.rect1Right = this.posX + 10;
		GameUtil.rect1Bottom = this.posY;
		GameUtil.rect1Top = this.posY - this.getHeight() + 1;
		switch ( this.state )
		{

		case 0:
		case 5:
		{
			// Checkpoint zones sit at YuGame.s_data 228 in groups of four: left, top, right, bottom.
			// The first touched zone other than the current checkpoint becomes the checkpoint, which
			// state 6 uses as the respawn point.
			int offset = 228;
			int slot = 0;
			while ( slot < YuGame.s_checkpointCount )
			{
				if ( slot != YuGame.s_checkpoint )
				{
					GameUtil.rect2Left = YuGame.s_data[ offset + 0 ];
					GameUtil.rect2Top = YuGame.s_data[ offset + 1 ];
					GameUtil.rect2Right = YuGame.s_data[ offset + 2 ];
					GameUtil.rect2Bottom = YuGame.s_data[ offset + 3 ];
					if ( GameUtil.rectsIntersect() )
					{
						YuGame.s_checkpoint = slot;
						break;
					}
				}
				++slot;
				offset += 4;
			}

			// End zones start at YuGame.s_data 268. Touching one requests game state 2 and returns
			// at once, skipping movement and any state change for this update.
			int zoneOffset = 268;
			for ( int zone = 0; zone < YuGame.s_endZoneCount; ++zone )
			{
				GameUtil.rect2Left = YuGame.s_data[ zoneOffset++ ];
				GameUtil.rect2Top = YuGame.s_data[ zoneOffset++ ];
				GameUtil.rect2Right = YuGame.s_data[ zoneOffset++ ];
				GameUtil.rect2Bottom = YuGame.s_data[ zoneOffset++ ];
				if ( GameUtil.rectsIntersect() )
				{
					YuGame.s_gameNextState = 2;

					return;
				}
			}

			// Gravity of 3 per update, capped at a fall speed of 11.
			this.velocityY += 3;
			if ( this.velocityY > 11 )
			{
				this.velocityY = 11;
			}
			// prevFrame is taken before animate so that spawnAttack sees this update's frame step.
			// updateAction also relies on actionTime already including dt.
			this.prevFrame = YuGame.s_data[ 498 ];
			this.animate( dt );
			this.updateAction();
			this.onGround = this.move();
			// A landing from more than 121 takes damage. The hero then either blinks in state 5
			// for 2000 ms in row 10, or goes to state 2 when health is gone. The break skips the
			// attack and floor checks for that update.
			if ( this.onGround )
			{
				this.velocityX = 0;
				if ( this.fallDistance > 121 )
				{
					this.applyFallDamage();
					if ( YuGame.s_heroHealth > 0 )
					{
						this.setAction( 0xA | this.facing );
						this.delay = 2000;
						nextState = 5;
						Device.playSound( 3 );
					}
					else
					{
						nextState = 2;
					}
					break;

				}
			}
			// crouching marks rows 4, 5 and 8 for the look-down timer. Rows 3, 8 and 13 throw,
			// rows 9 and 11 add hitboxes, and reaching row 12 starts state 4.
			int crouching = 0;
			switch ( this.actionRow )
			{
			case 3:
			case 13:
				this.spawnAttack();
				break;
			case 4:
			case 5:
				crouching = 1;
				break;
			case 6:
				break;
			case 8:
				crouching = 1;
				this.spawnAttack();
				break;
			case 9:
				{
					if ( YuGame.s_data[ 498 ] == 0 )
					{
						// Row 9 adds a 52 by 42 hitbox only while its animation is on frame 0,
						// placed on the side it faces.
						YuGame.addHitbox( ( this.facing == 64 ) ? ( GameUtil.rect1Right - 52 ) : GameUtil.rect1Left, GameUtil.rect1Bottom - 42, 52, 42, 0, 1,
								this.posX, this.velocityX, -1 );
					}
				}
				break;
			case 11:
			{
				// Row 11 adds a 57 by 32 hitbox from frame 2 onward.
				if ( YuGame.s_data[ 498 ] >= 2 )
				{
					YuGame.addHitbox( ( this.facing == 64 ) ? ( GameUtil.rect1Right - 57 ) : GameUtil.rect1Left, GameUtil.rect1Top + 17, 57, 32, 0, 1, this.posX,
							this.velocityY, -1 );
				}
			}

				break;
			case 12:
				nextState = 4;
				break;
			default:
				break;
			}
			if ( crouching != 0 )
			{
				this.crouchTime += dt;
				if ( this.crouchTime > 1500 )
				{
					YuGame.s_lookDown = true;
				}
			}
			else
			{
				this.crouchTime = 0;
				YuGame.s_lookDown = false;
			}
			// Floor flags 16 or 256 cost a life in either state. In state 0, bit 0x20 hurts for 1
			// unless in row 2 or 11. State 5 checks no hurt and counts delay down to 0.
			if ( this.floorFlags != 16 && this.floorFlags != 256 )
			{
				if ( this.state == 0 )
				{
					if ( this.actionRow != 2 && this.actionRow != 11 && ( this.floorFlags & 0x20 ) != 0x0 )
					{
						this.knockBack( 1, 0 );
						nextState = 1;
					}
					break;
				}
				this.delay -= dt;
				if ( this.delay < 0 )
				{
					nextState = 0;
				}
				break;
			}
			nextState = 3;
			break;
		}

		case 1:
		{
			// State 1 reads no input. The body falls, showing row 2 while rising and row 7 while
			// falling, and on landing it blinks 2000 ms in state 5 or goes to state 2 if health is
			// gone. Flag 16 under the feet costs a life.
			this.velocityY += 3;
			if ( this.velocityY > 11 )
			{
				this.velocityY = 11;
			}
			this.animate( dt );
			this.onGround = this.move();
			if ( this.onGround )
			{
				this.velocityX = 0;
				if ( this.fallDistance > 121 )
				{
					this.applyFallDamage();
					Device.playSound( 3 );
				}

				if ( YuGame.s_heroHealth > 0 )
				{
					this.delay = 2000;
					nextState = 5;

					break;
				}

				nextState = 2;

				break;
			}

			this.setAction( ( ( this.velocityY < 0 ) ? 2 : 7 ) | this.facing );

			if ( ( 0x10 == GameUtil.collidesHorizontal( GameUtil.rect1Left, GameUtil.rect1Bottom, GameUtil.rect1Right, 16 ) ) )
			{
				nextState = 3;
			}
			break;
		}

		// Waits for the current row's animation to run its full length, then moves to state 3.
		case 2:
		{
			this.animate( dt );
			if ( this.stateTimer > this.animations[ this.actionRow ].totalDuration )
			{
				nextState = 3;
			}
			break;
		}

		// The body keeps falling for 3000 ms. With lives left, every enemy goes to state 8 except
		// kind 3 in states 3 or 4, health refills and state 6 respawns. With no lives, a credit
		// requests game state 3. With no credits either, purchase 5 grants 3 credits; otherwise
		// game state -100 is requested and s_shopDialog is set to -2.
		case 3:
		{
			this.velocityY += 3;
			if ( this.velocityY > 11 )
			{
				this.velocityY = 11;
			}
			this.onGround = this.move();
			if ( this.stateTimer > 3000 )
			{
				if ( YuGame.s_heroLives > 0 )
				{
					for ( int index = 0; index < YuGame.s_enemies.length; ++index )
					{
						final EnemySprite enemySprite;
						if ( ( enemySprite = YuGame.s_enemies[ index ] ).kind != 3 || ( enemySprite.state != 4 && enemySprite.state != 3 ) )
						{
							enemySprite.setState( 8 );
						}
					}
					YuGame.s_heroHealth = YuGame.getDifficultyValue( 0 );
					nextState = 6;
				}
				else
				{
					System.out.println( "YuGame.s_heroCredits=" + YuGame.s_heroCredits );
					if ( YuGame.s_heroCredits > 0 )
					{
						YuGame.s_gameNextState = 3;
					}
					else if ( PurchaseRecord.isUnlocked( 5 ) )
					{
						YuGame.s_heroCredits = 0x3;
						YuGame.s_gameNextState = 3;
					}
					else
					{
						YuGame.s_gameNextState = -100;
						YuGame.g_lastState = YuGame.s_gameState;
						YuGame.s_shopDialog = -2;
					}
				}
			}
			break;
		}
		case 4:
		{
			// powerTime advances only until powerDone, so phase 6 is reached once. In phase 3 each
			// update adds a hitbox reaching 44 past the view sideways and 22 vertically; phase 4
			// advances the power animation.
			this.animate( dt );
			if ( !this.powerDone )
			{
				this.phaseTime = this.powerTime;
				// Walks the cumulative phase lengths, with boundaries at 400, 700, 800, 1000, 4000
				// and 4300 ms. Example: powerTime 750 gives powerPhase 2 and phaseTime 50. Past 4300
				// the loop stops at powerPhase 6, and powerDone ends further phase work.
				for ( this.powerPhase = 0; this.powerPhase < POWER_PHASE_MS.length && this.phaseTime > POWER_PHASE_MS[ this.powerPhase ]; ++this.powerPhase )
				{
					this.phaseTime -= POWER_PHASE_MS[ this.powerPhase ];
				}
				switch ( this.powerPhase )
				{
				case 3:
				{
					YuGame.addHitbox( YuGame.s_cameraLeft - 44, YuGame.s_cameraTop - 22, YuGame.s_viewWidth + 88, YuGame.s_viewHeight + 44, 0, 4, this.posX,
							this.velocityX, -1 );
				}
					break;
				case 4:
					this.powAnim.locate( YuGame.s_data, 587, dt );
					break;
				case 6:
					this.powerDone = true;
					break;
				default:
					break;
				}
				this.powerTime += dt;
			}

			// Input 10 holds row 12 in place, through the row's self transition, while the effect
			// runs.
			requestedAction = 10;
			if ( this.stateTimer > 4300 )
			{
				// stand up only if there is head room, else stay crouched
				requestedAction = ( GameUtil.collidesHorizontal( GameUtil.rect1Left, GameUtil.rect1Bottom - 39 + 1, GameUtil.rect1Right, 1 ) == 0 ) ? 0 : 6;
				this.delay = 2000;
				nextState = 5;
			}

			this.requestAction( requestedAction );
			break;
		}
		default:
			break;
		}

		if ( nextState >= 0 )
		{
			this.setState( nextState );
		}
	}

	/**
	 * Subtracts damage from health. On the ground, a negative direction faces 96 and a positive
	 * one 64, with a -14 upward kick. In the air, the facing and velocityY are kept. Row 2 is then
	 * set directly.
	 */
	public final void knockBack( final int damage, final int direction )
	{
		YuGame.s_heroHealth -= damage;
		int facing = this.facing;

		if ( this.onGround )
		{
			if ( direction < 0 )
			{
				facing = 96;
			}
			else if ( direction > 0 )
			{
				facing = 64;
			}
		}

		if ( this.onGround )
		{
			this.velocityY = -14;
		}
		this.setAction( 0x2 | facing );
		Device.playSound( 3 );
		YuGame.s_hudDirty = true;
	}

	public final void applyPowerUp( final int kind )
	{
		// Any kind, even one not listed, still marks the HUD dirty and plays sound 4.
		switch ( kind )
		{
		case 0x1:
		{
			++YuGame.s_heroBombs;
			// Bombs and lives cap at 9, and health caps at getDifficultyValue(0).
			if ( YuGame.s_heroBombs > 9 )
			{
				YuGame.s_heroBombs = 9;
			}
			break;
		}
		case 0x2:
		{
			YuGame.s_heroHealth = YuGame.getDifficultyValue( 0 );
			break;
		}
		case 0x3:
		{
			YuGame.s_heroLives++;

			System.out.println( "s_heroLives++" );
			if ( YuGame.s_heroLives > 9 )
			{
				YuGame.s_heroLives = 9;
			}
			break;
		}
		case 0x4:
		{
			++YuGame.s_heroHealth;

			final int maxGems = YuGame.getDifficultyValue( 0 );

			if ( YuGame.s_heroHealth > maxGems )
			{
				YuGame.s_heroHealth = maxGems;

			}

			break;
		}
		case 0x5:
		{
			// Gives 8000 ms of state 5 blinking, in which the 0x20 floor hurt is not checked.
			this.delay = 8000;
			this.setState( 5 );
			break;
		}
		case 0x6:
		{
			YuGame.addScore( 250, true );
			break;
		}
		default:
			break;
		}

		YuGame.s_hudDirty = true;
		Device.playSound( 4 );
	}

	/**
	 * x and y are the hero's screen position from render. Anchor 3 is HCENTER|VCENTER, so each
	 * image is centred on its point.
	 */
	private void drawHints( final int x, final int y )
	{

		// Each hint whose box contains the hero draws its layout. A digit disappears once
		// requestedAction, and in some layouts the key mask, matches its trigger.
		for ( int i = 0; i < this.hintAreas.length; ++i )
		{
			if ( this.posX >= this.hintAreas[ i ][ 0 ] && this.posX < this.hintAreas[ i ][ 2 ] && this.posY <= this.hintAreas[ i ][ 1 ] && this.posY > this.hintAreas[ i ][ 3 ] )
			{
				// Two digits sit left and right above the hero. Each is cleared on its own, and
				// tested only while still shown.
				if ( this.hintDigits[ i ].length == 2 )
				{
					if ( this.hintShown[ i ][ 0 ] )
					{
						Device.graphics.drawImage( this.buttonImages[ this.buttonFrame / 2 ], x - 35, y - 40, 3 );
						Device.graphics.drawImage( this.digitImages[ this.hintDigits[ i ][ 0 ] ], x - 35, y - 40, 3 );
						if ( Hero.requestedAction == this.hintTriggers[ i ][ 0 ] )
						{
							this.hintShown[ i ][ 0 ] = false;
						}
					}
					if ( this.hintShown[ i ][ 1 ] )
					{
						Device.graphics.drawImage( this.buttonImages[ this.buttonFrame / 2 ], x + 30, y - 40, 3 );
						Device.graphics.drawImage( this.digitImages[ this.hintDigits[ i ][ 1 ] ], x + 30, y - 40, 3 );
						if ( Hero.requestedAction == this.hintTriggers[ i ][ 1 ] )
						{
							this.hintShown[ i ][ 1 ] = false;
						}
					}
				}
				else if ( this.hintDigits[ i ].length == 1 )
				{

					// One digit sits higher and centred. Its trigger needs both the input code and
					// the key mask, and is tested even after clearing.
					if ( this.hintShown[ i ][ 0 ] )
					{
						Device.graphics.drawImage( this.buttonImages[ this.buttonFrame / 2 ], x, y - 75, 3 );
						Device.graphics.drawImage( this.digitImages[ this.hintDigits[ i ][ 0 ] ], x, y - 75, 3 );
					}
					if ( Hero.requestedAction == this.hintTriggers[ i ][ 0 ] && getKeyMask() == this.hintTriggers[ i ][ 1 ] )
					{
						this.hintShown[ i ][ 0 ] = false;
					}
				}
				else if ( this.hintDigits[ i ].length == 3 )
				{

					// Draws digit, cross, digit as one hint, cleared by a single trigger pair.
					if ( this.hintShown[ i ][ 0 ] )
					{
						Device.graphics.drawImage( this.buttonImages[ this.buttonFrame / 2 ], x - 22, y - 75, 3 );
						Device.graphics.drawImage( this.digitImages[ this.hintDigits[ i ][ 0 ] ], x - 22, y - 75, 3 );
						Device.graphics.drawImage( this.crossImage, x, y - 75, 3 );
						Device.graphics.drawImage( this.buttonImages[ this.buttonFrame / 2 ], x + 22, y - 75, 3 );
						Device.graphics.drawImage( this.digitImages[ this.hintDigits[ i ][ 2 ] ], x + 22, y - 75, 3 );
					}
					if ( Hero.requestedAction == this.hintTriggers[ i ][ 0 ] && getKeyMask() == this.hintTriggers[ i ][ 1 ] )
					{
						this.hintShown[ i ][ 0 ] = false;
					}
				}
				else if ( this.hintDigits[ i ].length == 4 )
				{
					// Four digits form a cross around the hero, and the top one also needs posY
					// above 417 to clear.
					if ( this.hintShown[ i ][ 0 ] )
					{
						Device.graphics.drawImage( this.buttonImages[ this.buttonFrame / 2 ], x, y - 75, 3 );
						Device.graphics.drawImage( this.digitImages[ this.hintDigits[ i ][ 0 ] ], x, y - 75, 3 );

						if ( Hero.requestedAction == this.hintTriggers[ i ][ 0 ] && this.posY < 417 )
						{
							this.hintShown[ i ][ 0 ] = false;
						}
					}
					if ( this.hintShown[ i ][ 1 ] )
					{
						Device.graphics.drawImage( this.buttonImages[ this.buttonFrame / 2 ], x - 35, y - 40, 3 );
						Device.graphics.drawImage( this.digitImages[ this.hintDigits[ i ][ 1 ] ], x - 35, y - 40, 3 );
						if ( Hero.requestedAction == this.hintTriggers[ i ][ 1 ] )
						{
							this.hintShown[ i ][ 1 ] = false;
						}
					}
					if ( this.hintShown[ i ][ 2 ] )
					{
						Device.graphics.drawImage( this.buttonImages[ this.buttonFrame / 2 ], x + 30, y - 40, 3 );
						Device.graphics.drawImage( this.digitImages[ this.hintDigits[ i ][ 2 ] ], x + 30, y - 40, 3 );
						if ( Hero.requestedAction == this.hintTriggers[ i ][ 2 ] )
						{
							this.hintShown[ i ][ 2 ] = false;
						}
					}
					if ( this.hintShown[ i ][ 3 ] )
					{
						Device.graphics.drawImage( this.buttonImages[ this.buttonFrame / 2 ], x, y, 3 );
						Device.graphics.drawImage( this.digitImages[ this.hintDigits[ i ][ 3 ] ], x, y, 3 );
						if ( Hero.requestedAction == this.hintTriggers[ i ][ 3 ] )
						{
							this.hintShown[ i ][ 3 ] = false;
						}
					}
				}
			}
			// buttonFrame advances once for each area examined, not for each hint drawn, cycling 0
			// to 3. buttonFrame / 2 picks button image 0 or 1.
			this.buttonFrame++;
			if ( this.buttonFrame > 3 )
			{
				this.buttonFrame = 0;
			}
		}
	}

	public int buttonFrame = 0;

	public final void render()
	{
		final int herox = this.posX - YuGame.s_cameraLeft;
		final int heroy = this.posY - YuGame.s_cameraTop + 11;

		// With hints off, the image references are dropped; only the constructor loads them.
		if ( YuGame.g_showHints == 1 )
		{
			this.drawHints( herox, heroy );
		}
		else
		{
			if ( this.digitImages != null )
			{
				this.digitImages = null;
			}
			if ( this.buttonImages != null )
			{
				this.buttonImages = null;
			}
			if ( this.crossImage != null )
			{
				this.crossImage = null;
			}
		}

		switch ( this.state )
		{
		case 1:
			if ( this.stateTimer <= 200 )
			{
				this.drawHurtMarks();
			}
			else
			{
				this.drawAnimation( herox, heroy );
			}
			break;

		case 5:
		{
			// blink while invulnerable
			if ( this.stateTimer / 100 % 0x2 == 0x0 )
			{
				this.drawAnimation( herox, heroy );
			}
			break;
		}
		case 4:
		{
			final Graphics graphics = Device.graphics;
			// setColor(-1) gives white, since Graphics uses the low 24 bits.
			graphics.setColor( -1 );
			switch ( this.powerPhase )
			{
			case 0:
			{
				// Phase 0 grows an ellipse from 2 × 2 to 14 × 4 over its 400 ms, through lerp on
				// phaseTime.
				final int arcWidth = GameUtil.lerp( 0x2, 0xE, this.phaseTime, POWER_PHASE_MS[ 0 ] );
				final int arcHeight = GameUtil.lerp( 0x2, 0x4, this.phaseTime, POWER_PHASE_MS[ 0 ] );
				graphics.fillArc( herox - ( arcWidth >> 1 ), heroy - ( arcHeight >> 1 ), arcWidth, arcHeight, 0, 360 );
				this.drawAnimation( herox, heroy );
				break;
			}
			case 1:
			{
				// Phase 1 widens the ellipse to 56 × 14 and grows a bar of the same width from the
				// top of the screen down to heroy.
				final int arcWidth = GameUtil.lerp( 0xE, 0x38, this.phaseTime, POWER_PHASE_MS[ 1 ] );
				final int arcHeight = GameUtil.lerp( 0x3, 0xE, this.phaseTime, POWER_PHASE_MS[ 1 ] );
				graphics.fillArc( herox - ( arcWidth >> 1 ), heroy - ( arcHeight >> 1 ), arcWidth, arcHeight, 0, 360 );
				final int barWidth = GameUtil.lerp( 0xE, 0x38, this.phaseTime, POWER_PHASE_MS[ 1 ] );
				graphics.fillRect( herox - ( barWidth >> 1 ), 0, barWidth, GameUtil.lerp( 0, heroy, this.phaseTime, POWER_PHASE_MS[ 1 ] ) );
				this.drawAnimation( herox, heroy );
				break;
			}
			case 2:
			{
				// Phase 2 keeps the 56-wide bar and widens the 14-high ellipse from 56 to 70.
				final int arcWidth = GameUtil.lerp( 0x38, 0x46, this.phaseTime, POWER_PHASE_MS[ 2 ] );
				graphics.fillArc( herox - ( arcWidth >> 1 ), heroy - 7, arcWidth, 14, 0, 360 );
				graphics.fillRect( herox - 28, 0, 56, heroy );
				this.drawAnimation( herox, heroy );
				break;
			}
			case 3:
			{
				// Phase 3 fills the view white and draws no hero, during the updates that add the
				// view-sized hitbox.
				graphics.fillRect( 0, 0, YuGame.s_viewWidth, YuGame.s_viewHeight );
				break;
			}
			case 4:
			{
				// Layers four ellipse-and-bar pairs from colour (0,153,221) toward white, each 4
				// narrower than the last. i 0 gives 66 plus a jitter of 0 to 2 from phaseTime % 3,
				// and i 3 gives 54. The power animation is drawn twice, with flags 0 and 4.
				for ( int i = 0; i <= 3; ++i )
				{
					graphics.setColor( GameUtil.lerp( 0, 255, i, 3 ), GameUtil.lerp( 153, 255, i, 3 ), GameUtil.lerp( 221, 255, i, 3 ) );
					final int width = 54 + ( 3 - i ) * 4 + this.phaseTime % 3;
					final int height = 14;
					graphics.fillArc( herox - ( width >> 1 ), heroy - 7, width, height, 0, 360 );
					final int barWidth = 54 + ( 3 - i ) * 4 + this.phaseTime % 3;
					graphics.fillRect( herox - ( barWidth >> 1 ), 0, barWidth, heroy );
				}
				this.powAnim.render( YuGame.s_data, 587, herox, heroy, 0 );
				this.powAnim.render( YuGame.s_data, 587, herox, heroy, 4 );
				break;
			}
			case 5:
			{
				// Phase 5 runs phase 1 backwards, shrinking back to 14 and pulling the bar up to
				// the top; phase 6 draws nothing.
				final int arcWidth = GameUtil.lerp( 0x38, 0xE, this.phaseTime, POWER_PHASE_MS[ 5 ] );
				final int arcHeight = GameUtil.lerp( 0xE, 0x3, this.phaseTime, POWER_PHASE_MS[ 5 ] );
				graphics.fillArc( herox - ( arcWidth >> 1 ), heroy - ( arcHeight >> 1 ), arcWidth, arcHeight, 0, 360 );
				final int barWidth = GameUtil.lerp( 0x38, 0xE, this.phaseTime, POWER_PHASE_MS[ 5 ] );
				graphics.fillRect( herox - ( barWidth >> 1 ), 0, barWidth, GameUtil.lerp( heroy, 0, this.phaseTime, POWER_PHASE_MS[ 5 ] ) );
				this.drawAnimation( herox, heroy );
				break;
			}
			default:
				break;
			}
			break;
		}
		default:
		{
			this.drawAnimation( herox, heroy );
			break;
		}
		}
	}

	private void applyFallDamage()
	{
		// Falls above 121 cost 1 health up to 143, 2 up to 209, and 1000 beyond that. Example: a drop
		// of 150 costs 2. Resetting fallY afterwards stops the same drop being charged twice.
		YuGame.s_heroHealth = ( this.fallDistance <= 143 ) ? ( YuGame.s_heroHealth - 1 )
				: ( ( this.fallDistance <= 209 ) ? ( YuGame.s_heroHealth - 2 ) : ( YuGame.s_heroHealth - 1000 ) );
		YuGame.s_hudDirty = true;
		this.fallDistance = 0;
		this.fallY = this.posY;

	}

	private void spawnAttack()
	{
		// Fires only when YuGame.s_data[498] steps from frameCount-2 to frameCount-1 within this
		// update, so holding the last frame does not fire again. Bombs are spent here, not when
		// the key is pressed.
		final int frameCount = this.animations[ this.actionRow ].getFrameCount();
		// fire once, when the animation reaches its last frame
		if ( this.prevFrame == frameCount - 2 && YuGame.s_data[ 498 ] == frameCount - 1 )
		{
			if ( this.attackKind == 1 )
			{
				--YuGame.s_heroBombs;
				YuGame.s_hudDirty = true;
			}
			int speedX;
			int speedY;
			int lowOffset;
			int highOffset;
			// Kind 2 flies flat at speed 10; other kinds arc with 7 sideways and -13 up. Facing 96
			// keeps the x speed positive, and facing 64 negates it.
			if ( this.attackKind == 2 )
			{
				speedX = 10;
				speedY = 0;
				if ( this.facing == 64 )
				{
					lowOffset = -29;
					highOffset = -30;
				}
				else
				{
					lowOffset = 14;
					highOffset = 15;
				}
			}
			else
			{
				speedX = 7;
				speedY = -13;
				if ( this.facing == 64 )
				{
					lowOffset = -14;
					highOffset = -15;
				}
				else
				{
					lowOffset = 14;
					highOffset = 15;
				}
			}
			// The low rows 4, 5 and 8 spawn 13 above posY and the others 25 above, with the x
			// offset picked by facing.
			switch ( this.actionRow )
			{
			case 4:
			case 5:
			case 8:
				YuGame.spawnProjectile( this.attackKind, 0, this.posX + lowOffset, this.posY - 13, ( this.facing == 96 ) ? speedX : ( -speedX ), speedY, -1 );
				break;

			default:
				YuGame.spawnProjectile( this.attackKind, 0, this.posX + highOffset, this.posY - 25, ( this.facing == 96 ) ? speedX : ( -speedX ), speedY, -1 );
				break;
			}
		}
	}

	/**
	 * Reads the key mask, picks requestedAction from the current row and sends it through the
	 * table. It then sets velocity from the resulting row, so a new action's impulse applies in
	 * the same update.
	 */
	private void updateAction()
	{
		int key = getKeyMask();
		// A hold time of 0 marks a fresh press and shifts the press history. While a key is held,
		// only left and right count, and only when AALMidlet.s_painted is set, so other keys act
		// once per press.
		if ( AALMidlet.s_keyHoldTime == 0 )
		{
			this.keyLast = Hero.s_heroLastKey;
			Hero.s_heroLastKey = key;
		}
		else
		{
			if ( !AALMidlet.s_painted || ( key != 0x1 && key != 0x2 ) )
			{
				key = 0;
			}
		}

		switch ( this.actionRow )
		{
		case 0:
		{
			// Leaving the ground without a jump requests 13, which the table maps to row 7.
			if ( !this.onGround )
			{
				Hero.requestedAction = 13;
				break;
			}
			this.startAction( key, true );
			break;
		}

		case 1:
		{
			if ( !this.onGround )
			{
				Hero.requestedAction = 13;
				break;
			}

			final boolean sameKey = Hero.s_heroLastKey == this.keyLast;
			// Only the key of the walking direction counts, and input 14 takes row 1 to row 9 at
			// once.
			final int directionKey = ( this.facing == 64 ) ? 1 : 2;
			final boolean pressedDirection = Hero.s_heroLastKey == directionKey;
			final boolean quickTap = AALMidlet.s_keyRepeatTime <= 400 && AALMidlet.s_keyHoldTime <= 200;
			// double tap of the same direction key
			if ( AALMidlet.s_keyHoldTime <= 200 && quickTap && sameKey && pressedDirection )
			{
				Hero.requestedAction = 14;
				break;
			}
			this.startAction( key, true );
			break;
		}

		case 2:
		{
			// Once falling, row 2 requests 13, which leads to row 7. A diagonal or up press more
			// than 100 ms into the jump, held for 100 ms or less, requests 16 and moves to row 11.
			if ( this.velocityY > 0 )
			{
				Hero.requestedAction = 13;
				break;
			}
			final boolean upKey = Hero.s_heroLastKey == 4 || Hero.s_heroLastKey == 8 || Hero.s_heroLastKey == 16;
			if ( this.actionTime > 100 && AALMidlet.s_keyHoldTime <= 100 && upKey )
			{
				Hero.requestedAction = 16;
				break;
			}
			this.startAction( key, true );
			break;
		}

		case 3:
		{
			// Rows 3, 6, 8, 9 and 10 request 0; their table targets, all lacking bit 0x80, wait
			// for the animation.
			Hero.requestedAction = 0;
			break;
		}
		case 4:
		{
			if ( !this.onGround )
			{
				Hero.requestedAction = 13;
				break;
			}
			Hero.requestedAction = 0;
			break;
		}
		case 5:
		{
			final boolean sameKey = this.keyLast == Hero.s_heroLastKey;
			final boolean downKey = Hero.s_heroLastKey == 32;
			// double tap down on a thin platform drops through it
			if ( AALMidlet.s_keyRepeatTime <= 400 && AALMidlet.s_keyHoldTime <= 200 && sameKey && downKey
					&& GameUtil.collidesHorizontal( GameUtil.rect1Left, GameUtil.rect1Bottom + 1, GameUtil.rect1Right, 7 ) == 2 )
			{
				Hero.requestedAction = 13;
				this.dropThrough = true;
				break;
			}
			// Otherwise the crouch handles the key, with headRoom true only if a probe at standing
			// height finds nothing.
			this.startAction( key, GameUtil.collidesHorizontal( GameUtil.rect1Left, GameUtil.rect1Bottom - 39 + 1, GameUtil.rect1Right, 1 ) == 0 );
			break;
		}
		case 6:
		{
			Hero.requestedAction = 0;
			break;
		}

		case 7:
		{
			// On landing, row 7 is put straight back to row 0, skipping the table.
			if ( this.onGround )
			{
				this.setAction( this.facing );
				Hero.requestedAction = 0;
				break;
			}
			this.startAction( key, true );
			break;
		}
		case 8:
		{
			Hero.requestedAction = 0;
			break;
		}

		case 9:
		{
			Hero.requestedAction = 0;
			break;
		}
		case 10:
		{
			Hero.requestedAction = 0;
			break;
		}

		case 0xB:
		{
			Hero.requestedAction = 0;
			if ( !this.onGround )
			{
				Hero.requestedAction = 13;
				break;
			}
			break;
		}

		case 0xD:
		{
			// On the ground row 13 requests 0. In the air it requests 13, or 3 while still rising,
			// which re-enters row 2 with jumpKind 3 so no new impulse is applied.
			if ( this.onGround )
			{
				Hero.requestedAction = 0;
				break;
			}
			Hero.requestedAction = 13;
			if ( this.velocityY < 0 )
			{
				Hero.requestedAction = 3;
				this.jumpKind = 3;
			}
			break;
		}

		default:
			break;
		}
		this.requestAction( Hero.requestedAction );

		// Velocity now follows the row chosen by requestAction.
		switch ( this.actionRow )
		{

		case 0:
		{
			this.velocityX = 0;
			break;
		}
		case 1:
		{
			// Walking moves 4 per update, and the speed is positive only for actionId 97.
			this.velocityX = -4;
			if ( this.actionId == 97 )
			{
				this.velocityX = 4;
			}
			break;
		}
		case 2:
		{
			if ( this.jumpKind == 0 )
			{
				// actionTime is 0 only on the update the action was entered. requestAction resets it
				// after animate() has already added dt, so the jump impulse is applied once. This
				// relies on animate running before updateAction in update().
				if ( this.actionTime == 0 )
				{
					this.velocityY = -17;
					this.velocityX = 0;
				}
			}
			else if ( this.jumpKind == 1 )
			{
				if ( this.actionTime == 0 )
				{
					this.steered = false;
					this.velocityY = -17;
				}
				if ( !this.steered )
				{
					if ( this.facing == 96 )
					{
						this.velocityX = 4;
					}
					else
					{
						this.velocityX = -4;
					}
				}
			}
			else if ( this.jumpKind == 2 )
			{
				if ( this.actionTime == 0 )
				{
					this.velocityY = -22;
					this.velocityX = 0;
				}
			}
			// jumpKind 2 jumps cannot be steered.
			if ( this.jumpKind != 2 )
			{
				this.applyTurn( key );
			}
			break;
		}
		case 7:
		{
			this.applyTurn( key );
			break;
		}

		case 3:
		{
			this.velocityX = 0;
			break;
		}

		case 4:
		{
			// A roll moves 6 per update until its last frame, negative for actionId 68.
			if ( YuGame.s_data[ 498 ] == this.animations[ this.actionRow ].getFrameCount() - 1 )
			{
				this.velocityX = 0;
			}
			else
			{
				this.velocityX = 6;
				if ( this.actionId == 68 )
				{
					this.velocityX = -6;
				}
			}
			break;
		}

		case 6:
		{
			// Row 6 sets jumpKind 2, so the jump its table queues on input 0 uses the -22 impulse.
			this.jumpKind = 2;
			break;
		}

		case 5:
		{
			this.velocityX = 0;
			break;
		}

		case 9:
		{
			// Row 9 lunges 14 toward the facing only on frame 0, and stands still otherwise.
			this.velocityX = 0;
			if ( YuGame.s_data[ 498 ] == 0 )
			{
				this.velocityX = 14;
				this.velocityX = ( this.facing == 0x40 ) ? ( -this.velocityX ) : this.velocityX;
			}
			break;
		}

		case 0xB:
		{
			// Row 11 kicks up at -12 on entry and drifts 4 toward the facing.
			if ( this.actionTime == 0 )
			{
				this.velocityY = -12;
			}
			this.velocityX = 4;
			this.velocityX = ( ( this.facing == 0x40 ) ? ( -this.velocityX ) : this.velocityX );
			break;
		}

		case 8:
		{
			this.velocityX = 0;
			break;
		}
		case 10:
		{
			this.velocityX = 0;
			break;
		}

		default:
			break;
		}

	}

	/**
	 * Turns a key mask into requestedAction, defaulting to 0, and sets the jumpKind or attackKind
	 * that later code reads. With headRoom false, the up and sideways keys only turn in place.
	 */
	private void startAction( final int key, final boolean headRoom )
	{
		Hero.requestedAction = 0;
		switch ( key )
		{
			// Left
		case 1:
			if ( headRoom )
			{
				Hero.requestedAction = 65;
			}
			else
			{
				// With headRoom false there is no head room, so left and right only turn while staying
				// crouched (69 left, 101 right).
				this.requestAction( 6 );
				if ( this.actionRow == 5 )
				{
					this.setAction( 69 );
				}
			}
			break;

		case 2:
			// Right
			if ( headRoom )
			{
				Hero.requestedAction = 98;
			}
			else
			{
				this.requestAction( 6 );
				if ( this.actionRow == 5 )
				{
					this.setAction( 101 );
				}
			}

			break;

		case 0x4:
			// Up
			if ( headRoom )
			{
				Hero.requestedAction = 0x3;
				this.jumpKind = 0;
				// Pressing up within 500 ms of entering the crouch requests 0xC with jumpKind 2,
				// which gives the -22 jump instead of -17.
				if ( this.actionRow == 5 && this.actionTime <= 500 )
				{
					Hero.requestedAction = 0xC;
					this.jumpKind = 0x2;
				}
			}
			break;
		case 8:
			// Up-left
			if ( this.onGround )
			{
				// Diagonal up keys act only on the ground; from a crouch they just stand up,
				// facing that way.
				if ( headRoom )
				{
					Hero.requestedAction = 0x44;
					this.jumpKind = 1;
					if ( this.actionRow == 5 )
					{
						this.setAction( 64 );
						Hero.requestedAction = 0;
					}
				}
				else
				{
					this.setAction( 69 );
					Hero.requestedAction = 0;
				}
			}
			break;

		case 0x10:
			// Up-right
			if ( this.onGround )
			{
				if ( headRoom )
				{
					Hero.requestedAction = 0x65;
					System.out.println( Hero.requestedAction );
					this.jumpKind = 1;
					if ( this.actionRow == 5 )
					{
						this.setAction( 96 );
						Hero.requestedAction = 0;
					}
				}
				else
				{
					this.setAction( 101 );
					Hero.requestedAction = 0;
				}
			}
			break;

		case 0x20:
			// Down
			Hero.requestedAction = 0x6;
			break;

		// Keys 0x40 and 0x80 request 71 and 104, which the table maps to row 4 facing 64 and
		// facing 96.
		case 0x40:
			Hero.requestedAction = 0x47;
			break;

		case 0x80:
			Hero.requestedAction = 0x68;
			break;

		// Input 9 becomes row 3 when standing, row 8 from a crouch or row 13 in the air, and each
		// of these throws through spawnAttack.
		case 0x100:
			this.attackKind = 2;
			Hero.requestedAction = 0x9;
			break;

		case 0x200:
			// Super power
			if ( YuGame.s_heroSuperPowers > 0 )
			{
				// Input 10 leads to row 12, which update turns into state 4.
				Hero.requestedAction = 0xA;
			}
			break;
		case 0x400:
			// Bomb
			if ( YuGame.s_heroBombs > 0 )
			{
				this.attackKind = 1;
				Hero.requestedAction = 0x9;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Only left and right steer. Steering sets steered, which stops the automatic sideways push of
	 * a jumpKind 1 jump.
	 */
	private void applyTurn( final int key )
	{
		// Steering toward the facing gives speed 4 and against it 2, signed by the key. Example:
		// facing 64 with key 1 gives -4, and with key 2 gives 2.
		int direction = 0;
		if ( key == 0x1 )
		{
			direction = -1;
		}
		else if ( key == 0x2 )
		{
			direction = 1;
		}
		else
		{
			return;
		}
		this.steered = true;
		int sign = 1;
		if ( this.facing == 64 )
		{
			sign = -1;
		}
		if ( sign * direction == 1 )
		{
			this.velocityX = 4;
		}
		else
		{
			this.velocityX = 2;
		}
		this.velocityX *= direction;
	}

	/**
	 * Maps keypad keys to one-bit masks. Keys 4 and 6 give 1 and 2, 2 and 8 give 4 and 32, 1 and 3
	 * give 8 and 16, 7 and 9 give 64 and 128, 5 gives 256, # gives 512 and 0 gives 1024; * gives
	 * 0. Other codes use the canvas game action for up, left, right, down and fire.
	 */
	private static int getKeyMask()
	{
		final int keyCode = AALMidlet.s_key;
		int key = 0;
		switch ( keyCode )
		{
		case Canvas.KEY_NUM3: {
			key = 16;
			break;
		}
		case Canvas.KEY_NUM4: {
			key = 1;
			break;
		}
		case Canvas.KEY_NUM6: {
			key = 2;
			break;
		}
		case Canvas.KEY_NUM2: {
			key = 4;
			break;
		}
		case Canvas.KEY_NUM8: {
			key = 32;
			break;
		}
		case Canvas.KEY_NUM0: {
			key = 1024;
			break;
		}
		case Canvas.KEY_NUM5: {
			key = 256;
			break;
		}
		case Canvas.KEY_NUM9: {
			key = 128;
			break;
		}
		case Canvas.KEY_POUND: {
			key = 512;
			break;
		}

		case Canvas.KEY_NUM7: {
			key = 64;
			break;
		}

		case Canvas.KEY_NUM1: {
			key = 8;
			break;
		}
		case Canvas.KEY_STAR: {
			break;
		}
		default: {
			int action = 0;
			// getGameAction throws IllegalArgumentException for a code that is not a key, and that
			// case leaves the mask at 0.
			try {
				action = Device.canvas.getGameAction( keyCode );
			}
			catch ( Exception ex ) {
			}
			switch ( action ) {
			case Canvas.UP: {
				key = 4;
				break;
			}
			case Canvas.LEFT: {
				key = 1;
				break;
			}
			case Canvas.RIGHT: {
				key = 2;
				break;
			}
			case Canvas.DOWN: {
				key = 32;
				break;
			}
			case Canvas.FIRE: {
				key = 256;
				break;
			}
			default:
				break;
			}
			break;
		}
		}
		return key;
	}
}
