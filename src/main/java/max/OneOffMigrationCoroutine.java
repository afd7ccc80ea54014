package max;

import com.cysadex.database.AppDatabase;
import com.cysadex.global.App;

/**
 * Opens and closes the mailbox database once so that opening it runs the legacy migration.
 */
@DebugInfo(c = "com.cysadex.database.AppDatabase$Companion$oneOffMigrateLegacyCosToRoom$1", f = "AppDatabase.kt", l = {}, m = "invokeSuspend")
public final class OneOffMigrationCoroutine extends SuspendBlock implements Function2 {

    public TaskScope scope;

    public OneOffMigrationCoroutine(Completion completion) {
        super(2, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Completion completion = (Completion) obj2;
        Intrinsics.e(completion, "completion");
        OneOffMigrationCoroutine coroutine = new OneOffMigrationCoroutine(completion);
        coroutine.scope = (TaskScope) obj;
        // Unit.a is passed in as the resume value.
        return coroutine.invokeSuspend(Unit.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failure result delivered on resume before any work is done.
        CoreUtils.ErrorReporter.checkResult(obj);
        AppDatabase.LOG.log("Open Mailbox database to trigger migration");
        // The readable handle is closed straight away; only the side effect of opening it is
        // needed.
        new MailboxDatabaseHelper(App.companion.getContext()).getReadableDatabase().close();
        return Unit.a;
    }

    @Override
    public final Completion<Unit> create(Object obj, Completion<?> completion) {
        Intrinsics.e(completion, "completion");
        OneOffMigrationCoroutine coroutine = new OneOffMigrationCoroutine(completion);
        coroutine.scope = (TaskScope) obj;
        return (Completion<Unit>) (Completion) coroutine;
    }
}
