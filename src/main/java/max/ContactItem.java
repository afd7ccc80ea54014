package max;

/** A contact: their name and the identifier (number or address) to reach them, which is its link target. */
public class ContactItem {
    public final String name;
    public final String identifier;
    public final String target;

    public ContactItem(String name, String identifier) {
        this.name = name;
        this.identifier = identifier;
        // The target always equals the identifier.
        this.target = identifier;
    }
}
