/*
 * Holds the state of one file transfer in public mutable fields: the timing fields start at 0 and
 * the encryption status starts at NONE. Callers read and write these fields directly, and only the
 * file name decides equality.
 */
package max;

/*

Abstract Class of File transfers
 */
public abstract class AbstractFileTransfer extends BaseTransfer {

    public byte[] data;
    public int index, state;
    public int sizeBytes;
    public String fileName;
    public long timestamp;
    public boolean isRead;
    public boolean isPaused;
    public long startTime = 0;
    public long endTime = 0;
    public long lastUpdate = 0;

    public EncryptionMethod status = EncryptionMethod.NONE;

    public TransferSource source;
    public TransferDirection direction;


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof AbstractFileTransfer)) {
            return false;
        }
        AbstractFileTransfer f = (AbstractFileTransfer) obj;
        // A null fileName on this object makes this call throw NullPointerException, while a null
        // name on the other object just gives false.
        return fileName.equals(f.fileName);
    }

}
