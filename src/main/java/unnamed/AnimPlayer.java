/*
 * Plays an animation whose AnimData is shared through AnimationCache under its name, keeping a
 * current frame index and a drawn flag for each sequence. draw resolves the sequence and frame
 * through frameGroups to a group and draws its parts; advanceFrame moves on only after the current
 * frame has been drawn, and getCollisionBox reads the boxes of that same frame. release hands the
 * name back to the cache and nulls the references, so the player cannot be used afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runtime animation player driven by AnimData.
 */
public final class AnimPlayer {
	private AnimData data;
	private String name;
	private int[] frameIndex;
	public boolean[] drawn;
	private boolean debugDraw;
	/**
	 * Reused by every getCollisionBox call, so a returned box is overwritten by the next call.
	 */
	private short[] boxBuffer = new short[5];
	public AnimPlayer(String name, String basePath) {
		this.name = name;
		this.data = AnimationCache.acquire(name, basePath);
		this.frameIndex = new int[this.data.frameStart.length];
		this.drawn = new boolean[this.frameIndex.length];
	}

	public final void release() {
		AnimationCache.release(this.name);
		this.data = null;
		this.name = null;
		this.boxBuffer = null;
	}

	public final void enableDebug(boolean enabled) {
		this.debugDraw = enabled;
	}

	// 获取一个矩形数组
	public final short[] getCollisionBox(int animGroup, int boxType, int offsetX, int offsetY) {
		// Returns null and logs when the sequence index is out of range, the frame lies past
		// frameGroups, or boxType is not below the group's box count; only x and y get the
		// offsets.
		if (animGroup >= 0 && animGroup < this.data.frameCount.length) {
			int frame = this.frameIndex[animGroup];
			if (this.data.frameStart[animGroup] + frame > this.data.frameGroups.length - 1) {
				Engine.getInstance().debugLog("不存在的动画桢");
				return null;
			} else {
				int group = this.data.frameGroups[this.data.frameStart[animGroup] + frame] & 255;
				if (boxType < this.data.boxCount[group]) {
					int box = this.data.boxStart[group] + boxType;
					this.boxBuffer[0] = (short)(this.data.boxes[box * 5] + offsetX);
					this.boxBuffer[1] = (short)(this.data.boxes[box * 5 + 1] + offsetY);
					this.boxBuffer[2] = this.data.boxes[box * 5 + 2];
					this.boxBuffer[3] = this.data.boxes[box * 5 + 3];
					this.boxBuffer[4] = this.data.boxes[box * 5 + 4];
					return this.boxBuffer;
				} else {
					Engine.getInstance().debugLog("不存在的碰撞块");
					return null;
				}
			}
		} else {
			Engine.getInstance().debugLog("不存在的动画档");
			return null;
		}
	}
	public final void draw(Graphics g, int animGroup, int x, int y, boolean mirror) {
		// Indices from 0 up to below frameStart.length draw; an index equal to the length passes
		// this test but is neither drawn nor logged.
		if (animGroup >= 0 && animGroup <= this.data.frameCount.length) {
			if (animGroup < this.data.frameStart.length) {
				int group = this.data.frameGroups[this.data.frameStart[animGroup] + this.frameIndex[animGroup]] & 255;
				for(byte part = 0; part < this.data.partCount[group]; ++part) {
					int placement = this.data.partStart[group] + part;
					int drawX;
					int drawY;
					if (mirror) {
						drawX = -this.data.partPlacements[placement * 3] + x;
						drawY = this.data.partPlacements[placement * 3 + 1] + y;
					} else {
						drawX = this.data.partPlacements[placement * 3] + x;
						drawY = this.data.partPlacements[placement * 3 + 1] + y;
					}

					int frameOffset = this.data.partPlacements[placement * 3 + 2] * 6;
					int transform;
					int anchor;
					// Mirroring flips the MIDP mirror bit (TRANS_MIRROR is 2) and anchors at the
					// right edge (24 is RIGHT|TOP, 20 is LEFT|TOP) at the negated offset: a part
					// at offset 10 and width 20, drawn at x 100, covers 110 to 130 normally and 70
					// to 90 mirrored.
					if (mirror) {
						transform = this.data.frameData[frameOffset + 5] ^ 2;
						anchor = 24;
					} else {
						transform = this.data.frameData[frameOffset + 5];
						anchor = 20;
					}

					Image image = this.data.images[this.data.frameData[frameOffset]];
					// A failing part is skipped so the rest of the frame still draws.
					try {
						g.drawRegion(image, this.data.frameData[frameOffset + 1], this.data.frameData[frameOffset + 2], this.data.frameData[frameOffset + 3], this.data.frameData[frameOffset + 4], transform, drawX, drawY, anchor);
					} catch (Exception e) {
					}
				}

				if (this.debugDraw) {
					this.drawHitBoxes(g, group, x, y);
				}

				this.drawn[animGroup] = true;
			}
		} else {
			Engine.getInstance().debugLog("不存在的动画档：" + animGroup);
		}
	}

	/**
	 * With frameCount 3, a drawn frame 2 becomes 3, wraps to 0 and clears drawn, so further calls
	 * stay at 0 until draw runs again.
	 */
	public final int advanceFrame(int animGroup) {
		if (this.drawn[animGroup]) {
			this.frameIndex[animGroup]++;
			if (this.frameIndex[animGroup] >= this.data.frameCount[animGroup]) {
				this.frameIndex[animGroup] = 0;
				this.drawn[animGroup] = false;
			}
		}

		return this.frameIndex[animGroup];
	}

	public final void resetSequence(int animGroup, int frame) {
		if (this.frameIndex[animGroup] >= this.data.frameCount[animGroup]) {
			this.frameIndex[animGroup] = 0;
		}

		this.frameIndex[animGroup] = 0;
		this.drawn[animGroup] = false;
	}

	public final boolean isLastFrame(int animGroup) {
		return this.frameIndex[animGroup] == this.data.frameCount[animGroup] - 1;
	}

	private void drawHitBoxes(Graphics g, int group, int x, int y) {
		g.setColor(65280);
		byte count = this.data.boxCount[group];
		// each box takes five entries in the boxes array
		int offset = this.data.boxStart[group] * 5;

		for(int n = 0; n < count; offset += 5) {
			g.drawRect(this.data.boxes[offset] + x, this.data.boxes[offset + 1] + y, this.data.boxes[offset + 2], this.data.boxes[offset + 3]);
			++n;
		}

	}
}
