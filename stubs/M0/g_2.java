/* Stand-in for Kotlin's intrinsics under a short name: the not-null check, handed on to kotlin-stdlib. */
package M0;

import kotlin.jvm.internal.Intrinsics;

public final class g_2 {
    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
