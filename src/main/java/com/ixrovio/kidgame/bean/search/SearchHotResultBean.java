package com.ixrovio.kidgame.bean.search;

import com.ixrovio.kidgame.bean.ResultBean;

import java.util.ArrayList;

/**
 * Hot search words: a ResultBean whose data is a list of words.
 */
public class SearchHotResultBean extends ResultBean<ArrayList<String>> {
}
