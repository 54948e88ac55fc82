#!/usr/bin/env python3
"""Writes every resource file the game reads into src/main/resources/ (stdlib only, deterministic).

Layouts are those the game's readers expect (ResourceFile tables, FrameTable scripts, AnimData
.ani, MapLoader .map). Art is placeholder: flat-colour PNGs (.ps files are PNG too), one short MIDI for all music.

DESIGN NOTE (record index i of /bin/m<map> = script i of /bin/m<map>s; "v7" = script variable 7)
Maps are 30x30 tiles of 16 px (480x480). Positions are (x, y) of the feet / top-left of an area.
 map 0 village  m0  stage 0 (bk5) music 5 city  weather 1 rain    run ok  start (240,400) facing up
   0 type-1 trigger, v1==0: intro cutscene (28 fills HP/MP first, as a new player starts at hp 0;
     letterbox 69/70, camera 64/65/71, emotes 74/75/7, dialog 1, message 13, followers out 12 / face 73 / rejoin 11, player anim 34 / walk 50 51 52 / face 60,
     shake 21/22, effect 9 guang.ani, elder walks 14 15 16 + anim 35, merchant walks 66 67 68 + place 3,
     no-op 76), sets v1=1
   1 tree still image (420,420) blocks (c7=1), mirrored (c16=1)
   2 elder NPC npc1.ani kind 5 at (240,176), talk: face elder.ps, choice 17 (labels 55/56) sets v2=1
     (accept: v4=1, quest 0 added 61, skill A 18, message 10) or v2=2 (decline); next talk differs:
     46 on v2 jumps to label 57, 36 (v2 vs v9) to 58, 45 raw jump back to the question, 19 ends, 40 v5+=1
   3 chest chest.ani kind 4 at (112,176), visible while v3==0: potions 31 (3x rec 0, 2x rec 1),
     recipe 32 (compose 0), v3=1 39, remove 63, disable 6, message 10
   4 sign still image sign.ps kind 3 at (184,380), talk: message 13
   5 east door touch area (464,224,16,32): op 8 -> map 1 (40,240) facing 4
   6 touch area (400,176,16,128), condition v2==1: partner comes out, speaks, rejoins, v2=3, op 6 on 6
   7 merchant NPC npc2.ani kind 5 at (368,176), talk: choice 17 -> 30 shop / 33 compose / 77 save
   8 well touch area (48,400,32,32): 28 refill HP/MP, message 13
 map 1 field    m1  stage 1 (bk2) music 3 glass weather 2 rising  run ok
   0 type-1, v10==0: skill B 20, message 10, v10=1      1 west door (0,224,16,32) -> map 0 (440,240) f3
   2 north door (224,0,32,16) -> map 2 (240,440) f1    3 south door (224,464,32,16) -> map 3 (240,40) f2
   4 spring (400,400,32,32): 28                        5 trap behaviour 1 trap.ani (160,400) enemy row 0
   6,7 behaviour 2 xiaoguai_1.ani (100,100),(380,100) row 1, respawn   8 b3 xiaoguai_2 (80,420) row 2
   9 b3 xiaoguai_3 (400,280) row 2   10 b5 xiaoguai_4 (240,150) row 3   11 b3 xiaoguai_5 (140,60) row 2
   12 b3 xiaoguai_6 (420,180) row 2  13 shrine shrine.ani kind 8 (40,60) talk: skill E 25, run mode 5
   14 b2 xiaoguai_1 (300,420) row 11, visible while v4>=1 (quest accepted)
 map 2 cave     m2  stage 2 (bk4) music 4 hole  weather 3 clouds
   0 type-1, v11==0: 78 invulnerable, 69, 64 pan to boss, dialog, 65, 70, 79, v11=1
   1 south door (224,464,32,16) -> map 1 (240,40) f2
   2 boss behaviour 4 boss4.ani (120,200) row 4   3 boss behaviour 6 boss6.ani (360,200) row 5 (+2 b12)
   4 boss behaviour 7 boss7.ani (240,120) row 6, hit box over its pounce range
     (2-4 have c15 triggerFx: their death sets a flag)
   5 type-2 (flag) trigger: v6+=1, 72 clear flag, if v6==1 (46, label 55): quest 0 removed 62, quest 1
     added 61, skill C 23, message; else message 13      6 spring (32,432,32,32)
 map 3 sky      m3  stage 3 (bk3) music 6 boss  weather 0
   0 type-1, v12==0: followers out 12, 73, dialogs with ally/partner emotes, group emote 7 on bosses, 11
   1 north door (224,0,32,16) -> map 1 (240,440) f1   2 south door (224,464,32,16) -> map 4 (240,40) f2
   3 boss behaviour 8 boss8.ani (240,160) row 7       4 boss behaviour 9 boss9.ani (240,320) row 8
   5 type-2 trigger: 29 clear all flags, v7+=1, skill D 24, message   6 spring (432,40,32,32)
 map 4 city     m4  stage 4 (bk1) music 2 sky   weather 0, overlay fog.ani   run ok
   0 type-1, v13==0: boss speech    1 north door (224,0,32,16) -> map 3 (240,440) f1
   2 partner placed (object type 6) at (200,80), talk: 73 + dialog
   3 ally placed (object type 7) at (280,80), talk: emote 74/75 + dialog
   4 boss behaviour 10 boss10.ani (120,300) row 9    5 boss behaviour 11 boss11.ani (392,320) row 10, c15
     (boss 11 stands where its 160x150 move box is clear of the wall)
   6 type-2 trigger: 72, v20=1, quest 1 removed, quest 2 added, message
   7 ending touch area (448,448,32,32), condition v20>=1: dialog, 62 quest 2, effect 9, 26 hide, 27 ending
   8 spring (16,448,32,32)
 Every non-empty script ends with op 19 (added by encode_script).
 Variables: v1 intro done, v2 elder talk (0 new, 1 accepted, 2 declined, 3 accepted+told), v3 chest,
 v4 quest accepted, v5 talk count, v6/v7 boss kills map 2/3, v9 helper (=2), v10..v13 map intros, v20 end.
 Enemy.bin rows: 0 trap, 1 slime, 2 archer, 3 brute, 4..10 bosses (b4,b6,b7,b8,b9,b10,b11), 11 quest beast.
"""
import os
import struct
import zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def write(path, data):
    full = os.path.join(RES, path.lstrip('/'))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def text(path, lines):
    """Text config: UTF-8 without BOM, CRLF line ends."""
    write(path, ('\r\n'.join(lines) + '\r\n').encode('utf-8'))


# ---- PNG ---------------------------------------------------------------------------------------
def png(w, h, bg=(0, 0, 0, 0), rects=()):
    """RGBA PNG of w x h filled with bg, then rectangles (x, y, w, h, rgba) on top."""
    line = [bg] * w
    rows = []
    for y in range(h):
        px = list(line)
        for rx, ry, rw, rh, c in rects:
            if ry <= y < ry + rh:
                for x in range(max(rx, 0), min(rx + rw, w)):
                    px[x] = c
        rows.append(b'\0' + bytes(v for p in px for v in p))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b''))


def image(path, w, h, color=(0, 0, 0, 0), rects=()):
    write(path, png(w, h, color, rects))


def frame(w, h, color):
    """Transparent image with a 2-px border."""
    return [(0, 0, w, 2, color), (0, h - 2, w, 2, color), (0, 0, 2, h, color), (w - 2, 0, 2, h, color)]


def cells(n, cw, h, colors):
    """A strip of n cells, cell k filled with colors[k % len(colors)] (1 px gap)."""
    return [(k * cw, 0, cw - 1, h, colors[k % len(colors)]) for k in range(n)]


# ---- MIDI --------------------------------------------------------------------------------------
def midi():
    ev = b'\0\xff\x51\x03\x07\xa1\x20' + b'\0\xc0\x00'
    for note in (60, 64, 67, 72):
        ev += b'\0\x90' + bytes([note, 80]) + b'\x60\x80' + bytes([note, 64])
    ev += b'\0\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev


# ---- tables ------------------------------------------------------------------------------------
def value(t, v):
    if t in (1, 4):
        return struct.pack('>i', v)
    if t == 2:
        return utf(v)
    if t == 5:
        return struct.pack('>i', len(v)) + b''.join(struct.pack('>i', x) for x in v)
    raise ValueError(t)


def table(path, types, rows):
    bodies = [b''.join(value(t, v) for t, v in zip(types, r)) for r in rows]
    for r in rows:
        assert len(r) == len(types), (path, r)
    offs, pos = [], 0
    for b in bodies:
        offs.append(pos)
        pos += len(b)
    head = struct.pack('>b', len(types)) + bytes(types) + struct.pack('>i', len(rows))
    write(path, head + b''.join(struct.pack('>i', o) for o in offs) + b''.join(bodies))


# ---- animations --------------------------------------------------------------------------------
def ani(path, img, clips, groups, seqs):
    """clips [(x,y,w,h)] in image img; groups [(parts [(dx,dy,clip)], boxes [(x,y,w,h,type)])];
    seqs = list of frame lists (group indices). The image block goes last."""
    b95 = struct.pack('>hB', len(clips), 1) + b''.join(struct.pack('>BhhBBB', 0, x, y, w, h, 0) for x, y, w, h in clips)
    parts, boxes, g = [], [], b''
    for ps, bs in groups:
        g += struct.pack('>hbhb', len(parts), len(ps), len(boxes), len(bs))
        parts += ps
        boxes += bs
    b94 = (struct.pack('>h', len(groups)) + g + struct.pack('>h', len(parts))
           + b''.join(struct.pack('>hhh', *p) for p in parts) + struct.pack('>h', len(boxes))
           + b''.join(struct.pack('>hhBBb', *b) for b in boxes))
    frames, s = [], b''
    for fr in seqs:
        s += struct.pack('>hh', len(frames), len(fr))
        frames += fr
    b93 = struct.pack('>h', len(seqs)) + s + struct.pack('>h', len(frames)) + bytes(frames)
    b96 = struct.pack('>b', 1) + utf(img)
    blocks = [(-95, b95), (-94, b94), (-93, b93), (-96, b96)]
    write(path, struct.pack('>B', len(blocks)) + b''.join(struct.pack('>bh', t, len(p)) + p for t, p in blocks))


def sprite(name, w, h, color, body=True, hit=None, attack=(), frames=None, extra=(), nseq=64,
           base='/roleAndMap/', dx=None, dy=None):
    """One-image sprite <base><name>.ani (+ <name>.png), nseq sequences. Group 0 = body box (type 2)
    plus extra boxes, group 1 = the same plus the hit box `hit` (type 1). Sequences in `attack` are
    [0,1,0] (one hit frame); `frames` maps a sequence id to an explicit frame list; others [0,0]."""
    image(base + name + '.png', w, h, color)
    part = [(-w // 2 if dx is None else dx, -h if dy is None else dy, 0)]
    b0 = ([(-w // 2, -h, w, h, 2)] if body else []) + list(extra)
    b1 = b0 + ([hit + (1,)] if hit else [])
    seqs = []
    for s in range(nseq):
        if frames and s in frames:
            seqs.append(frames[s])
        elif s in attack:
            seqs.append([0, 1, 0])
        else:
            seqs.append([0, 0])
    ani(base + name + '.ani', name + '.png', [(0, 0, w, h)], [(part, b0), (part, b1)], seqs)


# =================================================================================================
# The title, the main menu and its texts
# =================================================================================================
MENU = ['开始游戏', '读取游戏', '游戏设置', '游戏帮助', '游戏关于', '退出游戏']
HELP = ['【操作】', '方向键或2、4、6、8键移动。', '5键或确认键攻击，连按三段连击。', '靠近人物或宝箱按5键对话、开启。',
        '1、3、9键施放技能，7键开启护体。', '0键在野外切换奔跑。', '左软键打开菜单，右软键打开商城。',
        '【菜单】', '状态：查看等级与属性。', '技能：经验足够时升级技能。', '装备：装备已解锁的配方。',
        '物品：选择自动使用的药品。', '任务：查看当前任务。', '保存：存入存档一或存档二。',
        '【提示】', '在泉水边可以恢复体力。', '敌人会掉落经验、铜钱和宝石。', '首领被击败后掉落大量宝物。',
        '击败妖王，平定乱世！']
TIPS = ['按5键可以与村民对话。', '泉水可以恢复体力与灵力。', '击败敌人会掉落经验和铜钱。',
        '宝箱里常有回复药。', '技能需要消耗灵力。', '技能施放后需要冷却。', '在荒野中按0键可以奔跑。',
        '首领被击败后会掉落大量宝物。', '村长知道妖兽的下落。', '左软键可以打开菜单存档。',
        '貂蝉的小铺出售各种道具。']


def title_and_menu():
    text('/sys/m.ps', ['logo=/sys/logo1.png', 'logoTime=20', 'addMenu=更多游戏',
                       'addMenuLink=http://localhost/'])
    image('/sys/logo1.png', 120, 60, (30, 60, 160, 255), [(10, 10, 100, 40, (240, 240, 240, 255))])
    image('/sys/otherMenu.ps', 96, 16, (120, 60, 160, 255))
    text('/menu/menu.ps', ['menuItem:'] + MENU + ['menuItemEnd', 'help:'] + HELP + ['helpEnd'])
    image('/menu/fengmian.ps', 160, 48, (160, 30, 30, 255), frame(160, 48, (240, 200, 80, 255)))
    image('/menu/fengmian2.ps', 240, 320, (40, 30, 60, 255))
    image('/menu/fengmian3.ps', 16, 8, (240, 200, 80, 255))
    image('/menu/fengmian4.ps', 200, 120, (0, 0, 0, 0), frame(200, 120, (240, 200, 80, 255)))
    shades = [(200, 60, 60, 255), (60, 160, 60, 255), (60, 90, 200, 255), (200, 160, 40, 255),
              (140, 60, 180, 255), (90, 90, 90, 255)]
    image('/menu/fengmian5.ps', 96, 96, (0, 0, 0, 0), [(0, 16 * k, 96, 15, shades[k]) for k in range(6)])
    image('/menu/cg2.ps', 240, 120, (60, 40, 30, 255), [(20, 20, 200, 80, (120, 90, 60, 255))])
    image('/menu/backGround.png', 200, 120, (50, 50, 70, 255))
    image('/menu/loading.png', 100, 12, (200, 30, 30, 255))
    sprite('jian', 16, 16, (240, 240, 240, 255), body=False, base='/menu/')
    sprite('zhuanpan', 160, 80, (120, 40, 40, 255), body=False, base='/menu/', dy=-80,
           frames={0: [0, 0, 0, 0], 1: [0, 0, 0, 0]})
    table('/bin/tips.bin', [2], [[t] for t in TIPS])
    write('/music/start.mid', midi())


# ---- scripts -----------------------------------------------------------------------------------
CMD = {1: [2, 2, 1, 1, 1, 4, 4, 2, 4, 4], 3: [1] * 4, 6: [1], 7: [1] * 12 + [4, 1], 8: [1] * 4,
       9: [1] + [2, 1, 1, 1, 1, 1] * 2, 10: [2, 1, 1], 11: [4, 4, 1], 12: [4, 1, 1, 4, 1, 1, 1],
       13: [2, 1, 1], 14: [1] * 13, 15: [1] * 5, 16: [1] * 5, 17: [1] + [2, 1] * 5 + [2, 1], 21: [1],
       31: [1, 1], 32: [1], 34: [1, 1], 35: [1, 1, 1], 36: [1] * 5, 39: [1, 1], 40: [1, 1],
       45: [1] * 5, 46: [1] * 5, 50: [1] * 12, 51: [1] * 4, 52: [1, 1, 1, 1, 4], 60: [1], 61: [1],
       62: [1], 63: [1], 64: [1] * 3, 66: [1] * 13, 67: [1] * 5, 68: [1] * 5, 69: [1], 71: [1] * 12,
       73: [4, 1, 4, 1], 74: [1, 1], 75: [1]}
for _op in [5, 18, 19, 20] + list(range(22, 31)) + [33, 54, 55, 56, 57, 58, 65, 70, 72, 76, 77, 78, 79]:
    CMD[_op] = []


def o(code, *params):
    return (code, list(params))


def mark(name):
    return ('mark', name)


def say(txt, speaker, face='', right=0, unit=0, emote=0, on=0, player=0, ally=0, partner=0):
    return o(1, face, txt, right, unit, emote, on, player, speaker, ally, partner)


def pairs(items, n=5, blank=(0, 0)):
    flat = []
    for p in list(items) + [blank] * (n - len(items)):
        flat += list(p)
    return flat


def path(code, who, segs, speed):          # ops 14/66 (actor) and 50 (player, who=None)
    head = [] if who is None else [who]
    return o(code, *(head + [len(segs)] + pairs(segs) + [speed]))


def choice(title, options, width=120):
    return o(17, len(options), *(pairs(options, blank=('', 0)) + [title, width]))


def effect(fx, x, y, repeats):
    return o(9, 1, fx, x, y, 0, repeats, 0, '', 0, 0, 0, 0, 0)


def encode_script(ops):
    marks, real = {}, []
    for op in ops:
        if op[0] == 'mark':
            marks[op[1]] = len(real)
        else:
            real.append(op)
    if real and real[-1][0] != 19:
        real.append(o(19))      # end at once: past its last op the interpreter idles 2 frames per op
    assert len(real) <= 127
    out = struct.pack('>i', len(real))
    for code, params in real:
        types = CMD[code]
        params = params + [('' if t == 2 else 0) for t in types[len(params):]]
        assert len(params) == len(types), (code, params)
        out += struct.pack('>i', code)
        for t, v in zip(types, params):
            if t != 2 and isinstance(v, str):
                v = marks[v]
            out += value(t, v)
    return out


def scripts(path, all_ops):
    bodies = [encode_script(ops) for ops in all_ops]
    offs, pos = [], 0
    for b in bodies:
        offs.append(pos)
        pos += len(b)
    write(path, struct.pack('>i', len(bodies)) + b''.join(struct.pack('>i', x) for x in offs) + b''.join(bodies))


# ---- maps --------------------------------------------------------------------------------------
def tilemap(mid, colors, walls, doors):
    """30x30 cells of 16 px; tile 1 floor, 2 wall (under a collision rectangle), 3 touch area."""
    name = 'tile%d.png' % mid
    image('/roleAndMap/' + name, 48, 16, (0, 0, 0, 0), [(16 * k, 0, 16, 16, colors[k]) for k in range(3)])

    def hits(c, r, rects):
        return any(x < c * 16 + 16 and c * 16 < x + w and y < r * 16 + 16 and r * 16 < y + h for x, y, w, h in rects)
    layer = b''
    for r in range(30):
        for c in range(30):
            layer += bytes([c, r, 2 if hits(c, r, walls) else 3 if hits(c, r, doors) else 1])
    data = (b'\xff\x01' + struct.pack('>hhbb', 30, 30, 16, 16) + b'\xff\x0c\x00'
            + b'\xff\x02\x01\x00' + utf(name)
            + b'\xff\x03\x03' + b''.join(struct.pack('>bbhhhhbb', k + 1, 0, 16 * k, 0, 16, 16, 0, 0) for k in range(3))
            + b'\xff\x07\x01' + struct.pack('>h', 900) + layer
            + b'\xff\x0b\x01' + struct.pack('>h', len(walls)) + b''.join(struct.pack('>hhhhb', *(w + (0,))) for w in walls))
    assert data.count(0xff) == 6, 'a 0xFF byte outside a section marker'
    write('/roleAndMap/m%d.map' % mid, data)


# ---- map objects -------------------------------------------------------------------------------
MTYPES = [1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 4, 1, 1, 1, 4, 4]


def trig(x, y, w, h, kind=3, var=0, op=0, val=0):
    """Trigger area: kind 1 = on entry, 2 = on a boss flag, 3 = on touch; runs while v[var] op val."""
    return [0, x, y, w, h, '', 0, kind, var, op, val, 0, 0, 0, 0, 0, 0]


def thing(name, x, y, w, h, kind, coll=3, var=0, op=0, val=0, obstacle=0):
    return [0, x, y, w, h, name, 0, coll, var, op, val, 0, 0, kind, 0, 0, obstacle]


def foe(name, x, y, w, h, beh, row, respawn=0, fx=0, var=0, op=0, val=0):
    return [0, x, y, w, h, name, beh, 1, var, op, val, respawn, row, 2, 0, fx, 0]


def door(to, x, y, face):
    return [o(8, to, x, y, face)]


SPRING = [o(28), o(13, '泉水清凉，体力与灵力恢复了', 180, 20)]


def stage(mid, colors, walls, objects):
    doors = [r[1:5] for r, s in objects if r[5] == '' and r[7] == 3]
    tilemap(mid, colors, walls, doors)
    table('/bin/m%d' % mid, MTYPES, [r for r, s in objects])
    scripts('/bin/m%ds' % mid, [s for r, s in objects])


# =================================================================================================
# Stage data
# =================================================================================================
ITEMS = ['铁矿', '铜矿', '木材', '兽皮', '兽骨', '兽牙', '灵草', '仙草', '玉石', '水晶', '布料', '丝绸',
         '金砂', '银砂', '火石', '冰晶', '雷石', '风羽', '龙鳞', '凤羽', '玄铁', '精魄']
RECOVERY = [('回复药', 300, 0, 50), ('灵药', 0, 200, 50), ('大回复药', 800, 0, 150), ('大灵药', 0, 500, 150),
            ('仙丹', 1000, 1000, 500), ('金创药', 500, 0, 100), ('清心丹', 0, 300, 100), ('还魂丹', 1200, 0, 400),
            ('聚灵丹', 0, 800, 400), ('小回复药', 150, 0, 20), ('小灵药', 0, 100, 20), ('万灵丹', 2000, 2000, 1000)]
PREFIX = ['青铜', '铁', '钢', '银', '金', '玄铁', '寒冰', '烈焰', '青龙', '神']
KINDS = [('剑', '攻击'), ('甲', '防御'), ('盔', '灵力'), ('靴', '速度')]
# enemy.bin: name, hp, item drops (kind, tries) x3, exp (total, drops), gold (total, drops), think delay,
# gems (total, drops), damage A..D
ENEMIES = [
    ['陷阱', 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0, 55, 0, 0, 0],
    ['小妖', 120, 0, 2, 1, 1, 2, 1, 30, 3, 20, 2, 24, 2, 1, 90, 0, 0, 0],
    ['弓妖', 100, 3, 1, 4, 1, 5, 1, 40, 4, 30, 3, 30, 3, 1, 100, 0, 0, 0],
    ['力妖', 220, 6, 1, 7, 1, 8, 1, 60, 4, 40, 4, 20, 4, 2, 120, 0, 0, 0],
    ['刀妖王', 800, 9, 3, 10, 3, 11, 2, 300, 6, 300, 6, 30, 30, 3, 160, 140, 120, 120],
    ['枪妖王', 800, 12, 3, 13, 3, 14, 2, 300, 6, 300, 6, 30, 30, 3, 160, 140, 120, 120],
    ['虎妖王', 900, 15, 3, 16, 3, 17, 2, 350, 6, 350, 6, 30, 40, 4, 180, 150, 120, 120],
    ['水妖王', 1000, 18, 3, 19, 3, 20, 2, 400, 8, 400, 8, 30, 50, 5, 180, 150, 140, 140],
    ['火妖王', 1000, 21, 3, 0, 3, 1, 2, 400, 8, 400, 8, 30, 50, 5, 200, 160, 140, 140],
    ['雷妖王', 1200, 2, 3, 3, 3, 4, 2, 500, 10, 500, 10, 40, 60, 6, 220, 160, 160, 160],
    ['妖皇', 1500, 5, 3, 6, 3, 7, 2, 800, 10, 800, 10, 40, 100, 10, 250, 200, 180, 180],
    ['妖兽', 250, 8, 2, 9, 2, 10, 1, 80, 4, 60, 4, 20, 5, 1, 110, 0, 0, 0]]
MISSIONS = [('讨伐妖兽', '村长请你讨伐北边山洞里的妖兽首领。'), ('前往天宫', '穿过荒野南边的道路前往天宫。'),
            ('终结乱世', '前往洛阳城东南角的光芒之处。')]
SKILLS = [('青龙斩', 100, 20, 30, 2), ('龙卷', 150, 25, 50, 3), ('龙气护体', 15, 3, 80, 8), ('神龙降世', 300, 40, 120, 6)]


def tables():
    table('/bin/firstMap.bin', [1, 1, 1, 1], [[0, 240, 400, 1]])
    table('/bin/map.bin', [2, 2, 1, 4, 1, 1, 2], [
        ['桃园村', 'm0.xml', 1, 1, 0, 5, ''], ['荒野', 'm1.xml', 2, 1, 1, 3, ''],
        ['山洞', 'm2.xml', 3, 0, 2, 4, ''], ['天宫', 'm3.xml', 0, 0, 3, 6, ''],
        ['洛阳城', 'm4.xml', 0, 1, 4, 2, 'fog.xml']])
    table('/bin/role.bin', [2, 2, 1, 1, 1, 1, 1, 1, 1], [['青龙', 'qinglong.xml', 1200, 30, 1, 100, 6, 5, 1]])
    table('/bin/otherRole.bin', [2, 2, 1], [['关羽', 'guanyu.xml', 6], ['张飞', 'zhangfei.xml', 7]])
    table('/bin/item.bin', [2, 2], [[n, '合成材料'] for n in ITEMS]
          + [['经验', '增加经验'], ['铜钱', '通用货币'], ['元宝', '珍贵的货币']])
    table('/bin/recovery.bin', [1, 1, 1, 2, 1], [[i, hp, mp, n, p] for i, (n, hp, mp, p) in enumerate(RECOVERY)])
    rows = []
    for k in range(40):
        kind, lv = k // 10, k % 10
        bonus = [0, 0, 0, 0]
        bonus[[0, 2, 3, 1][kind]] = 10 * (lv + 1)
        rows.append([kind + 1, PREFIX[lv] + KINDS[kind][0], k % 22, 2, (k + 5) % 22, 1, (k + 9) % 22, 1, 0, 0]
                    + bonus + ['%s+%d' % (KINDS[kind][1], 10 * (lv + 1))])
    table('/bin/compose.bin', [1, 2] + [1] * 12 + [2], rows)
    table('/bin/skillAtk.bin', [2] + [5] * 15,
          [[n] + [[d + i * step, mp, cd] for i in range(15)] for n, d, step, mp, cd in SKILLS])
    table('/bin/mission.bin', [2, 2], [list(m) for m in MISSIONS])
    table('/bin/enemy.bin', [2] + [1] * 18, ENEMIES)
    write('/bin/cmd', struct.pack('>i', len(CMD)) + b''.join(
        struct.pack('>ib', op, len(t)) + bytes(t) for op, t in sorted(CMD.items())))


def stages():
    intro = [
        o(28), o(69, 30), o(60, 1), o(13, '三日后……', 100, 20),
        o(64, 240, 176, 16), o(74, 2, 1), say('青龙大人终于来了！', '村长', 'elder.png', unit=2, emote=1, on=1),
        o(75, 2), o(65),
        o(12, 1, 24, 0, 1, 24, 0, 4), o(73, 1, 1, 1, 1),
        say('大哥，此地便是桃园村。', '关羽', emote=3, on=1, partner=1),
        say('俺先去找酒喝！', '张飞', right=1, emote=2, on=1, ally=1),
        o(7, 2, 2, 4, 7, 5, 0, 0, 0, 0, 0, 0, 24, 1, 3),
        o(34, 1, 10), o(21, -1), effect('guang.xml', 240, 400, 2), o(22),
        path(14, 2, [(3, 32), (4, 32)], 16), o(15, 2, 240, 192, 16, 2), o(16, 2, 0, 1, 16, 16), o(35, 2, 2, 1),
        path(66, 7, [(4, 16), (3, 16)], 4), o(67, 7, 368, 184, 4, 2), o(68, 7, 0, 2, 8, 4), o(3, 7, 368, 176, 2),
        o(71, 2, 120, 160, 380, 160, 0, 0, 0, 0, 0, 0, 16), o(65),
        path(50, None, [(1, 16), (2, 16)], 4), o(51, 240, 384, 4, 1), o(52, 0, 4, 16, 4, 1), o(52, 0, 3, 16, 4, 1),
        o(11, 1, 1, 4), o(70), say('先去和村长谈谈吧。', '青龙', player=1), o(39, 1, 1), o(76)]
    ask = '年轻人，北边山洞里的妖兽作乱，你可愿意相助？'
    elder = [
        o(46, 1, 2, 1, 0, 57), o(40, 5, 1), mark('ask'), say(ask, '村长', 'elder.png', unit=2),
        choice('村长的请求', [('愿意', 55), ('不愿意', 56)]),
        o(55), o(39, 2, 1), o(39, 4, 1), o(61, 0), o(18), o(10, '接受任务：讨伐妖兽。习得技能（1键）', 180, 60), o(19),
        o(56), o(39, 2, 2), say('唉，那你再考虑考虑吧。', '村长', 'elder.png', unit=2), o(19),
        o(57), o(39, 9, 2), o(36, 1, 2, 1, 9, 58), say('你又来了，改变主意了吗？', '村长', 'elder.png', unit=2),
        o(39, 2, 0), o(45, 1, 2, 2, 0, 'ask'), o(19),
        o(58), say('快去吧，山洞在荒野的北边。', '村长', 'elder.png', unit=2)]
    chest = [o(31, 0, 3), o(31, 1, 2), o(32, 0), o(39, 3, 1), o(63, 3), o(6, 3),
             o(10, '获得：回复药×3、灵药×2、配方：青铜剑', 200, 50)]
    leave = [o(12, 1, 20, 0, 0, 0, 0, 4), say('大哥，荒野妖兽凶猛，千万小心！', '关羽', emote=1, on=1, partner=1),
             o(11, 1, 0, 4), o(39, 2, 3), o(6, 6)]
    shop = [say('客官，想要点什么？', '貂蝉', right=1, unit=7), choice('貂蝉的小铺', [('商店', 54), ('合成', 55), ('存档', 56)]),
            o(54), o(30), o(19), o(55), o(33), o(19), o(56), o(77)]
    stage(0, [(70, 150, 70, 255), (90, 70, 50, 255), (200, 180, 120, 255)],
          [(64, 64, 96, 64), (320, 64, 96, 64), (320, 320, 80, 48), (48, 304, 128, 16)], [
              (trig(0, 0, 16, 16, 1, 1, 1, 0), intro),
              (thing('tree.png', 420, 420, 24, 32, 3, coll=1, obstacle=1), []),
              (thing('npc1.xml', 240, 176, 20, 30, 5), elder),
              (thing('chest.xml', 112, 176, 20, 16, 4, var=3, op=1, val=0), chest),
              (thing('sign.png', 184, 380, 16, 24, 3), [o(13, '东：荒野　北：村长家', 180, 20)]),
              (trig(464, 224, 16, 32), door(1, 40, 240, 4)),
              (trig(400, 176, 16, 128, 3, 2, 1, 1), leave),
              (thing('npc2.xml', 368, 176, 20, 30, 5), shop),
              (trig(48, 400, 32, 32), SPRING)])
    stage(1, [(110, 160, 60, 255), (100, 100, 100, 255), (200, 180, 120, 255)],
          [(96, 208, 48, 48), (336, 208, 48, 48), (0, 320, 192, 16), (288, 320, 192, 16)], [
              (trig(0, 0, 16, 16, 1, 10, 1, 0), [o(20), o(10, '习得技能（3键）', 160, 40), o(39, 10, 1)]),
              (trig(0, 224, 16, 32), door(0, 440, 240, 3)),
              (trig(224, 0, 32, 16), door(2, 240, 440, 1)),
              (trig(224, 464, 32, 16), door(3, 240, 40, 2)),
              (trig(400, 400, 32, 32), SPRING),
              (foe('trap.xml', 160, 400, 32, 16, 1, 0), []),
              (foe('xiaoguai_1.xml', 100, 100, 20, 24, 2, 1, respawn=1), []),
              (foe('xiaoguai_1.xml', 380, 100, 20, 24, 2, 1, respawn=1), []),
              (foe('xiaoguai_2.xml', 80, 420, 20, 24, 3, 2), []),
              (foe('xiaoguai_3.xml', 400, 280, 20, 24, 3, 2), []),
              (foe('xiaoguai_4.xml', 240, 150, 20, 24, 5, 3), []),
              (foe('xiaoguai_5.xml', 140, 60, 20, 24, 3, 2), []),
              (foe('xiaoguai_6.xml', 420, 180, 20, 24, 3, 2), []),
              (thing('shrine.xml', 40, 60, 24, 32, 8),
               [say('神龛中传来声音：你已领悟御风之术。', '神龛', unit=13), o(25), o(5),
                o(10, '御风：按0键切换奔跑。', 180, 40)]),
              (foe('xiaoguai_1.xml', 300, 420, 20, 24, 2, 11, var=4, op=6, val=1), [])])
    boss_down = [o(40, 6, 1), o(72), o(46, 1, 6, 1, 1, 55), o(62, 0), o(61, 1), o(23),
                 o(10, '守卫倒下了！习得技能（7键）。任务：前往天宫', 200, 60), o(19), o(55), o(13, '又一名守卫倒下了', 160, 20)]
    stage(2, [(60, 50, 40, 255), (40, 30, 30, 255), (150, 120, 80, 255)],
          [(96, 96, 32, 32), (352, 96, 32, 32), (96, 352, 32, 32), (352, 352, 32, 32)], [
              (trig(0, 0, 16, 16, 1, 11, 1, 0),
               [o(78), o(69, 30), o(64, 240, 120, 8), say('来者何人，竟敢闯入此地！', '曹操', unit=4), o(65), o(70),
                o(79), o(39, 11, 1)]),
              (trig(224, 464, 32, 16), door(1, 240, 40, 2)),
              (foe('boss4.xml', 120, 200, 40, 48, 4, 4, fx=1), []),
              (foe('boss6.xml', 360, 200, 40, 48, 6, 5, fx=1), []),
              (foe('boss7.xml', 240, 120, 40, 48, 7, 6, fx=1), []),
              (trig(0, 16, 16, 16, 2), boss_down),
              (trig(32, 432, 32, 32), SPRING)])
    stage(3, [(150, 190, 230, 255), (240, 240, 250, 255), (230, 210, 120, 255)],
          [(0, 200, 96, 32), (384, 200, 96, 32)], [
              (trig(0, 0, 16, 16, 1, 12, 1, 0),
               [o(12, 1, 24, 0, 1, 24, 0, 4), o(73, 1, 2, 1, 2),
                say('此处便是天宫，妖气冲天！', '关羽', on=1, partner=1),
                say('管他什么妖怪，俺一矛一个！', '张飞', right=1, emote=4, on=1, ally=1),
                o(7, 2, 3, 5, 4, 6, 0, 0, 0, 0, 0, 0, 20, 1, 2), o(11, 1, 1, 4), o(39, 12, 1)]),
              (trig(224, 0, 32, 16), door(1, 240, 440, 1)),
              (trig(224, 464, 32, 16), door(4, 240, 40, 2)),
              (foe('boss8.xml', 240, 160, 40, 48, 8, 7, fx=1), []),
              (foe('boss9.xml', 240, 320, 40, 56, 9, 8, fx=1), []),
              (trig(0, 16, 16, 16, 2), [o(29), o(40, 7, 1), o(24), o(10, '击败天宫守卫！习得技能（9键）', 200, 40)]),
              (trig(432, 40, 32, 32), SPRING)])
    stage(4, [(120, 110, 100, 255), (70, 60, 60, 255), (220, 200, 90, 255)],
          [(176, 160, 128, 48)], [
              (trig(0, 0, 16, 16, 1, 13, 1, 0),
               [o(69, 30), o(64, 360, 300, 8), say('青龙，你的旅途到此为止了！', '孙坚', unit=5), o(65), o(70), o(39, 13, 1)]),
              (trig(224, 0, 32, 16), door(3, 240, 440, 1)),
              (thing('guanyu.xml', 200, 80, 20, 32, 6), [o(73, 0, 0, 1, 2), say('大哥，击败那两个妖王，天下便可太平。', '关羽', unit=2)]),
              (thing('zhangfei.xml', 280, 80, 20, 32, 7), [o(74, 3, 6), say('俺在这儿给你看着后路！', '张飞', right=1, unit=3), o(75, 3)]),
              (foe('boss10.xml', 120, 300, 40, 48, 10, 9), []),
              (foe('boss11.xml', 392, 320, 40, 48, 11, 10, fx=1), []),
              (trig(0, 16, 16, 16, 2), [o(72), o(39, 20, 1), o(62, 1), o(61, 2), o(10, '妖皇倒下了！东南角出现了一道光芒。', 200, 50)]),
              (trig(448, 448, 32, 32, 3, 20, 6, 1),
               [say('天下终于太平了……', '青龙', player=1), o(62, 2), effect('guang.xml', 464, 464, 3), o(26), o(27)]),
              (trig(16, 448, 32, 32), SPRING)])


def art():
    c = lambda r, g, b, a=255: (r, g, b, a)
    sprite('qinglong', 20, 32, c(40, 80, 220), hit=(-36, -40, 72, 48),
           attack=set(range(10, 24)) | set(range(36, 44)), frames={s: [0, 0, 0] for s in range(28, 32)})
    sprite('guanyu', 20, 32, c(30, 160, 60))
    sprite('zhangfei', 20, 32, c(200, 120, 30))
    sprite('npc1', 20, 30, c(220, 200, 60))
    sprite('npc2', 20, 30, c(230, 120, 180))
    sprite('chest', 20, 16, c(140, 90, 40))
    sprite('shrine', 24, 32, c(60, 200, 200))
    sprite('trap', 32, 16, c(120, 20, 20), body=False, hit=(-16, -16, 32, 16), frames={s: [1, 1] for s in range(64)})
    for k in range(1, 7):
        sprite('xiaoguai_%d' % k, 20, 24, c(200, 30 * k, 40), hit=(-24, -30, 48, 34), attack={4, 5, 6, 7})
    boss = dict(hit=(-40, -56, 80, 64))
    sprite('boss4', 40, 48, c(120, 40, 160), attack=set(range(8, 18)), **boss)
    sprite('boss6', 40, 48, c(160, 40, 120), attack=set(range(8, 18)), **boss)
    sprite('boss7', 40, 48, c(200, 120, 40), attack=set(range(4, 8)), frames={8: [0, 0, 0, 0, 1] + [0] * 7},
           **dict(boss, hit=(-50, -100, 100, 120)))
    sprite('boss8', 40, 48, c(40, 80, 200), attack={1, 2, 3}, **boss)
    sprite('boss9', 40, 56, c(220, 60, 20), attack={4, 5, 6, 7, 13, 14, 15, 16}, frames={12: [0] * 14},
           extra=[(-8, -56, 16, 12, 3)], **boss)
    sprite('boss10', 40, 48, c(200, 200, 60), attack={4, 5}, frames={6: [0] * 16}, **boss)
    sprite('boss11', 40, 48, c(80, 20, 80), attack={1, 2, 6, 7}, frames={s: [0] * 9 for s in (3, 4, 8, 9)}, **boss)
    colors = [c(255, 255, 255), c(255, 80, 80), c(80, 200, 255), c(255, 220, 40), c(120, 255, 120),
              c(255, 120, 255), c(255, 160, 60), c(160, 160, 160)]
    image('/roleAndMap/biaoqingpaopao.png', 96, 12, (0, 0, 0, 0), cells(8, 12, 12, colors))
    ani('/roleAndMap/biaoqingpaopao.ani', 'biaoqingpaopao.png', [(12 * k, 0, 12, 12) for k in range(8)],
        [([(-6, -12, k)], []) for k in range(8)], [[s % 8, s % 8] for s in range(64)])
    fx = dict(body=False)
    sprite('levelUp', 32, 32, c(255, 230, 60, 160), frames={0: [0] * 6}, dy=-40, **fx)
    sprite('ball', 64, 64, c(80, 220, 255, 90), hit=(-40, -50, 80, 60), frames={0: [1, 1, 1, 1]}, dy=-56, **fx)
    sprite('yan', 24, 24, c(160, 160, 160, 200), frames={0: [0] * 4}, **fx)
    sprite('texiao', 16, 16, c(255, 255, 200), frames={0: [0] * 3}, dx=-8, dy=-8, **fx)
    sprite('cloud', 48, 24, c(255, 255, 255, 160), **fx)
    for n, col in (('boss5bubble1', c(220, 60, 220)), ('boss5bubble2', c(120, 60, 240))):
        sprite(n, 16, 16, col, hit=(-8, -8, 16, 16), frames={0: [1, 1], 1: [1] * 6}, dx=-8, dy=-8, **fx)
    sprite('xianjing_bing', 16, 48, c(160, 220, 255), hit=(-8, -48, 16, 48), frames={0: [1] * 6, 1: [1] * 6}, **fx)
    sprite('jingweizidan', 8, 8, c(255, 150, 40), hit=(-4, -4, 8, 8), frames={s: [1, 1] for s in range(64)},
           dx=-4, dy=-4, **fx)
    sprite('huosiguangxiao', 16, 32, c(255, 90, 30), hit=(-8, -16, 16, 16), frames={0: [0] * 6 + [1, 1]}, **fx)
    sprite('chiyoujineng', 24, 24, c(100, 30, 120), hit=(-12, -12, 24, 24), frames={0: [0] * 4 + [1, 1], 1: [0] * 4 + [1, 1]},
           dx=-12, dy=-12, **fx)
    sprite('guang', 32, 64, c(255, 250, 180, 200), frames={0: [0] * 4}, **fx)
    sprite('fog', 240, 40, c(200, 200, 200, 80), dx=0, dy=-40, **fx)
    image('/roleAndMap/sign.ps', 16, 24, c(150, 100, 50))
    image('/roleAndMap/tree.ps', 24, 32, c(30, 100, 40))
    image('/roleAndMap/elder.ps', 40, 40, c(220, 200, 60), frame(40, 40, c(80, 60, 20)))
    for k in range(1, 11):
        image('/roleAndMap/face%d.ps' % k, 40, 40, c(25 * k, 120, 250 - 20 * k), frame(40, 40, c(255, 255, 255)))
    for n, w, h, col in (('numLostHp', 100, 12, c(255, 255, 255)), ('numBlastHit', 120, 14, c(255, 220, 40)),
                         ('myselfLostHp', 100, 12, c(255, 60, 60)), ('myselfHp', 100, 12, c(60, 255, 60)),
                         ('myselfSp', 100, 12, c(60, 120, 255))):
        image('/roleAndMap/%s.ps' % n, w, h, (0, 0, 0, 0), cells(10, w // 10, h, [col]))
    image('/roleAndMap/wuxiao.ps', 32, 14, c(160, 160, 160))
    image('/roleAndMap/shangbi.ps', 32, 14, c(200, 255, 255))
    image('/roleAndMap/levelUp.ps', 48, 14, c(255, 200, 40))
    image('/roleAndMap/item.ps', 250, 10, (0, 0, 0, 0), cells(25, 10, 10, colors))
    image('/roleAndMap/yingzi.ps', 10, 4, c(0, 0, 0, 100))
    for n in ('stone', 'zidan2', 'zidan3', 'zidan4', 'zidan5'):
        image('/roleAndMap/%s.ps' % n, 16, 16, c(120, 110, 100))
    image('/roleAndMap/panxie3.ps', 6, 6, c(200, 80, 220))
    image('/ui/kuang.ps', 8, 8, c(251, 189, 106))
    image('/ui/ui4.ps', 60, 8, (0, 0, 0, 0), cells(10, 6, 8, [c(255, 255, 255)]))
    image('/ui/zhangdoujiemian.ps', 120, 40, (0, 0, 0, 0), frame(120, 40, c(200, 160, 80)))
    image('/ui/ui26.ps', 21, 23, c(60, 50, 40), frame(21, 23, c(200, 160, 80)))
    image('/ui/ui33.ps', 24, 8, c(200, 40, 40))
    image('/ui/props.ps', 144, 12, (0, 0, 0, 0), cells(12, 12, 12, colors))
    image('/ui/jinengtupiao.ps', 220, 20, (0, 0, 0, 0), cells(11, 20, 20, colors))
    for k, col in enumerate([c(60, 40, 90), c(40, 90, 60), c(90, 60, 40), c(40, 60, 90), c(80, 80, 40)]):
        image('/ui/bk%d.ps' % (k + 1), 16, 16, col)
    for n in ('sea', 'sky', 'glass', 'hole', 'city', 'boss'):
        write('/music/%s.mid' % n, midi())


if __name__ == '__main__':
    title_and_menu()
    tables()
    stages()
    art()
