/*
 * Operation codes: an enum pairing each collect action with a name and a number, and the three
 * load modes that paged lists pass to their data handlers.
 */
package com.ixrovio.kidgame.bean.constant;

public class OperConstant {

    public enum CollectOperType{
        IS_COLLECT("isCollect",1),ADD("add",2),CANCLE("cancle",3);

        private String name;
        private int value;

        CollectOperType(String name,int value){
            this.name=name;
            this.value=value;
        }

        /**
         * Only the numeric value is exposed; the name has no getter.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * The load mode decides how fetched rows meet the list: a new adapter, a full reset, or an
     * append.
     */
    public static final int LOAD_DEFAULT=1;
    public static final int LOAD_REFRESH=2;
    public static final int LOAD_LOADMORE=3;

}
