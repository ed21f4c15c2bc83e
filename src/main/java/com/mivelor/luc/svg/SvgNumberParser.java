package com.mivelor.luc.svg;

/**
 * A low-level routine for parsing a float from a part of a string.
 */
class SvgNumberParser {
	/**
	 * Equals Long.MAX_VALUE / 10; any value above it would overflow when multiplied by 10.
	 */
	static long overflowLimit = 922337203685477580L;
	private static final float powersOfTen[] =
			{ 1f, 10f, 100f, 1000f, 10000f, 100000f, 1e6f, 1e7f,
			1e8f, 1e9f, 1e10f, 1e11f, 1e12f, 1e13f, 1e14f, 1e15f, 1e16f,
			1e17f, 1e18f, 1e19f, 1e20f, 1e21f, 1e22f, 1e23f, 1e24f,
			1e25f, 1e26f, 1e27f, 1e28f, 1e29f, 1e30f, 1e31f, 1e32f,
			1e33f, 1e34f, 1e35f, 1e36f, 1e37f, 1e38f, };
	private static final float inversePowersOfTen[] =
			{ 1f, 1e-1f, 1e-2f, 1e-3f, 1e-4f, 1e-5f, 1e-6f, 1e-7f,
			1e-8f, 1e-9f, 1e-10f, 1e-11f, 1e-12f, 1e-13f, 1e-14f,
			1e-15f, 1e-16f, 1e-17f, 1e-18f, 1e-19f, 1e-20f, 1e-21f,
			1e-22f, 1e-23f, 1e-24f, 1e-25f, 1e-26f, 1e-27f, 1e-28f,
			1e-29f, 1e-30f, 1e-31f, 1e-32f, 1e-33f, 1e-34f, 1e-35f,
			1e-36f, 1e-37f, 1e-38f, };
	int position;

	public int getPosition() {
		return position;
	}

	/**
	 * Parse a floating point.
	 *
	 * @param str
	 *            string
	 * @param cp
	 *            start position; the position after the parsed number is kept
	 *            in {@link #position}
	 * @param strlen
	 *            end position (exclusive)
	 * @return the real value parsed or NaN if nothing was parsed
	 */
	public float parseFloat(String str, int cp, int strlen) {
		boolean negative = false;
		long number = 0;
		// count of significant digits
		int number2 = 0;
		int leadingZeros = 0;
		// power of 10 applied to number
		int exponent = 0;
		boolean decimalSeen = false;
		int decimalPos = 0;
		position = cp;

		if (position < strlen) {
			switch (str.charAt(position)) {
			// Falls through to the '+' case so that either sign character is skipped.
			case '-':
				negative = true;
			case '+':
				++position;
				break;
			default:
				break;
			}
			// Marks the first character after any sign; decimalPos is counted from here.
			int cpfirst = position;

			while (position < strlen) {
				int val = str.charAt(position);
				if (val == '0') {
					// Zeros after a significant digit are held in exponent until another digit
					// follows, so "1200" ends with number 12 and exponent 2.
					if (number2 == 0) {
						++leadingZeros;
					} else {
						// trailing zeros are only added once another digit follows
						++exponent;
					}
				} else if (val >= '1' && val <= '9') {
					number2 += exponent;
					for (; exponent > 0; exponent--) {
						if (number > overflowLimit) {
							return Float.NaN;
						}
						number *= 10;
					}
					if (number > overflowLimit) {
						return Float.NaN;
					}
					number = number * 10 + (val - '0');
					++number2;
					if (number < 0) {
						// number overflowed
						return Float.NaN;
					}
				} else {
					if (val != '.' || decimalSeen) {
						break;
					}
					// Number of digits before the point, not counting the sign.
					decimalPos = position - cpfirst;
					decimalSeen = true;
				}
				position++;
			}
			if (decimalSeen && position == decimalPos + 1) {
				return Float.NaN;
			}
			if (number2 == 0) {
				if (leadingZeros == 0) {
					// no digits at all
					return Float.NaN;
				}
				// Only zeros were read, as in "0.00", so the value is zero.
				number2 = 1;
			}
			if (decimalSeen) {
				// This replaces any held trailing zeros, which add nothing after the point. For
				// "0.05": decimalPos 1, leadingZeros 2, number2 1 and number 5 give exponent -2.
				exponent = decimalPos - leadingZeros - number2;
			}
			if (position < strlen) {
				char ch = str.charAt(position);
				if (ch == 'E' || ch == 'e') {
					boolean eNegative = false;
					boolean noExponent = false;
					++position;
					// A trailing 'e' with nothing after it fails the whole number.
					if (position == strlen) {
						return Float.NaN;
					}
					switch (str.charAt(position)) {
					case '-':
						eNegative = true;
					case '+':
						++position;
						break;
					case '0':
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7':
					case '8':
					case '9':
						break;
					default:
						// the 'e' does not start an exponent
						--position;
						noExponent = true;
						break;
					}
					if (!noExponent) {
						int cpe = position;
						int expValue = 0;
						while (position < strlen) {
							int val = str.charAt(position);
							if (val < '0' || val > '9') {
								break;
							}
							if (expValue > overflowLimit) {
								return Float.NaN;
							}
							expValue = expValue * 10 + (val - '0');
							++position;
						}
						if (position == cpe) {
							// no digits after the 'e'
							return Float.NaN;
						}
						if (eNegative) {
							exponent -= expValue;
						} else {
							exponent += expValue;
						}
					}
				}
			}
			// exponent + number2 is the decimal magnitude; values outside float range give NaN,
			// not infinity or zero. Because number2 is at least 1, exponent stays at or below 38
			// here.
			if (exponent + number2 <= 39 && exponent + number2 >= -44) {
				float fl = number;
				if (number != 0) {
					if (exponent > 0) {
						fl *= powersOfTen[exponent];
					} else if (exponent < 0) {
						while (exponent < -38) {
							// scale in steps to stay inside the table
							fl = (float) (fl * 1.0E-20);
							exponent += 20;
						}
						fl *= inversePowersOfTen[-exponent];
					}
				}
				// "-0" yields negative zero.
				return negative ? -fl : fl;
			}
			return Float.NaN;
		}
		return Float.NaN;
	}
}
