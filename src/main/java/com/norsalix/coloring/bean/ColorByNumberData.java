/*
 * Holds the full state of a colour-by-number grid. This covers its size, per-cell characters and
 * line flags, a colour table with remaining counts, fill and error marks, a piece size and
 * offsets, a selected colour position, running counters and a grey bitmap. getOnePieces turns the
 * colour table into one OnePiece per entry, adding a grey shade and a label position. The order
 * history is kept packed as bytes: getPosColorBytes encodes a PosColor list and getOrders decodes
 * it back. Every array given to or returned by this class is the same object, never a copy.
 */
package com.norsalix.coloring.bean;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ColorByNumberData {

    private int rows;
    private int columns;
    private char[][] pieces;
    private boolean[][][] rowLines;
    private boolean[][][] columnLines;
    /**
     * Each row is read as a pair: index 0 is the current colour and index 1 the original colour.
     * The row index becomes the colour's number in getOnePieces.
     */
    private int[][] colors;
    /**
     * Indexed in parallel with colors. getOnePieces reads colorRemains[i] for every colour row, so
     * it must have at least as many entries as colors has rows.
     */
    private int[] colorRemains;
    private boolean[][] fills;
    private boolean[][] errors;
    private char[][] errorPieces;
    private float pieceSize;
    private int offsetX;
    private int offsetY;
    private int colorPos;
    /**
     * Packed history in which each entry takes four big-endian bytes, written by getPosColorBytes
     * and read back by getOrders. It may be null.
     */
    private byte[] order;
    private int remainNum;
    private int totalNum;
    private int errorNum;
    private Bitmap grayBitmap;

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    /**
     * Returns the stored array itself, so changes made by the caller change this object. The other
     * array getters and setters share references in the same way.
     */
    public char[][] getPieces() {
        return pieces;
    }

    public void setPieces(char[][] pieces) {
        this.pieces = pieces;
    }

    public boolean[][][] getRowLines() {
        return rowLines;
    }

    public void setRowLines(boolean[][][] rowLines) {
        this.rowLines = rowLines;
    }

    public boolean[][][] getColumnLines() {
        return columnLines;
    }

    public void setColumnLines(boolean[][][] columnLines) {
        this.columnLines = columnLines;
    }

    public int[][] getColors() {
        return colors;
    }

    public void setColors(int[][] colors) {
        this.colors = colors;
    }

    public int[] getColorRemains() {
        return colorRemains;
    }

    public void setColorRemains(int[] colorRemains) {
        this.colorRemains = colorRemains;
    }

    public boolean[][] getFills() {
        return fills;
    }

    public void setFills(boolean[][] fills) {
        this.fills = fills;
    }

    public boolean[][] getErrors() {
        return errors;
    }

    public void setErrors(boolean[][] errors) {
        this.errors = errors;
    }

    public char[][] getErrorPieces() {
        return errorPieces;
    }

    public void setErrorPieces(char[][] errorPieces) {
        this.errorPieces = errorPieces;
    }

    public float getPieceSize() {
        return pieceSize;
    }

    public void setPieceSize(float pieceSize) {
        this.pieceSize = pieceSize;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getColorPos() {
        return colorPos;
    }

    public void setColorPos(int colorPos) {
        this.colorPos = colorPos;
    }

    public byte[] getOrder() {
        return order;
    }

    public void setOrder(byte[] order) {
        this.order = order;
    }

    public int getRemainNum() {
        return remainNum;
    }

    public void setRemainNum(int remainNum) {
        this.remainNum = remainNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getErrorNum() {
        return errorNum;
    }

    public void setErrorNum(int errorNum) {
        this.errorNum = errorNum;
    }

    public Bitmap getGrayBitmap() {
        return grayBitmap;
    }

    public void setGrayBitmap(Bitmap grayBitmap) {
        this.grayBitmap = grayBitmap;
    }

    /**
     * Builds one OnePiece per colour row, in the same index order. Each carries the current and
     * original colour, a grey version of the current colour, the remaining count and the start and
     * length of its number label. A null colors throws here.
     */
    public OnePiece[] getOnePieces() {
        OnePiece[] onePieces = new OnePiece[colors.length];
        int color, originalColor, grayColor, charIndex, charCount, gray;
        for (int i = 0, length = colors.length; i < length; i++) {
            color = colors[i][0];
            originalColor = colors[i][1];
            // Weighted luminance of 30, 59 and 11 percent, with +50 rounding to the nearest
            // integer. Pure red (255,0,0) gives (7650+50)/100 = 77, and white gives (25500+50)/100
            // = 255.
            gray = (Color.red(color) * 30 + Color.green(color) * 59 + Color.blue(color) * 11 + 50) / 100;
            // Alpha is always 255, whatever the alpha of the source colour.
            grayColor = Color.argb(255, gray, gray, gray);
            // Colors 0..9 are labelled by one character, 10..99 by two and 100.. by three. A
            // two-character label starts at 2*i-10, so index 10 starts at 10 and index 11 at 12,
            // and the single-character indices 0..9 come just before them; a three-character
            // label starts at 3*i-110, so index 100 starts at 190, right after label 99.
            if (i < 10) {
                charIndex = i;
                charCount = 1;
            } else if (i < 100) {
                charIndex = 2 * i - 10;
                charCount = 2;
            } else {
                charIndex = 3 * i - 110;
                charCount = 3;
            }
            // The six-argument constructor leaves finished false, even for index 0.
            onePieces[i] = new OnePiece(color, originalColor, grayColor, colorRemains[i], charIndex, charCount);
        }
        return onePieces;
    }

    /**
     * Returns null when no order is stored and an empty list for an empty array. Otherwise it
     * returns one PosColor per complete four-byte entry.
     */
    public ArrayList<PosColor> getOrders() {
        if (this.order == null) {
            return null;
        }
        ArrayList<PosColor> list = new ArrayList<>();

        ByteArrayInputStream byteInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            byteInputStream = new ByteArrayInputStream(this.order);
            dataInputStream = new DataInputStream(byteInputStream);
            // On an in-memory stream, available() is the number of bytes left, so integer division
            // drops a trailing partial entry. For example, 10 bytes give 2 entries and the last 2
            // bytes are ignored.
            int num = dataInputStream.available() / 4;
            for (int i = 0; i < num; i++) {
                try {
                    list.add(new PosColor(dataInputStream.readInt()));
                } catch (EOFException e) {
                    // num*4 never exceeds the byte count, so the reads cannot run short. This is a
                    // guard, not the normal way out of the loop.
                    break;
                }
            }
        } catch (IOException e1) {
            // An I/O failure stops decoding, but the entries read so far are still returned.
            e1.printStackTrace();
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                }
            }
            if (byteInputStream != null) {
                try {
                    byteInputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return list;
    }

    /**
     * Encodes the list through getPosColorBytes, so a null list stores a null order.
     */
    public ColorByNumberData(int rows, int columns, char[][] pieces, boolean[][][] rowLines, boolean[][][] columnLines, int[][] colors, int[] colorRemains, boolean[][] fills, boolean[][] errors, char[][] errorPieces, float pieceSize, int offsetX, int offsetY, int colorPos, List<PosColor> orders, int remainNum, int totalNum, int errorNum, Bitmap grayBitmap) {
        this.rows = rows;
        this.columns = columns;
        this.pieces = pieces;
        this.rowLines = rowLines;
        this.columnLines = columnLines;
        this.colors = colors;
        this.colorRemains = colorRemains;
        this.fills = fills;
        this.errors = errors;
        this.errorPieces = errorPieces;
        this.pieceSize = pieceSize;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.colorPos = colorPos;
        this.order = getPosColorBytes(orders);
        this.remainNum = remainNum;
        this.totalNum = totalNum;
        this.errorNum = errorNum;
        this.grayBitmap = grayBitmap;
    }

    /**
     * Stores the packed byte array as given, with no decoding or length check.
     */
    public ColorByNumberData(int rows, int columns, char[][] pieces, boolean[][][] rowLines, boolean[][][] columnLines, int[][] colors, int[] colorRemains, boolean[][] fills, boolean[][] errors, char[][] errorPieces, float pieceSize, int offsetX, int offsetY, int colorPos, byte[] orders, int remainNum, int totalNum, int errorNum, Bitmap grayBitmap) {
        this.rows = rows;
        this.columns = columns;
        this.pieces = pieces;
        this.rowLines = rowLines;
        this.columnLines = columnLines;
        this.colors = colors;
        this.colorRemains = colorRemains;
        this.fills = fills;
        this.errors = errors;
        this.errorPieces = errorPieces;
        this.pieceSize = pieceSize;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.colorPos = colorPos;
        this.order = orders;
        this.remainNum = remainNum;
        this.totalNum = totalNum;
        this.errorNum = errorNum;
        this.grayBitmap = grayBitmap;
    }

    /**
     * Writes each value as a four-byte big-endian int in list order, so three entries give a
     * 12-byte array. An empty list gives an empty array and null gives null.
     */
    public static byte[] getPosColorBytes(List<PosColor> posColors) {
        if (posColors == null) {
            return null;
        }
        ByteArrayOutputStream byteOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteOutputStream);

            for (int i = 0; i < posColors.size(); i++) {
                dataOutputStream.writeInt(posColors.get(i).getValue());
            }
            // The finally block still runs after this return. Closing the in-memory streams leaves
            // the array already taken unchanged.
            return byteOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (byteOutputStream != null) {
                try {
                    byteOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when a write throws.
        return null;
    }

}
