package unnamed;

/**
 * A key and its value, both strings; CategoryList keeps category ids and names in these.
 */
public final class StringPair {
    public String key;
    public String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
