/**
 * Writes one message per line to standard output.
 */
public final class Console {

    public static void print(String message) {
        System.out.println(message);
    }
}
