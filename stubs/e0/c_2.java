/* Stand-in for Firebase's qualifier annotation (not served) of the blocking executor. */
package e0;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface c_2 {
}
