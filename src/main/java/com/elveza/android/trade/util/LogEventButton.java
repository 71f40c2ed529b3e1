package com.elveza.android.trade.util;

/**
 * The event name a button logs when tapped: fixed, or asked from a provider at the tap.
 */
public class LogEventButton {

    /** Gives the event name at the moment of the tap. */
    public interface ButtonLogKeyProvider {
        String getLogKey();
    }

    /** The same, as the landscape panels name it. */
    public interface LogEventProvider extends ButtonLogKeyProvider {
        String getLogEventId();

        @Override
        default String getLogKey() {
            return getLogEventId();
        }
    }

    private final String eventName;
    private final ButtonLogKeyProvider provider;

    public LogEventButton(String eventName) {
        this.eventName = eventName;
        this.provider = null;
    }

    public LogEventButton(ButtonLogKeyProvider provider) {
        this.eventName = null;
        this.provider = provider;
    }

    public String getEventName() {
        return provider != null ? provider.getLogKey() : eventName;
    }
}
