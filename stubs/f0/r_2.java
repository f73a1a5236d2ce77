/* Stand-in for Firebase's qualified type (not served): a type with an optional qualifier annotation. */
package f0;

public record r_2(Class<?> qualifier, Class<?> type) {
    public static r_2 a(Class<?> type) {
        return new r_2(null, type);
    }
}
