/* Stand-in for kotlinx-coroutines' executor dispatcher under a short name, handed on to kotlinx-coroutines. */
package Q0

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext

class P_2(val executor: Executor) : CoroutineDispatcher() {
    private val dispatcher = executor.asCoroutineDispatcher()

    override fun dispatch(context: CoroutineContext, block: Runnable) = dispatcher.dispatch(context, block)
}
