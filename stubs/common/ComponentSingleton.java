/* Stand-in for the support library's holder of one value, tagged with a kind. */
package common;

public final class ComponentSingleton {
    public final int kind;
    public Object value;

    public ComponentSingleton(int kind) {
        this.kind = kind;
    }
}
