/*
 * Suspend lambda that opens the mailbox database for reading and closes it again, which the log
 * line describes as triggering migration. It takes a coroutine scope and a continuation. invoke
 * and create each build a fresh instance holding the scope, and invoke also runs the body at once
 * with Unit. The body has no suspension points, so one invokeSuspend call finishes it.
 */
package max;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import com.cysadex.database.AppDatabase;
import com.cysadex.global.App;

@DebugMetadata(c = "com.cysadex.database.AppDatabase$Companion$oneOffMigrateLegacyCosToRoom$1", f = "AppDatabase.kt", l = {}, m = "invokeSuspend")
public final class OneOffMigrationCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public CoroutineScope scope;

    public OneOffMigrationCoroutine(Continuation completion) {
        // Arity 2 matches the scope and continuation that invoke and create receive.
        super(2, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Continuation completion = (Continuation) obj2;
        Intrinsics.checkNotNullParameter(completion, "completion");
        OneOffMigrationCoroutine coroutine = new OneOffMigrationCoroutine(completion);
        // The first argument must be a CoroutineScope, or the cast throws ClassCastException.
        coroutine.scope = (CoroutineScope) obj;
        // Unit.INSTANCE is passed in as the resume value.
        return coroutine.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // If the coroutine was resumed with a failure result, that exception is rethrown here
        // before any work is done.
        ResultKt.throwOnFailure(obj);
        AppDatabase.LOG.log("Open Mailbox database to trigger migration");
        // The helper is not kept; the database is closed straight after opening, so only the act
        // of opening matters.
        new MailboxDatabaseHelper(App.companion.getContext()).getReadableDatabase().close();
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
        Intrinsics.checkNotNullParameter(completion, "completion");
        OneOffMigrationCoroutine coroutine = new OneOffMigrationCoroutine(completion);
        coroutine.scope = (CoroutineScope) obj;
        return (Continuation<Unit>) (Continuation) coroutine;
    }
}
