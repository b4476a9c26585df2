/*
 * Collects up to four decimal digits for PIN entry, with backspace, a masked display and a read
 * that empties the buffer.
 */
package unnamed;

public final class MyMagicPinBuffer {
	private final StringBuilder value = new StringBuilder();

	public void digit(int number) {
		if (number >= 0 && number <= 9 && value.length() < 4) value.append(number);
	}

	public void delete() {
		if (value.length() > 0) value.deleteCharAt(value.length() - 1);
	}

	public void clear() {
		value.setLength(0);
	}

	public String take() {
		String code = value.toString();
		clear();
		return code;
	}

	public String display(boolean show) {
		// An empty buffer shows four dashes; otherwise the masked form shows one dot per digit,
		// trimmed so no trailing spaces remain.
		if (value.length() == 0) return "— — — —";
		if (show) return value.toString();
		StringBuilder display = new StringBuilder();
		for (int x = 0; x < value.length(); x++) display.append("●  ");
		return display.toString().trim();
	}

	public int length() {
		return value.length();
	}
}
