package com.ixrovio.kidgame.bean.search;

import com.ixrovio.kidgame.bean.ResultBean;

import java.util.List;

/**
 * The user's search history: a ResultBean whose data is a list of words.
 */
public class SearchHistoryResultBean extends ResultBean<List<String>> {
}
