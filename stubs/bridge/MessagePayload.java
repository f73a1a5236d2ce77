/* Stand-in for the WebView support library's message payload: a string (type 0) or an array buffer (type 1). */
package bridge;

public final class MessagePayload {
    public final int type;
    private final String string;
    public final byte[] bytes;

    public MessagePayload(String string) {
        this.type = 0;
        this.string = string;
        this.bytes = null;
    }

    public MessagePayload(byte[] bytes) {
        this.type = 1;
        this.string = null;
        this.bytes = bytes;
    }

    public String asString() {
        return string;
    }
}
