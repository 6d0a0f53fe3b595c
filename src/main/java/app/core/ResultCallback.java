package app.core;

/**
 * A simple single-argument callback.
 */
public interface ResultCallback<T> {
	/**
	 * Receives one value; nothing in this interface restricts null or the calling thread.
	 */
	void onResult(T value);
}
