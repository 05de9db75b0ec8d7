package com.ixneren.reader.ui;

import java.util.List;

/**
 * 分页加载数据
 */
public interface ILoadData<T> {
    List<T> getDataWithPage(int offset, int pageSize) throws Exception;

    void doLoadFinished(boolean success, List<T> data, boolean hasNextPage);
}
