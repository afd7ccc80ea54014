package max;

import kotlin.jvm.internal.Intrinsics;

/**
 * Extra data passed when requesting a change to the user's Caller Id sent to the other
 * party of outgoing calls.
 */
public final class ChangeOutgoingCallerIdData extends ExtraData {
    /**
     * Every new request starts in the initial state.
     */
    public CallerId state = CallerIdStates.INITIAL;

    public ChangeOutgoingCallerIdData() {
        super(ChangeOutgoingCallerIdData.class.getName());
        Intrinsics.checkNotNullExpressionValue(ChangeOutgoingCallerIdData.class.getName(), "ChangeOutgoingCallerIdData::class.java.name");
    }
}
