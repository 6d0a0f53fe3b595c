package app.core;

/** The event SDK's name for {@link FtrLogger}. */
public abstract class SdkLogger extends FtrLogger {
}
