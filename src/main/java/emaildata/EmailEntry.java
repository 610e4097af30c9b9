package emaildata;

import java.util.Map;

/** A stored e-mail address with the time it was added, for sorting the list by that time. */
public final class EmailEntry implements Map.Entry<String, Long> {

    private final String email;

    public EmailEntry(String email) {
        this.email = email;
    }

    @Override
    public String getKey() {
        return email;
    }

    @Override
    public Long getValue() {
        return EmailStore.prefs.getLong(email, 0L);
    }

    @Override
    public Long setValue(Long value) {
        Long old = getValue();
        EmailStore.prefs.putLong(email, value);
        return old;
    }
}
