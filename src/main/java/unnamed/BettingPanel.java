package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Main;

/**
 * The in-game menu and shop, drawn over the frozen map while GameState.debugMode and
 * GameState.paused are set. GameState.frameCounter picks the page it opens on: 1 the menu list,
 * 3 the shop, 0 the skills (GameState.tickCounter 0) or equipment (1) page, 2 the save page.
 */
public final class BettingPanel {
	/** A revive is pending: the player died and the revive offer was shown. */
	static boolean debugMode;
	/** The shop offer being bought. */
	static int selectedItem;
	/**
	 * Passed unchanged to the MenuScreen that handles a shop purchase.
	 */
	static String appCode, channelCode, supportPhone;

	/** Pages 0..6 are the entries of the menu list with the same index. */
	private static final int STATUS = 0, SKILLS = 1, EQUIP = 2, ITEMS = 3, QUESTS = 4, SAVE = 5, HELP = 6, LIST = 9, SHOP = 10;
	/**
	 * Entries 7 and 8 open no page: choose handles them by index, 7 resetting the game to the main
	 * menu and 8 closing the panel.
	 */
	private static final String[] MENU = {"状态", "技能", "装备", "物品", "任务", "保存", "帮助", "返回主菜单", "继续游戏"};
	private static final String[] SKILL_NAMES = {"生命", "灵力", "攻击", "防御", "暴击", "闪避", "技能1", "技能3", "技能7", "技能9"};
	/**
	 * Indexed by MissionSlot.type; a type outside 1..4 shows no type name.
	 */
	private static final String[] TYPES = {"", "武器", "衣服", "头盔", "鞋子"};
	/** The offers, in the order BattleScene.onPayResult grants them for selectedItem 0..5. */
	private static final String[] OFFERS = {"神兵套装", "技能全开", "等级提升", "金币礼包", "宝石礼包", "双倍掉落"};
	private static final String[] OFFER_TEXTS = {"立即获得并装备四件神兵装备。", "立即开启全部技能。", "立即提升十级。",
			"立即获得5000金币。", "立即获得800宝石。", "怪物掉落的物品加倍。"};

	/**
	 * Tiled over the whole screen before the panel is drawn, so the map shows through dimmed.
	 */
	private Image dimTile;
	/** The page shown; -1 until the panel is opened. */
	private int page = -1;
	/**
	 * top is the first list row on screen; render moves it so the cursor row stays visible.
	 */
	private int cursor, top;
	/** Opened straight on a sub-page (script ops 30/33/77): going back closes the panel. */
	private boolean direct;
	/** The result of the last choice, shown under the list. */
	private String note;
	private TextBox help;

	public BettingPanel(Image dimTile) {
		this.dimTile = dimTile;
	}

	private void open() {
		// A script that is running keeps the engine's keys blocked (Engine.setPaused); the panel can
		// open in one (ops 30/33/77, or the menu when the game is hidden) and needs the keys.
		Engine.getInstance().setPaused(false);
		// Only the skills, equipment and save pages can be opened straight from a script.
		this.direct = GameState.frameCounter == 0 || GameState.frameCounter == 2;
		if (GameState.frameCounter == 0) {
			this.show(GameState.tickCounter == 1 ? EQUIP : SKILLS);
		} else if (GameState.frameCounter == 2) {
			this.show(SAVE);
		} else {
			this.show(GameState.frameCounter == 3 ? SHOP : LIST);
		}
	}

	private void show(int page) {
		this.page = page;
		this.cursor = 0;
		this.top = 0;
		this.note = null;
		if (page == HELP) {
			this.help = new TextBox(25, 35, Engine.getWidth() - 50, Engine.getHeight2() - 90);
			this.help.addText(MainMenu.helpText == null ? "" : MainMenu.helpText);
		}
	}

	public final void handleInput(BattleScene scene) {
		if (this.page < 0) {
			this.open();
		}
		Engine engine = Engine.getInstance();
		if (this.page == HELP) {
			// Reset on every call, so -1 or -2 lasts only for the call that consumed the key.
			this.help.scrollMode = 0;
			if (engine.consumeKey(262144)) {
				this.back();
			} else if (engine.consumeKey(4100)) {
				this.help.scrollMode = -1;
			} else if (engine.consumeKey(8448)) {
				this.help.scrollMode = -2;
			}
		} else if (engine.consumeKey(262144)) {
			this.back();
		} else if (engine.consumeKey(4100)) {
			this.move(-1);
		} else if (engine.consumeKey(8448)) {
			this.move(1);
		} else if (engine.consumeKey(65568 | 131072)) {
			// On an empty page count is 0, so cursor 0 is no row and the key does nothing.
			if (this.cursor < this.count()) {
				this.choose(scene);
			}
		}
	}

	private void move(int step) {
		int n = this.count();
		// Status rows cannot be picked. The cursor wraps: with 10 rows, cursor 0 and step -1 gives
		// (0 - 1 + 10) % 10 = 9.
		if (n > 0 && this.page != STATUS) {
			this.cursor = (this.cursor + step + n) % n;
			this.note = null;
		}
	}

	private void back() {
		if (this.page == LIST || this.page == SHOP || this.direct) {
			this.close();
		} else {
			// Pages 0..6 share their index with their list entry, so the list reopens with the
			// cursor on the page just left.
			int from = this.page;
			this.show(LIST);
			this.cursor = from;
		}
	}

	private void close() {
		this.release();
		if (MainMenu.musicOn && GameState.musicPath != null) {
			Engine.getInstance().playMusic(GameState.musicPath, -1);
		}
	}

	/** Takes the panel off the frozen map. */
	private void release() {
		this.page = -1;
		// A later revive must not grant the last shop offer again (onPayResult reads it while
		// frameCounter is still 3).
		selectedItem = -1;
		GameState.debugMode = false;
		GameState.paused = false;
	}

	private void choose(BattleScene scene) {
		Actor p = GameState.player;
		int i = this.cursor;
		switch (this.page) {
		case LIST:
			if (i <= HELP) {
				this.show(i);
			} else if (i == 7) {
				this.release();
				GameState.reset();
				Game.instance.setScene((byte) 2, true);
			} else {
				this.close();
			}
			break;
		case SKILLS:
			// The level is read before upgrading, so the note can tell a level gained from too
			// little exp.
			int level = skills(p)[i * 2];
			if (level < maxLevel()) {
				upgrade(p, i);
			}
			this.note = skills(p)[i * 2] > level ? "升级成功" : level >= maxLevel() ? "已满级" : "经验不足";
			break;
		case EQUIP:
			// i never reaches past the last unlocked recipe, because count() for this page comes
			// from the same nth.
			p.learnSkill(nth(true, i));
			this.note = "已装备";
			break;
		case ITEMS:
			// Rows past the recovery items are held materials; choosing one does nothing.
			if (i < p.upgrades.size()) {
				Upgrade u = (Upgrade) p.upgrades.elementAt(i);
				// Actor refills fully from a slot whose potion restores 0, so such a potion fits both.
				if (u.hpRestore > 0 || u.mpRestore <= 0) {
					p.hpItemIndex = i;
				}
				if (u.mpRestore > 0 || u.hpRestore <= 0) {
					p.mpItemIndex = i;
				}
				this.note = "已设为自动使用";
			}
			break;
		case SAVE:
			// Reloaded so the slot's row shows the time just saved.
			GameState.getInstance().saveGame(i, p);
			GameState.getInstance().loadTimestamps();
			this.note = "保存成功";
			break;
		case SHOP:
			// Set before the purchase screen is shown; BattleScene.onPayResult later reads it to
			// pick the offer to grant.
			selectedItem = i;
			MenuScreen menuScreen = new MenuScreen(Main.getInstance(), Engine.getInstance().canvas, appCode, channelCode, null, null, 2, OFFERS[i], OFFER_TEXTS[i], supportPhone);
			menuScreen.setNextScene(scene);
			Display.getDisplay(Main.getInstance()).setCurrent(menuScreen);
			break;
		default:
			break;
		}
	}

	/** Level and exp of the ten skills, in pairs. */
	private static int[] skills(Actor p) {
		return new int[] {p.skill1Level, p.skill1Exp, p.skill2Level, p.skill2Exp, p.skill3Level, p.skill3Exp, p.skill4Level, p.skill4Exp,
				p.skill5Level, p.skill5Exp, p.skill6Level, p.skill6Exp, p.skill7Level, p.skill7Exp, p.skill8Level, p.skill8Exp,
				p.skill9Level, p.skill9Exp, p.skill10Level, p.skill10Exp};
	}

	/** Actor.upgradeSkillN stops at 15 and reads expTable[level]. */
	private static int maxLevel() {
		// For example, a 10-entry table caps skills at 10, so row() never reads expTable past its
		// end.
		return Math.min(15, GameState.expTable.length);
	}

	private static void upgrade(Actor p, int skill) {
		switch (skill) {
		case 0: p.upgradeSkill1(); break;
		case 1: p.upgradeSkill2(); break;
		case 2: p.upgradeSkill3(); break;
		case 3: p.upgradeSkill4(); break;
		case 4: p.upgradeSkill5(); break;
		case 5: p.upgradeSkill6(); break;
		case 6: p.upgradeSkill7(); break;
		case 7: p.upgradeSkill8(); break;
		case 8: p.upgradeSkill9(); break;
		// Covers skill index 9.
		default: p.upgradeSkill10(); break;
		}
	}

	/**
	 * The index in player.missionSlots of the n-th unlocked recipe (recipes) or in player.items of
	 * the n-th held material; when there is none, -1 minus the number of them.
	 */
	private static int nth(boolean recipes, int n) {
		Vector v = recipes ? GameState.player.missionSlots : GameState.player.items;
		int found = 0;
		for (int i = 0; i < v.size(); i++) {
			// found++ compares the count before this match, so n = 0 returns the first match. With
			// n = Integer.MAX_VALUE nothing matches, and 3 matches give -4.
			if ((recipes ? ((MissionSlot) v.elementAt(i)).unlocked == 1 : ((NamedValue) v.elementAt(i)).level > 0) && found++ == n) {
				return i;
			}
		}
		return -1 - found;
	}

	private int count() {
		Actor p = GameState.player;
		switch (this.page) {
		case LIST: return MENU.length;
		case STATUS: return 8;
		case SKILLS: return 10;
		// Turns nth's -1 - found back into found: -1 - (-4) = 3 unlocked recipes.
		case EQUIP: return -1 - nth(true, Integer.MAX_VALUE);
		// All recovery items plus every material held at level above 0.
		case ITEMS: return p.upgrades.size() - 1 - nth(false, Integer.MAX_VALUE);
		case QUESTS: return p.missions.size();
		case SAVE: return 2;
		case SHOP: return OFFERS.length;
		default: return 0;
		}
	}

	private String row(int i) {
		Actor p = GameState.player;
		switch (this.page) {
		case LIST:
			return MENU[i];
		case STATUS:
			switch (i) {
			case 0: return "等级 " + p.level + "   经验 " + p.exp + "/" + p.expMax;
			case 1: return "生命 " + p.hp + "/" + p.getMaxHp();
			case 2: return "灵力 " + p.mp + "/" + p.getMaxMp();
			case 3: return "力量 " + p.strength + "   体质 " + p.vitality;
			case 4: return "敏捷 " + p.agility + "   精神 " + p.vigor;
			case 5: return "防御 " + p.getDefense() + "   闪避 " + p.getDodge();
			case 6: return "金币 " + p.gold;
			// Row 7, the last status row.
			default: return "宝石 " + p.extraMp;
			}
		case SKILLS:
			int[] s = skills(p);
			return SKILL_NAMES[i] + " Lv" + s[i * 2] + "  经验 " + s[i * 2 + 1]
					+ (s[i * 2] < maxLevel() ? "/" + GameState.expTable[s[i * 2]] : " 已满级");
		case EQUIP:
			MissionSlot m = (MissionSlot) p.missionSlots.elementAt(nth(true, i));
			boolean worn = m.slotIndex == p.bonusSkillA || m.slotIndex == p.bonusSkillB || m.slotIndex == p.bonusSkillC || m.slotIndex == p.bonusSkillD;
			return m.name + " " + (m.type > 0 && m.type < TYPES.length ? TYPES[m.type] : "") + (worn ? " (已装备)" : "");
		case ITEMS:
			if (i < p.upgrades.size()) {
				Upgrade u = (Upgrade) p.upgrades.elementAt(i);
				return u.name + " x" + u.uses + (i == p.hpItemIndex ? " [补血]" : "") + (i == p.mpItemIndex ? " [补灵]" : "");
			}
			// Material rows follow the recovery items, so row i is the (i - upgrades.size())-th
			// held material.
			NamedValue v = (NamedValue) p.items.elementAt(nth(false, i - p.upgrades.size()));
			return v.name + " x" + v.level;
		case QUESTS:
			return ((MenuEntry) p.missions.elementAt(i)).name;
		case SAVE:
			GameState gs = GameState.getInstance();
			int y = i == 0 ? gs.slot0Year : gs.slot1Year;
			// A year of 0 or less marks an empty slot.
			return (i == 0 ? "存档一  " : "存档二  ") + (y <= 0 ? "无记录" : i == 0
					? y + "/" + gs.slot0Month + "/" + gs.slot0Day + " " + gs.slot0Hour + ":" + gs.slot0Minute + ":" + gs.slot0Second
					: y + "/" + gs.slot1Month + "/" + gs.slot1Day + " " + gs.slot1Hour + ":" + gs.slot1Minute + ":" + gs.slot1Second);
		default:
			return OFFERS[i];
		}
	}

	/** The longer text shown under the list for the highlighted row, or null. */
	private String detail() {
		if (this.cursor >= this.count()) {
			return null;
		}
		switch (this.page) {
		case EQUIP: return ((MissionSlot) GameState.player.missionSlots.elementAt(nth(true, this.cursor))).desc;
		case QUESTS: return ((MenuEntry) GameState.player.missions.elementAt(this.cursor)).text;
		case SHOP: return OFFER_TEXTS[this.cursor];
		default: return null;
		}
	}

	public final void render(Graphics g, BattleScene scene) {
		for (int x = 0; x < Engine.getWidth(); x += this.dimTile.getWidth()) {
			for (int y = 0; y < Engine.getHeight2(); y += this.dimTile.getHeight()) {
				g.drawImage(this.dimTile, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Also opened here, so a paint that comes before any input still has a page.
		if (this.page < 0) {
			this.open();
		}
		Font f = Fonts.defaultFont;
		int fh = f.getHeight(), w = Engine.getWidth(), h = Engine.getHeight2();
		int bottom = h - fh - 12;
		g.setFont(f);
		g.setColor(0x102040);
		g.fillRect(10, 10, w - 20, bottom - 10);
		g.setColor(0xC0A060);
		g.drawRect(10, 10, w - 21, bottom - 11);
		g.drawLine(10, fh + 16, w - 11, fh + 16);
		g.setColor(0xFFD040);
		g.drawString(this.page == SHOP ? "商城" : this.page == LIST ? "菜单" : MENU[this.page], w >> 1, 14, Graphics.TOP | Graphics.HCENTER);
		if (this.page == HELP) {
			this.help.paint(g, false);
		} else {
			String text = this.detail();
			// Keeps room above the bottom for the note line and, when a detail text exists, for
			// its four-line box.
			int listBottom = bottom - fh - 8 - (text != null ? fh * 4 + 8 : 0);
			int rowH = fh + 4, y0 = fh + 22, n = this.count();
			// Example: a font 12 high gives rows 16 high, so 160 pixels of list fit 10 rows.
			int visible = (listBottom - y0) / rowH;
			if (this.cursor < this.top) {
				this.top = this.cursor;
			} else if (this.cursor >= this.top + visible) {
				this.top = this.cursor - visible + 1;
			}
			if (n <= 0) {
				g.setColor(0xA0A0A0);
				g.drawString("无", w >> 1, y0 + 2, Graphics.TOP | Graphics.HCENTER);
			}
			for (int i = this.top; i < n && i < this.top + visible; i++) {
				int y = y0 + (i - this.top) * rowH;
				if (i == this.cursor && this.page != STATUS) {
					g.setColor(0x3060A0);
					g.fillRect(16, y, w - 32, rowH);
				}
				g.setColor(0xFFFFFF);
				g.drawString(this.row(i), 22, y + 2, Graphics.TOP | Graphics.LEFT);
			}
			if (text != null) {
				g.setColor(0xC0A060);
				g.drawRect(16, listBottom + 4, w - 33, fh * 4 + 4);
				g.setColor(0xE0E0E0);
				drawText(g, text, 20, listBottom + 6, w - 40, 4);
			}
			if (this.note != null) {
				g.setColor(0xFFFF00);
				g.drawString(this.note, w >> 1, bottom - fh - 4, Graphics.TOP | Graphics.HCENTER);
			}
			g.setColor(0xFFFFFF);
			if (this.page != STATUS && n > 0) {
				g.drawString("确定", 5, h - 5, Graphics.LEFT | Graphics.BASELINE);
			}
		}
		g.setColor(0xFFFFFF);
		g.drawString("返回", w - 5, h - 5, Graphics.RIGHT | Graphics.BASELINE);
	}

	/** Draws text wrapped to width w, at most the given number of lines. */
	private static void drawText(Graphics g, String text, int x, int y, int w, int lines) {
		Font f = Fonts.defaultFont;
		int start = 0;
		for (int i = 0; i <= text.length() && lines > 0; i++) {
			// Measures up to and including character i, so a line ends before the character that
			// would overflow it, at a newline, or at the end of the text.
			if (i == text.length() || text.charAt(i) == '\n' || f.substringWidth(text, start, i + 1 - start) > w) {
				g.drawString(text.substring(start, i), x, y, Graphics.TOP | Graphics.LEFT);
				y += f.getHeight();
				lines--;
				// A newline is skipped, not drawn at the start of the next line.
				start = i < text.length() && text.charAt(i) == '\n' ? i + 1 : i;
			}
		}
	}
}
