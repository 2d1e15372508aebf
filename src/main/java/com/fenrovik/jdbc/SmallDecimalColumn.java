package com.fenrovik.jdbc;

import java.io.IOException;

/**
 * Decimal of type code 63 whose values fit in a long (precision up to 18). It is held and sent
 * like DecimalColumn (a long scaled by 10^scale, on the wire a flag byte and 8 bytes); only the
 * type code differs. Being a DecimalColumn lets the prepared statement header read its
 * precision and scale.
 */
class SmallDecimalColumn extends DecimalColumn {

	SmallDecimalColumn(int precision, int scale) {
		super(precision, scale);
	}

	static Column from_jdbc_type(EXAInputStream in) throws IOException {
		// Precision is read before scale. The wire order must match.
		int precision = in.readInt();
		int scale = in.readInt();
		return new SmallDecimalColumn(precision, scale);
	}

	int getEXAType() {
		// This is the only difference from DecimalColumn. Values are read and written the same
		// way.
		return T_smalldecimal;
	}
}
