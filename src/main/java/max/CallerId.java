package max;

/** A caller id to fetch profile data for. */
public interface CallerId {
}
