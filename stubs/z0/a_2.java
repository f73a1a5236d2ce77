/* Stand-in for Firebase's library version (not served): a library's name and version. */
package z0;

public record a_2(String name, String version) {
}
