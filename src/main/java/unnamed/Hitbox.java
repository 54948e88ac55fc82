/*
 * A rectangle carrying a script condition. check compares one of the player's navigator variables
 * with value using op, and sets satisfied when the comparison holds. check only ever sets
 * satisfied to true and never clears it.
 */
package unnamed;

/**
 * <p>带条件判断的区域</p>
 *
 */
public final class Hitbox {
	
    // x-coordinate
    public int x;

    // y-coordinate
    public int y;

    // width
    public int width;

    // height
    public int height;

    public int extra;

    // 条件已满足
    public boolean satisfied;

    public byte type;

    // <p>要比较的脚本变量下标</p>
    public int index;

    /**
     * <p> Conditional op code.
     * 1为（等于）；2为（不等于）；3为（小于）；
     * 4为（小于等于）；5为（大于）；6为（大于等于）；其他值直接满足</p>
     */
    public int op;

    // <p>比较的值</p>
    public int value;

    public Hitbox() {
	}

	public Hitbox(int x, int y, int width, int height) {
        this.x      =   x;
        this.y      =   y;
        this.width  =   width;
        this.height =   height;
    }
	
	public Hitbox(int x, int y, int w, int h, int b) {
    	this(x, y, w, h);
    	this.extra = b;
    }

    /**
     * index must be a valid position in the variables array. Any op outside 1..6, including the 0
     * left by the no-argument constructor, marks the box satisfied without reading a variable. For
     * example, with op 3 and value 5, a variable of 4 passes 4 < 5, while a variable of 5 returns
     * early and leaves satisfied unchanged.
     */
    public final void check(BattleScene battle) {

        // 按比较方式判断脚本变量，条件成立时标记为已满足
        switch (op) {
            case 1:
                if (battle.player.navigator.getVariables()[index] == value) {}
                else {
					return;
				}
                break;
            case 2:
                if (battle.player.navigator.getVariables()[index] != value) {}

                else {
					return;
				}
                break;
            case 3:
                if (battle.player.navigator.getVariables()[index] < value) {}
                else {
					return;
				}
                break;
            case 4:
                if (battle.player.navigator.getVariables()[index] <= value) {}
                else {
					return;
				}
                break;
            case 5:
                if (battle.player.navigator.getVariables()[index] > value) {}
                else {
					return;
				}
                break;
            case 6:
                if (battle.player.navigator.getVariables()[index] >= value) {}
                else {
					return;
				}
                break;
            default:
                break;
        }
        satisfied = true;
    }
}
