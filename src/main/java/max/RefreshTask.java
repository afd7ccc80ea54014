/*
 * Runnable that reloads the message thread fragment's data and then updates its UI, in that order.
 */
package max;

public class RefreshTask implements Runnable {
    public final MessageThreadFragment owner;

    public RefreshTask(MessageThreadFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refreshData();
        owner.updateUi();
    }
}
