package max;

/**
 * Stand-in for the vendor meeting SDK: a menu item that can be selected.
 */
public class SelectableMenuItem {
    public final String label;
    public final Object icon;
    public boolean selected;

    public SelectableMenuItem(String label, Object icon) {
        this.label = label;
        this.icon = icon;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return label;
    }
}
