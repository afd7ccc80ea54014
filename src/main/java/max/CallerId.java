package max;

/** The caller ID shown on outgoing calls: a number, or withheld (null). */
public class CallerId {
    public final String number;

    public CallerId(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        // A null number prints as "withheld", never as "null".
        return number == null ? "withheld" : number;
    }
}
