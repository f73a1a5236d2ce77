/* Stand-in for Firebase's lazy (not served): makes its value on the first get and keeps it. */
package f0;

import java.util.function.Supplier;

public final class n_2 {
    private final Supplier<?> supplier;
    private volatile Object value;

    public n_2(Supplier<?> supplier) {
        this.supplier = supplier;
    }

    public Object get() {
        if (value == null) {
            synchronized (this) {
                if (value == null) value = supplier.get();
            }
        }
        return value;
    }
}
