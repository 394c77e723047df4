package com.ixrovio.kidgame.bean;

/**
 * One entry of the points (乐豆) history. Type 3 is spent, 6 is shown as is, others are gained.
 */
public class IntegralBean {
    /**
     * num is kept as sent; whether it is shown as spent or gained depends on type.
     */
    private int num;
    private int type;
    private String typeDesc;
    /**
     * Kept as the server's string; nothing here parses it.
     */
    private String insertDate;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

    public String getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(String insertDate) {
        this.insertDate = insertDate;
    }
}
