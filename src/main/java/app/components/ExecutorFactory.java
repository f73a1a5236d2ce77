/*
 * Builds one of four wrapped executors for a component container, picked by the index fixed at
 * construction; the public constants cover indices 0 to 3. create asks the container for the
 * Executor qualified by an executor annotation, passes it to Kotlin's not-null check with the label
 * "get(...)" and makes it a coroutine dispatcher. Every call wraps whatever the container returns
 * in a fresh dispatcher.
 */
package app.components;

import com.google.firebase.annotations.concurrent.Background;
import com.google.firebase.annotations.concurrent.Blocking;
import com.google.firebase.annotations.concurrent.Lightweight;
import com.google.firebase.annotations.concurrent.UiThread;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Qualified;

import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.ExecutorsKt;

/** Component factory that wraps the executor registered under a qualifier annotation. */
public final class ExecutorFactory implements ComponentFactory<Object> {
    public static final ExecutorFactory BACKGROUND = new ExecutorFactory(0);
    public static final ExecutorFactory BLOCKING = new ExecutorFactory(1);
    public static final ExecutorFactory LIGHTWEIGHT = new ExecutorFactory(2);
    public static final ExecutorFactory UI_THREAD = new ExecutorFactory(3);

    public final int index;

    public ExecutorFactory(int index) {
        this.index = index;
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Any index past 2 maps to UiThread, so new ExecutorFactory(7) acts like UI_THREAD.
        switch (this.index) {
            case 0:
                Executor backgroundExecutor = componentContainer.get(Qualified.qualified(Background.class, Executor.class));
                Intrinsics.checkNotNullExpressionValue(backgroundExecutor, "get(...)");
                return ExecutorsKt.from(backgroundExecutor);
            case 1:
                Executor blockingExecutor = componentContainer.get(Qualified.qualified(Blocking.class, Executor.class));
                Intrinsics.checkNotNullExpressionValue(blockingExecutor, "get(...)");
                return ExecutorsKt.from(blockingExecutor);
            case 2:
                Executor lightweightExecutor = componentContainer.get(Qualified.qualified(Lightweight.class, Executor.class));
                Intrinsics.checkNotNullExpressionValue(lightweightExecutor, "get(...)");
                return ExecutorsKt.from(lightweightExecutor);
            default:
                Executor uiExecutor = componentContainer.get(Qualified.qualified(UiThread.class, Executor.class));
                Intrinsics.checkNotNullExpressionValue(uiExecutor, "get(...)");
                return ExecutorsKt.from(uiExecutor);
        }
    }
}
