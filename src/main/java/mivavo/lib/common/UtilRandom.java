/*
 * Picks random ints from an inclusive range; the getRandomIndex overloads redraw until the result
 * differs from one, two or three excluded values. When min and max are both zero, every method
 * returns zero without drawing.
 */
package mivavo.lib.common;

public class UtilRandom {
	public static int getRandomIndex(int exception, int min, int max) {
		int token = 0;
		if (min == 0 && max == 0) {
			token = 0;
		} else {
			// Callers must leave at least one allowed value in the range, or this loop never ends:
			// for example min 2, max 2, exception 2.
			do {
				token = random(min, max);
			} while (token == exception);
		}
		return token;
	}

	public static int getRandomIndex(int exception1, int exception2, int min,
			int max) {
		int token = 0;
		if (min == 0 && max == 0) {
			token = 0;
		} else {
			do {
				token = random(min, max);
			} while (token == exception1 || token == exception2);
		}
		return token;
	}

	public static int getRandomIndex(int exception1, int exception2,
			int exception3, int min, int max) {
		int token = 0;
		if (min == 0 && max == 0) {
			token = 0;
		} else {
			do {
				token = random(min, max);
			} while (token == exception1 || token == exception2
					|| token == exception3);
		}
		return token;
	}

	public static int random(int min, int max) {
		int token = 0;
		if (min == 0 && max == 0) {
			token = 0;
		} else {
			for (int i = 0; i < System.currentTimeMillis() % 100; i++) {
				Math.random();
			}
			// Scaling by the range width and then truncating gives the ends inclusive: with min 3
			// and max 5, values 3.0 to just under 6.0 become 3, 4 or 5.
			token = (int) (Math.random() * (max - min + 1) + min);
			if (token > max) {
				token = max;
			}
			if (token < min) {
				token = min;
			}
		}
		return token;
	}
}
