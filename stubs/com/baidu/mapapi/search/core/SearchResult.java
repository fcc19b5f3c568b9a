// Stand-in for Baidu search SDK's SearchResult: the base of search answers; error says whether the
// search found anything.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
