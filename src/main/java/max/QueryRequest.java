/*
 * QueryRunner task holding one query's arguments (uri, projection, selection with its args, sort
 * order), the owning fragment and a flag, all fixed at construction.
 */
package max;

import android.net.Uri;

public class QueryRequest extends QueryRunner.Task {
    public final String[] projection;
    public final Uri uri;
    public final String selection;
    public final String[] selectionArgs;
    public final String sortOrder;
    public final QueryFragment owner;
    public final boolean flag;

    /**
     * Arrays are stored by reference, so later changes by the caller are seen by the task.
     */
    public QueryRequest(QueryFragment fragment,
                        Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder,
                        boolean flag) {
        super();
        this.owner = fragment;
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
        this.flag = flag;
    }
}
