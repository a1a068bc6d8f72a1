/*
 * One candy task row: a picture, title, int reward, description, button label and an op string.
 * Each field starts empty or zero and is read or written through a plain accessor pair.
 */
package com.lorvorix.xianzhi.entity;

/**
 * 糖果任务；op 为点击按钮时发出的 CommonEvenBus 操作码。
 */
public class CandyTaskBean {
    private String pic = "";
    private String title = "";
    private int candy = 0;
    private String description = "";
    private String buttonName = "";
    /**
     * The empty default carries no operation code, so a task built without setOp has nothing
     * meaningful for its button to send.
     */
    private String op = "";

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCandy() {
        return candy;
    }

    public void setCandy(int candy) {
        this.candy = candy;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }
}
