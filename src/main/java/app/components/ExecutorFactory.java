/*
 * Builds one of four wrapped executors for a component container, picked by the index fixed at
 * construction; the public constants cover indices 0 to 3. c asks the container for an Executor
 * keyed by an r_2 of a qualifier class and Executor.class, passes it to Kotlin's not-null check
 * with the label "get(...)", casts it and makes it a coroutine dispatcher. Every call wraps
 * whatever the container returns in a fresh dispatcher.
 */
package app.components;

import e0.a_2;
import e0.b_2;
import e0.c_2;
import e0.d_2;

import f0.e_2;
import f0.r_2;
import f0.t_2;

import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.ExecutorsKt;

/** Component factory that wraps the executor registered under a qualifier annotation. */
public final class ExecutorFactory implements e_2 {
    public static final ExecutorFactory BACKGROUND = new ExecutorFactory(0);
    public static final ExecutorFactory BLOCKING = new ExecutorFactory(1);
    public static final ExecutorFactory LIGHTWEIGHT = new ExecutorFactory(2);
    public static final ExecutorFactory UI_THREAD = new ExecutorFactory(3);

    public final int index;

    public ExecutorFactory(int index) {
        this.index = index;
    }

    @Override
    public final Object c(t_2 componentContainer) {
        // Index 0 maps to a_2, 1 to c_2, 2 to b_2, and any other value to d_2, so new
        // ExecutorFactory(7) acts like UI_THREAD.
        switch (this.index) {
            case 0:
                Object backgroundExecutor = componentContainer.e(new r_2(a_2.class, Executor.class));
                Intrinsics.checkNotNullExpressionValue(backgroundExecutor, "get(...)");
                return ExecutorsKt.from((Executor) backgroundExecutor);
            case 1:
                Object blockingExecutor = componentContainer.e(new r_2(c_2.class, Executor.class));
                Intrinsics.checkNotNullExpressionValue(blockingExecutor, "get(...)");
                return ExecutorsKt.from((Executor) blockingExecutor);
            case 2:
                Object lightweightExecutor = componentContainer.e(new r_2(b_2.class, Executor.class));
                Intrinsics.checkNotNullExpressionValue(lightweightExecutor, "get(...)");
                return ExecutorsKt.from((Executor) lightweightExecutor);
            default:
                Object uiExecutor = componentContainer.e(new r_2(d_2.class, Executor.class));
                Intrinsics.checkNotNullExpressionValue(uiExecutor, "get(...)");
                return ExecutorsKt.from((Executor) uiExecutor);
        }
    }
}
