package tv.douyu.lib.ui.wheelview;

/**
 * A range of item indexes: count items from first.
 */
public class ItemsRange {

    private final int first;
    private final int count;

    public ItemsRange(int first, int count) {
        this.first = first;
        this.count = count;
    }

    public boolean contains(int index) {
        return index >= first && index < first + count;
    }
}
