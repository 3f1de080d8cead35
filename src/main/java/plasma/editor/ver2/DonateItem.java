/*
 * Holds one donation option: an id used for sorting, display text returned by toString, and a
 * price string. ItemListener is the callback for a service search and for each item found.
 */
package plasma.editor.ver2;

public class DonateItem implements Comparable<DonateItem> {

    public String id;
    public String txt;
    public String price;

    public DonateItem(String id, String txt, String price) {
        this.id = id;
        this.txt = txt;
        this.price = price;
    }

    public DonateItem() {
    }

    @Override
    public String toString() {
        return txt;
    }

    @Override
    public int compareTo(DonateItem another) {
        // A null id throws a NullPointerException, so items made with the empty constructor need
        // an id before they are sorted.
        return id.compareTo(another.id);
    }

    public interface ItemListener {
        void onServiceFound(boolean found);
        void onItemFound(DonateItem donateItem);
        void onStartSearch();
        void onStopSearch();
    }

}
