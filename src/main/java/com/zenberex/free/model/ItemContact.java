package com.zenberex.free.model;

/**
 * One contact row of the contact adapters. color is a "#RRGGBB" string for Color.parseColor.
 */
public class ItemContact {
    private String name;
    private String number;
    private String color;

    public ItemContact(String name, String number, String color) {
        this.name = name;
        this.number = number;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getColor() {
        return color;
    }
}
