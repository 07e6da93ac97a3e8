/*
 * Marks the blank cells of a grid that are four-connected to its outer edge. The Bitmap and
 * char[][] overloads build a boolean blank mask. The boolean overload starts a scan-line fill from
 * each unmarked blank border cell, so enclosed blank pockets stay false.
 */
package com.norsalix.coloring.util;

import android.graphics.Bitmap;

import com.norsalix.coloring.bean.Seed;

import java.util.Stack;

public class AreaUtil {


	/**
	 * A pixel counts as blank only when its whole ARGB value is 0; the mask is indexed [y][x].
	 */
	public static boolean[][] foundBoundary(Bitmap bitmap) {
		final int height = bitmap.getHeight();
		final int width = bitmap.getWidth();
		boolean[][] blankArray = new boolean[height][width];

		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				blankArray[y][x] = bitmap.getPixel(x, y) == 0;
			}
		}
		return foundBoundary(blankArray);
	}

	/**
	 * A cell is blank when its char is 0; a zero-length outer array throws on pixelArray[0].
	 */
	public static boolean[][] foundBoundary(char[][] pixelArray) {
		final int w = pixelArray.length;
		final int h = pixelArray[0].length;
		boolean[][] blankArray = new boolean[w][h];
		for (int i = 0; i < pixelArray.length; i++) {
			for (int j = 0; j < pixelArray[0].length; j++) {
				blankArray[i][j] = pixelArray[i][j] == 0;
			}
		}
		return foundBoundary(blankArray);
	}

	public static boolean[][] foundBoundary(boolean[][] blankArray) {
		final int w = blankArray.length;
		final int h = blankArray[0].length;
		boolean[][] foundBoundary = new boolean[w][h];

		for (int i = 0; i < blankArray.length; i++) {
			if (blankArray[i][0] && !foundBoundary[i][0]) {
				findBoundaryArea(i, 0, blankArray, foundBoundary);
			}
			if (blankArray[i][blankArray[0].length - 1] && !foundBoundary[i][blankArray[0].length - 1]) {
				findBoundaryArea(i, blankArray[0].length - 1, blankArray, foundBoundary);
			}
		}
		// Corners were seeded by the loop above, so only the inner columns of the first and last
		// rows are checked here.
		for (int i = 1; i < blankArray[0].length - 1; i++) {
			if (blankArray[0][i] && !foundBoundary[0][i]) {
				findBoundaryArea(0, i, blankArray, foundBoundary);
			}
			if (blankArray[blankArray.length - 1][i] && !foundBoundary[blankArray.length - 1][i]) {
				findBoundaryArea(blankArray.length - 1, i, blankArray, foundBoundary);
			}
		}
		return foundBoundary;
	}

	/**
	 * An explicit Stack of Seeds replaces recursion, so a large area does not deepen the call
	 * stack.
	 */
	private static void findBoundaryArea(int row, int column, boolean[][] blankArray, boolean[][] foundBoundary) {
		// Scan Line Algorithm
		Stack<Seed> seeds = new Stack<>();
		seeds.push(new Seed(row, column));
		final int w = blankArray.length;
		final int h = blankArray[0].length;

		while (!seeds.isEmpty()) {
			Seed seed = seeds.pop();
			// A seed already covered by an earlier segment is skipped.
			if (foundBoundary[seed.row][seed.column]) {
				continue;
			}
			// 求出线段边界
			int top, bottom;
			for (top = seed.row - 1; top >= 0 && blankArray[top][seed.column]; top--) {
			}
			// Both scans overshoot by one cell, hence top++ and bottom--.
			top++;
			for (bottom = seed.row + 1; bottom < w && blankArray[bottom][seed.column]; bottom++) {
			}
			bottom--;
			for (int i = top; i <= bottom; i++) {
				foundBoundary[i][seed.column] = true;
			}
			// 处理上一条扫描线
			if (seed.column < h - 1) {
				// Pushes one seed per blank run; a cell whose lower neighbour is filled ends a
				// run. With next-column rows 0-4 blank, blank, filled, blank, blank and top 0,
				// bottom 4, row 1 is pushed here and row 4 by the bottom check.
				for (int i = top; i < bottom; i++) {
					if (blankArray[i][seed.column + 1] & !foundBoundary[i][seed.column + 1]
							& !blankArray[i + 1][seed.column + 1]) {
						seeds.push(new Seed(i, seed.column + 1));
					}
				}
				if (blankArray[bottom][seed.column + 1] & !foundBoundary[bottom][seed.column + 1]) {
					seeds.push(new Seed(bottom, seed.column + 1));
				}
			}
			// 处理下一条扫描线
			if (seed.column > 0) {
				for (int i = top; i < bottom; i++) {
					if (blankArray[i][seed.column - 1] & !foundBoundary[i][seed.column - 1]
							& !blankArray[i + 1][seed.column - 1]) {
						seeds.push(new Seed(i, seed.column - 1));
					}
				}
				if (blankArray[bottom][seed.column - 1] & !foundBoundary[bottom][seed.column - 1]) {
					seeds.push(new Seed(bottom, seed.column - 1));
				}
			}
		}
	}
}
