// Stand-in for the support library's content lock (not served here).
package content;

public final class ContentKeys {
    public static final Object lock = new Object();
}
