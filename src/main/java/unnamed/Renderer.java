/*
 * The constructor seeds the state for its mode and sets the global weather flag, and render is
 * then called each frame with the graphics, an optional overlay image and the battle scene. Each
 * mode advances its state only while GameState.paused is clear but draws on every call, so a
 * paused scene shows a frozen overlay. Mode 1 works in screen coordinates, while mode 2 and 3
 * positions are map coordinates shifted by the scene camera at draw time. Random values come from
 * randomInRange here and from GameUtil.randomInt.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws one weather overlay chosen by mode: 1 streaks, dots, tiled image and flashes; 2 drifting
 * ellipses; 3 scrolling cloud sprites. Nothing draws unless GameState.weatherOn is set.
 */
public final class Renderer {
	private int mode;
	private int height;
	/**
	 * One row per cloud: x, y, sprite frame and signed horizontal speed, where a positive value
	 * moves right.
	 */
	private int[][] cloudData;
	/**
	 * One row per ellipse: x, y, width, height, upward step per frame and sideways drift. Width
	 * and height are always seeded equal, so each ellipse is drawn as a circle.
	 */
	private int[][] snowData = new int[15][6];
	/**
	 * Rows of x, y and r, where each dot is drawn as an ellipse 2r wide and r high.
	 */
	private int[][] dotData;
	/**
	 * Rows of x, y and length, regenerated on every unpaused frame.
	 */
	private int[][] streakData;

	/**
	 * Shared by every Renderer and seeded from the clock, so each run differs.
	 */
	private static Random random = new Random(System.currentTimeMillis());
	private int frameCounter = 0;
	private AnimPlayer cloudSprite;
	private boolean flashEffect;
	/**
	 * Counts the frames of a flash: 0 draws white, 1 black, 2 white, and then the flash ends.
	 */
	private int flashPhase;

	/**
	 * Sets GameState.weatherOn as a side effect, so the last Renderer built decides whether any
	 * renderer draws. Mode 1 turns on only when a 0..100 roll has last digit 8 or 9.
	 */
	public Renderer(int mode, int width, int height, BattleScene scene) {
		this.dotData = new int[5][3];
		this.streakData = new int[15][3];
		this.mode = mode;
		this.height = height;
		switch(this.mode) {
		case 1:
			GameState.weatherOn = randomInRange(0, 100) % 10 > 7;
			if (!GameState.weatherOn) {
				return;
			}

			this.flashPhase = 0;
			this.flashEffect = false;
			break;
		case 2:
			this.snowData = null;
			this.snowData = new int[15][6];

			for(int index = 0; index < this.snowData.length; ++index) {
				// Each ellipse starts below the camera's bottom edge, 0 to 100 pixels down, and
				// moves up from there. Sizes run 10 to 40, steps 3 to 5 and drift -3 to 3, all
				// inclusive.
				this.snowData[index][0] = randomInRange(0, scene.getCamera().width);
				this.snowData[index][1] = scene.getCamera().height + randomInRange(0, 100);
				this.snowData[index][2] = this.snowData[index][3] = randomInRange(10, 40);
				this.snowData[index][4] = randomInRange(3, 5);
				this.snowData[index][5] = randomInRange(-3, 3);
			}

			GameState.weatherOn = true;
			return;
		case 3:
			this.cloudSprite = new AnimPlayer("/roleAndMap/cloud.ani", "/roleAndMap/");
			int cloudCount = GameUtil.randomInt(3, 10);
			this.cloudData = new int[cloudCount][4];

			for(int index = 0; index < this.cloudData.length; ++index) {
				// Puts the cloud either right of the camera width or left of 0, 20 pixels past the
				// edge plus a random margin.
				if (GameUtil.randomInt(0, 100) % 10 >= 5) {
					this.cloudData[index][0] = scene.getCamera().width + 20 + GameUtil.randomInt(0, 50);
				} else {
					this.cloudData[index][0] = -20 - GameUtil.randomInt(0, 50);
				}

				this.cloudData[index][1] = GameUtil.randomInt(100, height + 100);
				this.cloudData[index][2] = GameUtil.randomInt(0, 100) % 2;
				// Clouds that start on the left travel right and the others travel left, so each
				// one crosses the view.
				int direction = this.cloudData[index][0] < 0 ? 1 : -1;
				int speed = GameUtil.randomInt(1, 2);
				this.cloudData[index][3] = direction * speed;
			}

			GameState.weatherOn = true;
			return;
		default:
			// Any other mode clears weatherOn, so render draws nothing for this renderer or for
			// any other.
			GameState.weatherOn = false;
		}

	}

	public final void render(Graphics graphics, Image image, BattleScene scene) {
		if (!GameState.weatherOn) {
			return;
		}

		switch(this.mode) {
		case 1:
			if (!GameState.paused) {
				// Streaks and dots are rerolled at random screen positions each frame rather than
				// moved, so the effect flickers in place. While paused, the last positions are
				// redrawn.
				for(int index = 0; index < this.streakData.length; ++index) {
					this.streakData[index][0] = GameUtil.randomInt(0, Engine.getWidth());
					this.streakData[index][1] = GameUtil.randomInt(0, Engine.getHeight2());
					this.streakData[index][2] = GameUtil.randomInt(5, 10);
				}

				for(int index = 0; index < this.dotData.length; ++index) {
					this.dotData[index][0] = GameUtil.randomInt(0, Engine.getWidth());
					this.dotData[index][1] = GameUtil.randomInt(0, Engine.getHeight2());
					this.dotData[index][2] = GameUtil.randomInt(1, 3);
				}
			}

			graphics.setColor(225, 230, 230);

			for(int index = 0; index < this.streakData.length; ++index) {
				// Each streak runs from (x, y) down and to the left by its length on both axes, a
				// 45-degree slant.
				graphics.drawLine(this.streakData[index][0], this.streakData[index][1], this.streakData[index][0] - this.streakData[index][2], this.streakData[index][1] + this.streakData[index][2]);
			}

			for(int index = 0; index < this.dotData.length; ++index) {
				graphics.drawArc(this.dotData[index][0], this.dotData[index][1], this.dotData[index][2] << 1, this.dotData[index][2], 0, 360);
			}

			// tile the overlay image across the whole screen
			if (image != null) {
				// The loops run up to the quotient inclusive so that a partial last row and column
				// are covered: a 320-high screen with 64-high tiles draws rows 0 to 5. Anchor 20
				// is TOP | LEFT, so the -3 shift moves each tile's top-left corner.
				for(int row = 0; row <= Engine.getHeight2() / image.getHeight(); ++row) {
					for(int column = 0; column <= Engine.getWidth() / image.getWidth(); ++column) {
						graphics.drawImage(image, image.getWidth() * column - 3, image.getHeight() * row - 3, 20);
					}
				}
			}

			if (!GameState.paused) {
				// A flash can start only on frames whose count is a multiple of 100, with roughly
				// a 30 in 100 chance from the remainder test, and starting one resets the phase.
				if (Engine.getInstance().getFrameCount() % 100 == 0 && GameUtil.randomInt(0, 1000) % 100 >= 70) {
					this.flashEffect = true;
					this.flashPhase = 0;
				}

				// Phases advance one per unpaused frame: full-screen white, then black, then
				// white. After the third, the flag clears and the phase stops counting until the
				// next trigger.
				if (this.flashEffect) {
					if (this.flashPhase == 0) {
						graphics.setColor(16777215);
						graphics.fillRect(0, 0, Engine.getWidth(), Engine.getHeight2());
					} else if (this.flashPhase == 1) {
						graphics.setColor(0);
						graphics.fillRect(0, 0, Engine.getWidth(), Engine.getHeight2());
					} else if (this.flashPhase == 2) {
						graphics.setColor(16777215);
						graphics.fillRect(0, 0, Engine.getWidth(), Engine.getHeight2());
						this.flashEffect = false;
					}

					++this.flashPhase;
				}
			}
			break;
		case 2:
			if (!GameState.paused) {
				++this.frameCounter;

				for(int index = 0; index < this.snowData.length; ++index) {
					// An ellipse is recycled only once it is fully above the map's top edge, so
					// one 20 high respawns when y drops below -20.
					if (this.snowData[index][1] < -this.snowData[index][3]) {
						this.snowData[index][0] = randomInRange(0, scene.getCamera().width);
						this.snowData[index][1] = scene.getCamera().height + randomInRange(0, 100);
						this.snowData[index][2] = this.snowData[index][3] = randomInRange(10, 40);
					} else {
						this.snowData[index][0] += this.snowData[index][5];
						this.snowData[index][1] -= this.snowData[index][4];
					}
				}
			}

			graphics.setColor(15335423);

			for(int index = 0; index < this.snowData.length; ++index) {
				// Subtracting the camera origin turns map coordinates into screen coordinates.
				graphics.drawArc(this.snowData[index][0] - scene.getCamera().x, this.snowData[index][1] - scene.getCamera().y, this.snowData[index][2], this.snowData[index][3], 0, 360);
			}

			return;
		case 3:
			if (!GameState.paused) {
				for(int index = 0; index < this.cloudData.length; ++index) {
					// Clouds moving right wrap past map width + 30, and clouds moving left wrap
					// below -30; both respawn with a fresh side, row, frame and speed.
					if (this.cloudData[index][3] > 0) {
						if (this.cloudData[index][0] < scene.camera.width + 30) {
							this.cloudData[index][0] += this.cloudData[index][3];
						} else {
							if (GameUtil.randomInt(0, 100) % 10 >= 5) {
								this.cloudData[index][0] = scene.getCamera().width + 20 + GameUtil.randomInt(0, 50);
							} else {
								this.cloudData[index][0] = -20 - GameUtil.randomInt(0, 50);
							}

							this.cloudData[index][1] = GameUtil.randomInt(100, this.height + 100);
							this.cloudData[index][2] = GameUtil.randomInt(0, 100) % 2;
							int direction = this.cloudData[index][0] < 0 ? 1 : -1;
							int speed = GameUtil.randomInt(1, 2);
							this.cloudData[index][3] = direction * speed;
						}
					} else if (this.cloudData[index][0] > -30) {
						this.cloudData[index][0] += this.cloudData[index][3];
					} else {
						if (GameUtil.randomInt(0, 100) % 10 >= 5) {
							this.cloudData[index][0] = scene.getCamera().width + 20 + GameUtil.randomInt(0, 50);
						} else {
							this.cloudData[index][0] = -20 - GameUtil.randomInt(0, 50);
						}

						this.cloudData[index][1] = GameUtil.randomInt(100, this.height + 100);
						this.cloudData[index][2] = GameUtil.randomInt(0, 100) % 2;
						int direction = this.cloudData[index][0] < 0 ? 1 : -1;
						int speed = GameUtil.randomInt(1, 2);
						this.cloudData[index][3] = direction * speed;
					}
				}

				// bubble sort by descending y; drawn back to front below
				int[][] clouds = this.cloudData;

				// The sort runs only when positions have changed, which happens only while
				// unpaused, so the order stays valid while paused. The <= test also swaps equal
				// rows, which only reorders ties. Afterwards, index 0 holds the largest y.
				for(int pass = 0; pass < clouds.length; ++pass) {
					for(int row = 0; row < clouds.length - pass - 1; ++row) {
						if (clouds[row][1] <= clouds[row + 1][1]) {
							int swapX = clouds[row + 1][0];
							int swapY = clouds[row + 1][1];
							int swapFrame = clouds[row + 1][2];
							int swapSpeed = clouds[row + 1][3];
							clouds[row + 1][0] = clouds[row][0];
							clouds[row + 1][1] = clouds[row][1];
							clouds[row + 1][2] = clouds[row][2];
							clouds[row + 1][3] = clouds[row][3];
							clouds[row][0] = swapX;
							clouds[row][1] = swapY;
							clouds[row][2] = swapFrame;
							clouds[row][3] = swapSpeed;
						}
					}
				}
			}

			if (this.cloudSprite != null) {
				// Walks from the last row, which has the smallest y, to index 0, which has the
				// largest, so lower clouds are drawn last and overlap higher ones.
				for(int index = this.cloudData.length - 1; index >= 0; --index) {
					this.cloudSprite.draw(graphics, this.cloudData[index][2], this.cloudData[index][0] - scene.getCamera().x, this.cloudData[index][1] - scene.getCamera().y, false);
					if (!GameState.paused) {
						// The cloud's frame index goes to advanceFrame on each draw, but only
						// while unpaused.
						this.cloudSprite.advanceFrame(this.cloudData[index][2]);
					}
				}
			}
			return;
		default:
			break;
		}

	}

	/**
	 * Inclusive at both ends. The remainder of nextInt by the span lies in -(span-1)..span-1, and
	 * its absolute value lies in 0..span-1. For (-3, 3) the span of 7 gives 0..6, so the result is
	 * -3..3. An offset of zero comes only from a zero remainder, while every other offset comes
	 * from either sign, so min turns up about half as often as each other value.
	 */
	private static int randomInRange(int min, int max) {
		return min + Math.abs(random.nextInt() % (max - min + 1));
	}
}
