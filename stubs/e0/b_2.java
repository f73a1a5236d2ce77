/* Stand-in for Firebase's qualifier annotation (not served) of the lightweight executor. */
package e0;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface b_2 {
}
