/* Carries a handler of a given kind to a callback that casts it back; kind 4 carries the FileExporter to WebMessageHandler. */
package adapter;

public final class ListenerAdapter {
    public final int kind;
    public final Object handler;

    public ListenerAdapter(int kind, Object handler) {
        this.kind = kind;
        this.handler = handler;
    }
}
