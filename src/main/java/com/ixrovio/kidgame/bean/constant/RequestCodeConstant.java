/*
 * Integer codes for starting screens for a result and for matching the reply. The request codes
 * are distinct, from 2 to 7, so each returning result can be told apart by its code.
 */
package com.ixrovio.kidgame.bean.constant;

public class RequestCodeConstant {

    /**--------------------------------requestCode-----------------------------------*/
    public static final int MY_BABY_SCHOOL_REQUEST_CODE=2;
    public static final int MY_BABY_GRADE_REQUEST_CODE=3;
    //扫码相关
    public static final int SCAN_REQUEST_CODE = 4;
    public static final int SETTING_REQUEST_CODE = 5;
    public static final int MY_BABY_SELECT_REQUEST_CODE=6;
    /**-----------------------------------------------------------------------------------------*/

    public static final int SCAN_HOT_REQUEST_CODE=7;




    /**--------------------------------------resultCode--------------------------------------*/
    public static final int RESULT_OK = 1;

}
