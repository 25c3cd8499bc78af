/*
 * Starts or resumes coroutines through the Kotlin coroutine intrinsics and dispatches the first
 * step through the continuation's interceptor. Each entry point wraps its work in a try block, so
 * any failure during creation or the first resume is reported to a completion continuation and
 * then rethrown. startCoroutineWithReceiverDefault resolves an omitted argument from a bit mask
 * before delegating.
 */
package coroutine.launch;

import function.SuspendBlock;
import function.SuspendBlock2;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineLaunchers {

    // Reports the failure to the completion, then rethrows it
    private static final void resumeWithException(Continuation completion, Throwable throwable) {
        // The completion gets the failure first, so anyone awaiting it sees the error, and the
        // throwable is then thrown again to the caller.
        try {
            Result.Companion companion = Result.Companion;
            completion.resumeWith(Result.constructor_impl(ResultKt.createFailure(throwable)));
            throw throwable;
        } catch (Throwable thrown) {
            // rethrow lets a checked Throwable leave this method without a throws clause.
            throw rethrow(thrown);
        }
    }

    public static final void startCoroutine(SuspendBlock block, Continuation completion) {
        try {
            // Creates the coroutine without running it, wraps it with the context interceptor so
            // it runs on its dispatcher, then resumes it with Unit to run the block.
            Continuation createCoroutineUnintercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, completion));
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith$default(createCoroutineUnintercepted, Result.constructor_impl(Unit.INSTANCE), null, 2, null);
        } catch (Throwable e) {
            // Failure while creating or first resuming goes to completion and is rethrown.
            resumeWithException(completion, e);
        }
    }

    public static final void startCoroutineWithReceiver(SuspendBlock2 block, Object obj, Continuation completion, SuspendBlock suspendBlock) {
        try {
            Continuation createCoroutineUnintercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, obj, completion));
            Result.Companion companion = Result.Companion;
            // Unlike startCoroutine, suspendBlock is passed through as the third argument.
            DispatchedContinuationKt.resumeCancellableWith(createCoroutineUnintercepted, Result.constructor_impl(Unit.INSTANCE), suspendBlock);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static final void resumeCancellable(Continuation fromState, Continuation unconfined) {
        try {
            // Resumes an existing continuation rather than creating one; failures are reported to
            // unconfined, not to fromState.
            Continuation intercepted = IntrinsicsKt.intercepted(fromState);
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith$default(intercepted, Result.constructor_impl(Unit.INSTANCE), null, 2, null);
        } catch (Throwable e) {
            resumeWithException(unconfined, e);
        }
    }

    public static void startCoroutineWithReceiverDefault(
            SuspendBlock2 block,
            Object obj,
            Continuation completion,
            SuspendBlock suspendBlock,
            int defaultMask,
            Object defaultCompleted
    ) {
        // Bit 4 of defaultMask replaces suspendBlock with null: mask 4 passes null, mask 0 passes
        // suspendBlock. defaultCompleted is not used.
        startCoroutineWithReceiver(block, obj, completion, (defaultMask & 4) != 0 ? null : suspendBlock);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The unchecked cast to a generic Throwable type throws any throwable, checked or not; it
        // never returns, so callers write throw rethrow(...) to end the method.
        throw (T) throwable;
    }

}
