package max;

/** A contact: their name and the identifier (number or address) to reach them. */
public class ContactItem {
    public final String name;
    public final String identifier;

    public ContactItem(String name, String identifier) {
        this.name = name;
        this.identifier = identifier;
    }
}
