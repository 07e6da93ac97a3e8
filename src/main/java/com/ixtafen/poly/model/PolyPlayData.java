/*
 * Plain holder of merge keys and a scale with x/y offset.
 */
package com.ixtafen.poly.model;

import java.util.List;

public class PolyPlayData {

    public List<Integer> mergeKeys;

    public float mScale = 1;
    public float mOffsetX = 0;
    public float mOffsetY = 0;
}
