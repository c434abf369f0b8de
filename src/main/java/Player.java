/*
 * Moves the player sprite over a tile level through a byte state: 0 stand, 1 walk, 2 and 6 climb,
 * 3 jump, 4 fall, 7 stunned, 8 dying. phase is the facing, with 0 moving right and 1 moving left.
 * update performs walking, climbing, falling and dying, while updateAnimation counts down the
 * effect timers, runs the jump arc and applies its own fall step. The start methods arm those
 * timers. Moves are checked against the level through collisionAt, canMove and specialTileAt, and
 * each move asks the level to scroll to the player.
 */
import javax.microedition.lcdui.Image;

public class Player extends Actor
{

	GameScreen level;

	Image[] frames;

        public byte[][] frameData;

        byte state;
	byte phase = 0;
	int speed;
	int bound;
	boolean climbingUp;
	boolean movesCamera;
	boolean invulnerable = false;
	byte invulnerableTimer;
	byte jumpTimer = 0;
	int disguiseTimer = 0;
	byte stunTimer = 0;
	int hitTimer = 0;
	byte previousState;
	byte shakeTimer = 0;
	boolean shaking = false;
	int boostTimer = 0;

	public Player(GameScreen level, Image[] frames, byte[][] frameData, byte phase, int speed, int bound, boolean movesCamera, int x, int y)
	{
		this.x = x;
		this.y = y;

		disguiseTimer = 0;
		jumpTimer = 0;
		boostTimer = 0;
		hitTimer = 0;
		shakeTimer = 0;
		shaking = false;

		// Row 0 of frameData supplies the collision width and height.
		width = frameData[0][0];
		height = frameData[0][1];

		this.movesCamera = movesCamera;
		this.frames = frames;
		this.level = level;
		this.frameData = frameData;
		this.phase = phase;
		// Every player starts in the fall state so it settles onto the floor below.
		state = 4; // fall
		this.speed = speed;
		this.bound = bound;
	}

	public void moveUp()
	{
		y -= speed;

		// Special tile 1 ends the climb by switching to falling.
		switch(level.specialTileAt(x,y, (byte)10, phase))
		{
			case 1:
				state = 4;
				break;
		}

		level.scrollTo(x, y, movesCamera);
	}

	public void moveDown()
	{
		y += speed;

		switch(level.specialTileAt(x,y, (byte)10, phase))
		{
			case 1:
				state = 4;
				break;
		}
		level.scrollTo(x, y, movesCamera);
	}

	public boolean canStep(boolean right)
	{
		// Looks 3 pixels below (right true) or above (right false) for special tile 3. Finding it
		// switches to state 2 and returns true.
		if(level.specialTileAt(x, y + (right? 3:-3),(byte)10, phase) == 3)
		{
			state = 2; // climb
			return true;
		}

		return false;
	}

	// returns false when the move is blocked
	public boolean walk()
	{
		switch(phase)
		{
			case 0:

				x += speed;

				// Result 1 means blocked: the step is undone and false is returned, which makes
				// update turn the player round.
				switch(level.canMove(x,y, true, state, (byte)(frameData[0][0] - 5),phase))
				{
					case 1:
						x -= speed;
						level.scrollTo(x, y, movesCamera);
						return false;
				}

				if(level.collisionAt(x + 4,y,state,phase) == 2)
				{
					state = 4; // fall
				}


				// At the right edge x is clamped to mapWidth - 33, and the method returns true
				// without scrolling.
				if(x > level.mapWidth - 33)
				{
					x = level.mapWidth - 33;
				}
				else
				{
					level.scrollTo(x, y, movesCamera);
					return true;
				}
				break;

			case 1:

				x -= speed;

				switch(level.canMove(x, y, true, state, (byte)(33), phase))
				{
					case 1:
						x += speed;
						level.scrollTo(x,y, movesCamera);
						return false;
				}

				if(level.collisionAt(x,y,state, phase)==2)
				{
					state = 4; // fall
				}

				// Past the left edge the step is undone and true is returned, so the player does
				// not turn.
				if(x < 0)
				{
					x += speed;
				}
				else {
					level.scrollTo(x,y, movesCamera);
					return true;
				}
				break;
		}

		return true;
	}

	public void update()
	{

		if(invulnerable)
		{
			invulnerableTimer--;
			if(invulnerableTimer <= 0)
			{
				invulnerable = false;
			}
		}
		switch(state)
		{
			case 0: // stand
			case 1:	// walk

				// Standing becomes walking on the next update. When none of the keys in mask 15
				// are held, a ladder tile below starts a downward climb and one above starts an
				// upward climb; otherwise the player walks.
				state = 1; // walk

				// In climb, climbingUp picks the direction: true moves up, false moves down.
				if(GameMidlet.maskKeys(GameCanvas.keys, 15)==0 && canStep(true))
				{
					climbingUp = false;
				}
				else if(GameMidlet.maskKeys(GameCanvas.keys, 15)==0 && canStep(false))
				{
					climbingUp = true;
				}
				else if(!walk())
				{
					if(phase==0) phase = 1;
					else phase = 0;
				}

				break;

			case 2: // climb
			case 6:

			state = 6; // climb

			// Climbing stays in state 6 until moveUp or moveDown meets special tile 1.
			if(climbingUp) moveUp();
			else moveDown();

			break;

			case 4:	// fall

					y += 4;

					switch(level.collisionAt(x,y,state,phase))
					{
						case 1:
							// Snaps y to one pixel above a 25-pixel row boundary, so y 103 becomes
							// 99; the facing is then chosen from key mask 2.
							y = (y / 25) * 25 - 1;
							if(GameMidlet.maskKeys(GameCanvas.keys, 2)==0) phase = 0;
							else phase = 1;
							state = 0; // stand
							break;
					}

				level.scrollTo(x,y, movesCamera);
				break;

			case 7:

				stunTimer--;
				if(stunTimer < 0) state = 4;

				break;

				case 8:
					
					hitTimer--;
					if(hitTimer < 0)
					{
						 // Dying lasts hitTimer + 1 updates, then restores the state saved by
						 // freeze.
						 state = previousState;
						 return;
					}

					// While dying, the player keeps dropping 4 pixels per update and stops on
					// solid ground.
					y += 4;

					switch(level.collisionAt(x,y,state,phase))
					{
						case 1:
							y = (y / 25) * 25 - 1;
							return;
					}
					
					break;

		}
	}

	public void updateAnimation()
	{
		// When a boost expires, speed drops by 2, bringing the 6 set by startBoost down to 4.
		if(boostTimer > 0)
		{
			boostTimer--;
			if(boostTimer <= 0)
			{
				speed -= 2;
				boostTimer = 0;
			}
		}

		if(shaking)
		{
			shakeTimer--;
			if(shakeTimer < 0)
			{
				shaking = false;
			}
		}

		if(disguiseTimer > 0)
		{
			disguiseTimer--;
			if(disguiseTimer <= 0)
			{
				disguiseTimer = 0;
				// When a disguise runs out, the level's normal frames are restored and a stun
				// starts, which saves the current state for when the stun ends.
				frames = level.playerFrames;
				frameData = level.playerFrameData;
				startStun();
			}
		}

		switch(state)
		{
			
			case 3: // jump up

				System.out.println("jump");

				// Here jumpTimer counts from 19 down to 0, so 20 - jumpTimer runs from 1 to 20.
				// The player rises 1+2+...+10 = 55 pixels, then sinks by 1 to 10 for the same 55,
				// and falls once the timer goes negative.
				jumpTimer--;
				if(jumpTimer < 0)
					state = 4;		// fall
				else
				{
					// rise during the first half of the jump, then sink
					y += (20 - jumpTimer) <= 10 ? (-1)*(20 - jumpTimer) : (1)*(20 - jumpTimer -10);

					// Keeps the sprite top on screen: y cannot go below the height of frame 2 when
					// there are more than two frames, or of frame 0 otherwise.
					if(frames.length > 2)
					{
						if(y - frameData[2][1] < 0)
							y = frameData[2][1];
					}
					else
					{
						if(y - frameData[0][1] < 0)
							y = frameData[0][1];
					}

					// Collision is tested as state 0; result 1 cuts the jump short into a fall.
					switch(level.collisionAt(x, y, (byte)0, phase))
					{
						case 1:
							state = 4;
							break;
					}

					level.scrollTo(x, y, true);
				}

				break;

			case 4: // fall

				y += 4;

				// Facing right probes 4 pixels ahead, as walk does when testing for a drop.
				switch(level.collisionAt(x + (phase == 0 ? 4 : 0), y, state, phase))
				{
					case 1:
						y = (y / 25) * 25 - 1;
						state = 0; // stand
						break;
					case 2:
						state = 4;	// fall
						break;
				}

				level.scrollTo(x, y, movesCamera);
				break;

			case 7:

				stunTimer--;
				// update() also decrements stunTimer in state 7, so the stun can end early;
				// whichever method sees it go negative decides the next state.
				if(stunTimer < 0)
					state = previousState;

				break;

		}
	}

	public void startJump()
	{
		state = 3;	// jump up
		jumpTimer = 20;
	}

	public void startStun()
	{
		previousState = state;
		stunTimer = 32;
		state = 7;	// stunned
	}

	public void freeze()
	{
		// Repeated freezes keep the state saved by the first freeze, while hitTimer restarts at
		// 150 each time.
		if(state!=8) previousState = state;
		state = 8;	// dying

		hitTimer = 150;
	}

	public void hurt()
	{
		shaking = true;
		// shaking ends on the 31st updateAnimation call, when shakeTimer goes below 0.
		shakeTimer = 30;
	}

	public void startBoost()
	{
		speed = 6;
		boostTimer = 250;
	}

	public void startInvulnerable()
	{
		invulnerable = true;
		// Invulnerability ends after 10 update calls.
		invulnerableTimer = 10;
	}
}
