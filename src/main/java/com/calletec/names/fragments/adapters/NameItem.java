/*
 * Holds one name's row data: its text, a favourite flag, a points score and two independent gender
 * flags, which may both be set.
 */
package com.calletec.names.fragments.adapters;

public class NameItem {
    public String Name;
    public boolean IsFavourite;
    public int Points;
    public boolean Female;
    public boolean Male;

    public NameItem(String name, boolean isFavourite, int points, boolean female, boolean male) {
        Name = name;
        IsFavourite = isFavourite;
        Points = points;
        Female = female;
        Male = male;
    }
}
