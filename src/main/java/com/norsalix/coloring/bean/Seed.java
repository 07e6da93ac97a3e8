/*
 * Mutable row and column pair that AreaUtil pushes as a fill seed.
 */
package com.norsalix.coloring.bean;

public class Seed {
	public int row, column;

	public Seed(int row, int column) {
		this.row = row;
		this.column = column;
	}
}
