/*
 * Read-only record of one second-hand order: an image given as an int, strings for state, time and
 * content, and an int price. All values are set through the constructor, and there are no setters.
 */
package com.bravirex.helpcommunity.model;

public class SecondHandOrderItem {
    private int image;
    private String state;
    private String time;
    private String content;
    private int price;

    public SecondHandOrderItem(int image, String state, String time, String content, int price) {
        this.image = image;
        this.state = state;
        this.time = time;
        this.content = content;
        this.price = price;
    }

    public int getImage() {
        return image;
    }

    public String getState() {
        return state;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public int getPrice() {
        return price;
    }
}
