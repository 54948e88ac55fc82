/*
 * Static helpers for the game: random integers, loading images from resources, rectangle overlap
 * tests, reading key=value text resources and parsing them, growing and shrinking arrays, drawing
 * numbers from a strip of digit images, and wrapping text to a pixel width. Config parsing is a
 * chain: readTextResource returns the text, getConfigValue splits it into CRLF lines and returns
 * what follows "key=", and getSplitValues and getIntArray split that value on commas. The only
 * shared state is one clock-seeded Random and a ten-byte digit buffer that drawNumber creates on
 * first use.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameUtil {

    // generate the pseudo-random number with
    // seed based on current system time
    private static Random random = new Random(System.currentTimeMillis());

    // 返回 [min, max] 区间内的随机数
    public static int randomInt(int min, int max) {
        // The remainder of nextInt by the range size lies in -(size-1)..size-1, and abs maps it
        // into 0..size-1. For example, randomInt(0, 9) has size 10 and returns 0..9. max must not
        // be below min, or the range size is zero or negative.
        return min + Math.abs(random.nextInt() % ((max - min) + 1));
    }

    /**
     * Returns null for a null or empty name and for any extension other than .png or .ps. The
     * extension test ignores case and uses the name as given, while loading uses the
     * slash-prefixed path so the name resolves from the resource root.
     */
    public static Image loadImage(String filename) throws IOException {
        if (filename == null || filename.equals("")) {
            return null;
        }

        String rightFileName = filename;

        // 在文件名前加上路径分隔符（/）
        if (!filename.startsWith("/")) {
            rightFileName = new StringBuffer().append("/")
                    .append(filename).toString();
        }

        // 读取PNG文件
        if (filename.toLowerCase().endsWith(".png")) {

            // Image.createImage with a path reads the PNG from the application resources and
            // throws IOException when it is not there.
            return Image.createImage(rightFileName);

            // 读取PS文件
        } else if (filename.toLowerCase().endsWith(".ps")) {

            // The .ps format is read through ByteReader on the slash-prefixed path, and the reader
            // is closed once the image is built.
            ByteReader reader = new ByteReader(rightFileName);
            Image image = reader.readImage();
            reader.close();

            return image;

            // 文件格式不支持
        } else {
            // Unsupported formats are only logged through the engine, and the method falls through
            // to return null.
            Engine.getInstance().debugLog(new StringBuffer()
                    .append("不支持读取的文件格式").append(filename).toString());
        }
        return null;
    }

    /**
     * 判断两个矩形是否相交
     *
     * @param xi		第一个矩形的左上角横坐标
     * @param yi		第一个矩形的左上角纵坐标
     * @param ri		第一个矩形的宽度
     * @param bi		第一个矩形的高度
     * @param xj		第二个矩形的左上角横坐标
     * @param yj		第二个矩形的左上角纵坐标
     * @param rj		第二个矩形的宽度
     * @param bj		第二个矩形的高度
     * @return	是否相交
     */
    public static boolean intersects(int xi, int yi, int ri, int bi, int xj, int yj, int rj, int bj) {
        // The comparisons are strict, so rectangles that only touch do not count. For example,
        // (0,0,10,10) and (10,0,5,5) share just the line x=10, and xj < xi+ri becomes 10 < 10,
        // which is false.
        if (xj < xi + ri && yj < yi + bi && xj + rj > xi && yj + bj > yi) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean intersects(int xi, int yi, int xj, int yj, int rj, int bj) {
        // A point is tested as a zero-size rectangle at (xi, yi), so it must lie strictly inside
        // the other rectangle. A point on that rectangle's left or top edge gives false.
        return intersects(xi, yi, 0, 0, xj, yj, rj, bj);
    }

    // 将两个标志位组合成一个字节（first为高位，last为低位）
    public static byte encodeBits(int first, int last) {
        // The result equals first*2+last; for example, first=1 and last=0 give 2. Any input other
        // than 0 or 1 matches no branch and gives 0.
        int diff = 0;
        if (first == 0 && last == 0) {
            diff = 0;
        } else if (first == 1 && last == 0) {
            diff = 2;
        } else if (first == 0 && last == 1) {
            diff = 1;
        } else if (first == 1 && last == 1) {
            diff = 3;
        }
        return (byte) diff;
    }

    // 读取文本文件
    public static String readTextResource(String file) {
        // Returns the whole resource decoded as UTF-8, or null if UTF-8 is unsupported. Unlike
        // loadImage, no leading slash is added, so the path goes to getResourceAsStream exactly as
        // given.
        String text = null;
        System.out.println(new StringBuffer()
                .append("读取").append(file).toString());

        // 通过class获取资源文件的InputStream
        InputStream in = GameUtil.class.getResourceAsStream(file);
        // Reads in chunks of up to 256 bytes and appends each chunk to an output buffer that grows
        // as needed.
        byte[] buffer = new byte[256];
        ByteArrayOutputStream out = new ByteArrayOutputStream(256);

        int length = 0;

        try {
            int offset = 0;
            while ((length = in.read(buffer)) != -1) {
                // .cfg文件解密：每8个字节中的第8个字节加5
                if (file.toLowerCase().endsWith(".cfg")) {
                    // Within each chunk, positions 7, 15, 23 and so on get 5 added before the
                    // chunk is kept. A full 256-byte chunk has 32 such positions.
                    for (int i = 7; i < length; i = i + 8) {
                        buffer[i] = (byte) (buffer[i] + 5);
                    }
                }
                // 只写入实际读取到的字节
                out.write(buffer, 0, length);
            }
        } catch (IOException e) { e.printStackTrace(); }

        // A read error is printed, and the bytes collected before it are still decoded.
        byte[] data = out.toByteArray();

        try {
            in.close();
            out.close();
        } catch (IOException e) { e.printStackTrace(); }

        // 按UTF-8解码
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }

        System.out.println(new StringBuffer().append("读取文件").append(file)
                .append("完成").toString());

        return text;
    }

    /**
     * Parses each comma-separated part of the key's value as a decimal int. For example, the line
     * "hp=10,20" gives {10, 20}. A missing key gives null, and a part that is not a number makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static int[] getIntArray(String text, String name) {
        int[] array = null;
        String[] values = getSplitValues(text, name);

        if (values != null) {
            array = new int[values.length];

            for (int i = 0; i < values.length; i++) {
                array[i] = Integer.parseInt(values[i]);
            }
        }
        return array;
    }

    public static String[] getSplitValues(String text, String key) {
        // splitString drops empty parts, so "1,,2" gives two values, not three.
        return splitString(getConfigValue(text, key), ",");
    }

    public static String getConfigValue(String text, String key) {
        if (text == null || key == null || text.equals("") || key.equals("")) {
            return null;
        }

        // 将读取的整个文本数据按每行分割，存入字符串数组中
        String[] lines = splitString(text, "\r\n");

        // The first matching line wins, and later lines with the same key are ignored. A key that
        // is a prefix of another, such as "hp" and "hpMax", does not match the longer one, because
        // "=" must follow the key directly.
        for (int i = 0; lines != null && i < lines.length; i++) {
            // 该行字符串不为空，并以"key="开头
            if (lines[i] != null && !lines[i].equals("") && lines[i].startsWith(new StringBuffer().append(key)
                    .append("=").toString())) {

                // 找到相应的键，把"key="截去，留下的便是值
                return lines[i].substring(
                        new StringBuffer().append(key)
                        .append("=").toString()
                        .length());
            }
        }

        // Null when no line starts with the key followed by "=".
        return null;
    }

    /**
     * Splits text at every occurrence of separator and keeps only the non-empty parts, growing the
     * result by one slot per part. It returns null rather than an empty array when there are no
     * parts. For example, "a,,b," with "," gives {"a", "b"}.
     */
    private static String[] splitString(String text, String separator) {
        if (text == null || separator == null) {
            return null;
        }

        // 每次字符串分隔符的位置
        int index = -1;
        int i = 0;
        String[] values = null;

        // 将字符串按分隔符分割，忽略空段
        while (i < text.length()) {
            // 获取分隔符的位置，0为首次查询，后续查询点为上次分割位置
            if ((index = text.indexOf(separator, i)) != -1) {
                // Empty parts come from a separator at the start of the text or from two
                // separators in a row. A trailing separator moves i to the text length and ends
                // the loop.
                if (!text.substring(i, index).equals("")) {
                    // 后续分割到的数据需要依次存到数组中
                    if (values == null) {
                        values = new String[1];
                    } else {
                        // 数组扩容一位
                        String[] newArray = new String[values.length + 1];
                        System.arraycopy(values, 0, newArray, 0, values.length);
                        values = newArray;
                    }
                    // 存入数组末尾
                    values[values.length - 1] = text.substring(i, index);
                }
                // 跳过分隔符，继续查找
                i = index + separator.length();
            } else {
                // 截取剩下的内容，但不记录分隔符号
                if (!text.substring(i).equals("")) {
                    if (values == null) {
                        values = new String[1];
                    } else {
                        String[] newArray = new String[values.length + 1];
                        System.arraycopy(values, 0, newArray, 0, values.length);
                        values = newArray;
                    }
                    values[values.length - 1] = text.substring(i);
                }
                // No separator remains, so the tail is the last part and the scan stops.
                break;
            }
        }
        return values;
    }

    /**
     * Always returns a new array one slot longer with value at the end; a null src is treated as
     * empty.
     */
    public static int[] appendInt(int[] src, int value) {
        if (src == null) {
            int[] newArray = new int[1];
            newArray[0] = value;
            return newArray;
        } else {
            int[] dest = new int[src.length + 1];
            System.arraycopy(src, 0, dest, 0, src.length);
            dest[dest.length - 1] = value;
            return dest;
        }
    }

    /**
     * Takes the text between the start and end markers and splits it into non-empty CRLF lines.
     * Returns null if a marker is missing or the section holds no lines.
     */
    public static String[] getLines(String text, String start, String end) {
        String temp = null;
        temp = substringBetween(text, start, end);
        if (temp == null) {
            return null;
        }
        String[] lines = null;
        lines = splitString(temp, "\r\n");
        return lines;
    }

    /**
     * A null start means the text start and a null end means the text end. The end marker is
     * searched after the start marker.
     */
    public static String substringBetween(String text, String start, String end) {
        if (text == null || text.equals("")) {
            return null;
        }

        int start_i;
        String newText = null;

        // 查找起始标记的位置，没有起始标记则从头开始
        if (start != null) {
            // Only the first occurrence of the start marker is used.
            start_i = text.indexOf(start);
        } else {
            start_i = 0;
        }
        if (start_i > -1) {
            if (end == null) {
                newText = start != null
                        ? text.substring(start_i + start.length()) : text;
                return newText;
            } else {
                // The end marker is searched from just after the start marker, so an end marker
                // earlier in the text cannot match. For example, "[a]b]" with start "[" and end
                // "]" gives "a".
                int end_i = text.indexOf(end, start != null ? start_i + start.length() : 0);

                if (end_i > -1) {
                    newText = start != null ? text.substring(start_i +
                            start.length(), end_i) : text.substring(0, end_i);
                    return newText;
                }
            }
        }
        return null;
    }

    /**
     * Returns a copy one slot longer. array and every entry in it must be non-null, since the loop
     * calls endsWith on the entries.
     */
    public static String[] insertBeforeSettings(String[] array, String value) {
        String[] newArray = new String[array.length + 1];

        // 复制原有的项
        for (int i = 0; i < array.length; i++) {
            newArray[i] = array[i];
        }
        // 将新值存入末尾
        newArray[array.length] = value;

        // Walks back from the end, shifting entries one slot later, until it reaches the last
        // entry ending with the settings suffix or index 0, and puts value there. So value lands
        // just before that entry, or first if no entry has the suffix. For example,
        // {"A","游戏设置","B"} plus "X" gives {"A","X","游戏设置","B"}. A value that itself ends with the
        // suffix stays at the end.
        for (int i = newArray.length - 1; i >= 0; i--) {
            // 遇到以“游戏设置”结尾的项时，把新值放在它的位置
            if (i == 0 || newArray[i].endsWith("游戏设置")) {
                newArray[i] = value;
                break;
            } else { // 从末到头将各项往后移一个
                newArray[i] = newArray[i - 1];
            }
        }

        return newArray;
    }

    // 移除下标为1的元素（index参数不参与计算）
    public static String[] removeAt(String[] array, int index) {
        // A null array or a one-element array gives null instead of an empty array.
        if (array == null || array.length == 1) {
            return null;
        }
        String[] newArray = new String[array.length - 1];

        if (1 == array.length - 1) { // 下标1是最后一个元素
            System.arraycopy(array, 0, newArray, 0, array.length - 1);
        } else {// 删除下标1的元素，后面的元素往前挪一格
            System.arraycopy(array, 0, newArray, 0, 1);
            // Shifts entries from index 2 onward down by one. For example, {a,b,c,d} gives
            // {a,c,d}.
            System.arraycopy(array, 2, newArray, 1,
                    array.length - 1 - 1);
        }

        return newArray;
    }

    /**
     * Uses the same strict test as the eight-argument intersects; Missile calls this one for hit
     * detection.
     */
    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (x2 < x1 + w1 && y2 < y1 + h1 && x2 + w2 > x1 && y2 + h2 > y1) {
            return true;
        }
        return false;
    }

    /**
     * Scratch buffer shared by every drawNumber call. Ten bytes are enough for the digits of any
     * non-negative int.
     */
    private static byte[] digitBuffer = null;

    /**
     * 绘制数字组
     *
     * @param g
     * @param value
     * @param x
     * @param y
     * @param source
     * @param w
     * @param h
     * @param align
     */
    public static void drawNumber(Graphics g, int value, int x, int y, Image source, int w, int h, int align) {
        // Counts the decimal digits first; for example, 305 gives size 3. A negative value gives
        // size 1, and its digit from % 10 is negative, so the range check below skips drawing it.
        int temp = value;
        byte size = 1;
        while (temp > 9) {
            temp /= 10;
            size++;
        }
        int num = value;
        if (digitBuffer == null) {
            digitBuffer = new byte[10];
        }
        // Fills the buffer from the last slot backwards so that index 0 holds the most significant
        // digit; 305 leaves 3, 0, 5.
        for (byte s = (byte) (size - 1), d; s >= 0; s--) {
            d = (byte) (num % 10);
            num /= 10;
            digitBuffer[s] = d;
        }
        byte digit;
        for (byte i = 0; i < size; i++) {
            digit = digitBuffer[i];
            if (digit >= 0 && digit <= 9) {
                // Each digit is the w-by-h cell at x = digit*w in the top row of source, so the
                // strip holds 0 to 9 from left to right. With LEFT, the first digit starts at x.
                if ((align & Graphics.LEFT) == Graphics.LEFT) {
                    // draw number with horizontal offset directly
                    // 和字符对齐属性不同，这里的LEFT、RIGHT、HCENTER是图片对齐属性
                    g.drawRegion(source, digit * w, 0, w, h, Sprite.TRANS_NONE, x + i * w, y, Graphics.TOP | Graphics.LEFT);
                } else if ((align & Graphics.RIGHT) == Graphics.RIGHT) {
                    // With RIGHT, the number ends at x: digit i starts at x - (size - i) * w. For
                    // three digits of width 8, the starts are x-24, x-16 and x-8.
                    g.drawRegion(source, digit * w, 0, w, h, Sprite.TRANS_NONE, x - (size - i) * w, y, Graphics.TOP | Graphics.LEFT);
                } else if ((align & Graphics.HCENTER) == Graphics.HCENTER) {
                    // Each cell is anchored at its own center, hence the extra w/2. For size 3 and
                    // w 8, the first digit centers at x-8 and the last at x+8, so the 24-pixel
                    // number spans x-12 to x+12.
                    g.drawRegion(source, digit * w, 0, w, h, Sprite.TRANS_NONE, x - (size - i) * w + size * w / 2 + w / 2, y, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
    }

    /**
     * Returns null for a width of 0 or less. A single character wider than lineLength gets a line
     * of its own.
     */
    public static String[] wrapText(String text, int lineLength) {
        // Breaks text into lines no wider than lineLength pixels in Fonts.defaultFont, measuring
        // after each added character. Null or empty text gives one empty line.
        if (lineLength <= 0) {
            return null;
        }

        if (text == null || text.equals("")) {
            return new String[]{""};
        }

        String[] lines = null;
        StringBuffer buffer = new StringBuffer("");

        // 按显示宽度拆分成多行
        for (int i = 0; i < text.length(); i++) {
            buffer.append(text.charAt(i));
            // When a character makes the line too wide, it is removed, the rest is closed as a
            // line, and i-- retries that character on a fresh line. The length > 1 check stops
            // this retry from repeating forever on one character.
            if (buffer.length() > 1 && Fonts.defaultFont.stringWidth(buffer.toString()) > lineLength) {
                buffer.deleteCharAt(buffer.length() - 1);

                if (lines == null) {
                    lines = new String[1];
                } else {
                    String[] newArray = new String[lines.length + 1];
                    System.arraycopy(lines, 0, newArray, 0, lines.length);
                    lines = newArray;
                }
                lines[lines.length - 1] = buffer.toString();

                buffer.delete(0, buffer.length());

                // 重新检查刚被删除的字符
                i--;
            }
        }

        // The leftover characters form the last line.
        if (buffer.length() > 0) {
            if (lines == null) {
                lines = new String[1];
            } else {
                String[] newArray = new String[lines.length + 1];
                System.arraycopy(lines, 0, newArray, 0, lines.length);
                lines = newArray;
            }
            lines[lines.length - 1] = buffer.toString();
        }
        return lines;
    }

}
