package com.norsalix.coloring.bean;

/**
 * Pos Color, packed into one int:
 * 10 bits for Column Pos (bits 0-9)
 * 2  bits for Tag        (bits 10-11)
 * 10 bits for Row Pos    (bits 12-21)
 * 1  bit  for Filled     (bit 22)
 * 8  bits for Char Pos   (bits 24-31)
 */

public class PosColor extends BasePos {

	/**
	 * The mask is applied before an unsigned shift, so the top byte reads back as 0 to 255 even
	 * though it holds the sign bit.
	 */
	private static final int POS_MASK = 0xFF_000000;
	private static final int FILLED_MASK = 0x40_0000;

	private static final int ROW_MASK = 0x3FF_000;
	private static final int COLUMN_MASK = 0x3FF;

	public static final char TAG_BUCKET_START = 0x01;
	public static final char TAG_BUCKET_END = 0x02;

	/**
	 * This value is START and END together, so isBucketTag is true for all three tag values.
	 */
	public static final char TAG_BUCKET = 0x03;
	private static final int TAG_MASK = 0xC00;
	// 高8位用来标记颜色索引

	private char colorPos;

	private char tag;

	private boolean filled;

	public PosColor(short row, short column) {
		this.row = row;
		this.column = column;
	}



	public PosColor(short row, short column, char colorPos) {
		this.row = row;
		this.column = column;
		this.colorPos = colorPos;
	}

	public PosColor(short row, short column, char colorPos, char tag) {
		this.row = row;
		this.column = column;
		this.colorPos = colorPos;
		this.tag = tag;
	}

	public PosColor(short row, short column, char colorPos, char tag, boolean filled) {
		this.row = row;
		this.column = column;
		this.colorPos = colorPos;
		this.tag = tag;
		this.filled = filled;
	}

	public void setStartTag() {
		tag = TAG_BUCKET_START;
	}

	public void setEndTag() {
		tag = TAG_BUCKET_END;
	}

	public void setBucketTag() {
		tag = TAG_BUCKET;
	}

	public void clearBucketTag() {
		tag = 0;
	}

	@Override
	public boolean isBucketTag() {
		// Any non-zero tag in the two low bits counts: start, end and bucket all return true.
		return (tag & 0b11) != 0;
	}

	@Override
	public boolean isStartTag() {
		return tag == TAG_BUCKET_START;
	}

	@Override
	public boolean isEndTag() {
		return tag == TAG_BUCKET_END;
	}


	/**
	 * Reverses getValue. Example: 0x01_40_5_0_0A (0x0140500A) gives colorPos 1, filled true, row
	 * 5, tag 0, column 10.
	 */
	public PosColor(int intValue) {
		colorPos = (char) ((intValue & POS_MASK) >>> 24);
		row = (short) ((intValue & ROW_MASK) >> 12);
		column = (short) (intValue & COLUMN_MASK);
		tag = (char) ((intValue & TAG_MASK) >> 10);
		filled = (intValue & FILLED_MASK) == FILLED_MASK;
	}

	public char getTag() {
		return tag;
	}

	public void setTag(char tag) {
		this.tag = tag;
	}

	public boolean isFilled() {
		return filled;
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
	}

	public char getColorPos() {
		return colorPos;
	}

	public void setColorPos(char colorPos) {
		this.colorPos = colorPos;
	}

	/**
	 * Fields are not masked here, so a column or row over 1023, a tag over 3 or a colorPos over
	 * 255 spills into the next field. A negative short row or column sign-extends and sets all
	 * higher bits.
	 */
	public int getValue() {
		return (colorPos << 24) |
				(row << 12) |
				column | (tag << 10) | (filled ? FILLED_MASK : 0);
	}
}
