/*
 * Plain holder for three public string fields: color, key and id.
 */
package com.zaldelia.svg.factory.model;

public class SvgStyle {
    public String color;
    public String key;
    public String id;
}
