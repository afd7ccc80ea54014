package max;

/** Receives a loaded profile. */
public interface LoadCallback {
}
