/*
 * Shares loaded animation data by file path with a reference count, and keeps a separate
 * path-to-image cache. acquire loads a file on first use and adds one to its count. Each release
 * of a counted file takes one off, drops the data at zero, and empties the image cache.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

final class AnimationCache {
    private static Hashtable animations = new Hashtable();

    private static Hashtable refCounts = new Hashtable();

    private static Hashtable images = new Hashtable();

    /**
     * Loads the file only when it is not already held. Every call, cached or not, adds one to the
     * count, so each acquire needs a matching release before the data is dropped.
     */
    static AnimData acquire(String animFile, String imagePrefixPath) {
        Integer count = null;
        AnimData animData;

        if (animations.containsKey(animFile)) {
            animData = (AnimData) animations.get(animFile);
        } else {
            animData = AnimData.load(animFile, imagePrefixPath);
            animations.put(animFile, animData);
        }

        Integer currentCount = (Integer) refCounts.get(animFile);
        if (null == currentCount) {
            count = new Integer(1);
        } else {
            count = new Integer(currentCount.intValue() + 1);
        }

        refCounts.put(animFile, count);
        return animData;
    }

    static void release(String animFile) {
        if (null == animFile) {
            return;
        }
        // A file with no count, never acquired or already released to zero, is ignored. Example: a
        // count of 2 becomes 1 and the data stays cached; a count of 1 becomes 0 and both entries
        // are removed.
        Integer currentCount = (Integer) refCounts.get(animFile);
        if (null == currentCount) {
            return;
        }
        Integer newCount = new Integer(currentCount.intValue() - 1);
        if (newCount.intValue() == 0) {
            refCounts.remove(animFile);
            animations.remove(animFile);
        } else {
            refCounts.put(animFile, newCount);
        }
        // Runs on every counted release, even when the count stays above zero, so the next
        // loadImage call for any path reloads it from storage.
        images.clear();
        images = new Hashtable();
    }

    public static Image loadImage(String pic) {
        Image image = null;
        if (images.containsKey(pic)) {
            image = (Image) images.get(pic);
        } else {
            try {
                image = GameUtil.loadImage(pic);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("path=" + pic);
            }
            // A failed load returns null and is not cached (a Hashtable holds no null).
            if (image != null) {
                images.put(pic, image);
            }
        }
        return image;
    }
}
