/**
 * Tagged value handed to ValueCodec: an int gets kind 2, a string gets kind 5.
 */
public final class Payload {
    public int kind = -1;
    public int value;
    public String text = null;

    public Payload(int value) {
        this.value = value;
        this.kind = 2;
    }

    public Payload(String text) {
        this.text = text;
        this.kind = 5;
    }
}
