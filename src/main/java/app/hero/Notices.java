package app.hero;

/** A notice waits for the hero in a field (set when a task changes); the hero shows his alert mark for it. */
public final class Notices {
	public static boolean pending;
}
