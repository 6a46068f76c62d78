package unnamed;

/** One saved sanction: its key (date and speeds) and its value (summary and details). */
public class HistoryEntry {
    private final String key;
    private final String value;

    public HistoryEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
